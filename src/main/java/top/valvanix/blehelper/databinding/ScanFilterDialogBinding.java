/*
 * Abstract base for the scan_filter_dialog data binding: it holds etFilter, sbRssi, tvRssi and the
 * viewModel variable. Each inflate and bind overload goes to ViewDataBinding with
 * R.layout.scan_filter_dialog, and the ones without a component use the default
 * DataBindingComponent. setViewModel is abstract so that the concrete binding can flag the change
 * and re-read the view model's scan filter. getViewModel returns the last value set, or null.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.standard.main.PixelBleMainViewModel;

/**
 * Binding for R.layout.scan_filter_dialog: the scan filter of the view model (variable
 * viewModel), its text and UUID fields and flags bound both ways; the RSSI seek bar is handled
 * by the dialog.
 */
public abstract class ScanFilterDialogBinding extends ViewDataBinding {
  @NonNull
  public final EditText etFilter;

  @NonNull
  public final SeekBar sbRssi;

  /**
   * The concrete binding writes the filter's rssi into tvRssi as text; nothing reads it back.
   */
  @NonNull
  public final TextView tvRssi;

  @Bindable
  protected PixelBleMainViewModel mViewModel;

  /**
   * The concrete binding passes 1 here, for the scanFilter LiveData it observes in local field 0.
   */
  protected ScanFilterDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText etFilter, SeekBar sbRssi, TextView tvRssi) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etFilter = etFilter;
    this.sbRssi = sbRssi;
    this.tvRssi = tvRssi;
  }

  public abstract void setViewModel(@Nullable PixelBleMainViewModel viewModel);

  @Nullable
  public PixelBleMainViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ScanFilterDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the component form, with the default DataBindingComponent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ScanFilterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScanFilterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the inflated view to root; otherwise root only supplies layout
    // params.
    return ViewDataBinding.<ScanFilterDialogBinding>inflateInternal(inflater, R.layout.scan_filter_dialog, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ScanFilterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ScanFilterDialogBinding>inflateInternal(inflater, R.layout.scan_filter_dialog, null, false, component);
  }

  public static ScanFilterDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ScanFilterDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the inherited static bind returns the general ViewDataBinding
    // type.
    return (ScanFilterDialogBinding)bind(component, view, R.layout.scan_filter_dialog);
  }
}
