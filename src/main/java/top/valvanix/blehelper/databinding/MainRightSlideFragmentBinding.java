/*
 * Declares the binding for the main_right_slide_fragment layout, with six view references, a slot
 * for PixelBleMainRightSlideViewModel, and static factories that either inflate the layout or bind
 * an existing view. Factories without a component argument pass DataBindingUtil's default
 * component to the deprecated overloads. Those overloads hand the layout id to the ViewDataBinding
 * base class, which creates the concrete binding. The concrete setViewModel stores the view model
 * and getViewModel reads it back.
 */
package top.valvanix.blehelper.databinding;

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

import cn.wandersnail.widget.textview.RoundTextView;

import com.github.mikephil.charting.charts.LineChart;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.standard.main.PixelBleMainRightSlideViewModel;

/**
 * The view fields are assigned once in the constructor and never replaced, and callers reach
 * widgets such as chart or tvCopy through them directly.
 */
public abstract class MainRightSlideFragmentBinding extends ViewDataBinding {
  @NonNull
  public final LineChart chart;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvCopy;

  @NonNull
  public final RoundTextView tvRawData;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Stays null until setViewModel is called, and getViewModel returns that null as is.
   */
  @Bindable
  protected PixelBleMainRightSlideViewModel mViewModel;

  /**
   * The view arguments come from the inflated hierarchy already resolved and are stored in
   * declaration order.
   */
  protected MainRightSlideFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LineChart chart, AppCompatImageView ivBack, RecyclerView recyclerView,
      TextView tvCopy, RoundTextView tvRawData, AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chart = chart;
    this.ivBack = ivBack;
    this.recyclerView = recyclerView;
    this.tvCopy = tvCopy;
    this.tvRawData = tvRawData;
    this.tvTitle = tvTitle;
  }

  public abstract void setViewModel(@Nullable PixelBleMainRightSlideViewModel viewModel);

  @Nullable
  public PixelBleMainRightSlideViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static MainRightSlideFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default binding component, with no root and no attachment.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MainRightSlideFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MainRightSlideFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root may be null; with attachToRoot false it only shapes layout parameters, and the inflated
    // view is returned unattached.
    return ViewDataBinding.<MainRightSlideFragmentBinding>inflateInternal(inflater, R.layout.main_right_slide_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static MainRightSlideFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MainRightSlideFragmentBinding>inflateInternal(inflater, R.layout.main_right_slide_fragment, null, false, component);
  }

  /**
   * Intended for a view that is already the root of a main_right_slide_fragment hierarchy; nothing
   * is inflated.
   */
  public static MainRightSlideFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MainRightSlideFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (MainRightSlideFragmentBinding)bind(component, view, R.layout.main_right_slide_fragment);
  }
}
