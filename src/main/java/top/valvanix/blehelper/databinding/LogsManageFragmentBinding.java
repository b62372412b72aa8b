/*
 * Gives typed, final access to the eight views of the logs_manage_fragment layout and holds the
 * static entry points that create a binding for it. Every inflate overload ends in inflateInternal
 * with this layout id, and both bind overloads end in the base class's bind. The view fields are
 * therefore filled by the concrete subclass that the data-binding library creates for this layout.
 * Overloads without a component argument substitute DataBindingUtil.getDefaultComponent().
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;

/**
 * Abstract binding for the logs_manage_fragment layout. The views are final and set once by the
 * concrete subclass's constructor.
 */
public abstract class LogsManageFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivExport;

  @NonNull
  public final ImageView ivSelectAll;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final LinearLayout layoutManage;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView noRecordView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The argument order is the contract with the subclass, which casts each slot of its bindings
   * array into the matching parameter; swapping two ImageView arguments would still compile but
   * would wire the wrong icons.
   */
  protected LogsManageFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivDelete, ImageView ivExport, ImageView ivSelectAll, ImageView ivShare,
      LinearLayout layoutManage, ListView listView, TextView noRecordView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivDelete = ivDelete;
    this.ivExport = ivExport;
    this.ivSelectAll = ivSelectAll;
    this.ivShare = ivShare;
    this.layoutManage = layoutManage;
    this.listView = listView;
    this.noRecordView = noRecordView;
    this.toolbar = toolbar;
  }

  @NonNull
  public static LogsManageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates through the two-argument overload, so the result is a view tree with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LogsManageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LogsManageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the binding created for the inflated layout; with attachToRoot false, root only
    // supplies layout parameters and the tree stays detached.
    return ViewDataBinding.<LogsManageFragmentBinding>inflateInternal(inflater, R.layout.logs_manage_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LogsManageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LogsManageFragmentBinding>inflateInternal(inflater, R.layout.logs_manage_fragment, null, false, component);
  }

  public static LogsManageFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LogsManageFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of a logs_manage_fragment inflation, because the base bind
    // resolves the binding by this layout id.
    return (LogsManageFragmentBinding)bind(component, view, R.layout.logs_manage_fragment);
  }
}
