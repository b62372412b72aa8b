/*
 * Implements the right-slide panel binding by keeping the title, the raw advertising text and the
 * recycler view's list in step with three LiveData values from the bound view model. setViewModel,
 * invalidateAll and the LiveData change callbacks only set bits in mDirtyFlags and request a
 * rebind. executeBindings then snapshots and clears those bits, rereads the affected LiveData and
 * updates only the matching views. The LiveData are watched in slots 0 to 2, which onFieldChange
 * maps back to flags 0 to 2.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;

public class MainRightSlideFragmentBindingImpl extends MainRightSlideFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only ivBack, chart and tvCopy are found by id, at indices 4 to 6; indices 0 to 3 are the
    // root and the views with binding expressions.
    sViewsWithIds.put(R.id.ivBack, 4);
    sViewsWithIds.put(R.id.chart, 5);
    sViewsWithIds.put(R.id.tvCopy, 6);
  }
  /**
   * The root ConstraintLayout has no field in the base class, so it is held here at bindings index
   * 0.
   */
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public MainRightSlideFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 7 is the size of the bindings array, indices 0 to 6.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private MainRightSlideFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 3 is the number of LiveData slots, matching the three cases in onFieldChange.
    super(bindingComponent, root, 3
        , (com.github.mikephil.charting.charts.LineChart) bindings[5]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        , (android.widget.TextView) bindings[6]
        , (cn.wandersnail.widget.textview.RoundTextView) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.recyclerView.setTag(null);
    this.tvRawData.setTag(null);
    this.tvTitle.setTag(null);
    setRootTag(root);
    // Forces the first pass to read all three LiveData values.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Flag 4 (0x10) alone recomputes everything, because every group mask below includes it.
        mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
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
    // Uses the same variable id 10 that setViewModel passes to notifyPropertyChanged; any other id
    // returns false.
    if (10 == variableId) {
      setViewModel((top.valvanix.blehelper.ui.standard.main.PixelBleMainRightSlideViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable top.valvanix.blehelper.ui.standard.main.PixelBleMainRightSlideViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Flag 3 (0x8) is part of every group mask, so a new model makes all three LiveData be
      // reread and re-registered.
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(10);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slots come from updateLiveDataRegistration in executeBindings: 0 is raw data, 1 is the title
    // and 2 is the item list.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelAdvRawData((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
      case 1 :
        return onChangeViewModelTitle((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
      case 2 :
        return onChangeViewModelAdvItems((androidx.lifecycle.MutableLiveData<java.util.List<top.valvanix.blehelper.entity.AdvertiseItem>>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelAdvRawData(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelAdvRawData, int fieldId) {
    // fieldId 0 is the whole-value change a LiveData reports; returning true schedules a rebind.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelTitle(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelTitle, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelAdvItems(androidx.lifecycle.MutableLiveData<java.util.List<top.valvanix.blehelper.entity.AdvertiseItem>> ViewModelAdvItems, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are copied and zeroed under the lock, so a change arriving during the pass sets
      // new bits for the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String titleWithPrefix = null;
    java.lang.String viewModelAdvRawDataGetValue = null;
    java.util.List<top.valvanix.blehelper.entity.AdvertiseItem> viewModelAdvItemsGetValue = null;
    androidx.lifecycle.MutableLiveData<java.lang.String> viewModelAdvRawData = null;
    androidx.lifecycle.MutableLiveData<java.lang.String> viewModelTitle = null;
    java.lang.String viewModelTitleGetValue = null;
    java.lang.String titleText = null;
    top.valvanix.blehelper.ui.standard.main.PixelBleMainRightSlideViewModel viewModel = mViewModel;
    androidx.lifecycle.MutableLiveData<java.util.List<top.valvanix.blehelper.entity.AdvertiseItem>> viewModelAdvItems = null;

    // 0x1f covers flags 0 to 4; each group mask joins flags 4 and 3 with one LiveData flag, for
    // example 0x19 = 0x10 | 0x8 | 0x1 for advRawData.
    if ((dirtyFlags & 0x1fL) != 0) {


      if ((dirtyFlags & 0x19L) != 0) {

        if (viewModel != null) {
          // read viewModel.advRawData
          viewModelAdvRawData = viewModel.getAdvRawData();
        }
        // Points slot 0 at the current model's raw-data LiveData, or at null when there is no
        // model.
        updateLiveDataRegistration(0, viewModelAdvRawData);


        if (viewModelAdvRawData != null) {
          // read viewModel.advRawData.getValue()
          viewModelAdvRawDataGetValue = viewModelAdvRawData.getValue();
        }
      }
      if ((dirtyFlags & 0x1aL) != 0) {

        if (viewModel != null) {
          // read viewModel.title
          viewModelTitle = viewModel.getTitle();
        }
        updateLiveDataRegistration(1, viewModelTitle);


        // The title is wrapped between a fixed prefix ending in an opening parenthesis and a
        // closing parenthesis. Java string concatenation turns a null value into the text null, so
        // with no model or no value the panel shows the prefix, null and ")", while a value of AB
        // shows the prefix, AB and ")".
        if (viewModelTitle != null) {
          // read viewModel.title.getValue()
          viewModelTitleGetValue = viewModelTitle.getValue();
        }


        // read ("广播数据(") + (viewModel.title.getValue())
        titleWithPrefix = ("广播数据(") + (viewModelTitleGetValue);


        // read (("广播数据(") + (viewModel.title.getValue())) + (")")
        titleText = (titleWithPrefix) + (")");
      }
      if ((dirtyFlags & 0x1cL) != 0) {

        if (viewModel != null) {
          // read viewModel.advItems
          viewModelAdvItems = viewModel.getAdvItems();
        }
        // Re-registering on each pass keeps slot 2 pointing at the current model's list LiveData.
        updateLiveDataRegistration(2, viewModelAdvItems);


        if (viewModelAdvItems != null) {
          // read viewModel.advItems.getValue()
          viewModelAdvItemsGetValue = viewModelAdvItems.getValue();
        }
      }
    }
    if ((dirtyFlags & 0x1cL) != 0) {

      // Passes the list, which is null when there is no model or no value, to the fragment's
      // static updateAdapter together with the recycler view; this runs only for flags 2, 3 or 4,
      // so title or raw-data changes leave the list alone.
      top.valvanix.blehelper.ui.standard.main.PixelBleMainRightSlideFragment.updateAdapter( this.recyclerView, viewModelAdvItemsGetValue);
    }
    if ((dirtyFlags & 0x19L) != 0) {

      // Raw data is shown unchanged, including null.
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvRawData, viewModelAdvRawDataGetValue);
    }
    if ((dirtyFlags & 0x1aL) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, titleText);
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.advRawData
      flag 1 (0x2L): viewModel.title
      flag 2 (0x4L): viewModel.advItems
      flag 3 (0x8L): viewModel
      flag 4 (0x10L): null
    flag mapping end*/
}
