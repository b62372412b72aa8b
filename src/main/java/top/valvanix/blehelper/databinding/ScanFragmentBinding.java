/*
 * Abstract base for the scan_fragment data binding: it holds the layout's views layoutEmpty,
 * layoutLeakPermission, listView, refreshLayout and tvReqPermission. Each inflate and bind
 * overload reaches ViewDataBinding with R.layout.scan_fragment, and the overloads without a
 * component pass the default DataBindingComponent. This class declares no @Bindable variables, so
 * its public fields are the whole of what callers use.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.widget.listview.PullRefreshLayout;

import top.valvanix.blehelper.R;

/**
 * Binding for R.layout.scan_fragment: the scan list with pull-to-refresh, its empty view and
 * the missing-permission bar.
 */
public abstract class ScanFragmentBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutLeakPermission;

  @NonNull
  public final ListView listView;

  @NonNull
  public final PullRefreshLayout refreshLayout;

  @NonNull
  public final AppCompatTextView tvReqPermission;

  /**
   * A subclass passes its cast views in this parameter order, and each is stored in the field of
   * the same name.
   */
  protected ScanFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout layoutEmpty, LinearLayout layoutLeakPermission, ListView listView, PullRefreshLayout refreshLayout, AppCompatTextView tvReqPermission) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutEmpty = layoutEmpty;
    this.layoutLeakPermission = layoutLeakPermission;
    this.listView = listView;
    this.refreshLayout = refreshLayout;
    this.tvReqPermission = tvReqPermission;
  }

  @NonNull
  public static ScanFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and the default DataBindingComponent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ScanFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScanFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the inflated view to root; otherwise root only supplies layout
    // params.
    return ViewDataBinding.<ScanFragmentBinding>inflateInternal(inflater, R.layout.scan_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ScanFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the inflater does not apply the layout_ attributes of the scan_fragment
    // root.
    return ViewDataBinding.<ScanFragmentBinding>inflateInternal(inflater, R.layout.scan_fragment, null, false, component);
  }

  public static ScanFragmentBinding bind(@NonNull View view) {
    // Binds a view that is already inflated, with the default DataBindingComponent.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ScanFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the inherited static bind returns the general ViewDataBinding
    // type.
    return (ScanFragmentBinding)bind(component, view, R.layout.scan_fragment);
  }
}
