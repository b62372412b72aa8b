/*
 * Exposes three views of services_fragment as public final fields: ivDisconnected,
 * loadingIndicator and lv. It also provides the static ways to obtain a binding for that layout.
 * All inflate overloads end in ViewDataBinding.inflateInternal with R.layout.services_fragment.
 * Both bind overloads end in the inherited bind with the same id. The shorter forms fill in
 * DataBindingUtil.getDefaultComponent(), and the subclass passes the resolved views to the
 * protected constructor in its parameter order.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;

/**
 * Abstract binding for the services_fragment layout: the service tree, a progress indicator while
 * connecting and a mark while disconnected.
 */
public abstract class ServicesFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivDisconnected;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final ListView lv;

  /**
   * The field count goes straight to ViewDataBinding as the number of observable slots the
   * subclass may register. The arguments are positional, so they must come as ivDisconnected,
   * loadingIndicator, lv.
   */
  protected ServicesFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivDisconnected,
      ProgressBar loadingIndicator,
      ListView lv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivDisconnected = ivDisconnected;
    this.loadingIndicator = loadingIndicator;
    this.lv = lv;
  }

  @NonNull
  public static ServicesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ServicesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ServicesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Whether the inflated root is added to root depends on attachToRoot; the returned binding
    // holds the inflated views either way.
    return ViewDataBinding.<ServicesFragmentBinding>inflateInternal(inflater, R.layout.services_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ServicesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the root is returned unattached for the caller to
    // place.
    return ViewDataBinding.<ServicesFragmentBinding>inflateInternal(inflater, R.layout.services_fragment, null, false, component);
  }

  public static ServicesFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ServicesFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a services_fragment layout for this cast to succeed.
    return (ServicesFragmentBinding)bind(component, view, R.layout.services_fragment);
  }
}
