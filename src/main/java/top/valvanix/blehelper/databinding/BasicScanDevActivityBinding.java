/*
 * Declares the data binding type for the device scan activity layout. It exposes the drawer, app
 * bar, toolbar, pull-to-refresh list, empty-state panel, permission prompt text and right slide
 * panel as public fields, plus a bindable view model. Every inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with this layout's id, and those without
 * a component use DataBindingUtil's default. The view model is read through getViewModel and
 * written through the abstract setViewModel.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.wandersnail.widget.listview.PullRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import top.valvanix.blehelper.AppResources;
import top.valvanix.blehelper.ui.basic.BasicScanDevViewModel;

public abstract class BasicScanDevActivityBinding extends ViewDataBinding {
    @Bindable()
    protected BasicScanDevViewModel viewModel;
    @NonNull()
    public final AppBarLayout appBar;
    @NonNull()
    public final DrawerLayout drawerLayout;
    @NonNull()
    public final LinearLayout layoutEmpty;
    @NonNull()
    public final ListView listView;
    @NonNull()
    public final PullRefreshLayout refreshLayout;
    @NonNull()
    public final FrameLayout rightSlideLayout;
    @NonNull()
    public final Toolbar toolbar;
    @NonNull()
    public final AppCompatTextView permissionText;

    @Deprecated()
    @NonNull()
    public static BasicScanDevActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot, @Nullable()
    Object component) {
        return ViewDataBinding.<BasicScanDevActivityBinding>inflateInternal(inflater, AppResources.LayoutRes.basic_scan_dev_activity, root, attachToRoot, component);
    }

    @NonNull()
    public static BasicScanDevActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot) {
        // The overloads without a component delegate here or to the two-argument form, passing
        // DataBindingUtil's default component.
        return BasicScanDevActivityBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull()
    public static BasicScanDevActivityBinding inflate(@NonNull()
    LayoutInflater inflater) {
        // Inflates with no parent and without attaching to one.
        return BasicScanDevActivityBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    @NonNull()
    public static BasicScanDevActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    Object component) {
        return ViewDataBinding.<BasicScanDevActivityBinding>inflateInternal(inflater, AppResources.LayoutRes.basic_scan_dev_activity, null, false, component);
    }

    @Deprecated()
    public static BasicScanDevActivityBinding bind(@NonNull()
    View view, @Nullable()
    Object component) {
        // Looks up the binding for this layout's id and casts the result to this type.
        return (BasicScanDevActivityBinding)bind(component, view, AppResources.LayoutRes.basic_scan_dev_activity);
    }

    public static BasicScanDevActivityBinding bind(@NonNull()
    View view) {
        return BasicScanDevActivityBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * _localFieldCount tells the base how many observable values the subclass watches; each view
     * argument fills the field of the same name.
     */
    protected BasicScanDevActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout appBar, DrawerLayout drawerLayout, LinearLayout layoutEmpty, ListView listView, PullRefreshLayout refreshLayout, FrameLayout rightSlideLayout, Toolbar toolbar, AppCompatTextView permissionText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.drawerLayout = drawerLayout;
        this.layoutEmpty = layoutEmpty;
        this.listView = listView;
        this.refreshLayout = refreshLayout;
        this.rightSlideLayout = rightSlideLayout;
        this.toolbar = toolbar;
        this.permissionText = permissionText;
    }

    @Nullable()
    public BasicScanDevViewModel getViewModel() {
        // Returns null until setViewModel has been called, or after it is called with null.
        return this.viewModel;
    }

    /**
     * The subclass implements this to store the model and schedule a rebind so the bound views
     * reflect it.
     */
    public abstract void setViewModel(@Nullable()
    BasicScanDevViewModel viewModel);
}
