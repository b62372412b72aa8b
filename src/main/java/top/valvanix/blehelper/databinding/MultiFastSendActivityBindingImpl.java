/*
 * Two-way binding between the fast-send screen and its view model. The delay text and the loop
 * check box follow two LiveData fields, user edits flow back through inverse listeners, and the
 * button calls write. setViewModel and LiveData changes (through onFieldChange) set dirty bits.
 * executeBindings takes those bits under the lock, re-registers observers on the current LiveData
 * objects and then writes only the views whose bits are set. Listeners are attached only on the
 * full pass that the constructor's invalidateAll requests.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import top.valvanix.blehelper.BR;
import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.standard.fastsend.PixelBleMultiFastSendViewModel;

/**
 * Binds android:text="@={viewModel.delay}" (binding_1), android:checked="@={viewModel.loop}"
 * (binding_2) and android:onClick="@{() -> viewModel.write()}" (binding_3). Dirty bits: 0x1 delay,
 * 0x2 loop, 0x4 view model replaced, 0x8 full rebind.
 */
public class MultiFastSendActivityBindingImpl extends MultiFastSendActivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Root 0, bound views 1 to 3, id-only views 4 to 8.
        sViewsWithIds = new SparseIntArray();
        // These id-only slots feed the superclass's public view fields.
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.lvLogs, 5);
        sViewsWithIds.put(R.id.chkAutoScroll, 6);
        sViewsWithIds.put(R.id.tvPause, 7);
        sViewsWithIds.put(R.id.btnClear, 8);
    }
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final EditText mboundView1;
    @NonNull
    private final CheckBox mboundView2;
    @NonNull
    private final Button mboundView3;
    @Nullable
    private OnClickListenerImpl mViewModelWriteListener;

    // Inverse binding: the edited delay goes back into viewModel.delay
    private InverseBindingListener mboundView1androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the edited text as a String each time the watcher fires.
            String callbackArg0 = TextViewBindingAdapter.getTextString(mboundView1);
            PixelBleMultiFastSendViewModel viewModel = MultiFastSendActivityBindingImpl.this.viewModel;
            if (viewModel != null) {
                // When there is no model, or getDelay returns null, the edit is dropped.
                MutableLiveData<String> viewModelDelay = viewModel.getDelay();
                if (viewModelDelay != null) {
                    // LiveData.setValue must run on the main thread, where text watchers fire. The
                    // observer then marks 0x1, and the rebind writes the same text back, which
                    // TextViewBindingAdapter.setText leaves alone when it is unchanged.
                    viewModelDelay.setValue(callbackArg0);
                }
            }
        }
    };
    // Inverse binding: the checked state goes back into viewModel.loop
    private InverseBindingListener mboundView2androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the new checked state from the view instead of using a callback argument.
            boolean callbackArg0 = mboundView2.isChecked();
            PixelBleMultiFastSendViewModel viewModel = MultiFastSendActivityBindingImpl.this.viewModel;
            if (viewModel != null) {
                MutableLiveData<Boolean> viewModelLoop = viewModel.getLoop();
                if (viewModelLoop != null) {
                    // Writes the state back into loop, and the observer then marks bit 0x2.
                    viewModelLoop.setValue(callbackArg0);
                }
            }
        }
    };

    private long mDirtyFlags = 0xffffffffffffffffL;

    public MultiFastSendActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: the root, three bound views and five id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private MultiFastSendActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: delay (slot 0) and loop (slot 1).
        super(bindingComponent, root, 2
            , (TextView) bindings[8]
            , (CheckBox) bindings[6]
            , (ListView) bindings[5]
            , (Toolbar) bindings[4]
            , (TextView) bindings[7]
            );
        // Slots 0 to 3 are the views that expressions write, so their tags are cleared and they
        // are held privately.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (EditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (CheckBox) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (Button) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // invalidateAll sets 0x8, so the first pass writes the values and also installs the
        // watchers and the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only 0x8 is enough because every mask in executeBindings includes 0x8.
                mDirtyFlags = 0x8L;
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
        // Only the viewModel id is accepted; for other ids false is returned.
        if (BR.viewModel == variableId) {
            setViewModel((PixelBleMultiFastSendViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PixelBleMultiFastSendViewModel viewModel) {
        // Bit 0x4 lies in the masks 0xd, 0xe and 0xc, so a new model refreshes the delay, loop and
        // click listener but does not reinstall the watchers; those read this.viewModel when they
        // fire, so they follow the new model anyway.
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a change of the whole value (BR._all) marks the field dirty.
        if (fieldId != BR._all) {
            return false;
        }
        // Slot ids 0 and 1 match the updateLiveDataRegistration calls for delay and loop; any
        // other slot is ignored.
        switch (localFieldId) {
            case 0 :
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            case 1 :
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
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
            // Taking and clearing the flags together means that a change arriving during the pass
            // triggers a new pass.
            mDirtyFlags = 0;
        }
        PixelBleMultiFastSendViewModel viewModel = this.viewModel;
        String viewModelDelayGetValue = null;
        boolean viewModelLoopGetValue = false;
        View.OnClickListener viewModelWriteListener = null;

        // 0xf is any bit at all; with none set, there is nothing to read.
        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd is delay, model or full. For example, a loop-only change (0x2) skips the delay
            // read and keeps its registration.
            if ((dirtyFlags & 0xdL) != 0) {
                MutableLiveData<String> viewModelDelay = null;
                if (viewModel != null) {
                    viewModelDelay = viewModel.getDelay();
                }
                // Moves the slot 0 observer to the current delay LiveData, or drops it when that
                // is null; LiveData updates reach onFieldChange only once a lifecycle owner is set
                // on this binding.
                updateLiveDataRegistration(0, viewModelDelay);
                if (viewModelDelay != null) {
                    viewModelDelayGetValue = viewModelDelay.getValue();
                }
            }
            // 0xe is loop, model or full, the same scheme as for delay with slot 1.
            if ((dirtyFlags & 0xeL) != 0) {
                MutableLiveData<Boolean> viewModelLoop = null;
                if (viewModel != null) {
                    viewModelLoop = viewModel.getLoop();
                }
                updateLiveDataRegistration(1, viewModelLoop);
                // A null loop value shows as unchecked.
                viewModelLoopGetValue = ViewDataBinding.safeUnbox(viewModelLoop != null ? viewModelLoop.getValue() : null);
            }
            // 0xc is model or full. With a null model the listener stays null, so the button's
            // click listener is cleared.
            if ((dirtyFlags & 0xcL) != 0 && viewModel != null) {
                if (mViewModelWriteListener == null) {
                    mViewModelWriteListener = new OnClickListenerImpl();
                }
                // setValue returns the same object for a non-null model, so one instance serves
                // every model.
                viewModelWriteListener = mViewModelWriteListener.setValue(viewModel);
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // With no model or no value, null is written, which leaves the field empty.
            TextViewBindingAdapter.setText(this.mboundView1, viewModelDelayGetValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // Set only on a change, so the check box listener does not loop back.
            if (this.mboundView2.isChecked() != viewModelLoopGetValue) {
                this.mboundView2.setChecked(viewModelLoopGetValue);
            }
        }
        // Watchers are installed only on a full pass.
        if ((dirtyFlags & 0x8L) != 0) {
            // The watcher calls the inverse listener after each text change; the other hooks are
            // null.
            TextViewBindingAdapter.setTextWatcher(this.mboundView1, null, null, null, mboundView1androidTextAttrChanged);
            // The lambda ignores its arguments, and onChange reads isChecked from the view itself.
            this.mboundView2.setOnCheckedChangeListener((buttonView, isChecked) -> mboundView2androidCheckedAttrChanged.onChange());
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // Clears the listener when viewModelWriteListener is null, that is, when there is no
            // model.
            this.mboundView3.setOnClickListener(viewModelWriteListener);
        }
    }

    /**
     * The click listener of @{() -> viewModel.write()}.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        /**
         * The button gets this listener only when setValue returned it, which is only with a
         * non-null value.
         */
        private PixelBleMultiFastSendViewModel value;

        public OnClickListenerImpl setValue(PixelBleMultiFastSendViewModel value) {
            this.value = value;
            // Returning null for a null model lets the caller pass the result straight to
            // setOnClickListener.
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.write();
        }
    }
}
