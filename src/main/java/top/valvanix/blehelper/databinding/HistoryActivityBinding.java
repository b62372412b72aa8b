/*
 * Declares the typed handle for the history_activity layout: the static inflate and bind methods
 * create it through ViewDataBinding, and it exposes the list and toolbar as final fields and holds
 * the view model that the concrete subclass reads. Callers inflate or bind first, then call
 * setViewModel so the subclass can rebind.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.standard.his.PixelBleHistoryViewModel;

/**
 * Abstract binding for the history_activity layout. The layout binds the view model's histories to
 * the list through the writeHistories binding adapter.
 */
public abstract class HistoryActivityBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The subclass writes this in setViewModel and reads it on each binding pass; assigning it
   * without that call schedules no rebind.
   */
  @Bindable
  protected PixelBleHistoryViewModel viewModel;

  /**
   * The subclass has already located and cast the views before passing them here, and it also
   * supplies the count of observed fields.
   */
  protected HistoryActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable PixelBleHistoryViewModel viewModel);

  @Nullable
  public PixelBleHistoryViewModel getViewModel() {
    return viewModel;
  }

  /**
   * Inflates detached with the default component, the same as passing a null parent and false.
   */
  @NonNull
  public static HistoryActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HistoryActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate overload ends here; inflateInternal inflates R.layout.history_activity and
   * returns the binding created for it.
   */
  @NonNull
  @Deprecated
  public static HistoryActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HistoryActivityBinding>inflateInternal(inflater, R.layout.history_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static HistoryActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HistoryActivityBinding>inflateInternal(inflater, R.layout.history_activity, null, false, component);
  }

  /**
   * Binds a view of this layout that is already inflated, rather than inflating a new one.
   */
  public static HistoryActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HistoryActivityBinding bind(@NonNull View view, @Nullable Object component) {
    return (HistoryActivityBinding)bind(component, view, R.layout.history_activity);
  }
}
