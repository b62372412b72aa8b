/*
 * Typed handle for invite_award_item rows: the inflate and bind overloads create it from
 * R.layout.invite_award_item through ViewDataBinding. It exposes three TextViews as a, c and d and
 * holds an item record that the concrete subclass stores but never binds to any view, so the
 * binding does not write those texts.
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

import cn.wandersnail.internal.api.entity.resp.RegisterInviteAwardRecordItem;

import top.valvanix.blehelper.R;

/**
 * Abstract data-binding class for invite_award_item, one award record. The fields keep the names their caller
 * uses: a is the days text (view tvDays), c the reason (tvReason) and d the time (tvTime).
 */
public abstract class InviteAwardItemBinding extends ViewDataBinding {
    @NonNull()
    public final TextView a;
    @NonNull()
    public final TextView c;
    @NonNull()
    public final TextView d;
    /**
     * Kept only for getItem; setting it through setItem changes no view.
     */
    @Bindable()
    protected RegisterInviteAwardRecordItem item;

    /**
     * Every inflate overload reaches inflateInternal here; for a list row, pass the parent and
     * false, so the layout params come from the parent without the view being added.
     */
    @Deprecated()
    @NonNull()
    public static InviteAwardItemBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot, @Nullable()
    Object component) {
        return ViewDataBinding.<InviteAwardItemBinding>inflateInternal(inflater, R.layout.invite_award_item, root, attachToRoot, component);
    }

    @NonNull()
    public static InviteAwardItemBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot) {
        return InviteAwardItemBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Detached inflation: no parent, no attaching, and the default component.
     */
    @NonNull()
    public static InviteAwardItemBinding inflate(@NonNull()
    LayoutInflater inflater) {
        return InviteAwardItemBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    @NonNull()
    public static InviteAwardItemBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    Object component) {
        return ViewDataBinding.<InviteAwardItemBinding>inflateInternal(inflater, R.layout.invite_award_item, null, false, component);
    }

    /**
     * Wraps an existing view of this layout without inflating it again.
     */
    @Deprecated()
    public static InviteAwardItemBinding bind(@NonNull()
    View view, @Nullable()
    Object component) {
        return (InviteAwardItemBinding)bind(component, view, R.layout.invite_award_item);
    }

    public static InviteAwardItemBinding bind(@NonNull()
    View view) {
        return InviteAwardItemBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The concrete binding passes its cast views in this parameter order.
     */
    protected InviteAwardItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView a, TextView c, TextView d) {
        super(_bindingComponent, _root, _localFieldCount);
        this.a = a;
        this.c = c;
        this.d = d;
    }

    @Nullable()
    public RegisterInviteAwardRecordItem getItem() {
        return this.item;
    }

    /**
     * The subclass stores the item, sets its dirty bit and requests a rebind that binds nothing.
     */
    public abstract void setItem(@Nullable()
    RegisterInviteAwardRecordItem item);
}
