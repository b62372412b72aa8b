/*
 * Implements the main screen binding by resolving the layout's views once and then keeping four of
 * them in step with LiveData from the bound view model: the quick-connect icon's visibility, the
 * login prompt's visibility and text, and the progress bar shown while scanning. Changes are
 * tracked as bits in mDirtyFlags. setViewModel, invalidateAll and the per-LiveData change
 * callbacks only set bits and request a rebind. executeBindings later takes and clears those bits
 * under the lock, rereads only the affected LiveData and updates only the affected views. Each
 * LiveData is registered under a fixed slot from 0 to 3, and onFieldChange maps that slot back to
 * its flag bit.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;

public class MainActivityBindingImpl extends MainActivityBinding {

  /**
   * This layout has no included layouts, so mapBindings receives null here.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps ids of views that carry no binding expression to their index in the bindings array;
    // indices 0 to 3 belong to the views that do have expressions and are located through their
    // layout tags.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tvTitle, 4);
    sViewsWithIds.put(R.id.layoutAvatar, 5);
    sViewsWithIds.put(R.id.ivAvatar, 6);
    sViewsWithIds.put(R.id.mineMenuView, 7);
    sViewsWithIds.put(R.id.ivPlus, 8);
    sViewsWithIds.put(R.id.magicIndicator, 9);
    sViewsWithIds.put(R.id.viewPager, 10);
    sViewsWithIds.put(R.id.slideMenu, 11);
    sViewsWithIds.put(R.id.rightSlideLayout, 12);
  }
  /**
   * The progress bar has no field in the base class, so it is held here under bindings index 3; it
   * is visible only while scanning is true.
   */
  @NonNull
  private final android.widget.ProgressBar mboundView3;

  public MainActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 13 is the size of the bindings array, covering indices 0 to 12 as used in sViewsWithIds and
    // the constructor below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  private MainActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 4 is the number of LiveData slots, matching the four cases in onFieldChange; bindings[0] to
    // [3] are the views with expressions and bindings[4] to [12] are the id-only views.
    super(bindingComponent, root, 4
        , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
        , (cn.wandersnail.widget.RoundImageView) bindings[6]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (android.widget.FrameLayout) bindings[5]
        , (net.lucode.hackware.magicindicator.MagicIndicator) bindings[9]
        , (android.view.View) bindings[7]
        , (android.widget.FrameLayout) bindings[12]
        , (android.widget.FrameLayout) bindings[11]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        , (androidx.viewpager.widget.ViewPager) bindings[10]
        );
    // Clears the tags that marked bound views so they are not read as binding markers again;
    // setRootTag then stores this binding on the root view.
    this.drawerLayout.setTag(null);
    this.ivQuickConnect.setTag(null);
    this.mboundView3 = (android.widget.ProgressBar) bindings[3];
    this.mboundView3.setTag(null);
    this.tvLoginPrompt.setTag(null);
    setRootTag(root);
    // Marks everything dirty so the first executeBindings pass reads all four LiveData values.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces all bits with flag 5 (0x20) alone; every group mask in executeBindings includes
        // 0x20, so this single bit forces all four groups to recompute.
        mDirtyFlags = 0x20L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Any set bit counts as pending, including a LiveData change whose rebind has not run yet.
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 10 is the variable id that setViewModel also passes to notifyPropertyChanged; any other id
    // returns false so callers can tell the variable does not belong to this layout.
    if (10 == variableId) {
      setViewModel((top.valvanix.blehelper.ui.standard.main.PixelBleMainViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable top.valvanix.blehelper.ui.standard.main.PixelBleMainViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Flag 4 (0x10) is part of every group mask, so a new model makes all four LiveData be
      // reread and re-registered on the next pass.
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(10);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateLiveDataRegistration, and each case casts to the
    // LiveData type registered in that slot; an unknown slot returns false, so no rebind is
    // requested.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelQuickConnectEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
      case 1 :
        return onChangeViewModelShowLoginPrompt((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
      case 2 :
        return onChangeViewModelLoginPromptText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
      case 3 :
        return onChangeViewModelScanning((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelQuickConnectEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelQuickConnectEnabled, int fieldId) {
    // Only fieldId 0, the whole-value change a LiveData reports, sets flag 0; returning true tells
    // the base class to schedule a rebind.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelShowLoginPrompt(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelShowLoginPrompt, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelLoginPromptText(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelLoginPromptText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelScanning(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelScanning, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Taking and zeroing the flags under the lock means a change arriving while the views are
    // updated sets fresh bits and triggers another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.Boolean viewModelShowLoginPromptGetValue = null;
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelShowLoginPromptGetValue = false;
    int viewModelShowLoginPromptViewVISIBLEViewGONE = 0;
    java.lang.Boolean viewModelQuickConnectEnabledGetValue = null;
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelQuickConnectEnabledGetValue = false;
    java.lang.String viewModelLoginPromptTextGetValue = null;
    androidx.lifecycle.MutableLiveData<java.lang.String> viewModelLoginPromptText = null;
    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelScanning = null;
    int viewModelQuickConnectEnabledViewVISIBLEViewGONE = 0;
    java.lang.Boolean viewModelScanningGetValue = null;
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelScanningGetValue = false;
    int viewModelScanningViewVISIBLEViewGONE = 0;
    // The model is read into a local once, so the whole pass uses one instance even if
    // setViewModel runs meanwhile.
    top.valvanix.blehelper.ui.standard.main.PixelBleMainViewModel viewModel = mViewModel;
    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelQuickConnectEnabled = null;
    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelShowLoginPrompt = null;

    // 0x3f covers flags 0 to 5, and if none is set there is nothing to recompute; each group mask
    // joins flags 5 and 4 with one LiveData flag, for example 0x31 = 0x20 | 0x10 | 0x1 for
    // quickConnectEnabled.
    if ((dirtyFlags & 0x3fL) != 0) {


      if ((dirtyFlags & 0x31L) != 0) {

        if (viewModel != null) {
          // read viewModel.quickConnectEnabled
          viewModelQuickConnectEnabled = viewModel.getQuickConnectEnabled();
        }
        // Points slot 0 at the current LiveData, or at null when there is no model, so later
        // changes arrive in onFieldChange as case 0.
        updateLiveDataRegistration(0, viewModelQuickConnectEnabled);


        // With no model the LiveData stays null, and with no LiveData or no value set the Boolean
        // stays null; safeUnbox turns that null into false, so the icon becomes GONE.
        if (viewModelQuickConnectEnabled != null) {
          // read viewModel.quickConnectEnabled.getValue()
          viewModelQuickConnectEnabledGetValue = viewModelQuickConnectEnabled.getValue();
        }


        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.quickConnectEnabled.getValue())
        androidxDatabindingViewDataBindingSafeUnboxViewModelQuickConnectEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelQuickConnectEnabledGetValue);
      if((dirtyFlags & 0x31L) != 0) {
        if(androidxDatabindingViewDataBindingSafeUnboxViewModelQuickConnectEnabledGetValue) {
                dirtyFlags |= 0x800L;
        }
        else {
                dirtyFlags |= 0x400L;
        }
      }


        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.quickConnectEnabled.getValue()) ? View.VISIBLE : View.GONE
        viewModelQuickConnectEnabledViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelQuickConnectEnabledGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
      }
      if ((dirtyFlags & 0x32L) != 0) {

        if (viewModel != null) {
          // read viewModel.showLoginPrompt
          viewModelShowLoginPrompt = viewModel.getShowLoginPrompt();
        }
        // Slot 1 follows showLoginPrompt the same way slot 0 follows quickConnectEnabled.
        updateLiveDataRegistration(1, viewModelShowLoginPrompt);


        if (viewModelShowLoginPrompt != null) {
          // read viewModel.showLoginPrompt.getValue()
          viewModelShowLoginPromptGetValue = viewModelShowLoginPrompt.getValue();
        }


        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.showLoginPrompt.getValue())
        androidxDatabindingViewDataBindingSafeUnboxViewModelShowLoginPromptGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelShowLoginPromptGetValue);
      if((dirtyFlags & 0x32L) != 0) {
        if(androidxDatabindingViewDataBindingSafeUnboxViewModelShowLoginPromptGetValue) {
                dirtyFlags |= 0x200L;
        }
        else {
                dirtyFlags |= 0x100L;
        }
      }


        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.showLoginPrompt.getValue()) ? View.VISIBLE : View.GONE
        viewModelShowLoginPromptViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelShowLoginPromptGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
      }
      if ((dirtyFlags & 0x34L) != 0) {


        // The prompt text is passed on unchanged, so a missing model or value reaches setText as
        // null instead of being replaced by a default.
        if (viewModel != null) {
          // read viewModel.loginPromptText
          viewModelLoginPromptText = viewModel.getLoginPromptText();
        }
        updateLiveDataRegistration(2, viewModelLoginPromptText);


        if (viewModelLoginPromptText != null) {
          // read viewModel.loginPromptText.getValue()
          viewModelLoginPromptTextGetValue = viewModelLoginPromptText.getValue();
        }
      }
      if ((dirtyFlags & 0x38L) != 0) {

        if (viewModel != null) {
          // read viewModel.scanning
          viewModelScanning = viewModel.getScanning();
        }
        // Slot 3 watches scanning, whose change callback sets flag 3 (0x8).
        updateLiveDataRegistration(3, viewModelScanning);


        if (viewModelScanning != null) {
          // read viewModel.scanning.getValue()
          viewModelScanningGetValue = viewModelScanning.getValue();
        }


        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.scanning.getValue())
        androidxDatabindingViewDataBindingSafeUnboxViewModelScanningGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelScanningGetValue);
      if((dirtyFlags & 0x38L) != 0) {
        if(androidxDatabindingViewDataBindingSafeUnboxViewModelScanningGetValue) {
                dirtyFlags |= 0x80L;
        }
        else {
                dirtyFlags |= 0x40L;
        }
      }


        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.scanning.getValue()) ? View.VISIBLE : View.GONE
        viewModelScanningViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelScanningGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
      }
    }
    // Each view is updated only when its own group bit is set; for example, a scanning change
    // reaches this method as 0x8, matches only the 0x38 checks and leaves the quick-connect icon
    // and login prompt untouched.
    if ((dirtyFlags & 0x31L) != 0) {

      this.ivQuickConnect.setVisibility(viewModelQuickConnectEnabledViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x38L) != 0) {

      // True gives View.VISIBLE; false or no value gives View.GONE.
      this.mboundView3.setVisibility(viewModelScanningViewVISIBLEViewGONE);
    }
    // tvLoginPrompt gets its visibility and its text from two separate flags, so a text change
    // alone leaves its visibility as it is.
    if ((dirtyFlags & 0x32L) != 0) {

      this.tvLoginPrompt.setVisibility(viewModelShowLoginPromptViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x34L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvLoginPrompt, viewModelLoginPromptTextGetValue);
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.quickConnectEnabled
      flag 1 (0x2L): viewModel.showLoginPrompt
      flag 2 (0x4L): viewModel.loginPromptText
      flag 3 (0x8L): viewModel.scanning
      flag 4 (0x10L): viewModel
      flag 5 (0x20L): null
      flag 6 (0x40L): androidx.databinding.ViewDataBinding.safeUnbox(viewModel.scanning.getValue()) ? View.VISIBLE : View.GONE
      flag 7 (0x80L): androidx.databinding.ViewDataBinding.safeUnbox(viewModel.scanning.getValue()) ? View.VISIBLE : View.GONE
      flag 8 (0x100L): androidx.databinding.ViewDataBinding.safeUnbox(viewModel.showLoginPrompt.getValue()) ? View.VISIBLE : View.GONE
      flag 9 (0x200L): androidx.databinding.ViewDataBinding.safeUnbox(viewModel.showLoginPrompt.getValue()) ? View.VISIBLE : View.GONE
      flag 10 (0x400L): androidx.databinding.ViewDataBinding.safeUnbox(viewModel.quickConnectEnabled.getValue()) ? View.VISIBLE : View.GONE
      flag 11 (0x800L): androidx.databinding.ViewDataBinding.safeUnbox(viewModel.quickConnectEnabled.getValue()) ? View.VISIBLE : View.GONE
    flag mapping end*/
}
