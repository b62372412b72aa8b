/*
 * Binds the dfu_activity layout to typed references for two buttons, a container, a list, a
 * progress bar, a toolbar and two text labels. An instance comes from one of the inflate overloads
 * or from bind on an inflated view. The overloads without a component pass DataBindingUtil's
 * default component on to the deprecated overloads, which give the dfu_activity layout id to
 * ViewDataBinding. A concrete subclass supplies all eight views through the protected constructor,
 * which stores them after the superclass has been set up.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.widget.textview.RoundButton;

import top.valvanix.blehelper.R;

public abstract class DfuActivityBinding extends ViewDataBinding {
  @NonNull
  public final RoundButton btnAction;

  @NonNull
  public final RoundButton btnSelectFile;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ListView lv;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvPath;

  @NonNull
  public final TextView tvPercent;

  protected DfuActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RoundButton btnAction, RoundButton btnSelectFile, FrameLayout container, ListView lv,
      ProgressBar progressBar, Toolbar toolbar, TextView tvPath, TextView tvPercent) {
    // The superclass takes the root and the observed-field count; the eight views are then kept in
    // final fields that cannot be reassigned on this binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAction = btnAction;
    this.btnSelectFile = btnSelectFile;
    this.container = container;
    this.lv = lv;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.tvPath = tvPath;
    this.tvPercent = tvPercent;
  }

  @NonNull
  public static DfuActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Reaches the component overload, which inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DfuActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component and otherwise behaves like the deprecated overload
    // below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DfuActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DfuActivityBinding>inflateInternal(inflater, R.layout.dfu_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static DfuActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null root and false attachToRoot give a detached tree that the caller must place in a parent
    // itself.
    return ViewDataBinding.<DfuActivityBinding>inflateInternal(inflater, R.layout.dfu_activity, null, false, component);
  }

  public static DfuActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DfuActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks the binding up by the dfu_activity layout id, then casts the result to this type.
    return (DfuActivityBinding)bind(component, view, R.layout.dfu_activity);
  }
}
