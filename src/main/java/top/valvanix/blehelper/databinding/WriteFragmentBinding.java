/*
 * Holds typed references to the views of the write_fragment layout and the static factories that
 * inflate it or attach to an inflated copy. The factories without a component argument use
 * DataBindingUtil's default component and delegate to the deprecated overloads. Those overloads
 * hand the layout id to ViewDataBinding's inflateInternal or bind, which create the binding for
 * that layout. The constructor only stores the views the subclass picks out of its mapped array,
 * and the layout declares no variables, so nothing here is bound.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;

/**
 * Abstract binding for the write_fragment layout: the write box, the send button and the folding
 * settings panel (write type, loop and delay, history and fast send). The root is rootView.
 */
public abstract class WriteFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnSend;

  @NonNull
  public final CheckBox chkLoop;

  @NonNull
  public final EditText etAsciiValue;

  @NonNull
  public final EditText etDelay;

  @NonNull
  public final EditText etHexValue;

  @NonNull
  public final ImageView ivFastSend;

  @NonNull
  public final ImageView ivHistory;

  @NonNull
  public final ImageView ivToggleSettings;

  @NonNull
  public final LinearLayout layoutSettings;

  /**
   * The layout's root view. The subclass passes slot 0 here, the same view the binding holds as
   * its root.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView tvEncoding;

  @NonNull
  public final TextView tvWriteTypeDefault;

  @NonNull
  public final TextView tvWriteTypeNoResponse;

  @NonNull
  public final TextView tvWriteTypeSigned;

  /**
   * _localFieldCount is how many observable fields the binding watches. The subclass passes 0.
   */
  protected WriteFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnSend,
      CheckBox chkLoop,
      EditText etAsciiValue,
      EditText etDelay,
      EditText etHexValue,
      ImageView ivFastSend,
      ImageView ivHistory,
      ImageView ivToggleSettings,
      LinearLayout layoutSettings,
      RelativeLayout rootView,
      TextView tvEncoding,
      TextView tvWriteTypeDefault,
      TextView tvWriteTypeNoResponse,
      TextView tvWriteTypeSigned) {
    // The fields are final and assigned once here. They are never rebound, so they stay valid for
    // the binding's lifetime.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSend = btnSend;
    this.chkLoop = chkLoop;
    this.etAsciiValue = etAsciiValue;
    this.etDelay = etDelay;
    this.etHexValue = etHexValue;
    this.ivFastSend = ivFastSend;
    this.ivHistory = ivHistory;
    this.ivToggleSettings = ivToggleSettings;
    this.layoutSettings = layoutSettings;
    this.rootView = rootView;
    this.tvEncoding = tvEncoding;
    this.tvWriteTypeDefault = tvWriteTypeDefault;
    this.tvWriteTypeNoResponse = tvWriteTypeNoResponse;
    this.tvWriteTypeSigned = tvWriteTypeSigned;
  }

  @NonNull
  public static WriteFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the view is not attached, and layout params that a parent would
    // supply are not applied.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WriteFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root. Otherwise root is only used for
    // layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WriteFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast type comes from the layout id. Changing R.layout.write_fragment here would hand
    // back a binding for a different layout.
    return ViewDataBinding.<WriteFragmentBinding>inflateInternal(inflater, R.layout.write_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static WriteFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach, like the single-argument overload.
    return ViewDataBinding.<WriteFragmentBinding>inflateInternal(inflater, R.layout.write_fragment, null, false, component);
  }

  /**
   * For a view already inflated from write_fragment, for example by a fragment's own inflate call.
   */
  public static WriteFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WriteFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from write_fragment.
    return (WriteFragmentBinding)bind(component, view, R.layout.write_fragment);
  }
}
