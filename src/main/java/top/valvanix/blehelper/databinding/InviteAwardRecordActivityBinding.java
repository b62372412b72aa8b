/*
 * Typed handle for invite_award_record_activity: the inflate and bind overloads go through
 * ViewDataBinding with R.layout.invite_award_record_activity, using the default component unless
 * one is passed. The result exposes the list as b, the toolbar as c, and the view model that the
 * concrete subclass reads. setViewModel must be called before the subclass can show the model's
 * values.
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
import top.valvanix.blehelper.ui.standard.reginvite.InviteAwardRecordViewModel;

/**
 * Abstract data-binding class for invite_award_record_activity. The fields keep the names their caller uses:
 * b is the record list (view recyclerView) and c the toolbar.
 */
public abstract class InviteAwardRecordActivityBinding extends ViewDataBinding {
    @NonNull()
    public final RecyclerView b;
    @NonNull()
    public final Toolbar c;
    /**
     * The subclass writes this in setViewModel and reads it in executeBindings; writing the field
     * directly schedules no rebind.
     */
    @Bindable()
    protected InviteAwardRecordViewModel viewModel;

    /**
     * Every inflate overload ends here; root and attachToRoot keep their LayoutInflater meaning,
     * and a null root leaves the view unattached.
     */
    @Deprecated()
    @NonNull()
    public static InviteAwardRecordActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot, @Nullable()
    Object component) {
        return ViewDataBinding.<InviteAwardRecordActivityBinding>inflateInternal(inflater, R.layout.invite_award_record_activity, root, attachToRoot, component);
    }

    @NonNull()
    public static InviteAwardRecordActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot) {
        return InviteAwardRecordActivityBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates without a parent and without attaching.
     */
    @NonNull()
    public static InviteAwardRecordActivityBinding inflate(@NonNull()
    LayoutInflater inflater) {
        return InviteAwardRecordActivityBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    @NonNull()
    public static InviteAwardRecordActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    Object component) {
        return ViewDataBinding.<InviteAwardRecordActivityBinding>inflateInternal(inflater, R.layout.invite_award_record_activity, null, false, component);
    }

    @Deprecated()
    public static InviteAwardRecordActivityBinding bind(@NonNull()
    View view, @Nullable()
    Object component) {
        return (InviteAwardRecordActivityBinding)bind(component, view, R.layout.invite_award_record_activity);
    }

    /**
     * Wraps a view of this layout that is already inflated.
     */
    public static InviteAwardRecordActivityBinding bind(@NonNull()
    View view) {
        return InviteAwardRecordActivityBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The concrete binding passes its cast views in this parameter order.
     */
    protected InviteAwardRecordActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView b, Toolbar c) {
        // localFieldCount is the number of LiveData slots the subclass observes; the subclass
        // passes 1.
        super(_bindingComponent, _root, _localFieldCount);
        this.b = b;
        this.c = c;
    }

    @Nullable()
    public InviteAwardRecordViewModel getViewModel() {
        return this.viewModel;
    }

    /**
     * The subclass implements this: it stores the model, marks bit 0x2 and requests a rebind.
     */
    public abstract void setViewModel(@Nullable()
    InviteAwardRecordViewModel viewModel);
}
