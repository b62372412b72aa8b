/*
 * Declares one row of the account-panel menu: the icon view supplied by the subclass and two
 * bindable values, the MineItem shown in the row and the divider flag. All static inflate
 * overloads reach inflateInternal with R.layout.mine_item, and the bind overloads reach the base
 * class's bind, with the default component filled in when none is passed. The row's texts and
 * divider are not fields here; the subclass holds them privately and updates them from item and
 * showDivider.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.entity.MineItem;

/**
 * Abstract data-binding class for mine_item, one row of the account panel. q is the row icon (view ivIcon),
 * which keeps the field name its caller uses.
 */
public abstract class MineItemBinding extends ViewDataBinding {
    /**
     * Supplies the row's title and value texts; a null item clears both.
     */
    @Bindable()
    protected MineItem item;
    @NonNull()
    public final ImageView q;
    /**
     * True shows the divider under the row.
     */
    @Bindable()
    protected Boolean showDivider;

    @Deprecated()
    @NonNull()
    public static MineItemBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot, @Nullable()
    Object component) {
        // root provides layout parameters for the row; with attachToRoot false the row is not
        // added to it.
        return ViewDataBinding.<MineItemBinding>inflateInternal(inflater, R.layout.mine_item, root, attachToRoot, component);
    }

    @NonNull()
    public static MineItemBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot) {
        return MineItemBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull()
    public static MineItemBinding inflate(@NonNull()
    LayoutInflater inflater) {
        // The row is inflated without a parent, so it has no layout parameters from a container.
        return MineItemBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    @NonNull()
    public static MineItemBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    Object component) {
        return ViewDataBinding.<MineItemBinding>inflateInternal(inflater, R.layout.mine_item, null, false, component);
    }

    @Deprecated()
    public static MineItemBinding bind(@NonNull()
    View view, @Nullable()
    Object component) {
        // The cast is valid only for views inflated from mine_item.
        return (MineItemBinding)bind(component, view, R.layout.mine_item);
    }

    public static MineItemBinding bind(@NonNull()
    View view) {
        return MineItemBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The concrete binding passes its cast views in this parameter order.
     */
    protected MineItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView q) {
        super(_bindingComponent, _root, _localFieldCount);
        this.q = q;
    }

    @Nullable()
    public MineItem getItem() {
        // Returns the last item set, or null before the first setItem.
        return this.item;
    }

    /**
     * Implementations mark the item dirty, so the next pass rewrites both texts.
     */
    public abstract void setItem(@Nullable()
    MineItem item);

    @Nullable()
    public Boolean getShowDivider() {
        // The value is boxed, so it may be null; the subclass treats null like false.
        return this.showDivider;
    }

    /**
     * Implementations mark the flag dirty, so the next pass updates the divider's visibility.
     */
    public abstract void setShowDivider(@Nullable()
    Boolean showDivider);
}
