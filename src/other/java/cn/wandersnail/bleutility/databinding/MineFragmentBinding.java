/*
 * Declares the binding for the mine_fragment layout: seven public view references, including a
 * guideline and the root ConstraintLayout, plus a bindable MineViewModel. Static inflate and bind
 * factories pass R.layout.mine_fragment to ViewDataBinding.inflateInternal or bind. When no
 * component is given, they fill in the default component. setViewModel is abstract, so a subclass
 * decides how the view model is stored and what a rebind does.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cn.wandersnail.bleutility.ui.standard.mine.MineViewModel;
import cn.wandersnail.widget.RoundImageView;

import top.valvanix.blehelper.R;

public abstract class MineFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RoundImageView avatarView;

  @NonNull
  public final AppCompatImageView actionIcon;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView menuList;

  @NonNull
  public final Guideline splitGuideline;

  @NonNull
  public final AppCompatTextView nicknameView;

  @NonNull
  public final TextView footerText;

  /**
   * Written only by a subclass's setViewModel and returned as is by getViewModel.
   */
  @Bindable
  protected MineViewModel viewModel;

  /**
   * _localFieldCount is the number of LiveData fields a subclass observes. Each view argument is
   * stored unchanged in its final field.
   */
  protected MineFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RoundImageView avatarView, AppCompatImageView actionIcon, ConstraintLayout rootLayout,
      RecyclerView menuList, Guideline splitGuideline, AppCompatTextView nicknameView,
      TextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarView = avatarView;
    this.actionIcon = actionIcon;
    this.rootLayout = rootLayout;
    this.menuList = menuList;
    this.splitGuideline = splitGuideline;
    this.nicknameView = nicknameView;
    this.footerText = footerText;
  }

  public abstract void setViewModel(@Nullable MineViewModel viewModel);

  @Nullable
  public MineViewModel getViewModel() {
    return viewModel;
  }

  /**
   * Uses the default component. With attachToRoot false, root only supplies layout parameters and
   * the inflated view is not added to it.
   */
  @NonNull
  public static MineFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent, so the view is detached and gets no parent layout parameters.
   */
  @NonNull
  public static MineFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MineFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MineFragmentBinding>inflateInternal(inflater, R.layout.mine_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static MineFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MineFragmentBinding>inflateInternal(inflater, R.layout.mine_fragment, null, false, component);
  }

  /**
   * Binds an already inflated view of this layout. The cast in the component overload fails if the
   * binding found for the view is of another type.
   */
  public static MineFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MineFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (MineFragmentBinding)bind(component, view, R.layout.mine_fragment);
  }
}
