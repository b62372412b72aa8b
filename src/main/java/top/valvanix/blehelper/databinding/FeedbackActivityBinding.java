/*
 * Abstract data-binding base for feedback_activity that holds the toolbar and the bindable
 * viewModel. Every static inflate and bind overload ends in ViewDataBinding.inflateInternal or
 * bind with the feedback_activity layout id. When no component is given, they pass
 * DataBindingUtil's default component. Subclasses implement setViewModel, and it has to store the
 * model in the protected field because getViewModel reads that field.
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

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.feedback.PixelBleFeedbackViewModel;

/**
 * Abstract data-binding class for feedback_activity. The layout edits viewModel.content and submits through
 * viewModel.submit().
 */
public abstract class FeedbackActivityBinding extends ViewDataBinding {
    @NonNull()
    public final Toolbar toolbar;
    @Bindable()
    protected PixelBleFeedbackViewModel viewModel;

    @Deprecated()
    @NonNull()
    public static FeedbackActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot, @Nullable()
    Object component) {
        return ViewDataBinding.<FeedbackActivityBinding>inflateInternal(inflater, R.layout.feedback_activity, root, attachToRoot, component);
    }

    @NonNull()
    public static FeedbackActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot) {
        // Uses the default component; attachToRoot decides whether the new view is added to root.
        return FeedbackActivityBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull()
    public static FeedbackActivityBinding inflate(@NonNull()
    LayoutInflater inflater) {
        // Inflates with no parent and does not attach the view.
        return FeedbackActivityBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    @NonNull()
    public static FeedbackActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    Object component) {
        return ViewDataBinding.<FeedbackActivityBinding>inflateInternal(inflater, R.layout.feedback_activity, null, false, component);
    }

    @Deprecated()
    public static FeedbackActivityBinding bind(@NonNull()
    View view, @Nullable()
    Object component) {
        // The layout id lets the data-binding mapper build the matching concrete binding for a
        // view that is already inflated.
        return (FeedbackActivityBinding)bind(component, view, R.layout.feedback_activity);
    }

    public static FeedbackActivityBinding bind(@NonNull()
    View view) {
        return FeedbackActivityBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The concrete binding passes its cast views in this parameter order.
     */
    protected FeedbackActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
    }

    @Nullable()
    public PixelBleFeedbackViewModel getViewModel() {
        // Returns the model last passed to setViewModel, or null before any was set.
        return this.viewModel;
    }

    /**
     * Implementations store the model, mark it dirty and schedule a rebind.
     */
    public abstract void setViewModel(@Nullable()
    PixelBleFeedbackViewModel viewModel);
}
