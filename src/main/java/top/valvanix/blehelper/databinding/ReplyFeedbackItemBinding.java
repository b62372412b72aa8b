/*
 * Abstract base for the reply_feedback_item data binding: it keeps the tvReplyTime view and the
 * item variable. Every inflate and bind overload reaches ViewDataBinding with
 * R.layout.reply_feedback_item. The overloads that take no component pass the default
 * DataBindingComponent on to the deprecated forms that take one. getItem reads item, and item is
 * set only through the abstract setItem, which a subclass implements so that it can flag a rebind.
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

import cn.wandersnail.internal.api.entity.resp.ReplyFeedback;

import top.valvanix.blehelper.R;

/**
 * Abstract data-binding class for reply_feedback_item, one reply to a feedback.
 */
public abstract class ReplyFeedbackItemBinding extends ViewDataBinding {
    @Bindable()
    protected ReplyFeedback item;
    @NonNull()
    public final TextView tvReplyTime;

    @Deprecated()
    @NonNull()
    public static ReplyFeedbackItemBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot, @Nullable()
    Object component) {
        // inflateInternal inflates the layout and returns the binding that the data-binding
        // runtime creates for it, cast to this type.
        return ViewDataBinding.<ReplyFeedbackItemBinding>inflateInternal(inflater, R.layout.reply_feedback_item, root, attachToRoot, component);
    }

    @NonNull()
    public static ReplyFeedbackItemBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot) {
        // attachToRoot true adds the inflated view to root; otherwise root only supplies layout
        // params.
        return ReplyFeedbackItemBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull()
    public static ReplyFeedbackItemBinding inflate(@NonNull()
    LayoutInflater inflater) {
        // With no parent, the layout_ attributes of the inflated root are not applied.
        return ReplyFeedbackItemBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    @NonNull()
    public static ReplyFeedbackItemBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    Object component) {
        return ViewDataBinding.<ReplyFeedbackItemBinding>inflateInternal(inflater, R.layout.reply_feedback_item, null, false, component);
    }

    @Deprecated()
    public static ReplyFeedbackItemBinding bind(@NonNull()
    View view, @Nullable()
    Object component) {
        // The cast is needed because the inherited static bind returns the general ViewDataBinding
        // type.
        return (ReplyFeedbackItemBinding)bind(component, view, R.layout.reply_feedback_item);
    }

    public static ReplyFeedbackItemBinding bind(@NonNull()
    View view) {
        return ReplyFeedbackItemBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The concrete binding passes its cast views in this parameter order.
     */
    protected ReplyFeedbackItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvReplyTime) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvReplyTime = tvReplyTime;
    }

    @Nullable()
    public ReplyFeedback getItem() {
        // Returns the value last passed to setItem, or null if setItem has not been called.
        return this.item;
    }

    public abstract void setItem(@Nullable()
    ReplyFeedback item);
}
