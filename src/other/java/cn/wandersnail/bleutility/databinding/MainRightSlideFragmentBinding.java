/*
 * Declares the binding for the main_right_slide_fragment layout: six public view references and a
 * bindable MainRightSlideViewModel, plus static factories that inflate or bind that layout. Every
 * factory overload ends in ViewDataBinding.inflateInternal or bind with the layout id. When no
 * component is given, the default data binding component is used. setViewModel is abstract, so a
 * subclass decides how the view model reaches the views.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cn.wandersnail.bleutility.ui.standard.main.MainRightSlideViewModel;
import cn.wandersnail.widget.textview.RoundTextView;

import com.github.mikephil.charting.charts.LineChart;

import top.valvanix.blehelper.R;

public abstract class MainRightSlideFragmentBinding extends ViewDataBinding {
  @NonNull
  public final LineChart chart;

  @NonNull
  public final AppCompatImageView backIcon;

  @NonNull
  public final RecyclerView advItemList;

  @NonNull
  public final TextView copyText;

  @NonNull
  public final RoundTextView rawDataView;

  @NonNull
  public final AppCompatTextView titleView;

  /**
   * Written only by a subclass's setViewModel, and read back by getViewModel and by the subclass
   * when it rebinds.
   */
  @Bindable
  protected MainRightSlideViewModel viewModel;

  /**
   * _localFieldCount is the number of LiveData fields the subclass observes. The view arguments
   * are stored unchanged in the final fields.
   */
  protected MainRightSlideFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LineChart chart, AppCompatImageView backIcon, RecyclerView advItemList, TextView copyText,
      RoundTextView rawDataView, AppCompatTextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chart = chart;
    this.backIcon = backIcon;
    this.advItemList = advItemList;
    this.copyText = copyText;
    this.rawDataView = rawDataView;
    this.titleView = titleView;
  }

  public abstract void setViewModel(@Nullable MainRightSlideViewModel viewModel);

  @Nullable
  public MainRightSlideViewModel getViewModel() {
    return viewModel;
  }

  /**
   * Uses the default component from DataBindingUtil. With attachToRoot false, root only supplies
   * layout parameters and the view is not added to it.
   */
  @NonNull
  public static MainRightSlideFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent, so the view is not attached anywhere and has no parent layout
   * parameters.
   */
  @NonNull
  public static MainRightSlideFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MainRightSlideFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MainRightSlideFragmentBinding>inflateInternal(inflater, R.layout.main_right_slide_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static MainRightSlideFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MainRightSlideFragmentBinding>inflateInternal(inflater, R.layout.main_right_slide_fragment, null, false, component);
  }

  /**
   * Binds an already inflated view of this layout. The cast in the component overload fails if the
   * binding found for the view is of another type.
   */
  public static MainRightSlideFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MainRightSlideFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (MainRightSlideFragmentBinding)bind(component, view, R.layout.main_right_slide_fragment);
  }
}
