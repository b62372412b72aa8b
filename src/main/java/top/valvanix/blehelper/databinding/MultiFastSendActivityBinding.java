/*
 * Base type for the fast-send screen binding. It holds five views found by id and the bindable
 * view model, and offers static factories. Every inflate and bind overload ends in inflateInternal
 * or the ViewDataBinding bind with multi_fast_send_activity, using DataBindingUtil's default
 * component when none is given. The concrete subclass supplies setViewModel and the work of
 * writing views.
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
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.standard.fastsend.PixelBleMultiFastSendViewModel;

/**
 * Abstract binding for the multi_fast_send_activity layout. The layout binds the delay box and the
 * loop check box both ways to the view model and sends with viewModel.write().
 */
public abstract class MultiFastSendActivityBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnClear;

  @NonNull
  public final CheckBox chkAutoScroll;

  @NonNull
  public final ListView lvLogs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvPause;

  @Bindable
  protected PixelBleMultiFastSendViewModel viewModel;

  /**
   * Called only by the subclass, after mapBindings has found the views; _localFieldCount is the
   * number of observables the subclass watches.
   */
  protected MultiFastSendActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnClear, CheckBox chkAutoScroll, ListView lvLogs, Toolbar toolbar, TextView tvPause) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClear = btnClear;
    this.chkAutoScroll = chkAutoScroll;
    this.lvLogs = lvLogs;
    this.toolbar = toolbar;
    this.tvPause = tvPause;
  }

  /**
   * Implementations store the model, mark it dirty and request a rebind; getViewModel only returns
   * the stored field.
   */
  public abstract void setViewModel(@Nullable PixelBleMultiFastSendViewModel viewModel);

  @Nullable
  public PixelBleMultiFastSendViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static MultiFastSendActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the Object-component overload, which passes a null parent and attachToRoot
    // false, so the caller must add the root view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MultiFastSendActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The same as the four-argument overload, but using the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MultiFastSendActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding object for it; the generic type
    // argument supplies the cast.
    return ViewDataBinding.<MultiFastSendActivityBinding>inflateInternal(inflater, R.layout.multi_fast_send_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static MultiFastSendActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MultiFastSendActivityBinding>inflateInternal(inflater, R.layout.multi_fast_send_activity, null, false, component);
  }

  public static MultiFastSendActivityBinding bind(@NonNull View view) {
    // Binds to a view already inflated from multi_fast_send_activity, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MultiFastSendActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for this layout id on the given view and casts it to this type.
    return (MultiFastSendActivityBinding)bind(component, view, R.layout.multi_fast_send_activity);
  }
}
