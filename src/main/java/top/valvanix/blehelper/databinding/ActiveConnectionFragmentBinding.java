/*
 * Abstract binding type callers use for active_connection_fragment. It holds the layout's four
 * views as final fields. Its static methods inflate or bind the layout through ViewDataBinding,
 * and DataBinderMapperImpl then creates ActiveConnectionFragmentBindingImpl by layout id. The
 * layout declares no variables, so this type has no setters.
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;

/**
 * Binding for R.layout.active_connection_fragment: the connected devices, their empty view with
 * the button to the scan page, and the feed ad container.
 */
public abstract class ActiveConnectionFragmentBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final ListView lvAllDevice;

  @NonNull
  public final AppCompatTextView tvScan;

  /**
   * The local field count is passed on to ViewDataBinding, which uses it to size the slots for
   * observed fields.
   */
  protected ActiveConnectionFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout adContainer, LinearLayout layoutEmpty, ListView lvAllDevice, AppCompatTextView tvScan) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adContainer = adContainer;
    this.layoutEmpty = layoutEmpty;
    this.lvAllDevice = lvAllDevice;
    this.tvScan = tvScan;
  }

  @NonNull
  public static ActiveConnectionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses DataBindingUtil's default component, which is null unless one has been set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActiveConnectionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActiveConnectionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, a non-null root only supplies the layout params for the inflated
    // view.
    return ViewDataBinding.<ActiveConnectionFragmentBinding>inflateInternal(inflater, R.layout.active_connection_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActiveConnectionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActiveConnectionFragmentBinding>inflateInternal(inflater, R.layout.active_connection_fragment, null, false, component);
  }

  /**
   * The view must be the root of this layout, tagged layout/active_connection_fragment_0;
   * otherwise the mapper's tag check throws.
   */
  public static ActiveConnectionFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActiveConnectionFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActiveConnectionFragmentBinding)bind(component, view, R.layout.active_connection_fragment);
  }
}
