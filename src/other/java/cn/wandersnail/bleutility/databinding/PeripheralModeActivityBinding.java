/*
 * Declares the view references and static factory methods for the peripheral mode screen layout,
 * together with the view-model field that a concrete subclass fills through setViewModel. The
 * overloads without a component argument pass the default DataBindingComponent to the deprecated
 * overloads that take it as Object, and those hand the layout resource to the data binding library
 * to inflate a new tree or bind an existing one.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel;
import cn.wandersnail.bleutility.widget.RippleLayout;
import cn.wandersnail.widget.textview.RoundTextView;

import com.google.android.material.appbar.AppBarLayout;

public abstract class PeripheralModeActivityBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final LinearLayout layoutToEnterLogSelectTip;

  @NonNull
  public final ListView lv;

  @NonNull
  public final RippleLayout noDeviceLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RoundTextView tvGotIt;

  @Bindable
  protected PeripheralModeViewModel mViewModel;

  /**
   * Called by the concrete binding with views already cast from its bindings array;
   * _localFieldCount is the number of observable fields that subclass tracks.
   */
  protected PeripheralModeActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, FrameLayout bannerAdContainer, LinearLayout layoutToEnterLogSelectTip,
      ListView lv, RippleLayout noDeviceLayout, Toolbar toolbar, RoundTextView tvGotIt) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.bannerAdContainer = bannerAdContainer;
    this.layoutToEnterLogSelectTip = layoutToEnterLogSelectTip;
    this.lv = lv;
    this.noDeviceLayout = noDeviceLayout;
    this.toolbar = toolbar;
    this.tvGotIt = tvGotIt;
  }

  /**
   * The shown implementation stores the model in mViewModel and schedules a rebind, so
   * getViewModel returns null until this is called.
   */
  public abstract void setViewModel(@Nullable PeripheralModeViewModel viewModel);

  @Nullable
  public PeripheralModeViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Passes the default component; when attachToRoot is false, root only supplies layout parameters
   * and the inflated tree stays detached.
   */
  @NonNull
  public static PeripheralModeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PeripheralModeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Attaches a binding to a view already inflated from this layout instead of inflating a new one.
   */
  public static PeripheralModeActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static PeripheralModeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PeripheralModeActivityBinding>inflateInternal(inflater, top.valvanix.blehelper.R.layout.peripheral_mode_activity, root, attachToRoot, component);
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static PeripheralModeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PeripheralModeActivityBinding>inflateInternal(inflater, top.valvanix.blehelper.R.layout.peripheral_mode_activity, null, false, component);
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static PeripheralModeActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view comes from peripheral_mode_activity, since that layout id
    // selects the binding type the library returns.
    return (PeripheralModeActivityBinding)bind(component, view, top.valvanix.blehelper.R.layout.peripheral_mode_activity);
  }
}
