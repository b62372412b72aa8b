/*
 * Base binding for the favourites screen. It exposes the toolbar, the list and the empty-record
 * text view, and declares no bindable variable. Its inflate and bind overloads all resolve to
 * R.layout.my_favor_fragment and fall back on DataBindingUtil's default component when none is
 * given.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import top.valvanix.blehelper.R;

/**
 * Abstract binding for the my_favor_fragment layout. The views are final and set once by the
 * concrete subclass's constructor.
 */
public abstract class MyFavorFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView noRecordView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Called only by the subclass constructor, after mapBindings has found the three views by id.
   */
  protected MyFavorFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView noRecordView, RecyclerView recyclerView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.noRecordView = noRecordView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public static MyFavorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the Object-component overload, so the view gets no parent and the caller must
    // attach it.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MyFavorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates into the given parent, attaching only when attachToRoot is true, with the default
    // component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MyFavorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding object for it; the generic type
    // argument supplies the cast.
    return ViewDataBinding.<MyFavorFragmentBinding>inflateInternal(inflater, R.layout.my_favor_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static MyFavorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MyFavorFragmentBinding>inflateInternal(inflater, R.layout.my_favor_fragment, null, false, component);
  }

  public static MyFavorFragmentBinding bind(@NonNull View view) {
    // For a view already inflated from my_favor_fragment; uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MyFavorFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for this layout id on the view and casts it to this type.
    return (MyFavorFragmentBinding)bind(component, view, R.layout.my_favor_fragment);
  }
}
