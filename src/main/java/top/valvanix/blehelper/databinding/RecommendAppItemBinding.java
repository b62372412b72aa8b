/*
 * Abstract base for the recommend_app_item data binding: it keeps the ivIcon view and the app
 * variable. Every inflate and bind overload ends in ViewDataBinding's internals with
 * R.layout.recommend_app_item, which look up the binding for that layout. The overloads without a
 * component pass the default DataBindingComponent. Writing app goes through the abstract setApp,
 * which the subclass implements so that it can mark itself dirty; getApp only reads the field.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.internal.api.entity.resp.RecommendApp;

import top.valvanix.blehelper.R;

/**
 * Binding for R.layout.recommend_app_item: one recommended app (variable app) with its icon and
 * name.
 */
public abstract class RecommendAppItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivIcon;

  @Bindable
  protected RecommendApp mApp;

  /**
   * _localFieldCount tells the base class how many observables the subclass registers; the
   * concrete binding passes 0.
   */
  protected RecommendAppItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivIcon = ivIcon;
  }

  public abstract void setApp(@Nullable RecommendApp app);

  @Nullable
  public RecommendApp getApp() {
    return mApp;
  }

  @NonNull
  public static RecommendAppItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RecommendAppItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecommendAppItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the inflated view to root; otherwise root only supplies layout
    // params.
    return ViewDataBinding.<RecommendAppItemBinding>inflateInternal(inflater, R.layout.recommend_app_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static RecommendAppItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RecommendAppItemBinding>inflateInternal(inflater, R.layout.recommend_app_item, null, false, component);
  }

  public static RecommendAppItemBinding bind(@NonNull View view) {
    // Binds a view that is already inflated instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecommendAppItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the inherited static bind returns the general ViewDataBinding
    // type.
    return (RecommendAppItemBinding)bind(component, view, R.layout.recommend_app_item);
  }
}
