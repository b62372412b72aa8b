/*
 * Abstract data-binding base for feedback_item that holds the bindable item plus the replies list
 * and time text passed in by the concrete binding. Its static inflate and bind overloads go
 * through ViewDataBinding with the feedback_item layout id. When no component is given, they use
 * DataBindingUtil's default component. The item is set through setItem and read back with getItem.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cn.wandersnail.internal.api.entity.resp.Feedback;

import top.valvanix.blehelper.R;

/**
 * Abstract data-binding class for feedback_item, one sent feedback with its replies.
 */
public abstract class FeedbackItemBinding extends ViewDataBinding {
    @Bindable()
    protected Feedback item;
    /**
     * Neither rvReplies nor tvTime is written by the binding's executeBindings, so they have to be
     * filled from outside.
     */
    @NonNull()
    public final RecyclerView rvReplies;
    @NonNull()
    public final TextView tvTime;

    @Deprecated()
    @NonNull()
    public static FeedbackItemBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot, @Nullable()
    Object component) {
        return ViewDataBinding.<FeedbackItemBinding>inflateInternal(inflater, R.layout.feedback_item, root, attachToRoot, component);
    }

    @NonNull()
    public static FeedbackItemBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot) {
        // Inflation is delegated; attachToRoot controls whether the row view is added to root.
        return FeedbackItemBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull()
    public static FeedbackItemBinding inflate(@NonNull()
    LayoutInflater inflater) {
        // Inflates detached, with no parent.
        return FeedbackItemBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    @NonNull()
    public static FeedbackItemBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    Object component) {
        return ViewDataBinding.<FeedbackItemBinding>inflateInternal(inflater, R.layout.feedback_item, null, false, component);
    }

    @Deprecated()
    public static FeedbackItemBinding bind(@NonNull()
    View view, @Nullable()
    Object component) {
        // Builds the binding for a view already inflated from feedback_item.
        return (FeedbackItemBinding)bind(component, view, R.layout.feedback_item);
    }

    public static FeedbackItemBinding bind(@NonNull()
    View view) {
        return FeedbackItemBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The concrete binding passes its cast views in this parameter order.
     */
    protected FeedbackItemBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView rvReplies, TextView tvTime) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rvReplies = rvReplies;
        this.tvTime = tvTime;
    }

    @Nullable()
    public Feedback getItem() {
        // Returns the item last passed to setItem, or null before any was set.
        return this.item;
    }

    /**
     * Implementations store the item and schedule a rebind that updates the content text.
     */
    public abstract void setItem(@Nullable()
    Feedback item);
}
