/*
 * Gives typed access to the views of the peripheral initialization layout and holds the view model
 * bound to it. The layout has inputs for a device name, an advertised service UUID, service and
 * characteristic UUIDs, a characteristic value and a notify value, plus a submit button. Callers
 * get an instance through the static inflate or bind methods, which let the data binding runtime
 * build the concrete subclass for this layout. They then pass a view model to setViewModel so the
 * subclass can fill and watch the inputs.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.widget.textview.ClearEditText;
import cn.wandersnail.widget.textview.RoundButton;

import com.google.android.material.appbar.AppBarLayout;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.standard.peripheral.PixelBleInitializeViewModel;

public abstract class PeripheralInitActivityBinding extends ViewDataBinding {
  @NonNull
  public final TextView adServiceUuidLabel;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RoundButton submitButton;

  @NonNull
  public final TextView characteristicDivider;

  @NonNull
  public final TextView characteristicUuidLabel;

  @NonNull
  public final TextView characteristicValueLabel;

  @NonNull
  public final TextView deviceNameLabel;

  @NonNull
  public final ClearEditText adServiceUuidInput;

  @NonNull
  public final ClearEditText characteristicUuidInput;

  @NonNull
  public final ClearEditText characteristicValueInput;

  @NonNull
  public final ClearEditText deviceNameInput;

  @NonNull
  public final ClearEditText notifyValueInput;

  @NonNull
  public final ClearEditText serviceUuidInput;

  @NonNull
  public final TextView notifyValueLabel;

  @NonNull
  public final TextView serviceUuidLabel;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Read by the subclass's bindings and text watchers, which check it for null before each use.
   * With no model the inputs are cleared and edits are not stored anywhere.
   */
  @Bindable
  protected PixelBleInitializeViewModel viewModel;

  /**
   * The subclass's super call passes arguments in this order, taking each view out of the mapped
   * bindings array by index. Reordering these parameters without changing that call would put
   * views in the wrong fields or fail on a cast.
   */
  protected PeripheralInitActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView adServiceUuidLabel, AppBarLayout appBar, RoundButton submitButton,
      TextView characteristicDivider, TextView characteristicUuidLabel,
      TextView characteristicValueLabel, TextView deviceNameLabel, ClearEditText adServiceUuidInput,
      ClearEditText characteristicUuidInput, ClearEditText characteristicValueInput,
      ClearEditText deviceNameInput, ClearEditText notifyValueInput,
      ClearEditText serviceUuidInput, TextView notifyValueLabel, TextView serviceUuidLabel,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adServiceUuidLabel = adServiceUuidLabel;
    this.appBar = appBar;
    this.submitButton = submitButton;
    this.characteristicDivider = characteristicDivider;
    this.characteristicUuidLabel = characteristicUuidLabel;
    this.characteristicValueLabel = characteristicValueLabel;
    this.deviceNameLabel = deviceNameLabel;
    this.adServiceUuidInput = adServiceUuidInput;
    this.characteristicUuidInput = characteristicUuidInput;
    this.characteristicValueInput = characteristicValueInput;
    this.deviceNameInput = deviceNameInput;
    this.notifyValueInput = notifyValueInput;
    this.serviceUuidInput = serviceUuidInput;
    this.notifyValueLabel = notifyValueLabel;
    this.serviceUuidLabel = serviceUuidLabel;
    this.toolbar = toolbar;
  }

  /**
   * The subclass stores the model, marks every view and the button for refresh, notifies property
   * listeners and requests a rebind.
   */
  public abstract void setViewModel(@Nullable PixelBleInitializeViewModel viewModel);

  @Nullable
  public PixelBleInitializeViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static PeripheralInitActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component held by DataBindingUtil, which is null unless one was
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PeripheralInitActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PeripheralInitActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout resource and wraps the result in the generated binding. When
    // attachToRoot is true, the inflated view is also added to root.
    return ViewDataBinding.<PeripheralInitActivityBinding>inflateInternal(inflater, R.layout.peripheral_init_activity, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static PeripheralInitActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent, so the layout is inflated detached and its root layout parameters are not
    // resolved against any container.
    return ViewDataBinding.<PeripheralInitActivityBinding>inflateInternal(inflater, R.layout.peripheral_init_activity, null, false, component);
  }

  public static PeripheralInitActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PeripheralInitActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The runtime builds the binding for this layout id from an already inflated view. The cast
    // holds only when that view was inflated from this layout.
    return (PeripheralInitActivityBinding)bind(component, view, R.layout.peripheral_init_activity);
  }
}
