/*
 * Binds the peripheral initialization screen to an InitializeViewModel in both directions: six
 * MutableLiveData strings fill six ClearEditText fields, and edits in those fields are written
 * back into the same LiveData by the inverse listeners. The bit set mDirtyFlags records what
 * changed; setViewModel, invalidateAll and the onChange handlers set bits under a lock, and
 * executeBindings takes and clears them, then re-reads only the affected LiveData and updates only
 * the affected views. The start button is enabled only when the trimmed device name,
 * characteristic value and notify value are all non-empty. The text watchers that call the inverse
 * listeners are installed only on a full invalidation, which the constructor performs.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

public class PeripheralInitActivityBindingImpl extends PeripheralInitActivityBinding  {

    /**
     * The layout has no included layouts with their own bindings, so mapBindings receives null for
     * them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each plain view id to its slot in the 17-slot bindings array, filling slots 8 to
        // 16; slot 0 is the root, slots 1 to 6 are the ClearEditText fields and slot 7 the
        // RoundButton, all found through the tags the constructor clears. A new view here needs a
        // slot that stays below the count passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(top.valvanix.blehelper.R.id.appBar, 8);
        sViewsWithIds.put(top.valvanix.blehelper.R.id.toolbar, 9);
        sViewsWithIds.put(top.valvanix.blehelper.R.id.deviceNameLabel, 10);
        sViewsWithIds.put(top.valvanix.blehelper.R.id.adServiceUuidLabel, 11);
        sViewsWithIds.put(top.valvanix.blehelper.R.id.characteristicDivider, 12);
        sViewsWithIds.put(top.valvanix.blehelper.R.id.serviceUuidLabel, 13);
        sViewsWithIds.put(top.valvanix.blehelper.R.id.characteristicUuidLabel, 14);
        sViewsWithIds.put(top.valvanix.blehelper.R.id.characteristicValueLabel, 15);
        sViewsWithIds.put(top.valvanix.blehelper.R.id.notifyValueLabel, 16);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private InverseBindingListener adServiceUuidandroidTextAttrChanged = new InverseBindingListener() {
        // Runs from the text watcher installed in executeBindings whenever etAdServiceUuid
        // changes, copying its text into viewModel.adServiceUuid. Nothing is stored if no view
        // model is set or its getter returns null, and the next pass after setViewModel overwrites
        // the field with the model's value. If the binding observes that LiveData, setValue comes
        // back through onFieldChange and schedules a rebind that writes the same text back.
        @Override
        public void onChange() {
            // Inverse of viewModel.adServiceUuid.getValue()
            //         is viewModel.adServiceUuid.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etAdServiceUuid);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.adServiceUuid != null
            boolean viewModelAdServiceUuidJavaLangObjectNull = false;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = mViewModel;
            // viewModel.adServiceUuid
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelAdServiceUuid = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelAdServiceUuid = viewModel.getAdServiceUuid();

                viewModelAdServiceUuidJavaLangObjectNull = (viewModelAdServiceUuid) != (null);
                if (viewModelAdServiceUuidJavaLangObjectNull) {




                    // setValue is the main-thread form of a LiveData update, which fits because
                    // text watchers run on the UI thread.
                    viewModelAdServiceUuid.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern as the adServiceUuid listener, for etCharacteristicUuid and
     * viewModel.characteristicUuid; this value has no effect on the start button.
     */
    private InverseBindingListener characteristicUuidandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.characteristicUuid.getValue()
            //         is viewModel.characteristicUuid.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etCharacteristicUuid);
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = mViewModel;
            // viewModel.characteristicUuid != null
            boolean viewModelCharacteristicUuidJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.characteristicUuid
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCharacteristicUuid = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelCharacteristicUuid = viewModel.getCharacteristicUuid();

                viewModelCharacteristicUuidJavaLangObjectNull = (viewModelCharacteristicUuid) != (null);
                if (viewModelCharacteristicUuidJavaLangObjectNull) {




                    viewModelCharacteristicUuid.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern for etCharacteristicValue; because characteristicValue is one of the three
     * strings behind btnStart, typing here also leads to the button being re-evaluated.
     */
    private InverseBindingListener characteristicValueandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.characteristicValue.getValue()
            //         is viewModel.characteristicValue.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etCharacteristicValue);
            // viewModel.characteristicValue
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCharacteristicValue = null;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.characteristicValue != null
            boolean viewModelCharacteristicValueJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelCharacteristicValue = viewModel.getCharacteristicValue();

                viewModelCharacteristicValueJavaLangObjectNull = (viewModelCharacteristicValue) != (null);
                if (viewModelCharacteristicValueJavaLangObjectNull) {




                    viewModelCharacteristicValue.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern for etDeviceName; the device name is the first string checked when the start
     * button's state is computed.
     */
    private InverseBindingListener deviceNameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.deviceName.getValue()
            //         is viewModel.deviceName.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etDeviceName);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = mViewModel;
            // viewModel.deviceName
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDeviceName = null;
            // viewModel.deviceName != null
            boolean viewModelDeviceNameJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelDeviceName = viewModel.getDeviceName();

                viewModelDeviceNameJavaLangObjectNull = (viewModelDeviceName) != (null);
                if (viewModelDeviceNameJavaLangObjectNull) {




                    viewModelDeviceName.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern for etNotifyValue; the notify value is the last of the three strings that must
     * be non-empty to enable btnStart.
     */
    private InverseBindingListener notifyValueandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.notifyValue.getValue()
            //         is viewModel.notifyValue.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etNotifyValue);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.notifyValue
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNotifyValue = null;
            // viewModel.notifyValue != null
            boolean viewModelNotifyValueJavaLangObjectNull = false;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelNotifyValue = viewModel.getNotifyValue();

                viewModelNotifyValueJavaLangObjectNull = (viewModelNotifyValue) != (null);
                if (viewModelNotifyValueJavaLangObjectNull) {




                    viewModelNotifyValue.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern for etServiceUuid and viewModel.serviceUuid, which affects only its own field.
     */
    private InverseBindingListener serviceUuidandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.serviceUuid.getValue()
            //         is viewModel.serviceUuid.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etServiceUuid);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.serviceUuid
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelServiceUuid = null;
            // viewModel.serviceUuid != null
            boolean viewModelServiceUuidJavaLangObjectNull = false;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelServiceUuid = viewModel.getServiceUuid();

                viewModelServiceUuidJavaLangObjectNull = (viewModelServiceUuid) != (null);
                if (viewModelServiceUuidJavaLangObjectNull) {




                    viewModelServiceUuid.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // Multiple Dirty Bits
    private  long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks the inflated tree into 17 slots, one past the highest index in
     * sViewsWithIds; the private constructor then casts each slot to its view type.
     */
    public PeripheralInitActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    /**
     * The 6 passed to super is the number of local observable fields, one per LiveData that
     * onFieldChange handles as ids 0 to 5.
     */
    private PeripheralInitActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 6
            , (android.widget.TextView) bindings[11]
            , (com.google.android.material.appbar.AppBarLayout) bindings[8]
            , (cn.wandersnail.widget.textview.RoundButton) bindings[7]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[10]
            , (cn.wandersnail.widget.textview.ClearEditText) bindings[2]
            , (cn.wandersnail.widget.textview.ClearEditText) bindings[4]
            , (cn.wandersnail.widget.textview.ClearEditText) bindings[5]
            , (cn.wandersnail.widget.textview.ClearEditText) bindings[1]
            , (cn.wandersnail.widget.textview.ClearEditText) bindings[6]
            , (cn.wandersnail.widget.textview.ClearEditText) bindings[3]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[13]
            , (androidx.appcompat.widget.Toolbar) bindings[9]
            );
        // Clearing these tags removes the markers mapBindings used to find slots 0 to 7.
        this.btnStart.setTag(null);
        this.etAdServiceUuid.setTag(null);
        this.etCharacteristicUuid.setTag(null);
        this.etCharacteristicValue.setTag(null);
        this.etDeviceName.setTag(null);
        this.etNotifyValue.setTag(null);
        this.etServiceUuid.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the field's initial all-ones value with 0x80 and schedules the first
        // executeBindings, the pass that installs the text watchers.
        invalidateAll();
    }

    /**
     * Bit 0x80 is part of every mask tested in executeBindings, so the next pass re-reads every
     * LiveData and rewrites every field, the button state and the text watchers; assigning rather
     * than OR-ing drops other pending bits because 0x80 already covers them.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * Any set bit means a pass is still owed; a change that arrives during executeBindings sets
     * bits after the snapshot was cleared, so this stays true until the following pass.
     */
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
     * Only variable id 7 is accepted and routed to setViewModel; other ids return false so the
     * caller learns the variable is not part of this layout, and an object of the wrong type under
     * id 7 fails in the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (7 == variableId) {
            setViewModel((cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 0x40 appears in every read mask, so the next pass fetches all six LiveData from the new
     * model, moves each observer registration to them and refreshes every field and the button.
     * Passing null leaves every LiveData reference null, which unregisters the observers, sends
     * null text to each field and disables btnStart.
     */
    @Override
    public void setViewModel(@Nullable cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        // Tells property callbacks registered on this binding that property 7 changed, then
        // schedules the rebind.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * Routes a local field id, the index given to updateLiveDataRegistration in executeBindings,
     * to its handler; ids 0 to 5 must stay in step with those registrations and with bits 0x1 to
     * 0x20. Returning true makes the base class schedule a rebind, and unknown ids return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelNotifyValue((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelCharacteristicUuid((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelDeviceName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelServiceUuid((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelCharacteristicValue((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelAdServiceUuid((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 is a whole-object change, the form in which LiveData updates arrive; bit 0x1
     * refreshes etNotifyValue under mask 0xc1 and also re-evaluates the start button under mask
     * 0xd5.
     */
    private boolean onChangeViewModelNotifyValue(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelNotifyValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 only feeds mask 0xc2, so it refreshes etCharacteristicUuid and nothing else.
     */
    private boolean onChangeViewModelCharacteristicUuid(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCharacteristicUuid, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 feeds mask 0xc4 for etDeviceName and mask 0xd5 for the start button.
     */
    private boolean onChangeViewModelDeviceName(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelDeviceName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 only feeds mask 0xc8, the etServiceUuid refresh.
     */
    private boolean onChangeViewModelServiceUuid(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelServiceUuid, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 feeds mask 0xd0 for etCharacteristicValue and mask 0xd5 for the start button.
     */
    private boolean onChangeViewModelCharacteristicValue(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCharacteristicValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 only feeds mask 0xe0, the etAdServiceUuid refresh.
     */
    private boolean onChangeViewModelAdServiceUuid(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelAdServiceUuid, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and zeroes mDirtyFlags under the lock so the pass works on a private snapshot. Each
     * block tests a mask made of one LiveData's bit plus 0x40 and 0x80, reads that LiveData and
     * moves the observer for its local field id to the current instance. Bits 0x100 to 0x800 are
     * only added to the local copy, to record which side of each condition was taken.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNotifyValue = null;
        java.lang.String viewModelCharacteristicUuidGetValue = null;
        java.lang.String viewModelDeviceNameGetValue = null;
        cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDeviceName = null;
        java.lang.String viewModelDeviceNameGetValueJavaLangStringTrim = null;
        int viewModelDeviceNameGetValueJavaLangStringTrimJavaLangStringLength = 0;
        java.lang.String viewModelAdServiceUuidGetValue = null;
        java.lang.String viewModelNotifyValueGetValue = null;
        java.lang.String viewModelServiceUuidGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCharacteristicUuid = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelServiceUuid = null;
        java.lang.String viewModelNotifyValueGetValueJavaLangStringTrim = null;
        boolean viewModelNotifyValueGetValueJavaLangStringTrimJavaLangStringLength0 = false;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCharacteristicValue = null;
        java.lang.String viewModelCharacteristicValueGetValueJavaLangStringTrim = null;
        int viewModelCharacteristicValueGetValueJavaLangStringTrimJavaLangStringLength = 0;
        boolean viewModelDeviceNameGetValueJavaLangStringTrimJavaLangStringLength0 = false;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelAdServiceUuid = null;
        java.lang.String viewModelCharacteristicValueGetValue = null;
        boolean viewModelCharacteristicValueGetValueJavaLangStringTrimJavaLangStringLength0 = false;
        boolean viewModelDeviceNameAndCharacteristicValueFilled = false;
        boolean btnStartEnabled = false;

        // 0xff covers bits 0x1 to 0x80, the only bits set from outside this method; without any of
        // them all reads are skipped.
        if ((dirtyFlags & 0xffL) != 0) {


            if ((dirtyFlags & 0xc1L) != 0) {

                    // read viewModel.notifyValue
                    viewModelNotifyValue = viewModel != null ? viewModel.getNotifyValue() : null;
                    updateLiveDataRegistration(0, viewModelNotifyValue);
                    // read viewModel.notifyValue.getValue()
                    viewModelNotifyValueGetValue = viewModelNotifyValue != null ? viewModelNotifyValue.getValue() : null;
                }
            if ((dirtyFlags & 0xc2L) != 0) {

                    // read viewModel.characteristicUuid
                    viewModelCharacteristicUuid = viewModel != null ? viewModel.getCharacteristicUuid() : null;
                    updateLiveDataRegistration(1, viewModelCharacteristicUuid);
                    // read viewModel.characteristicUuid.getValue()
                    viewModelCharacteristicUuidGetValue = viewModelCharacteristicUuid != null ? viewModelCharacteristicUuid.getValue() : null;
                }
            // Mask 0xd5 joins the notifyValue, deviceName and characteristicValue bits with 0x40
            // and 0x80 because the button depends on all three strings, so a change to any of them
            // re-reads the device name here even though etDeviceName itself is rewritten only
            // under 0xc4.
            if ((dirtyFlags & 0xd5L) != 0) {

                    // read viewModel.deviceName
                    viewModelDeviceName = viewModel != null ? viewModel.getDeviceName() : null;
                    updateLiveDataRegistration(2, viewModelDeviceName);
                    // read viewModel.deviceName.getValue()
                    viewModelDeviceNameGetValue = viewModelDeviceName != null ? viewModelDeviceName.getValue() : null;
                    // read (viewModel.deviceName.getValue()).trim()
                    viewModelDeviceNameGetValueJavaLangStringTrim = viewModelDeviceNameGetValue != null ? viewModelDeviceNameGetValue.trim() : null;
                    // read (viewModel.deviceName.getValue()).trim().length()
                    viewModelDeviceNameGetValueJavaLangStringTrimJavaLangStringLength = ((viewModelDeviceNameGetValueJavaLangStringTrim != null) ? viewModelDeviceNameGetValueJavaLangStringTrim.length() : 0);
                    // read ((viewModel.deviceName.getValue()).trim().length()) > (0)
                    viewModelDeviceNameGetValueJavaLangStringTrimJavaLangStringLength0 = (viewModelDeviceNameGetValueJavaLangStringTrimJavaLangStringLength) > (0);
                    // 0x800 marks a trimmed device name with at least one character and gates the
                    // characteristic value test below; a whitespace-only or null name has length 0
                    // and takes the 0x400 side.
                    if((dirtyFlags & 0xd5L) != 0) {
                        if(viewModelDeviceNameGetValueJavaLangStringTrimJavaLangStringLength0) {
                                dirtyFlags |= 0x800L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                        }
                    }
                }
            if ((dirtyFlags & 0xc8L) != 0) {

                    // read viewModel.serviceUuid
                    viewModelServiceUuid = viewModel != null ? viewModel.getServiceUuid() : null;
                    updateLiveDataRegistration(3, viewModelServiceUuid);
                    // read viewModel.serviceUuid.getValue()
                    viewModelServiceUuidGetValue = viewModelServiceUuid != null ? viewModelServiceUuid.getValue() : null;
                }
            // This read serves only etCharacteristicValue's text; the trimmed test for the button
            // happens in the 0x800 block.
            if ((dirtyFlags & 0xd0L) != 0) {

                    // read viewModel.characteristicValue
                    viewModelCharacteristicValue = viewModel != null ? viewModel.getCharacteristicValue() : null;
                    updateLiveDataRegistration(4, viewModelCharacteristicValue);
                    // read viewModel.characteristicValue.getValue()
                    viewModelCharacteristicValueGetValue = viewModelCharacteristicValue != null ? viewModelCharacteristicValue.getValue() : null;
                }
            // Mask 0xe0 covers adServiceUuid, which feeds only its own field.
            if ((dirtyFlags & 0xe0L) != 0) {

                    // read viewModel.adServiceUuid
                    viewModelAdServiceUuid = viewModel != null ? viewModel.getAdServiceUuid() : null;
                    updateLiveDataRegistration(5, viewModelAdServiceUuid);
                    // read viewModel.adServiceUuid.getValue()
                    viewModelAdServiceUuidGetValue = viewModelAdServiceUuid != null ? viewModelAdServiceUuid.getValue() : null;
                }
        }
        // Reached only when the device name passed, so the characteristic value is trimmed and
        // measured only when the && below can still be true; otherwise its length flag keeps its
        // initial false.
        if ((dirtyFlags & 0x800L) != 0) {

                // read viewModel.characteristicValue
                viewModelCharacteristicValue = viewModel != null ? viewModel.getCharacteristicValue() : null;
                updateLiveDataRegistration(4, viewModelCharacteristicValue);
                // read viewModel.characteristicValue.getValue()
                viewModelCharacteristicValueGetValue = viewModelCharacteristicValue != null ? viewModelCharacteristicValue.getValue() : null;
                // read (viewModel.characteristicValue.getValue()).trim()
                viewModelCharacteristicValueGetValueJavaLangStringTrim = viewModelCharacteristicValueGetValue != null ? viewModelCharacteristicValueGetValue.trim() : null;
                // read (viewModel.characteristicValue.getValue()).trim().length()
                viewModelCharacteristicValueGetValueJavaLangStringTrimJavaLangStringLength = ((viewModelCharacteristicValueGetValueJavaLangStringTrim != null) ? viewModelCharacteristicValueGetValueJavaLangStringTrim.length() : 0);
                // read ((viewModel.characteristicValue.getValue()).trim().length()) > (0)
                viewModelCharacteristicValueGetValueJavaLangStringTrimJavaLangStringLength0 = (viewModelCharacteristicValueGetValueJavaLangStringTrimJavaLangStringLength) > (0);
        }
        // Example: a device name of " Tag " trims to "Tag" with length 3 and sets 0x800, while a
        // characteristic value of "" has length 0, so the result is false, 0x100 is recorded and
        // the notify value test below is skipped.
        if ((dirtyFlags & 0xd5L) != 0) {

                // read ((viewModel.deviceName.getValue()).trim().length() > 0) && ((viewModel.characteristicValue.getValue()).trim().length() > 0)
                viewModelDeviceNameAndCharacteristicValueFilled = ((viewModelDeviceNameGetValueJavaLangStringTrimJavaLangStringLength0) && (viewModelCharacteristicValueGetValueJavaLangStringTrimJavaLangStringLength0));
                if((dirtyFlags & 0xd5L) != 0) {
                    if(viewModelDeviceNameAndCharacteristicValueFilled) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
        }
        // Runs only after both earlier strings passed, so the notify value is trimmed and tested
        // last; if it is skipped, its flag stays false and the button stays disabled.
        if ((dirtyFlags & 0x200L) != 0) {

                // read viewModel.notifyValue
                viewModelNotifyValue = viewModel != null ? viewModel.getNotifyValue() : null;
                updateLiveDataRegistration(0, viewModelNotifyValue);
                // read viewModel.notifyValue.getValue()
                viewModelNotifyValueGetValue = viewModelNotifyValue != null ? viewModelNotifyValue.getValue() : null;
                // read (viewModel.notifyValue.getValue()).trim()
                viewModelNotifyValueGetValueJavaLangStringTrim = viewModelNotifyValueGetValue != null ? viewModelNotifyValueGetValue.trim() : null;
                // read ((viewModel.notifyValue.getValue()).trim().length()) > (0)
                viewModelNotifyValueGetValueJavaLangStringTrimJavaLangStringLength0 = ((viewModelNotifyValueGetValueJavaLangStringTrim != null) ? viewModelNotifyValueGetValueJavaLangStringTrim.length() : 0) > 0;
        }
        // Example: name "A", characteristic value "01" and notify value "  " give true, true and
        // false, so btnStart is disabled; changing the notify value to "02" enables it.
        if ((dirtyFlags & 0xd5L) != 0) {

                // device name, characteristic value and notify value all filled
                btnStartEnabled = ((viewModelDeviceNameAndCharacteristicValueFilled) && (viewModelNotifyValueGetValueJavaLangStringTrimJavaLangStringLength0));
        }

        if ((dirtyFlags & 0xd5L) != 0) {

            this.btnStart.setEnabled(btnStartEnabled);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            // The text adapter leaves the view alone when the new text matches what it already
            // shows, which ends the loop that starts when an edit in this field is written back to
            // the LiveData.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etAdServiceUuid, viewModelAdServiceUuidGetValue);
        }
        // Only a full invalidation installs the watchers; each one calls its inverse listener on
        // every text change, and the three null callbacks forward no other text events.
        if ((dirtyFlags & 0x80L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etAdServiceUuid, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, adServiceUuidandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etCharacteristicUuid, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, characteristicUuidandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etCharacteristicValue, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, characteristicValueandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etDeviceName, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, deviceNameandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etNotifyValue, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, notifyValueandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etServiceUuid, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, serviceUuidandroidTextAttrChanged);
        }
        // Each remaining write uses its field's own mask, so a change to one LiveData rewrites
        // only that field.
        if ((dirtyFlags & 0xc2L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etCharacteristicUuid, viewModelCharacteristicUuidGetValue);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etCharacteristicValue, viewModelCharacteristicValueGetValue);
        }
        // Mask 0xc4 rather than 0xd5 keeps etDeviceName untouched when only the characteristic or
        // notify value changes and the button is re-evaluated.
        if ((dirtyFlags & 0xc4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etDeviceName, viewModelDeviceNameGetValue);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etNotifyValue, viewModelNotifyValueGetValue);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etServiceUuid, viewModelServiceUuidGetValue);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.notifyValue
        flag 1 (0x2L): viewModel.characteristicUuid
        flag 2 (0x4L): viewModel.deviceName
        flag 3 (0x8L): viewModel.serviceUuid
        flag 4 (0x10L): viewModel.characteristicValue
        flag 5 (0x20L): viewModel.adServiceUuid
        flag 6 (0x40L): viewModel
        flag 7 (0x80L): all (invalidateAll)
        flag 8 (0x100L): device name and characteristic value not both filled
        flag 9 (0x200L): device name and characteristic value both filled
        flag 10 (0x400L): (viewModel.deviceName.getValue()).trim() is empty
        flag 11 (0x800L): (viewModel.deviceName.getValue()).trim().length() > 0
    flag mapping end*/
}
