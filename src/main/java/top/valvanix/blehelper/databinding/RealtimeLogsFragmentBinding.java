/*
 * Declares non-null references to the sixteen named views of R.layout.realtime_logs_fragment, plus
 * static ways to obtain them by inflating the layout or binding an existing view. The short
 * overloads supply DataBindingUtil.getDefaultComponent() and delegate to the deprecated overloads
 * that take a component. Those pass the layout id to ViewDataBinding.inflateInternal or bind,
 * which return the concrete binding. The fields are final, so a caller reads them directly once it
 * holds a binding.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;

/**
 * Abstract binding for the realtime_logs_fragment layout: counters bar over the receive settings
 * panel, the log list and the one-time selection tip.
 */
public abstract class RealtimeLogsFragmentBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox chkAutoScroll;

  @NonNull
  public final CheckBox chkHideSrcAndDest;

  @NonNull
  public final CheckBox chkShowWrite;

  @NonNull
  public final ImageView closeTip;

  @NonNull
  public final EditText etKeyword;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivFullScreen;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final LinearLayout layoutCount;

  @NonNull
  public final LinearLayout layoutReceiveSettings;

  @NonNull
  public final LinearLayout layoutSelectionTip;

  @NonNull
  public final ListView lvLogs;

  @NonNull
  public final TextView tvEncoding;

  @NonNull
  public final TextView tvFailCount;

  @NonNull
  public final TextView tvReceiveCount;

  @NonNull
  public final TextView tvSuccessCount;

  /**
   * The views are in alphabetical order of their ids and must match the positional casts in the
   * subclass constructor. Swapping two views of the same type would still compile but attach each
   * field to the wrong view.
   */
  protected RealtimeLogsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox chkAutoScroll,
      CheckBox chkHideSrcAndDest,
      CheckBox chkShowWrite,
      ImageView closeTip,
      EditText etKeyword,
      ImageView ivArrow,
      ImageView ivFullScreen,
      ImageView ivMenu,
      LinearLayout layoutCount,
      LinearLayout layoutReceiveSettings,
      LinearLayout layoutSelectionTip,
      ListView lvLogs,
      TextView tvEncoding,
      TextView tvFailCount,
      TextView tvReceiveCount,
      TextView tvSuccessCount) {
    // The base class records the root and the observed-slot count before any view field is
    // assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.chkAutoScroll = chkAutoScroll;
    this.chkHideSrcAndDest = chkHideSrcAndDest;
    this.chkShowWrite = chkShowWrite;
    this.closeTip = closeTip;
    this.etKeyword = etKeyword;
    this.ivArrow = ivArrow;
    this.ivFullScreen = ivFullScreen;
    this.ivMenu = ivMenu;
    this.layoutCount = layoutCount;
    this.layoutReceiveSettings = layoutReceiveSettings;
    this.layoutSelectionTip = layoutSelectionTip;
    this.lvLogs = lvLogs;
    this.tvEncoding = tvEncoding;
    this.tvFailCount = tvFailCount;
    this.tvReceiveCount = tvReceiveCount;
    this.tvSuccessCount = tvSuccessCount;
  }

  @NonNull
  public static RealtimeLogsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RealtimeLogsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent, which is null unless
    // DataBindingUtil.setDefaultComponent was called.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RealtimeLogsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params; the root view is added to it only when attachToRoot is true.
    return ViewDataBinding.<RealtimeLogsFragmentBinding>inflateInternal(inflater, R.layout.realtime_logs_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static RealtimeLogsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The same as the four-argument form with no parent and no attach.
    return ViewDataBinding.<RealtimeLogsFragmentBinding>inflateInternal(inflater, R.layout.realtime_logs_fragment, null, false, component);
  }

  public static RealtimeLogsFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RealtimeLogsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id decides which binding is created for a view inflated from this layout.
    return (RealtimeLogsFragmentBinding)bind(component, view, R.layout.realtime_logs_fragment);
  }
}
