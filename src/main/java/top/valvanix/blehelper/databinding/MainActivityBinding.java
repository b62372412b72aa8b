/*
 * Holds typed references to the views of the main_activity layout and a slot for the bound
 * PixelBleMainViewModel, along with static factories that either inflate that layout or attach to
 * a view tree that is already inflated. Every factory ends in the ViewDataBinding base class,
 * which builds the concrete binding for the layout, so callers get a MainActivityBinding without
 * naming the implementation. The concrete setViewModel stores the model in mViewModel and
 * schedules the rebinding that moves LiveData values into the views.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import cn.wandersnail.widget.RoundImageView;

import net.lucode.hackware.magicindicator.MagicIndicator;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.standard.main.PixelBleMainViewModel;

/**
 * The view fields are final and set once in the constructor, so a binding's view references never
 * change; only the view model can be replaced.
 */
public abstract class MainActivityBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RoundImageView ivAvatar;

  @NonNull
  public final AppCompatImageView ivPlus;

  @NonNull
  public final AppCompatImageView ivQuickConnect;

  @NonNull
  public final FrameLayout layoutAvatar;

  @NonNull
  public final MagicIndicator magicIndicator;

  @NonNull
  public final View mineMenuView;

  @NonNull
  public final FrameLayout rightSlideLayout;

  @NonNull
  public final FrameLayout slideMenu;

  @NonNull
  public final AppCompatTextView tvLoginPrompt;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final ViewPager viewPager;

  @Bindable
  protected PixelBleMainViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass watches; the view arguments
   * arrive already resolved from the inflated hierarchy, in the same order as the field
   * declarations.
   */
  protected MainActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout, RoundImageView ivAvatar, AppCompatImageView ivPlus,
      AppCompatImageView ivQuickConnect, FrameLayout layoutAvatar, MagicIndicator magicIndicator,
      View mineMenuView, FrameLayout rightSlideLayout, FrameLayout slideMenu,
      AppCompatTextView tvLoginPrompt, AppCompatTextView tvTitle, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.ivAvatar = ivAvatar;
    this.ivPlus = ivPlus;
    this.ivQuickConnect = ivQuickConnect;
    this.layoutAvatar = layoutAvatar;
    this.magicIndicator = magicIndicator;
    this.mineMenuView = mineMenuView;
    this.rightSlideLayout = rightSlideLayout;
    this.slideMenu = slideMenu;
    this.tvLoginPrompt = tvLoginPrompt;
    this.tvTitle = tvTitle;
    this.viewPager = viewPager;
  }

  public abstract void setViewModel(@Nullable PixelBleMainViewModel viewModel);

  @Nullable
  public PixelBleMainViewModel getViewModel() {
    // Returns whatever setViewModel stored last, which may be null.
    return mViewModel;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the process-wide default binding component, so adapters configured through
    // DataBindingUtil also apply to this binding.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates main_activity and lets the base class create the matching binding; with
    // attachToRoot false, a non-null root only supplies layout parameters.
    return ViewDataBinding.<MainActivityBinding>inflateInternal(inflater, R.layout.main_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MainActivityBinding>inflateInternal(inflater, R.layout.main_activity, null, false, component);
  }

  /**
   * Binds to a hierarchy that already contains main_activity and inflates nothing new.
   */
  public static MainActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MainActivityBinding bind(@NonNull View view, @Nullable Object component) {
    return (MainActivityBinding)bind(component, view, R.layout.main_activity);
  }
}
