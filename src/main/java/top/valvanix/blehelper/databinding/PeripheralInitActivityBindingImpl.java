/*
 * Keeps six text inputs and a view model's six LiveData string fields in step in both directions.
 * It enables the submit button only when the device name, characteristic value and notify value
 * all hold non-blank text. Pending work is recorded as bits in dirtyFlags: LiveData updates arrive
 * through onFieldChange, a new view model through setViewModel and a full refresh through
 * invalidateAll, and each of these schedules a rebind. executeBindings then takes and clears the
 * bits, re-reads only the affected LiveData, moves observers, writes text into the inputs and sets
 * the button. Text the user types flows back through the InverseBindingListener fields into the
 * same LiveData.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import cn.wandersnail.widget.textview.ClearEditText;
import cn.wandersnail.widget.textview.RoundButton;

import com.google.android.material.appbar.AppBarLayout;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.standard.peripheral.PixelBleInitializeViewModel;

public class PeripheralInitActivityBindingImpl extends PeripheralInitActivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 8–16 of the bindings array for views the layout marks only by id.
        // Slots 0–7 are found through binding tags, which the constructor clears after mapping.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appBar, 8);
        sViewsWithIds.put(R.id.toolbar, 9);
        sViewsWithIds.put(R.id.deviceNameLabel, 10);
        sViewsWithIds.put(R.id.adServiceUuidLabel, 11);
        sViewsWithIds.put(R.id.characteristicDivider, 12);
        sViewsWithIds.put(R.id.serviceUuidLabel, 13);
        sViewsWithIds.put(R.id.characteristicUuidLabel, 14);
        sViewsWithIds.put(R.id.characteristicValueLabel, 15);
        sViewsWithIds.put(R.id.notifyValueLabel, 16);
    }
    @NonNull
    private final ConstraintLayout rootLayout;
    // Inverse binding: each watcher writes the edited text back into the view model
    private InverseBindingListener adServiceUuidWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the current text as a string. The edit is kept only in the view when there is
            // no view model or its advertised service UUID LiveData is null.
            String callbackArg0 = TextViewBindingAdapter.getTextString(adServiceUuidInput);
            PixelBleInitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            MutableLiveData<String> viewModelAdServiceUuid = null;
            boolean viewModelAdServiceUuidJavaLangObjectNull = false;
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelAdServiceUuid = viewModel.getAdServiceUuid();

                viewModelAdServiceUuidJavaLangObjectNull = (viewModelAdServiceUuid) != (null);
                if (viewModelAdServiceUuidJavaLangObjectNull) {
                    // Writing LiveData slot 5 comes back through onFieldChange as bit 0x20, which
                    // rewrites this same input on the next pass.
                    viewModelAdServiceUuid.setValue(callbackArg0);
                }
            }
        }
    };
    /**
     * Same pattern for the characteristic UUID input. A write lands in LiveData slot 1 and sets
     * bit 0x2, which refreshes only this input.
     */
    private InverseBindingListener characteristicUuidWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg0 = TextViewBindingAdapter.getTextString(characteristicUuidInput);
            PixelBleInitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            MutableLiveData<String> viewModelCharacteristicUuid = null;
            boolean viewModelCharacteristicUuidJavaLangObjectNull = false;
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelCharacteristicUuid = viewModel.getCharacteristicUuid();

                viewModelCharacteristicUuidJavaLangObjectNull = (viewModelCharacteristicUuid) != (null);
                if (viewModelCharacteristicUuidJavaLangObjectNull) {
                    viewModelCharacteristicUuid.setValue(callbackArg0);
                }
            }
        }
    };
    /**
     * Writes LiveData slot 4. Its bit 0x10 is inside the 0xd5 mask, so typing here also
     * re-evaluates the submit button.
     */
    private InverseBindingListener characteristicValueWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg0 = TextViewBindingAdapter.getTextString(characteristicValueInput);
            PixelBleInitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            MutableLiveData<String> viewModelCharacteristicValue = null;
            boolean viewModelCharacteristicValueJavaLangObjectNull = false;
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelCharacteristicValue = viewModel.getCharacteristicValue();

                viewModelCharacteristicValueJavaLangObjectNull = (viewModelCharacteristicValue) != (null);
                if (viewModelCharacteristicValueJavaLangObjectNull) {
                    viewModelCharacteristicValue.setValue(callbackArg0);
                }
            }
        }
    };
    /**
     * Writes LiveData slot 2. Its bit 0x4 is inside the 0xd5 mask, so each keystroke in the name
     * input can enable or disable the submit button.
     */
    private InverseBindingListener deviceNameWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg0 = TextViewBindingAdapter.getTextString(deviceNameInput);
            PixelBleInitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            MutableLiveData<String> viewModelDeviceName = null;
            boolean viewModelDeviceNameJavaLangObjectNull = false;
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelDeviceName = viewModel.getDeviceName();

                viewModelDeviceNameJavaLangObjectNull = (viewModelDeviceName) != (null);
                if (viewModelDeviceNameJavaLangObjectNull) {
                    viewModelDeviceName.setValue(callbackArg0);
                }
            }
        }
    };
    /**
     * Writes LiveData slot 0. Its bit 0x1 is inside both 0xc1 and 0xd5, so the notify input and
     * the button are refreshed.
     */
    private InverseBindingListener notifyValueWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg0 = TextViewBindingAdapter.getTextString(notifyValueInput);
            PixelBleInitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            MutableLiveData<String> viewModelNotifyValue = null;
            boolean viewModelNotifyValueJavaLangObjectNull = false;
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelNotifyValue = viewModel.getNotifyValue();

                viewModelNotifyValueJavaLangObjectNull = (viewModelNotifyValue) != (null);
                if (viewModelNotifyValueJavaLangObjectNull) {
                    viewModelNotifyValue.setValue(callbackArg0);
                }
            }
        }
    };
    /**
     * Writes LiveData slot 3. Its bit 0x8 appears only in the 0xc8 mask, so the service UUID never
     * affects the submit button.
     */
    private InverseBindingListener serviceUuidWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg0 = TextViewBindingAdapter.getTextString(serviceUuidInput);
            PixelBleInitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            MutableLiveData<String> viewModelServiceUuid = null;
            boolean viewModelServiceUuidJavaLangObjectNull = false;
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelServiceUuid = viewModel.getServiceUuid();

                viewModelServiceUuidJavaLangObjectNull = (viewModelServiceUuid) != (null);
                if (viewModelServiceUuidJavaLangObjectNull) {
                    viewModelServiceUuid.setValue(callbackArg0);
                }
            }
        }
    };
    /**
     * Holds the pending work as bits. 0x1 notify value, 0x2 characteristic UUID, 0x4 device name,
     * 0x8 service UUID, 0x10 characteristic value and 0x20 advertised service UUID mean that
     * LiveData changed; 0x40 means a new view model and 0x80 a full refresh. Bits 0x100–0x800 are
     * only ever set on the local copy inside executeBindings. After construction, every read and
     * write of this field happens inside synchronized(this).
     */
    private long dirtyFlags = -1L;
    public PeripheralInitActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Scans the inflated hierarchy into a 17-slot array, one slot per view that is either
        // bound by tag or listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private PeripheralInitActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of observed LiveData fields, numbered 0–5 as in onFieldChange. Slots
        // 1–6 are the name, advertised service UUID, service UUID, characteristic UUID,
        // characteristic value and notify inputs, and slot 7 is the button. A cast that does not
        // match the view at its slot throws ClassCastException.
        super(bindingComponent, root, 6
            , (TextView) bindings[11]
            , (AppBarLayout) bindings[8]
            , (RoundButton) bindings[7]
            , (TextView) bindings[12]
            , (TextView) bindings[14]
            , (TextView) bindings[15]
            , (TextView) bindings[10]
            , (ClearEditText) bindings[2]
            , (ClearEditText) bindings[4]
            , (ClearEditText) bindings[5]
            , (ClearEditText) bindings[1]
            , (ClearEditText) bindings[6]
            , (ClearEditText) bindings[3]
            , (TextView) bindings[16]
            , (TextView) bindings[13]
            , (Toolbar) bindings[9]
            );
        // Clears the binding tags that mapBindings used to locate these views.
        this.adServiceUuidInput.setTag(null);
        this.characteristicUuidInput.setTag(null);
        this.characteristicValueInput.setTag(null);
        this.deviceNameInput.setTag(null);
        this.notifyValueInput.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.serviceUuidInput.setTag(null);
        this.submitButton.setTag(null);
        // Tags the root with this binding so the data binding runtime can find the binding from
        // the view later.
        setRootTag(root);
        // Schedules the first full bind, which also attaches the text watchers. Until that pass
        // runs, hasPendingBindings returns true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs the bits. 0x80 is in every mask executeBindings
                // tests, so this one bit refreshes every input, the button and the watchers, and
                // any earlier bits would add nothing.
                dirtyFlags = 0x80L;
        }
        // Schedules a pass instead of binding immediately. Several requests made before it runs
        // lead to one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 10 is handled, the same id setViewModel notifies. Any other id returns
        // false to tell the caller the value was not applied, and a value of the wrong type throws
        // ClassCastException.
        if (10 == variableId) {
            setViewModel((PixelBleInitializeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PixelBleInitializeViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x40 is in every mask except the derived ones. The next pass therefore fetches all
            // six LiveData from the new model, and updateLiveDataRegistration moves each observer
            // to them, or drops it when the model is null.
            dirtyFlags |= 0x40L;
        }
        // Tells property listeners on this binding that the view model changed, using the id that
        // setVariable accepts.
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each local field id is the slot used with updateLiveDataRegistration in executeBindings,
        // and any id outside 0–5 is ignored. These LiveData observers deliver only once a
        // lifecycle owner has been set on the binding.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelNotifyValue((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeViewModelCharacteristicUuid((MutableLiveData<String>) object, fieldId);
            case 2 :
                return onChangeViewModelDeviceName((MutableLiveData<String>) object, fieldId);
            case 3 :
                return onChangeViewModelServiceUuid((MutableLiveData<String>) object, fieldId);
            case 4 :
                return onChangeViewModelCharacteristicValue((MutableLiveData<String>) object, fieldId);
            case 5 :
                return onChangeViewModelAdServiceUuid((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    /**
     * Bit 0x1 refreshes the notify input and, as part of 0xd5, the submit button.
     */
    private boolean onChangeViewModelNotifyValue(MutableLiveData<String> ViewModelNotifyValue, int fieldId) {
        // LiveData changes are reported with field id 0, meaning the whole value. Returning true
        // makes the runtime schedule a rebind, while any other id returns false and changes
        // nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 refreshes only the characteristic UUID input.
     */
    private boolean onChangeViewModelCharacteristicUuid(MutableLiveData<String> ViewModelCharacteristicUuid, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 is in 0xc4 for the name input and in 0xd5 for the button, so a name change updates
     * both.
     */
    private boolean onChangeViewModelDeviceName(MutableLiveData<String> ViewModelDeviceName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 refreshes only the service UUID input.
     */
    private boolean onChangeViewModelServiceUuid(MutableLiveData<String> ViewModelServiceUuid, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 refreshes the characteristic value input and the submit button.
     */
    private boolean onChangeViewModelCharacteristicValue(MutableLiveData<String> ViewModelCharacteristicValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 refreshes only the advertised service UUID input.
     */
    private boolean onChangeViewModelAdServiceUuid(MutableLiveData<String> ViewModelAdServiceUuid, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies the pending bits and clears them under the lock. A change that arrives during
        // this pass then sets new bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once so the whole pass works from a single model reference.
        PixelBleInitializeViewModel viewModel = this.viewModel;
        boolean submitButtonEnabled = false;
        MutableLiveData<String> viewModelNotifyValue;
        String viewModelNotifyValueGetValue;
        String viewModelCharacteristicUuidGetValue;
        String viewModelDeviceNameGetValue;
        boolean deviceNameNotBlank;
        String viewModelServiceUuidGetValue;
        MutableLiveData<String> viewModelCharacteristicValue;
        String viewModelCharacteristicValueGetValue;
        String viewModelAdServiceUuidGetValue;

        // 0xff covers every bit that can be set from outside. When none is set, every later test
        // fails and no view is touched.
        if ((dirtyFlags & 0xffL) != 0) {
            // Runs when the notify value changed, the model changed or a full refresh is pending.
            // updateLiveDataRegistration keeps slot 0 observing whatever LiveData the current
            // model returns.
            if ((dirtyFlags & 0xc1L) != 0) {
                if (viewModel != null) {
                    viewModelNotifyValue = viewModel.getNotifyValue();
                } else {
                    viewModelNotifyValue = null;
                }
                updateLiveDataRegistration(0, viewModelNotifyValue);
                if (viewModelNotifyValue != null) {
                    viewModelNotifyValueGetValue = viewModelNotifyValue.getValue();
                } else {
                    viewModelNotifyValueGetValue = null;
                }
            } else {
                viewModelNotifyValue = null;
                viewModelNotifyValueGetValue = null;
            }
            if ((dirtyFlags & 0xc2L) != 0) {
                MutableLiveData<String> viewModelCharacteristicUuid;
                if (viewModel != null) {
                    viewModelCharacteristicUuid = viewModel.getCharacteristicUuid();
                } else {
                    viewModelCharacteristicUuid = null;
                }
                updateLiveDataRegistration(1, viewModelCharacteristicUuid);
                if (viewModelCharacteristicUuid != null) {
                    viewModelCharacteristicUuidGetValue = viewModelCharacteristicUuid.getValue();
                } else {
                    viewModelCharacteristicUuidGetValue = null;
                }
            } else {
                viewModelCharacteristicUuidGetValue = null;
            }
            // The device name is read under 0xd5 rather than its own 0xc4 because the button
            // depends on it. A change to the notify or characteristic value therefore needs the
            // name too.
            if ((dirtyFlags & 0xd5L) != 0) {
                MutableLiveData<String> viewModelDeviceName;
                if (viewModel != null) {
                    viewModelDeviceName = viewModel.getDeviceName();
                } else {
                    viewModelDeviceName = null;
                }
                updateLiveDataRegistration(2, viewModelDeviceName);
                if (viewModelDeviceName != null) {
                    viewModelDeviceNameGetValue = viewModelDeviceName.getValue();
                } else {
                    viewModelDeviceNameGetValue = null;
                }
                String viewModelDeviceNameGetValueTrim;
                if (viewModelDeviceNameGetValue != null) {
                    viewModelDeviceNameGetValueTrim = viewModelDeviceNameGetValue.trim();
                } else {
                    viewModelDeviceNameGetValueTrim = null;
                }
                // Blank means null, empty or whitespace only. For example, "  " trims to "" with
                // length 0, so deviceNameNotBlank is false and the later checks are skipped.
                deviceNameNotBlank = (viewModelDeviceNameGetValueTrim != null ? viewModelDeviceNameGetValueTrim.length() : 0) > 0;
                // 0x800: the device name is filled in, so the characteristic value is checked next
                if (deviceNameNotBlank) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            } else {
                deviceNameNotBlank = false;
                viewModelDeviceNameGetValue = null;
            }
            if ((dirtyFlags & 0xc8L) != 0) {
                MutableLiveData<String> viewModelServiceUuid;
                if (viewModel != null) {
                    viewModelServiceUuid = viewModel.getServiceUuid();
                } else {
                    viewModelServiceUuid = null;
                }
                updateLiveDataRegistration(3, viewModelServiceUuid);
                if (viewModelServiceUuid != null) {
                    viewModelServiceUuidGetValue = viewModelServiceUuid.getValue();
                } else {
                    viewModelServiceUuidGetValue = null;
                }
            } else {
                viewModelServiceUuidGetValue = null;
            }
            // This fetch serves the characteristic value input and is skipped when only the name
            // or notify value changed. That is why the 0x800 block fetches the value again.
            if ((dirtyFlags & 0xd0L) != 0) {
                if (viewModel != null) {
                    viewModelCharacteristicValue = viewModel.getCharacteristicValue();
                } else {
                    viewModelCharacteristicValue = null;
                }
                updateLiveDataRegistration(4, viewModelCharacteristicValue);
                if (viewModelCharacteristicValue != null) {
                    viewModelCharacteristicValueGetValue = viewModelCharacteristicValue.getValue();
                } else {
                    viewModelCharacteristicValueGetValue = null;
                }
            } else {
                viewModelCharacteristicValue = null;
                viewModelCharacteristicValueGetValue = null;
            }
            if ((dirtyFlags & 0xe0L) != 0) {
                MutableLiveData<String> viewModelAdServiceUuid;
                if (viewModel != null) {
                    viewModelAdServiceUuid = viewModel.getAdServiceUuid();
                } else {
                    viewModelAdServiceUuid = null;
                }
                updateLiveDataRegistration(5, viewModelAdServiceUuid);
                if (viewModelAdServiceUuid != null) {
                    viewModelAdServiceUuidGetValue = viewModelAdServiceUuid.getValue();
                } else {
                    viewModelAdServiceUuidGetValue = null;
                }
            } else {
                viewModelAdServiceUuidGetValue = null;
            }
        } else {
            deviceNameNotBlank = false;
            viewModelNotifyValue = null;
            viewModelDeviceNameGetValue = null;
            viewModelAdServiceUuidGetValue = null;
            viewModelServiceUuidGetValue = null;
            viewModelCharacteristicValue = null;
            viewModelCharacteristicUuidGetValue = null;
            viewModelCharacteristicValueGetValue = null;
            viewModelNotifyValueGetValue = null;
        }

        boolean characteristicValueNotBlank;
        // Runs only when the name is filled in, so with a blank name the characteristic value is
        // never trimmed or tested. The LiveData is fetched here again because the 0xd0 block may
        // have skipped it, as when only bit 0x4 was set.
        if ((dirtyFlags & 0x800L) != 0) {
            if (viewModel != null) {
                viewModelCharacteristicValue = viewModel.getCharacteristicValue();
            }
            updateLiveDataRegistration(4, viewModelCharacteristicValue);
            if (viewModelCharacteristicValue != null) {
                viewModelCharacteristicValueGetValue = viewModelCharacteristicValue.getValue();
            }
            String viewModelCharacteristicValueGetValueTrim;
            if (viewModelCharacteristicValueGetValue != null) {
                viewModelCharacteristicValueGetValueTrim = viewModelCharacteristicValueGetValue.trim();
            } else {
                viewModelCharacteristicValueGetValueTrim = null;
            }
            characteristicValueNotBlank = (viewModelCharacteristicValueGetValueTrim != null ? viewModelCharacteristicValueGetValueTrim.length() : 0) > 0;
        } else {
            characteristicValueNotBlank = false;
        }
        // A blank name forces characteristicValueNotBlank to false. 0x200 is set only when both
        // the name and the characteristic value are filled in.
        if ((dirtyFlags & 0xd5L) != 0) {
            if (!deviceNameNotBlank) {
                characteristicValueNotBlank = false;
            }
            // 0x200: device name and characteristic value are filled in, so the notify value is checked next
            if (characteristicValueNotBlank) {
                dirtyFlags |= 0x200L;
            } else {
                dirtyFlags |= 0x100L;
            }
        } else {
            characteristicValueNotBlank = false;
        }

        boolean notifyValueNotBlank;
        // The notify value is checked only when both earlier fields are filled in, re-fetching its
        // LiveData for the same reason as the characteristic value.
        if ((dirtyFlags & 0x200L) != 0) {
            if (viewModel != null) {
                viewModelNotifyValue = viewModel.getNotifyValue();
            }
            updateLiveDataRegistration(0, viewModelNotifyValue);
            if (viewModelNotifyValue != null) {
                viewModelNotifyValueGetValue = viewModelNotifyValue.getValue();
            }
            String viewModelNotifyValueGetValueTrim;
            if (viewModelNotifyValueGetValue != null) {
                viewModelNotifyValueGetValueTrim = viewModelNotifyValueGetValue.trim();
            } else {
                viewModelNotifyValueGetValueTrim = null;
            }
            notifyValueNotBlank = (viewModelNotifyValueGetValueTrim != null ? viewModelNotifyValueGetValueTrim.length() : 0) > 0;
        } else {
            notifyValueNotBlank = false;
        }
        // Take name "Pixel" and characteristic value "01". With notify value " ", the trim is
        // empty, notifyValueNotBlank is false and the button stays disabled; with notify value
        // "ab" it is enabled. submitButtonEnabled starts false, so any blank field among the three
        // leaves it false.
        if ((dirtyFlags & 0xd5L) != 0 && characteristicValueNotBlank) {
            submitButtonEnabled = notifyValueNotBlank;
        }

        if ((dirtyFlags & 0xe0L) != 0) {
            // TextViewBindingAdapter.setText returns without touching the view when the text is
            // unchanged. Echoing back a value the user just typed therefore does not reset the
            // cursor or fire the watcher again.
            TextViewBindingAdapter.setText(this.adServiceUuidInput, viewModelAdServiceUuidGetValue);
        }
        // Watchers are attached only on a full refresh (0x80), which the constructor requests. A
        // new view model needs no new watchers because each one reads the current viewModel field
        // when it fires.
        if ((dirtyFlags & 0x80L) != 0) {
            // The three null arguments install no before-change, on-change or after-change
            // callbacks, only the inverse listener.
            TextViewBindingAdapter.setTextWatcher(this.adServiceUuidInput, null, null, null, adServiceUuidWatcher);
            TextViewBindingAdapter.setTextWatcher(this.characteristicUuidInput, null, null, null, characteristicUuidWatcher);
            TextViewBindingAdapter.setTextWatcher(this.characteristicValueInput, null, null, null, characteristicValueWatcher);
            TextViewBindingAdapter.setTextWatcher(this.deviceNameInput, null, null, null, deviceNameWatcher);
            TextViewBindingAdapter.setTextWatcher(this.notifyValueInput, null, null, null, notifyValueWatcher);
            TextViewBindingAdapter.setTextWatcher(this.serviceUuidInput, null, null, null, serviceUuidWatcher);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            TextViewBindingAdapter.setText(this.characteristicUuidInput, viewModelCharacteristicUuidGetValue);
        }
        if ((dirtyFlags & 0xd0L) != 0) {
            TextViewBindingAdapter.setText(this.characteristicValueInput, viewModelCharacteristicValueGetValue);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            // Uses the narrower 0xc4 mask, so a change to the notify or characteristic value
            // re-reads the name for the button but does not rewrite this input.
            TextViewBindingAdapter.setText(this.deviceNameInput, viewModelDeviceNameGetValue);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            TextViewBindingAdapter.setText(this.notifyValueInput, viewModelNotifyValueGetValue);
        }
        if ((dirtyFlags & 0xc8L) != 0) {
            TextViewBindingAdapter.setText(this.serviceUuidInput, viewModelServiceUuidGetValue);
        }
        // Written only when one of the button's inputs, the model or a full refresh is pending. A
        // change limited to the UUID fields leaves the button as it was.
        if ((dirtyFlags & 0xd5L) != 0) {
            this.submitButton.setEnabled(submitButtonEnabled);
        }
    }
}
