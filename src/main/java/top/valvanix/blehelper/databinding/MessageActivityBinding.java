/*
 * Exposes the message screen's RecyclerView and toolbar as final fields, plus a bindable
 * MessageViewModel slot, and provides the static inflate and bind entry points for
 * message_activity. All inflate overloads end in inflateInternal with this layout id, and both
 * bind overloads end in the base class's bind. getDefaultComponent() fills in the component when
 * none is given. The concrete subclass fills the view fields and implements setViewModel.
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
import top.valvanix.blehelper.ui.msg.MessageViewModel;

/**
 * Abstract data-binding class for message_activity.
 */
public abstract class MessageActivityBinding extends ViewDataBinding {
    @NonNull()
    public final RecyclerView recyclerView;
    @NonNull()
    public final Toolbar toolbar;
    /**
     * Written only by the subclass's setViewModel, which setVariable reaches when the id equals
     * BR.viewModel.
     */
    @Bindable()
    protected MessageViewModel viewModel;

    @Deprecated()
    @NonNull()
    public static MessageActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot, @Nullable()
    Object component) {
        return ViewDataBinding.<MessageActivityBinding>inflateInternal(inflater, R.layout.message_activity, root, attachToRoot, component);
    }

    @NonNull()
    public static MessageActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated tree is added to root; the binding is returned in
        // either case.
        return MessageActivityBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull()
    public static MessageActivityBinding inflate(@NonNull()
    LayoutInflater inflater) {
        // Produces a tree with no parent and no layout parameters from a container.
        return MessageActivityBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    @NonNull()
    public static MessageActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    Object component) {
        return ViewDataBinding.<MessageActivityBinding>inflateInternal(inflater, R.layout.message_activity, null, false, component);
    }

    @Deprecated()
    public static MessageActivityBinding bind(@NonNull()
    View view, @Nullable()
    Object component) {
        // The cast holds only when view was inflated from message_activity.
        return (MessageActivityBinding)bind(component, view, R.layout.message_activity);
    }

    public static MessageActivityBinding bind(@NonNull()
    View view) {
        return MessageActivityBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The concrete binding passes its cast views in this parameter order.
     */
    protected MessageActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    @Nullable()
    public MessageViewModel getViewModel() {
        // Returns whatever setViewModel last stored, or null before the first call.
        return this.viewModel;
    }

    /**
     * Implementations store the model, mark it dirty and request a rebind.
     */
    public abstract void setViewModel(@Nullable()
    MessageViewModel viewModel);
}
