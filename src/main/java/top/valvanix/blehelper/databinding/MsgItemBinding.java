/*
 * Declares one row of the message list: two typed TextViews filled by the subclass and a bindable
 * LocalMessage. Each static inflate overload ends in inflateInternal with R.layout.msg_item, and
 * each bind overload ends in the base class's bind, defaulting the component via
 * DataBindingUtil.getDefaultComponent(). A different message is bound through setMsg, which the
 * subclass implements.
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

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.data.local.entity.LocalMessage;

/**
 * Abstract data-binding class for msg_item, one message of the message list.
 */
public abstract class MsgItemBinding extends ViewDataBinding {
    /**
     * Both text views are assigned once in the constructor and stay fixed for the life of the
     * binding.
     */
    @NonNull()
    public final TextView btnMarkRead;
    /**
     * Holds the row's message as last set through setMsg; getMsg returns it, or null before the
     * first call.
     */
    @Bindable()
    protected LocalMessage msg;
    @NonNull()
    public final TextView tvTime;

    @Deprecated()
    @NonNull()
    public static MsgItemBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot, @Nullable()
    Object component) {
        // With attachToRoot false, root only provides layout parameters.
        return ViewDataBinding.<MsgItemBinding>inflateInternal(inflater, R.layout.msg_item, root, attachToRoot, component);
    }

    @NonNull()
    public static MsgItemBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot) {
        return MsgItemBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull()
    public static MsgItemBinding inflate(@NonNull()
    LayoutInflater inflater) {
        // Returns a row with no parent.
        return MsgItemBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    @NonNull()
    public static MsgItemBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    Object component) {
        return ViewDataBinding.<MsgItemBinding>inflateInternal(inflater, R.layout.msg_item, null, false, component);
    }

    @Deprecated()
    public static MsgItemBinding bind(@NonNull()
    View view, @Nullable()
    Object component) {
        // The cast is valid only for a view inflated from msg_item.
        return (MsgItemBinding)bind(component, view, R.layout.msg_item);
    }

    public static MsgItemBinding bind(@NonNull()
    View view) {
        return MsgItemBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The concrete binding passes its cast views in this parameter order.
     */
    protected MsgItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView btnMarkRead, TextView tvTime) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnMarkRead = btnMarkRead;
        this.tvTime = tvTime;
    }

    @Nullable()
    public LocalMessage getMsg() {
        return this.msg;
    }

    /**
     * Implementations store the message and request a rebind of the row.
     */
    public abstract void setMsg(@Nullable()
    LocalMessage msg);
}
