/*
 * Fills the right-slide fragment's views from a MainRightSlideViewModel: raw advertising data
 * text, a title text and the advertising item list. Three LiveData fields (ids 0 to 2) and the
 * view model (bit 0x8) each set a bit in mDirtyFlags. executeBindings copies those bits, re-reads
 * and re-registers the LiveData whose masks match, then pushes the values into the text views and
 * into MainRightSlideFragment.updateAdapter for the list. Bit 0x10 from invalidateAll is in every
 * mask, so the call in the constructor forces one full pass.
 */
package cn.wandersnail.bleutility.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.a_2;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import cn.wandersnail.bleutility.entity.AdvertiseItem;
import cn.wandersnail.bleutility.ui.standard.main.MainRightSlideViewModel;
import cn.wandersnail.widget.textview.RoundTextView;

import com.github.mikephil.charting.charts.LineChart;

import java.util.List;

import top.valvanix.blehelper.R;

public class MainRightSlideFragmentBindingImpl extends MainRightSlideFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Views found by id take slots 4 to 6. Slots 0 to 3 are not listed here; they are the tagged
    // views cleared in the constructor.
    sViewsWithIds.put(R.id.ivBack, 4);
    sViewsWithIds.put(R.id.chart, 5);
    sViewsWithIds.put(R.id.tvCopy, 6);
  }

  /**
   * Slot 0 of the bindings array, the layout root; it only has its tag cleared.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  public MainRightSlideFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 7 is the size of the bindings array, with indices 0 to 6.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private MainRightSlideFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // 3 observed fields match the LiveData ids in onFieldChange. chart, backIcon and copyText are
    // only stored; executeBindings updates the other three views.
    super(bindingComponent, root, 3
        , (LineChart) bindings[5]
        , (AppCompatImageView) bindings[4]
        , (RecyclerView) bindings[3]
        , (TextView) bindings[6]
        , (RoundTextView) bindings[2]
        , (AppCompatTextView) bindings[1]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.advItemList.setTag(null);
    this.rawDataView.setTag(null);
    this.titleView.setTag(null);
    setRootTag(root);
    // Sets only 0x10 so the first executeBindings pass writes every bound view.
    invalidateAll();
  }

  /**
   * Replaces all bits with 0x10, which is contained in 0x19, 0x1a and 0x1c, so every value is
   * recomputed.
   */
  @Override
  public void invalidateAll() {
    synchronized(this) {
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

  /**
   * Accepts only variable id 7, the view model id also used in notifyPropertyChanged; any other id
   * returns false.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
        if (7 == variableId) {
            setViewModel((MainRightSlideViewModel) variable);
        }
        else {
            variableSet = false;
        }
    return variableSet;
  }

  /**
   * Bit 0x8 is in every mask, so a new or null view model re-reads all three LiveData and moves
   * the observers to them.
   */
  @Override
  public void setViewModel(@Nullable MainRightSlideViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized(this) {
        mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  /**
   * Local ids: 0 advRawData, 1 title, 2 advItems. Any other id returns false, so no rebind is
   * requested.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelAdvRawData((MutableLiveData<String>) object, fieldId);
      case 1 :
        return onChangeViewModelTitle((MutableLiveData<String>) object, fieldId);
      case 2 :
        return onChangeViewModelAdvItems((MutableLiveData<List<AdvertiseItem>>) object, fieldId);
    }
    return false;
  }

  /**
   * Marks bit 0x1 only for fieldId 0, the id a LiveData observer reports. The title and advItems
   * handlers use 0x2 and 0x4 the same way.
   */
  private boolean onChangeViewModelAdvRawData(MutableLiveData<String> ViewModelAdvRawData,
      int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelTitle(MutableLiveData<String> ViewModelTitle, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelAdvItems(
      MutableLiveData<List<AdvertiseItem>> ViewModelAdvItems, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  /**
   * Example: setViewModel on a fresh binding leaves dirtyFlags at 0x8, which overlaps 0x19, 0x1a
   * and 0x1c, so all three LiveData are fetched, registered and applied. A later title change
   * gives 0x2, which only matches 0x1a, so only titleView is rewritten.
   */
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // With no view model or no value, the text values stay null and updateAdapter receives a null
    // list.
    java.lang.String advRawDataValue = null;
    androidx.lifecycle.MutableLiveData<java.lang.String> viewModelAdvRawData = null;
    androidx.lifecycle.MutableLiveData<java.util.List<cn.wandersnail.bleutility.entity.AdvertiseItem>> viewModelAdvItems = null;
    java.lang.String titleText = null;
    java.util.List<cn.wandersnail.bleutility.entity.AdvertiseItem> advItemsValue = null;
    androidx.lifecycle.MutableLiveData<java.lang.String> viewModelTitle = null;
    cn.wandersnail.bleutility.ui.standard.main.MainRightSlideViewModel viewModel = this.viewModel;

    if ((dirtyFlags & 0x1fL) != 0) {

        if ((dirtyFlags & 0x19L) != 0) {
                if (viewModel != null) {
                    // read ViewModel.advRawData
                    viewModelAdvRawData = viewModel.getAdvRawData();
                }
                // Registers the observer for local field 0 and drops any earlier one; null stops
                // observing when there is no view model.
                updateLiveDataRegistration(0, viewModelAdvRawData);


                if (viewModelAdvRawData != null) {
                    // read ViewModel.advRawData.get()
                    advRawDataValue = viewModelAdvRawData.getValue();
                }
        }

        // Title branch for local field 1. After reading, the value is passed through a_2.a twice,
        // first with a fixed leading literal and then with ")". This happens whether or not the
        // value is null.
        if ((dirtyFlags & 0x1aL) != 0) {
                if (viewModel != null) {
                    // read ViewModel.title
                    viewModelTitle = viewModel.getTitle();
                }
                updateLiveDataRegistration(1, viewModelTitle);


                if (viewModelTitle != null) {
                    // read ViewModel.title.get()
                    titleText = viewModelTitle.getValue();
                }


                // read ("广播数据(") + (ViewModel.title.get())
                titleText = a_2.a("\u5e7f\u64ad\u6570\u636e(", titleText);
                // read (("广播数据(") + (ViewModel.title.get())) + (")")
                titleText = a_2.a(titleText, ")");
        }

        // The same read and register sequence for advItems, under local id 2 and mask 0x1c.
        if ((dirtyFlags & 0x1cL) != 0) {
                if (viewModel != null) {
                    // read ViewModel.advItems
                    viewModelAdvItems = viewModel.getAdvItems();
                }
                updateLiveDataRegistration(2, viewModelAdvItems);


                if (viewModelAdvItems != null) {
                    // read ViewModel.advItems.get()
                    advItemsValue = viewModelAdvItems.getValue();
                }
        }
    }
    // The list goes to the static MainRightSlideFragment.updateAdapter together with advItemList,
    // and may be null.
    if ((dirtyFlags & 0x1cL) != 0) {

        cn.wandersnail.bleutility.ui.standard.main.MainRightSlideFragment.updateAdapter(this.advItemList, advItemsValue);
    }
    // TextViewBindingAdapter.setText leaves the view untouched when the new text equals the
    // current one.
    if ((dirtyFlags & 0x19L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rawDataView, advRawDataValue);
    }
    if ((dirtyFlags & 0x1aL) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, titleText);
    }
  }
  // bits 0-2: live data fields, bit 3: view model, bit 4: full rebind
  private long mDirtyFlags = 0xffffffffffffffffL;
}
