/*
 * Concrete binding for input_invite_code_activity. A pass of executeBindings reads
 * viewModel.getCode(), observes it as local field 0 and writes its value into the EditText. On the
 * full rebind it also installs the click listener and a text watcher whose listener writes typed
 * text back into the same MutableLiveData. A button click arrives in _internalCallbackOnClick,
 * which calls submitInviteCode on whatever model is set at that moment; mDirtyFlags, guarded by
 * this object's lock, links setViewModel, onFieldChange and the binding pass.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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
import top.valvanix.blehelper.generated.callback.ViewClickForwarder;
import top.valvanix.blehelper.ui.standard.reginvite.InputInviteCodeViewModel;

/**
 * Binds the text input both ways to viewModel.code and sends a click on the button to
 * viewModel.submitInviteCode(). Dirty bits: 0x1 code, 0x2 model replaced, 0x4 full rebind.
 */
public class InputInviteCodeActivityBindingImpl extends InputInviteCodeActivityBinding implements ViewClickForwarder.ClickForwardCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 3);
    }
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final EditText mboundView1;
    @NonNull
    private final Button mboundView2;
    @Nullable
    private final View.OnClickListener mCallback1;
    // Inverse binding: writes the edited text back into viewModel.code
    private InverseBindingListener mboundView1androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the current text as a String. setValue on the LiveData then comes back through
            // onFieldChange as bit 0x1, and the next pass writes the same text, which
            // TextViewBindingAdapter.setText leaves in place when it already matches.
            String callbackArg0 = TextViewBindingAdapter.getTextString(mboundView1);
            InputInviteCodeViewModel viewModel = InputInviteCodeActivityBindingImpl.this.viewModel;
            // An edit made while no model is set is dropped.
            if (viewModel != null) {
                MutableLiveData<String> viewModelCode = viewModel.getCode();
                if (viewModelCode != null) {
                    viewModelCode.setValue(callbackArg0);
                }
            }
        }
    };

    public InputInviteCodeActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are four slots: 0 is the root, 1 the EditText, 2 the Button and 3 the toolbar
        // found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private InputInviteCodeActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One LiveData slot: 0 code.
        super(bindingComponent, root, 1
            , (Toolbar) bindings[3]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (EditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (Button) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Built once here with source id 1 and reused on every full rebind, so the button keeps
        // the same listener object.
        mCallback1 = new ViewClickForwarder(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This overwrites rather than ORs; 0x4 reaches both blocks of executeBindings, so
                // nothing pending is lost.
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
        // Returns false for any other variable id, telling the caller this layout has no such
        // variable.
        if (BR.viewModel == variableId) {
            setViewModel((InputInviteCodeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable InputInviteCodeViewModel viewModel) {
        // The model is stored before the flag is set, so a pass that sees 0x2 reads the new model.
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the code LiveData; any other slot, or a field id other than _all, needs no
        // rebind.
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
        InputInviteCodeViewModel viewModel = this.viewModel;
        String viewModelCodeGetValue = null;

        if ((dirtyFlags & 0x7L) != 0) {
            // With a null model, slot 0 is unregistered and the EditText is given null text.
            MutableLiveData<String> viewModelCode = viewModel != null ? viewModel.getCode() : null;
            updateLiveDataRegistration(0, viewModelCode);
            if (viewModelCode != null) {
                viewModelCodeGetValue = viewModelCode.getValue();
            }
            TextViewBindingAdapter.setText(this.mboundView1, viewModelCodeGetValue);
        }
        // Bit 0x4 comes from invalidateAll, so a new model or code value re-sets the text without
        // adding the watcher or listener again.
        if ((dirtyFlags & 0x4L) != 0) {
            // Installed once, on the full rebind.
            TextViewBindingAdapter.setTextWatcher(this.mboundView1, null, null, null, mboundView1androidTextAttrChanged);
            this.mboundView2.setOnClickListener(mCallback1);
        }
    }
    // Listener Stub Implementations
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // sourceId is not checked; with the single callback id 1, each forwarded click goes to
        // submitInviteCode.
        InputInviteCodeViewModel viewModel = this.viewModel;
        // A click while no model is set does nothing.
        if (viewModel != null) {
            viewModel.submitInviteCode();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
