/*
 * Keeps the peripheral settings dialog in step with a PixelBlePeripheralModeViewModel in both
 * directions. A model swap or a LiveData change sets a bit in mDirtyFlags and schedules
 * executeBindings, which re-reads the two Boolean LiveData values and updates the switches. User
 * toggles flow back through the two checked-change listeners, and taps on the pause and clear
 * views reach _internalCallbackOnClick through ViewClickForwarder. mDirtyFlags is the shared
 * state: it is only changed under the object's lock, so bits added during a pass are kept for the
 * next one. The constructor calls invalidateAll last, so the first pass installs all listeners.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import top.valvanix.blehelper.BR;
import top.valvanix.blehelper.R;
import top.valvanix.blehelper.generated.callback.ViewClickForwarder;
import top.valvanix.blehelper.ui.standard.peripheral.PixelBlePeripheralModeViewModel;

/**
 * Binds the two switches both ways to viewModel.autoScroll and viewModel.simplify, the pause button
 * to viewModel.pauseOrResume(view) and the clear button to viewModel.clear(). Dirty bits: 0x1 auto
 * scroll, 0x2 simplify, 0x4 model replaced, 0x8 full rebind.
 */
public class PeripheralModeSettingsDialogBindingImpl extends PeripheralModeSettingsDialogBinding implements ViewClickForwarder.ClickForwardCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 4 are the bound views (binding_N tags); these ids take slots 5 to 11.
        sViewsWithIds = new SparseIntArray();
        // Each index must match the cast position in the private constructor; for example slot 5
        // becomes hexModeButton and slot 6 becomes asciiModeButton.
        sViewsWithIds.put(R.id.hexModeButton, 5);
        sViewsWithIds.put(R.id.asciiModeButton, 6);
        sViewsWithIds.put(R.id.notifyModeGroup, 7);
        sViewsWithIds.put(R.id.rbWriteReply, 8);
        sViewsWithIds.put(R.id.rbLoop, 9);
        sViewsWithIds.put(R.id.notifyDelayButton, 10);
        sViewsWithIds.put(R.id.notifyDelayText, 11);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    // callbacks: 1 pause button, 2 clear button
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;
    // Inverse binding: each switch writes its state back into the view model
    private final CompoundButton.OnCheckedChangeListener autoScrollCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The field is read on every change, so a later setViewModel takes effect here without
            // re-registering the listener.
            PixelBlePeripheralModeViewModel viewModel = PeripheralModeSettingsDialogBindingImpl.this.viewModel;
            // A change made while no model is set is dropped.
            if (viewModel != null) {
                MutableLiveData<Boolean> viewModelAutoScroll = viewModel.getAutoScroll();
                // If the model's getter returns null, the change is dropped as well.
                if (viewModelAutoScroll != null) {
                    // The new value comes back through LiveData slot 0 as dirty bit 0x1. The next
                    // pass finds the switch already in that state, so it does not call setChecked
                    // again and the loop stops.
                    viewModelAutoScroll.setValue(isChecked);
                }
            }
        }
    };
    /**
     * Same as the auto scroll listener, but for getSimplify and LiveData slot 1.
     */
    private final CompoundButton.OnCheckedChangeListener simplifyCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PixelBlePeripheralModeViewModel viewModel = PeripheralModeSettingsDialogBindingImpl.this.viewModel;
            if (viewModel != null) {
                MutableLiveData<Boolean> viewModelSimplify = viewModel.getSimplify();
                if (viewModelSimplify != null) {
                    viewModelSimplify.setValue(isChecked);
                }
            }
        }
    };

    public PeripheralModeSettingsDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root once and fills a 12-element array, using the binding tags and the
        // id table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    /**
     * The casts follow the slot table, so a view of another type at a slot throws
     * ClassCastException here.
     */
    private PeripheralModeSettingsDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 LiveData slots: 0 auto scroll, 1 simplify.
        super(bindingComponent, root, 2
            , (TextView) bindings[6]
            , (CheckBox) bindings[1]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (LinearLayout) bindings[10]
            , (TextView) bindings[11]
            , (RadioGroup) bindings[7]
            , (TextView) bindings[3]
            , (RadioButton) bindings[9]
            , (RadioButton) bindings[8]
            , (CheckBox) bindings[2]
            );
        // The bound views were found by their tags; the tags are cleared once they are held.
        this.autoScrollCheck.setTag(null);
        this.clearButton.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.pauseText.setTag(null);
        this.simplifyCheck.setTag(null);
        // Stores this binding on the root, so DataBindingUtil.getBinding(root) returns it.
        setRootTag(root);
        // The integer is the sourceId later passed to _internalCallbackOnClick; 1 and 2 must match
        // the cases there.
        mCallback1 = new ViewClickForwarder(this, 1);
        mCallback2 = new ViewClickForwarder(this, 2);
        // Must run after the listeners and callbacks exist, because the pass it requests installs
        // them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 alone is enough: it satisfies both the 0xd and 0xe masks, so both switches
                // are re-read, and it is the only bit that installs listeners.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first pass, because mDirtyFlags starts with every
            // bit set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // BR.viewModel is the only variable. Any other id returns false and changes nothing.
        if (BR.viewModel == variableId) {
            setViewModel((PixelBlePeripheralModeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PixelBlePeripheralModeViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x4 belongs to both the 0xd and 0xe masks, so both LiveData getters are re-read
            // against the new model, but listeners are not reinstalled.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        // The rebind is only scheduled here; executePendingBindings forces it to run now.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 is auto scroll and 1 is
        // simplify. Any other id is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSwitch(fieldId, 0x1L);
            case 1 :
                return onChangeViewModelSwitch(fieldId, 0x2L);
        }
        return false;
    }
    /**
     * Only fieldId 0, a change of the whole value, marks the field dirty.
     */
    private boolean onChangeViewModelSwitch(int fieldId, long flag) {
        // Returning true makes the base class request a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= flag;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means bits set while this pass runs stay for the
            // next pass and are not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PixelBlePeripheralModeViewModel viewModel = this.viewModel;
        // These defaults apply when the model or a LiveData is missing, so both switches are then
        // unchecked.
        boolean viewModelAutoScrollGetValue = false;
        boolean viewModelSimplifyGetValue = false;

        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd is 0x1|0x4|0x8. Auto scroll is re-read when its own LiveData changed, when the
            // model was swapped, or on a full pass; a simplify change (0x2) alone leaves it alone.
            if ((dirtyFlags & 0xdL) != 0) {
                MutableLiveData<Boolean> viewModelAutoScroll = null;
                if (viewModel != null) {
                    viewModelAutoScroll = viewModel.getAutoScroll();
                }
                // Moves slot 0's observer to the current LiveData and drops it from the old one;
                // null just unregisters. For example, after setViewModel(null) the old model's
                // auto scroll LiveData no longer marks this binding dirty.
                updateLiveDataRegistration(0, viewModelAutoScroll);
                if (viewModelAutoScroll != null) {
                    // safeUnbox turns a null Boolean into false.
                    viewModelAutoScrollGetValue = ViewDataBinding.safeUnbox(viewModelAutoScroll.getValue());
                }
            }
            // 0xe is 0x2|0x4|0x8, the simplify counterpart of the mask above.
            if ((dirtyFlags & 0xeL) != 0) {
                MutableLiveData<Boolean> viewModelSimplify = null;
                if (viewModel != null) {
                    viewModelSimplify = viewModel.getSimplify();
                }
                // Slot 1 is moved in the same way, so only the current model's simplify LiveData
                // can set bit 0x2.
                updateLiveDataRegistration(1, viewModelSimplify);
                if (viewModelSimplify != null) {
                    viewModelSimplifyGetValue = ViewDataBinding.safeUnbox(viewModelSimplify.getValue());
                }
            }
        }
        // A switch is set only when its state differs, so no needless change callback runs.
        if ((dirtyFlags & 0xdL) != 0 && this.autoScrollCheck.isChecked() != viewModelAutoScrollGetValue) {
            // Example: LiveData holds true, the switch is off and bit 0x1 is set, so
            // setChecked(true) runs. The listener writes true back, and the next pass sees a
            // matching switch and stops.
            this.autoScrollCheck.setChecked(viewModelAutoScrollGetValue);
        }
        if ((dirtyFlags & 0xeL) != 0 && this.simplifyCheck.isChecked() != viewModelSimplifyGetValue) {
            this.simplifyCheck.setChecked(viewModelSimplifyGetValue);
        }
        // Listeners are installed only on a full pass. Replacing the model keeps them.
        if ((dirtyFlags & 0x8L) != 0) {
            // These are attached after the setChecked calls above, so on the first pass the
            // initial state is not echoed back into the model.
            this.autoScrollCheck.setOnCheckedChangeListener(autoScrollCheckListener);
            this.simplifyCheck.setOnCheckedChangeListener(simplifyCheckListener);
            this.pauseText.setOnClickListener(mCallback1);
            this.clearButton.setOnClickListener(mCallback2);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        PixelBlePeripheralModeViewModel viewModel = this.viewModel;
        // Clicks while no model is set do nothing.
        if (viewModel == null) {
            return;
        }
        // sourceId comes from the ViewClickForwarder built in the constructor; an unknown id does
        // nothing.
        switch(sourceId) {
            case 1: {
                // The clicked view is passed on, so the model receives pauseText itself.
                viewModel.pauseOrResume(callbackArg_0);
                break;
            }
            case 2: {
                viewModel.clear();
                break;
            }
        }
    }
}
