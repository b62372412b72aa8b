/*
 * Keeps one view of the peripheral mode screen in step with its view model: noDeviceLayout is
 * shown only while viewModel.connectedDevices holds an empty set. Bit 0x1 marks a change in that
 * LiveData, 0x2 a replaced view model and 0x4 a full refresh; setViewModel, onFieldChange and
 * invalidateAll set them under a lock, and executeBindings takes and clears them, re-registers the
 * LiveData observer and sets the visibility. The other views are only looked up and exposed.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class PeripheralModeActivityBindingImpl extends PeripheralModeActivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Plain ids fill slots 2 to 7 of the 8-slot bindings array; slot 0 is the root and slot 1
        // noDeviceLayout, found through tags the constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(top.valvanix.blehelper.R.id.appBar, 2);
        sViewsWithIds.put(top.valvanix.blehelper.R.id.toolbar, 3);
        sViewsWithIds.put(top.valvanix.blehelper.R.id.lv, 4);
        sViewsWithIds.put(top.valvanix.blehelper.R.id.layoutToEnterLogSelectTip, 5);
        sViewsWithIds.put(top.valvanix.blehelper.R.id.tvGotIt, 6);
        sViewsWithIds.put(top.valvanix.blehelper.R.id.bannerAdContainer, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // Multiple Dirty Bits
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public PeripheralModeActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PeripheralModeActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the single local observable field, connectedDevices, handled as id 0 in
        // onFieldChange.
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ListView) bindings[4]
            , (cn.wandersnail.bleutility.widget.RippleLayout) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            , (cn.wandersnail.widget.textview.RoundTextView) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.noDeviceLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Assigning 0x4 drops other pending bits, which is harmless because mask 0x7 includes it and
     * the next pass re-reads everything.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        if (7 == variableId) {
            setViewModel((cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 0x2 makes the next pass fetch connectedDevices from the new model and move the observer
     * to it; a null model unregisters the observer and hides noDeviceLayout.
     */
    @Override
    public void setViewModel(@Nullable cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * Local field id 0 is the connectedDevices registration made in executeBindings; a
     * whole-object change sets 0x1 and returns true so the base class schedules a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelConnectedDevices((androidx.lifecycle.MutableLiveData<java.util.Set<android.bluetooth.BluetoothDevice>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelConnectedDevices(androidx.lifecycle.MutableLiveData<java.util.Set<android.bluetooth.BluetoothDevice>> ViewModelConnectedDevices, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Takes and clears the flags under the lock; every bit set from outside falls in mask 0x7, so
     * any pending change runs the whole read.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.util.Set<android.bluetooth.BluetoothDevice>> viewModelConnectedDevices = null;
        java.util.Set<android.bluetooth.BluetoothDevice> viewModelConnectedDevicesGetValue = null;
        boolean viewModelConnectedDevicesGetValueIsEmpty = false;
        cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel viewModel = mViewModel;
        int viewModelConnectedDevicesGetValueIsEmptyViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x7L) != 0) {


            if (viewModel != null) {
                // read viewModel.connectedDevices
                viewModelConnectedDevices = viewModel.getConnectedDevices();
            }
            // Called even when the view model is null, so a null argument drops any observer left
            // on a previous model's LiveData.
            updateLiveDataRegistration(0, viewModelConnectedDevices);


            if (viewModelConnectedDevices != null) {
                // read viewModel.connectedDevices.getValue()
                viewModelConnectedDevicesGetValue = viewModelConnectedDevices.getValue();
            }


            // read viewModel.connectedDevices.getValue().isEmpty()
            viewModelConnectedDevicesGetValueIsEmpty = viewModelConnectedDevicesGetValue != null ? viewModelConnectedDevicesGetValue.isEmpty() : false;
            // 0x10 and 0x8 are added only to the local copy, recording whether the set was found
            // empty.
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelConnectedDevicesGetValueIsEmpty) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


            // read viewModel.connectedDevices.getValue().isEmpty() ? View.VISIBLE : View.GONE
            viewModelConnectedDevicesGetValueIsEmptyViewVISIBLEViewGONE = ((viewModelConnectedDevicesGetValueIsEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // A null view model, LiveData or set counts as not empty: a null value gives GONE, an
        // empty set gives VISIBLE, and a set of two devices gives GONE.
        if ((dirtyFlags & 0x7L) != 0) {

            this.noDeviceLayout.setVisibility(viewModelConnectedDevicesGetValueIsEmptyViewVISIBLEViewGONE);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.connectedDevices
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): all (invalidateAll)
        flag 3 (0x8L): viewModel.connectedDevices.getValue() is not empty
        flag 4 (0x10L): viewModel.connectedDevices.getValue() is empty
    flag mapping end*/
}
