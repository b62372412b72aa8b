/*
 * Declares the data binding type for the benefit package activity layout. It exposes the app bar,
 * toolbar, recycler view and no-record image as public fields, plus a bindable view model. Each
 * inflate and bind overload ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * this layout's resource id, and the overloads without a component pass DataBindingUtil's default.
 * The view model is written through the abstract setViewModel, and getViewModel returns whatever
 * was last stored in the protected field.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import top.valvanix.blehelper.AppResources;
import top.valvanix.blehelper.ui.mine.BenefitPackageViewModel;

public abstract class BenefitPackageActivityBinding extends ViewDataBinding {
    @NonNull()
    public final AppBarLayout appBar;
    @Bindable()
    protected BenefitPackageViewModel viewModel;
    @NonNull()
    public final AppCompatImageView noRecordImage;
    @NonNull()
    public final RecyclerView recyclerView;
    @NonNull()
    public final Toolbar toolbar;

    @Deprecated()
    @NonNull()
    public static BenefitPackageActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot, @Nullable()
    Object component) {
        return ViewDataBinding.<BenefitPackageActivityBinding>inflateInternal(inflater, AppResources.LayoutRes.benefit_package_activity, root, attachToRoot, component);
    }

    @NonNull()
    public static BenefitPackageActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot) {
        // Delegates to the deprecated four-argument form, which performs the inflation.
        return BenefitPackageActivityBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull()
    public static BenefitPackageActivityBinding inflate(@NonNull()
    LayoutInflater inflater) {
        // Uses the two-argument form, so the view is created with no parent and not attached.
        return BenefitPackageActivityBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    @NonNull()
    public static BenefitPackageActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    Object component) {
        return ViewDataBinding.<BenefitPackageActivityBinding>inflateInternal(inflater, AppResources.LayoutRes.benefit_package_activity, null, false, component);
    }

    @Deprecated()
    public static BenefitPackageActivityBinding bind(@NonNull()
    View view, @Nullable()
    Object component) {
        // Looks up the binding for this layout's id and casts it to this type.
        return (BenefitPackageActivityBinding)bind(component, view, AppResources.LayoutRes.benefit_package_activity);
    }

    public static BenefitPackageActivityBinding bind(@NonNull()
    View view) {
        return BenefitPackageActivityBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * _localFieldCount tells the base class how many observable values the concrete subclass
     * watches; the views fill the fields of the same name.
     */
    protected BenefitPackageActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout appBar, AppCompatImageView noRecordImage, RecyclerView recyclerView, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.noRecordImage = noRecordImage;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    @Nullable()
    public BenefitPackageViewModel getViewModel() {
        // Null until a view model has been stored.
        return this.viewModel;
    }

    public abstract void setViewModel(@Nullable()
    BenefitPackageViewModel viewModel);
}
