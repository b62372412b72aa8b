/*
 * Typed handle for input_invite_code_activity: the inflate and bind overloads resolve to
 * ViewDataBinding.inflateInternal or bind with the default component. The result exposes the
 * toolbar as d, plus the view model that the concrete subclass binds. Callers inflate first and
 * then hand in the model through setViewModel.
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
import top.valvanix.blehelper.ui.standard.reginvite.InputInviteCodeViewModel;

/**
 * Abstract data-binding class for input_invite_code_activity. d is the toolbar, the field name its caller
 * uses.
 */
public abstract class InputInviteCodeActivityBinding extends ViewDataBinding {
    @NonNull()
    public final Toolbar d;
    /**
     * The subclass reads this during binding and in its click and text callbacks, and writes it in
     * setViewModel, which also schedules the rebind.
     */
    @Bindable()
    protected InputInviteCodeViewModel viewModel;

    /**
     * Every inflate overload ends here with R.layout.input_invite_code_activity; root and
     * attachToRoot keep their LayoutInflater meaning.
     */
    @Deprecated()
    @NonNull()
    public static InputInviteCodeActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot, @Nullable()
    Object component) {
        return ViewDataBinding.<InputInviteCodeActivityBinding>inflateInternal(inflater, R.layout.input_invite_code_activity, root, attachToRoot, component);
    }

    @NonNull()
    public static InputInviteCodeActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot) {
        return InputInviteCodeActivityBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and without attaching, through the overload that takes a component.
     */
    @NonNull()
    public static InputInviteCodeActivityBinding inflate(@NonNull()
    LayoutInflater inflater) {
        return InputInviteCodeActivityBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    @NonNull()
    public static InputInviteCodeActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    Object component) {
        return ViewDataBinding.<InputInviteCodeActivityBinding>inflateInternal(inflater, R.layout.input_invite_code_activity, null, false, component);
    }

    /**
     * Wraps a view of this layout that is already inflated, instead of inflating a new one.
     */
    @Deprecated()
    public static InputInviteCodeActivityBinding bind(@NonNull()
    View view, @Nullable()
    Object component) {
        return (InputInviteCodeActivityBinding)bind(component, view, R.layout.input_invite_code_activity);
    }

    public static InputInviteCodeActivityBinding bind(@NonNull()
    View view) {
        return InputInviteCodeActivityBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The concrete binding passes its cast views in this parameter order.
     */
    protected InputInviteCodeActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, Toolbar d) {
        super(_bindingComponent, _root, _localFieldCount);
        this.d = d;
    }

    @Nullable()
    public InputInviteCodeViewModel getViewModel() {
        return this.viewModel;
    }

    /**
     * The subclass implements this: it stores the model, marks it dirty and requests a rebind.
     */
    public abstract void setViewModel(@Nullable()
    InputInviteCodeViewModel viewModel);
}
