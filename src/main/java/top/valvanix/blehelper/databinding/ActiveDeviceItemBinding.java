/*
 * Abstract binding type for active_device_item. It holds the five views as final fields and the
 * shown device in mDevice. setDevice is left to ActiveDeviceItemBindingImpl, which stores the
 * device, marks a dirty bit and schedules the rebind that writes into the views. getDevice returns
 * the stored value, so it shows the last setDevice even before that rebind runs. The static
 * methods inflate or bind through ViewDataBinding, with DataBinderMapperImpl choosing the Impl by
 * layout id.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.entity.BleDevice;

/**
 * Binding for R.layout.active_device_item: one connected device (variable device) with its name,
 * address and signal, and the button that releases the connection.
 */
public abstract class ActiveDeviceItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llItem;

  @NonNull
  public final ProgressBar rssiProgressView;

  @NonNull
  public final AppCompatTextView tvDestroy;

  @NonNull
  public final TextView tvMac;

  @NonNull
  public final TextView tvName;

  @Bindable
  protected BleDevice mDevice;

  /**
   * Zero observed fields is passed in by the Impl, since the device is a plain object.
   */
  protected ActiveDeviceItemBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout llItem, ProgressBar rssiProgressView, AppCompatTextView tvDestroy, TextView tvMac, TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llItem = llItem;
    this.rssiProgressView = rssiProgressView;
    this.tvDestroy = tvDestroy;
    this.tvMac = tvMac;
    this.tvName = tvName;
  }

  /**
   * An override must store the value in mDevice, or getDevice returns a stale device.
   */
  public abstract void setDevice(@Nullable BleDevice device);

  @Nullable
  public BleDevice getDevice() {
    return mDevice;
  }

  @NonNull
  public static ActiveDeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActiveDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActiveDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActiveDeviceItemBinding>inflateInternal(inflater, R.layout.active_device_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActiveDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActiveDeviceItemBinding>inflateInternal(inflater, R.layout.active_device_item, null, false, component);
  }

  /**
   * Uses the default component, which is null unless one has been set.
   */
  public static ActiveDeviceItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActiveDeviceItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must carry the tag layout/active_device_item_0. A root from another layout, such as
    // msg_item, makes the mapper throw IllegalArgumentException.
    return (ActiveDeviceItemBinding)bind(component, view, R.layout.active_device_item);
  }
}
