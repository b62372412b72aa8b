/*
 * Declares the binding for a history row: the bindable history variable, its getter, and an
 * abstract setHistory that the layout's concrete binding implements to store the value and
 * schedule a rebind. The static factories follow the usual pattern. Overloads without a component
 * use the default one, and the rest inflate or bind R.layout.write_history_item.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.data.local.entity.WriteHistory2;

/**
 * Abstract binding for the write_history_item layout: one written value with its encoding and
 * time, bound from the history variable.
 */
public abstract class WriteHistoryItemBinding extends ViewDataBinding {
  /**
   * Read by getHistory and written by the subclass's setHistory. Assigning it directly would skip
   * the dirty bit and the rebind.
   */
  @Bindable
  protected WriteHistory2 history;

  /**
   * The subclass passes 0 local fields, so changes inside the WriteHistory2 object are not
   * watched.
   */
  protected WriteHistoryItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Implementations must store the value, mark it dirty and request a rebind. Storing alone leaves
   * the row unchanged.
   */
  public abstract void setHistory(@Nullable WriteHistory2 history);

  @Nullable
  public WriteHistory2 getHistory() {
    return history;
  }

  @NonNull
  public static WriteHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot false the parent only supplies layout params, as list adapters need.
   */
  @NonNull
  public static WriteHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WriteHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id picks which binding is returned, hence the cast type.
    return ViewDataBinding.<WriteHistoryItemBinding>inflateInternal(inflater, R.layout.write_history_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static WriteHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<WriteHistoryItemBinding>inflateInternal(inflater, R.layout.write_history_item, null, false, component);
  }

  public static WriteHistoryItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WriteHistoryItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from write_history_item, or the cast fails.
    return (WriteHistoryItemBinding)bind(component, view, R.layout.write_history_item);
  }
}
