/*
 * Declares the typed view fields for scan_qrcode_activity and the static factories that produce a
 * binding for it. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.scan_qrcode_activity. Every bind overload ends in the inherited bind with the same
 * layout id. The shorter forms supply DataBindingUtil.getDefaultComponent() as the component. The
 * subclass constructor fills toolbar and zxingView from its resolved views.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import top.valvanix.blehelper.R;

/**
 * Binding for R.layout.scan_qrcode_activity: toolbar above the QR code scanner view.
 */
public abstract class ScanQrcodeActivityBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ZXingView zxingView;

  protected ScanQrcodeActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, Toolbar toolbar, ZXingView zxingView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.zxingView = zxingView;
  }

  @NonNull
  public static ScanQrcodeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ScanQrcodeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScanQrcodeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot is passed through unchanged; with false the inflated root is returned
    // unattached and the caller places it.
    return ViewDataBinding.<ScanQrcodeActivityBinding>inflateInternal(inflater, R.layout.scan_qrcode_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ScanQrcodeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root is inflated without a container and is not attached
    // anywhere.
    return ViewDataBinding.<ScanQrcodeActivityBinding>inflateInternal(inflater, R.layout.scan_qrcode_activity, null, false, component);
  }

  public static ScanQrcodeActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ScanQrcodeActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The inherited bind is given this layout id and its result is cast, so view must be the root
    // of a scan_qrcode_activity layout for the cast to hold.
    return (ScanQrcodeActivityBinding)bind(component, view, R.layout.scan_qrcode_activity);
  }
}
