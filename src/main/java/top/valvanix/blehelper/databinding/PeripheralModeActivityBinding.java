/*
 * Gives typed access to the views of the peripheral mode layout, such as a ripple layout, a device
 * list, an action text and the toolbar. It also holds the view model bound to that layout. The
 * static inflate and bind methods get the concrete binding for this layout from the data binding
 * runtime, and the subclass applies the model passed to setViewModel.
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
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.widget.textview.RoundTextView;

import com.google.android.material.appbar.AppBarLayout;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.standard.peripheral.PixelBlePeripheralModeViewModel;
import top.valvanix.blehelper.widget.PixelBleRippleLayout;

public abstract class PeripheralModeActivityBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ListView deviceList;

  @NonNull
  public final PixelBleRippleLayout rippleLayout;

  @NonNull
  public final RoundTextView actionText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Set only through the subclass's setViewModel, so getViewModel returns null until then.
   */
  @Bindable
  protected PixelBlePeripheralModeViewModel viewModel;

  /**
   * Here toolbar comes before actionText, unlike in the field declarations. The subclass's super
   * call must follow this parameter order.
   */
  protected PeripheralModeActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, FrameLayout contentFrame, LinearLayout contentLayout,
      ListView deviceList, PixelBleRippleLayout rippleLayout, Toolbar toolbar,
      RoundTextView actionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.contentFrame = contentFrame;
    this.contentLayout = contentLayout;
    this.deviceList = deviceList;
    this.rippleLayout = rippleLayout;
    this.actionText = actionText;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable PixelBlePeripheralModeViewModel viewModel);

  @Nullable
  public PixelBlePeripheralModeViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static PeripheralModeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component held by DataBindingUtil, which is null unless one was
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PeripheralModeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, using the default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PeripheralModeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The deprecated overloads take the component as a plain Object, while the others pass
    // DataBindingUtil's default component.
    return ViewDataBinding.<PeripheralModeActivityBinding>inflateInternal(inflater, R.layout.peripheral_mode_activity, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static PeripheralModeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root's layout parameters are not resolved against any container.
    return ViewDataBinding.<PeripheralModeActivityBinding>inflateInternal(inflater, R.layout.peripheral_mode_activity, null, false, component);
  }

  public static PeripheralModeActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PeripheralModeActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // Builds the binding for an already inflated view. The cast holds only when the view was
    // inflated from the peripheral_mode_activity layout.
    return (PeripheralModeActivityBinding)bind(component, view, R.layout.peripheral_mode_activity);
  }
}
