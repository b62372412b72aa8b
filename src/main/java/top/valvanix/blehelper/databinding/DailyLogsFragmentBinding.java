/*
 * Binds the daily_logs_fragment layout to typed references for its filter button, filter text
 * field, list and toolbar. Callers get an instance from an inflate overload or from bind on a view
 * that is already inflated. The overloads without a component fill in DataBindingUtil's default
 * component and delegate to the deprecated overloads, which pass the layout id to ViewDataBinding.
 * A concrete subclass supplies the four views through the protected constructor.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.widget.textview.ClearEditText;
import cn.wandersnail.widget.textview.RoundButton;

import top.valvanix.blehelper.R;

public abstract class DailyLogsFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RoundButton btnFilter;

  @NonNull
  public final ClearEditText etFilter;

  @NonNull
  public final ListView lv;

  @NonNull
  public final Toolbar toolbar;

  protected DailyLogsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RoundButton btnFilter, ClearEditText etFilter, ListView lv, Toolbar toolbar) {
    // The superclass takes the root and the count of observed local fields first; the four views
    // are then stored in final fields, so they cannot be reassigned on this binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFilter = btnFilter;
    this.etFilter = etFilter;
    this.lv = lv;
    this.toolbar = toolbar;
  }

  @NonNull
  public static DailyLogsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the component overload, which inflates with no parent and does not attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DailyLogsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DailyLogsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DailyLogsFragmentBinding>inflateInternal(inflater, R.layout.daily_logs_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static DailyLogsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false gives a detached view tree, so the caller must add the
    // returned root to a parent itself.
    return ViewDataBinding.<DailyLogsFragmentBinding>inflateInternal(inflater, R.layout.daily_logs_fragment, null, false, component);
  }

  public static DailyLogsFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DailyLogsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The superclass lookup is keyed by this layout id, and its result is cast to this binding
    // type.
    return (DailyLogsFragmentBinding)bind(component, view, R.layout.daily_logs_fragment);
  }
}
