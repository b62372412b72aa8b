/*
 * Binds the device_activity layout to typed references for a write container, a tab indicator, a
 * toolbar and a view pager. An instance comes from an inflate overload or from bind on an already
 * inflated view. The overloads without a component pass DataBindingUtil's default component on to
 * the deprecated overloads, which hand the device_activity layout id to ViewDataBinding. A
 * concrete subclass supplies the four views through the protected constructor.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;

import top.valvanix.blehelper.R;

public abstract class DeviceActivityBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout layoutWrite;

  @NonNull
  public final MagicIndicator magicIndicator;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager viewPager;

  protected DeviceActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout layoutWrite, MagicIndicator magicIndicator, Toolbar toolbar,
      ViewPager viewPager) {
    // The superclass receives the root and the observed-field count before the four views are
    // stored in final fields that cannot be reassigned on this binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutWrite = layoutWrite;
    this.magicIndicator = magicIndicator;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @NonNull
  public static DeviceActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Ends in the component overload, which inflates with no parent and leaves the view detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DeviceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DeviceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DeviceActivityBinding>inflateInternal(inflater, R.layout.device_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static DeviceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the returned root is not in any hierarchy until the
    // caller adds it.
    return ViewDataBinding.<DeviceActivityBinding>inflateInternal(inflater, R.layout.device_activity, null, false, component);
  }

  public static DeviceActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeviceActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup is keyed by the device_activity layout id, and its result is cast to this binding
    // type.
    return (DeviceActivityBinding)bind(component, view, R.layout.device_activity);
  }
}
