/*
 * Abstract data-binding base for fast_send_cmd_activity that holds ten view references: the
 * toolbar, the command list and its empty-state text, and the delete, export, multi-send and
 * select-all controls inside a manage bar. The static inflate and bind methods delegate to
 * ViewDataBinding, which builds the concrete binding for this layout and returns it cast to this
 * type. The overloads that take no component pass DataBindingUtil's default component.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import top.valvanix.blehelper.R;

/**
 * Abstract binding for the fast_send_cmd_activity layout: the command list and the manage bar that
 * slides in from the bottom.
 */
public abstract class FastSendCmdActivityBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final TextView btnExport;

  @NonNull
  public final TextView btnMultiSend;

  @NonNull
  public final LinearLayout btnSelectAll;

  @NonNull
  public final ImageView ivSelectAll;

  @NonNull
  public final LinearLayout manageBar;

  @NonNull
  public final TextView noRecordView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvSelectAll;

  /**
   * Subclasses must pass their views in this exact parameter order; _localFieldCount is the number
   * of observable slots the base class allocates.
   */
  protected FastSendCmdActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnDelete,
      TextView btnExport,
      TextView btnMultiSend,
      LinearLayout btnSelectAll,
      ImageView ivSelectAll,
      LinearLayout manageBar,
      TextView noRecordView,
      RecyclerView recyclerView,
      Toolbar toolbar,
      TextView tvSelectAll) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDelete = btnDelete;
    this.btnExport = btnExport;
    this.btnMultiSend = btnMultiSend;
    this.btnSelectAll = btnSelectAll;
    this.ivSelectAll = ivSelectAll;
    this.manageBar = manageBar;
    this.noRecordView = noRecordView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.tvSelectAll = tvSelectAll;
  }

  @NonNull
  public static FastSendCmdActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Routes through the deprecated component-taking overload with the default component,
    // inflating with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FastSendCmdActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FastSendCmdActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and builds its binding; attachToRoot decides whether the
    // inflated view is added to root.
    return ViewDataBinding.<FastSendCmdActivityBinding>inflateInternal(inflater, R.layout.fast_send_cmd_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FastSendCmdActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FastSendCmdActivityBinding>inflateInternal(inflater, R.layout.fast_send_cmd_activity, null, false, component);
  }

  /**
   * Wraps a view already inflated from fast_send_cmd_activity in a binding instead of inflating a
   * new one.
   */
  public static FastSendCmdActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FastSendCmdActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the data-binding mapper which concrete class to build for the view.
    return (FastSendCmdActivityBinding)bind(component, view, R.layout.fast_send_cmd_activity);
  }
}
