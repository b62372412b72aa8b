/*
 * Declares the typed view references and the view-model slot for the peripheral mode settings
 * dialog, plus static entry points that either inflate R.layout.peripheral_mode_settings_dialog or
 * wrap a view already inflated from it. The overloads without a component fill in
 * DataBindingUtil.getDefaultComponent() and delegate to the overloads that take one. Those pass
 * the layout id to ViewDataBinding, which returns the binding built for that layout. The concrete
 * subclass implements setViewModel and fills the protected viewModel field that getViewModel
 * reads.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.standard.peripheral.PixelBlePeripheralModeViewModel;

/**
 * Holds the views of the peripheral_mode_settings_dialog layout and the bound
 * PixelBlePeripheralModeViewModel. Every view field is set once in the constructor.
 */
public abstract class PeripheralModeSettingsDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextView asciiModeButton;

  @NonNull
  public final CheckBox autoScrollCheck;

  @NonNull
  public final TextView clearButton;

  @NonNull
  public final TextView hexModeButton;

  @NonNull
  public final LinearLayout notifyDelayButton;

  @NonNull
  public final TextView notifyDelayText;

  @NonNull
  public final RadioGroup notifyModeGroup;

  @NonNull
  public final TextView pauseText;

  @NonNull
  public final RadioButton rbLoop;

  @NonNull
  public final RadioButton rbWriteReply;

  @NonNull
  public final CheckBox simplifyCheck;

  /**
   * Written only by the subclass's setViewModel, which also calls
   * notifyPropertyChanged(BR.viewModel), so observers of this binding hear when the model is
   * swapped.
   */
  @Bindable
  protected PixelBlePeripheralModeViewModel viewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass tracks. The views arrive
   * already found in the inflated tree.
   */
  protected PeripheralModeSettingsDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView asciiModeButton, CheckBox autoScrollCheck, TextView clearButton,
      TextView hexModeButton, LinearLayout notifyDelayButton, TextView notifyDelayText,
      RadioGroup notifyModeGroup, TextView pauseText, RadioButton rbLoop,
      RadioButton rbWriteReply, CheckBox simplifyCheck) {
    super(_bindingComponent, _root, _localFieldCount);
    this.asciiModeButton = asciiModeButton;
    this.autoScrollCheck = autoScrollCheck;
    this.clearButton = clearButton;
    this.hexModeButton = hexModeButton;
    this.notifyDelayButton = notifyDelayButton;
    this.notifyDelayText = notifyDelayText;
    this.notifyModeGroup = notifyModeGroup;
    this.pauseText = pauseText;
    this.rbLoop = rbLoop;
    this.rbWriteReply = rbWriteReply;
    this.simplifyCheck = simplifyCheck;
  }

  /**
   * Null is accepted.
   */
  public abstract void setViewModel(@Nullable PixelBlePeripheralModeViewModel viewModel);

  @Nullable
  public PixelBlePeripheralModeViewModel getViewModel() {
    // Null until setViewModel is given a model, and null again after setViewModel(null).
    return viewModel;
  }

  @NonNull
  public static PeripheralModeSettingsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent, which is null unless
    // DataBindingUtil.setDefaultComponent was called.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PeripheralModeSettingsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PeripheralModeSettingsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id decides which binding is created; the result is typed as this abstract class.
    return ViewDataBinding.<PeripheralModeSettingsDialogBinding>inflateInternal(inflater, R.layout.peripheral_mode_settings_dialog, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static PeripheralModeSettingsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attach, the root comes back detached and its layout params are not
    // taken from a container.
    return ViewDataBinding.<PeripheralModeSettingsDialogBinding>inflateInternal(inflater, R.layout.peripheral_mode_settings_dialog, null, false, component);
  }

  public static PeripheralModeSettingsDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PeripheralModeSettingsDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base class which binding to create for a view inflated from this
    // layout.
    return (PeripheralModeSettingsDialogBinding)bind(component, view, R.layout.peripheral_mode_settings_dialog);
  }
}
