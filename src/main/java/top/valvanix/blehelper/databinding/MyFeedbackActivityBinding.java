/*
 * Base binding for the feedback screen. It exposes a RecyclerView and a Toolbar and holds one
 * bindable view model. The static inflate and bind overloads all end in inflateInternal or the
 * ViewDataBinding bind with R.layout.my_feedback_activity, using DataBindingUtil's default
 * component when none is passed. The subclass implements setViewModel.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.feedback.PixelBleMyFeedbackViewModel;

/**
 * Abstract data-binding class for my_feedback_activity.
 */
public abstract class MyFeedbackActivityBinding extends ViewDataBinding {
    @NonNull()
    public final RecyclerView recyclerView;
    @NonNull()
    public final Toolbar toolbar;
    @Bindable()
    protected PixelBleMyFeedbackViewModel viewModel;

    @Deprecated()
    @NonNull()
    public static MyFeedbackActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot, @Nullable()
    Object component) {
        // inflateInternal inflates the layout and returns the binding object for it; the generic
        // type argument supplies the cast.
        return ViewDataBinding.<MyFeedbackActivityBinding>inflateInternal(inflater, R.layout.my_feedback_activity, root, attachToRoot, component);
    }

    @NonNull()
    public static MyFeedbackActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot) {
        // Attaches to the parent only when attachToRoot is true.
        return MyFeedbackActivityBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull()
    public static MyFeedbackActivityBinding inflate(@NonNull()
    LayoutInflater inflater) {
        // Uses the Object-component overload, so the view gets no parent and the caller must
        // attach it.
        return MyFeedbackActivityBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    @NonNull()
    public static MyFeedbackActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    Object component) {
        // A null parent and false for attachToRoot; the view is returned unattached.
        return ViewDataBinding.<MyFeedbackActivityBinding>inflateInternal(inflater, R.layout.my_feedback_activity, null, false, component);
    }

    @Deprecated()
    public static MyFeedbackActivityBinding bind(@NonNull()
    View view, @Nullable()
    Object component) {
        // Looks up the binding for this layout id on a view already inflated from it and casts it
        // to this type.
        return (MyFeedbackActivityBinding)bind(component, view, R.layout.my_feedback_activity);
    }

    public static MyFeedbackActivityBinding bind(@NonNull()
    View view) {
        // Same as above, using the default component.
        return MyFeedbackActivityBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The concrete binding passes its cast views in this parameter order.
     */
    protected MyFeedbackActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView, Toolbar toolbar) {
        // _localFieldCount is the number of observables the subclass watches.
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    @Nullable()
    public PixelBleMyFeedbackViewModel getViewModel() {
        // Returns the last model given to setViewModel, or null before the first call.
        return this.viewModel;
    }

    /**
     * Implementations store the model, set a dirty bit and request a rebind.
     */
    public abstract void setViewModel(@Nullable()
    PixelBleMyFeedbackViewModel viewModel);
}
