/*
 * Keeps the dialog's views and the view model's ScanFilter in step in both directions.
 * executeBindings reads viewModel.scanFilter and registers that LiveData in local field 0, so
 * value changes arrive through onFieldChange; it then copies the filter's fields into the views.
 * The text watchers and the check box listener are installed on the first pass and write user
 * edits back through currentFilter. A dirty bitmask guarded by this object records what changed:
 * setViewModel, LiveData changes and invalidateAll each set a bit and ask for a rebind. Edits
 * change the filter object in place; no new value is posted to the LiveData.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import top.valvanix.blehelper.BR;
import top.valvanix.blehelper.R;
import top.valvanix.blehelper.entity.ScanFilter;
import top.valvanix.blehelper.ui.standard.main.PixelBleMainViewModel;

/**
 * Binds viewModel.scanFilter: nameOrAddr (slot 1) and uuid (slot 2) two-way through text
 * watchers, onlyBle, onlyFavor and onlyNameNonnull (slots 3 to 5) two-way through the check
 * boxes, and rssi as the text of slot 6. Edits are written into the filter object that the
 * LiveData holds at that moment. Dirty bits: 0x1 scanFilter, 0x2 viewModel, 0x4 full rebind.
 */
public class ScanFilterDialogBindingImpl extends ScanFilterDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 to 6 are the root and the bound views (by tag); the seek bar is slot 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sbRssi, 7);
    }
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final EditText mboundView2;
    @NonNull
    private final CheckBox mboundView3;
    @NonNull
    private final CheckBox mboundView4;
    @NonNull
    private final CheckBox mboundView5;

    /**
     * The filter the LiveData holds now, or null while there is no view model or value.
     */
    @Nullable
    private ScanFilter currentFilter() {
        // The view model is looked up on every call, so the listeners follow a view model that
        // setViewModel has replaced.
        PixelBleMainViewModel viewModel = mViewModel;
        if (viewModel == null || viewModel.getScanFilter() == null) {
            return null;
        }
        // getValue is itself null while the LiveData holds no value.
        return viewModel.getScanFilter().getValue();
    }

    // Inverse bindings: each writes the edited value back into the current filter.
    private InverseBindingListener etFilterandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            ScanFilter filter = currentFilter();
            if (filter != null) {
                filter.setNameOrAddr(TextViewBindingAdapter.getTextString(etFilter));
            }
        }
    };
    private InverseBindingListener mboundView2androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            ScanFilter filter = currentFilter();
            if (filter != null) {
                filter.setUuid(TextViewBindingAdapter.getTextString(mboundView2));
            }
        }
    };
    /**
     * One listener serves all three check boxes and tells them apart by identity; any other button
     * changes nothing.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ScanFilter filter = currentFilter();
            if (filter == null) {
                return;
            }
            if (buttonView == mboundView3) {
                filter.setOnlyBle(isChecked);
            } else if (buttonView == mboundView4) {
                filter.setOnlyFavor(isChecked);
            } else if (buttonView == mboundView5) {
                filter.setOnlyNameNonnull(isChecked);
            }
        }
    };

    public ScanFilterDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root, six tagged bound views and sbRssi.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ScanFilterDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed LiveData: viewModel.scanFilter in local field 0.
        super(bindingComponent, root, 1
            , (EditText) bindings[1]
            , (SeekBar) bindings[7]
            , (TextView) bindings[6]
            );
        // etFilter and tvRssi arrive through the base class fields, so their tags are cleared here
        // as well.
        this.etFilter.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (EditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (CheckBox) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (CheckBox) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (CheckBox) bindings[5];
        this.mboundView5.setTag(null);
        this.tvRssi.setTag(null);
        setRootTag(root);
        // Starts from the full-rebind bit, so the first pass both reads the filter and installs
        // the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x4 alone; that one bit covers the filter reads and the listener setup
                // in executeBindings.
                mDirtyFlags = 0x4L;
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
        if (BR.viewModel == variableId) {
            setViewModel((PixelBleMainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PixelBleMainViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x2 makes the next pass read the new view model's scanFilter and move the LiveData
            // registration over to it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the scanFilter LiveData, is registered. Its changes come with
        // fieldId BR._all and set 0x1, and returning true lets the base class request a rebind.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PixelBleMainViewModel viewModel = mViewModel;
        MutableLiveData<ScanFilter> viewModelScanFilter = null;
        ScanFilter filter = null;
        // Any of the three bits re-reads the whole chain: a LiveData change gives 0x1, 0x1 & 0x7
        // is nonzero, and every view is refreshed from the new value.
        if ((dirtyFlags & 0x7L) != 0) {
            if (viewModel != null) {
                // read viewModel.scanFilter
                viewModelScanFilter = viewModel.getScanFilter();
            }
            // Also called with null: local field 0 then points at the current LiveData or at none,
            // so the LiveData of a replaced view model no longer triggers rebinds.
            updateLiveDataRegistration(0, viewModelScanFilter);
            if (viewModelScanFilter != null) {
                // read viewModel.scanFilter.getValue()
                filter = viewModelScanFilter.getValue();
            }
            // With no view model, no LiveData or a null value, the views keep what they already
            // show.
            if (filter != null) {
                TextViewBindingAdapter.setText(this.etFilter, filter.getNameOrAddr());
                TextViewBindingAdapter.setText(this.mboundView2, filter.getUuid());
                // setChecked does nothing (and tells no listener) when the state is unchanged.
                this.mboundView3.setChecked(filter.getOnlyBle());
                this.mboundView4.setChecked(filter.getOnlyFavor());
                this.mboundView5.setChecked(filter.getOnlyNameNonnull());
                // rssi is shown as a decimal string, so -70 becomes "-70".
                TextViewBindingAdapter.setText(this.tvRssi, String.valueOf(filter.getRssi()));
            }
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // The listeners are installed once, on the first pass.
            TextViewBindingAdapter.setTextWatcher(this.etFilter, null, null, null, etFilterandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView2, null, null, null, mboundView2androidTextAttrChanged);
            // On the first pass these are set after the setChecked calls above, so the initial
            // states reach no listener.
            this.mboundView3.setOnCheckedChangeListener(checkedChangeListener);
            this.mboundView4.setOnCheckedChangeListener(checkedChangeListener);
            this.mboundView5.setOnCheckedChangeListener(checkedChangeListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.scanFilter
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
