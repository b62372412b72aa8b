/*
 * Declares the data binding type for the device service activity layout and exposes its app bar,
 * toolbar, view pager and indicator as public fields. Every inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with this layout's resource id, and
 * those calls produce the concrete subclass. The overloads without a component pass
 * DataBindingUtil's default component. No bindable variable is declared here, so there is no view
 * model setter.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import net.lucode.hackware.magicindicator.MagicIndicator;

import top.valvanix.blehelper.AppResources;

public abstract class BasicDevServiceActivityBinding extends ViewDataBinding {
    @NonNull()
    public final AppBarLayout appBar;
    @NonNull()
    public final MagicIndicator magicIndicator;
    @NonNull()
    public final Toolbar toolbar;
    @NonNull()
    public final ViewPager viewPager;

    @Deprecated()
    @NonNull()
    public static BasicDevServiceActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot, @Nullable()
    Object component) {
        return ViewDataBinding.<BasicDevServiceActivityBinding>inflateInternal(inflater, AppResources.LayoutRes.basic_dev_service_activity, root, attachToRoot, component);
    }

    @NonNull()
    public static BasicDevServiceActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot) {
        // Passes the default component through the deprecated four-argument form, which is where
        // inflation actually happens.
        return BasicDevServiceActivityBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull()
    public static BasicDevServiceActivityBinding inflate(@NonNull()
    LayoutInflater inflater) {
        // Goes through the two-argument form, which inflates with no parent and without attaching.
        return BasicDevServiceActivityBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    @NonNull()
    public static BasicDevServiceActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    Object component) {
        return ViewDataBinding.<BasicDevServiceActivityBinding>inflateInternal(inflater, AppResources.LayoutRes.basic_dev_service_activity, null, false, component);
    }

    @Deprecated()
    public static BasicDevServiceActivityBinding bind(@NonNull()
    View view, @Nullable()
    Object component) {
        // Looks the binding up by this layout's id and casts the result to this type.
        return (BasicDevServiceActivityBinding)bind(component, view, AppResources.LayoutRes.basic_dev_service_activity);
    }

    public static BasicDevServiceActivityBinding bind(@NonNull()
    View view) {
        return BasicDevServiceActivityBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Called by the generated subclass with views already found in the inflated hierarchy;
     * _localFieldCount is how many observable values the subclass watches.
     */
    protected BasicDevServiceActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout appBar, MagicIndicator magicIndicator, Toolbar toolbar, ViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.magicIndicator = magicIndicator;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
    }
}
