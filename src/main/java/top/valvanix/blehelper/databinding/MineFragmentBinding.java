/*
 * Declares the typed views of the account panel's mine_fragment layout and a bindable
 * PixelBleMineViewModel, together with the static inflate and bind entry points. Every inflate
 * overload lands in inflateInternal with R.layout.mine_fragment, and the bind overloads land in
 * the base class's bind. When no component is passed, DataBindingUtil.getDefaultComponent()
 * supplies it. The subclass provides the views in constructor order and implements setViewModel,
 * which drives the two texts it binds.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cn.wandersnail.widget.RoundImageView;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.mine.PixelBleMineViewModel;

/**
 * Abstract data-binding class for mine_fragment, the account panel. w is the VIP-state text (view tvVipState),
 * which keeps the field name its caller uses.
 */
public abstract class MineFragmentBinding extends ViewDataBinding {
    /**
     * actionIcon, avatarView, footerText and menuList carry no binding expressions; only
     * nicknameView and w are written by the subclass's executeBindings.
     */
    @NonNull()
    public final AppCompatImageView actionIcon;
    @NonNull()
    public final RoundImageView avatarView;
    @NonNull()
    public final TextView footerText;
    @NonNull()
    public final RecyclerView menuList;
    @NonNull()
    public final AppCompatTextView nicknameView;
    /**
     * Read by the subclass's executeBindings; replacing it makes both LiveData observers
     * re-register against the new model's fields.
     */
    @Bindable()
    protected PixelBleMineViewModel viewModel;
    @NonNull()
    public final TextView w;

    @Deprecated()
    @NonNull()
    public static MineFragmentBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot, @Nullable()
    Object component) {
        // With attachToRoot false the tree is returned unattached, and root only provides layout
        // parameters.
        return ViewDataBinding.<MineFragmentBinding>inflateInternal(inflater, R.layout.mine_fragment, root, attachToRoot, component);
    }

    @NonNull()
    public static MineFragmentBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot) {
        return MineFragmentBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull()
    public static MineFragmentBinding inflate(@NonNull()
    LayoutInflater inflater) {
        // Equivalent to inflating with a null root and attachToRoot false.
        return MineFragmentBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    @NonNull()
    public static MineFragmentBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    Object component) {
        return ViewDataBinding.<MineFragmentBinding>inflateInternal(inflater, R.layout.mine_fragment, null, false, component);
    }

    @Deprecated()
    public static MineFragmentBinding bind(@NonNull()
    View view, @Nullable()
    Object component) {
        // Succeeds only for a view inflated from mine_fragment; the generic result is cast to this
        // type.
        return (MineFragmentBinding)bind(component, view, R.layout.mine_fragment);
    }

    public static MineFragmentBinding bind(@NonNull()
    View view) {
        return MineFragmentBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The concrete binding passes its cast views in this parameter order.
     */
    protected MineFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatImageView actionIcon, RoundImageView avatarView, TextView footerText, RecyclerView menuList, AppCompatTextView nicknameView, TextView w) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionIcon = actionIcon;
        this.avatarView = avatarView;
        this.footerText = footerText;
        this.menuList = menuList;
        this.nicknameView = nicknameView;
        this.w = w;
    }

    @Nullable()
    public PixelBleMineViewModel getViewModel() {
        // Returns the last model set, or null until setViewModel runs.
        return this.viewModel;
    }

    /**
     * Implementations mark the model dirty, so the next pass reads both texts from it.
     */
    public abstract void setViewModel(@Nullable()
    PixelBleMineViewModel viewModel);
}
