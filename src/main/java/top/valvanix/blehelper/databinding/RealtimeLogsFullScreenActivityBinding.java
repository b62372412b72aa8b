/*
 * Holds the seven named views of R.layout.realtime_logs_full_screen_activity: four button text
 * views, the auto scroll check box, the log list and the receive counter. The static methods
 * obtain a binding either by inflating that layout or by binding a view already inflated from it.
 * The short overloads fill in DataBindingUtil.getDefaultComponent() and delegate to the deprecated
 * overloads that take a component, which pass the layout id to ViewDataBinding. The fields are
 * final and non-null, so callers read them directly.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;

/**
 * Abstract binding for the realtime_logs_full_screen_activity layout: the full-screen log with its
 * controls.
 */
public abstract class RealtimeLogsFullScreenActivityBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnClear;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final TextView btnPause;

  @NonNull
  public final TextView btnResetCount;

  @NonNull
  public final CheckBox chkAutoScroll;

  @NonNull
  public final ListView lvLogs;

  @NonNull
  public final TextView tvReceiveCount;

  /**
   * The views are in alphabetical order of their ids, and the subclass's positional casts must
   * follow the same order.
   */
  protected RealtimeLogsFullScreenActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnClear,
      TextView btnClose,
      TextView btnPause,
      TextView btnResetCount,
      CheckBox chkAutoScroll,
      ListView lvLogs,
      TextView tvReceiveCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClear = btnClear;
    this.btnClose = btnClose;
    this.btnPause = btnPause;
    this.btnResetCount = btnResetCount;
    this.chkAutoScroll = chkAutoScroll;
    this.lvLogs = lvLogs;
    this.tvReceiveCount = tvReceiveCount;
  }

  @NonNull
  public static RealtimeLogsFullScreenActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RealtimeLogsFullScreenActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent, which is null unless
    // DataBindingUtil.setDefaultComponent was called.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RealtimeLogsFullScreenActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id decides which binding is created, and the result is typed as this abstract
    // class.
    return ViewDataBinding.<RealtimeLogsFullScreenActivityBinding>inflateInternal(inflater, R.layout.realtime_logs_full_screen_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static RealtimeLogsFullScreenActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RealtimeLogsFullScreenActivityBinding>inflateInternal(inflater, R.layout.realtime_logs_full_screen_activity, null, false, component);
  }

  public static RealtimeLogsFullScreenActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RealtimeLogsFullScreenActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base class which binding to create for the given view.
    return (RealtimeLogsFullScreenActivityBinding)bind(component, view, R.layout.realtime_logs_full_screen_activity);
  }
}
