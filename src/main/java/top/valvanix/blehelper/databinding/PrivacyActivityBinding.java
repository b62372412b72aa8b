/*
 * Holds the privacy screen's toolbar and offers static entry points that inflate
 * R.layout.privacy_activity or bind a view already inflated from it. The overloads without a
 * component supply DataBindingUtil.getDefaultComponent() and delegate to the component-taking
 * versions, which let ViewDataBinding create the binding that matches the layout id.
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

import top.valvanix.blehelper.R;

/**
 * Binding for R.layout.privacy_activity: toolbar above the container that takes the privacy
 * fragment (R.id.container).
 */
public abstract class PrivacyActivityBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar toolbar;

  /**
   * _localFieldCount is the number of observed slots; the subclass passes 0 because this layout
   * binds nothing.
   */
  protected PrivacyActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
  }

  @NonNull
  public static PrivacyActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PrivacyActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PrivacyActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing root with attachToRoot false gives the root layout params from that parent without
    // adding it.
    return ViewDataBinding.<PrivacyActivityBinding>inflateInternal(inflater, R.layout.privacy_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PrivacyActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a parent, the root comes back detached.
    return ViewDataBinding.<PrivacyActivityBinding>inflateInternal(inflater, R.layout.privacy_activity, null, false, component);
  }

  public static PrivacyActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PrivacyActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base class which binding to create for the given view.
    return (PrivacyActivityBinding)bind(component, view, R.layout.privacy_activity);
  }
}
