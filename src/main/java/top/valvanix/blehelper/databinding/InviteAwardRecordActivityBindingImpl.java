/*
 * Concrete binding for invite_award_record_activity that writes viewModel.getTotalDays() into a
 * TextView. setViewModel, a change of the totalDays LiveData and invalidateAll each set a bit in
 * mDirtyFlags under the lock and request a rebind. executeBindings takes and clears the bits,
 * re-registers the LiveData as local field 0 and writes its value as text; the list and toolbar
 * are only located here.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import top.valvanix.blehelper.BR;
import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.standard.reginvite.InviteAwardRecordViewModel;

/**
 * Shows viewModel.totalDays; the screen fills the record list itself. Dirty bits: 0x1 totalDays,
 * 0x2 model replaced, 0x4 full rebind.
 */
public class InviteAwardRecordActivityBindingImpl extends InviteAwardRecordActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
    }
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;

    public InviteAwardRecordActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are four slots: 0 is the root, 1 the totals TextView, 2 the toolbar and 3 the
        // list, both of the last two found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private InviteAwardRecordActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One LiveData slot: 0 totalDays.
        super(bindingComponent, root, 1
            , (RecyclerView) bindings[3]
            , (Toolbar) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 alone passes the 0x7 test, so replacing the earlier bits loses nothing.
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
        // Any other variable id returns false.
        if (BR.viewModel == variableId) {
            setViewModel((InviteAwardRecordViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable InviteAwardRecordViewModel viewModel) {
        // The model is stored before the bit is set, so the pass reads the new model.
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the totalDays LiveData; returning true asks for a rebind.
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
            // Clearing inside the lock means a change arriving during the pass sets new bits and
            // schedules another pass.
            mDirtyFlags = 0;
        }
        InviteAwardRecordViewModel viewModel = this.viewModel;
        String totalDaysText = null;

        if ((dirtyFlags & 0x7L) != 0) {
            // With no model, slot 0 is unregistered and the text is set to null.
            MutableLiveData<Float> viewModelTotalDays = viewModel != null ? viewModel.getTotalDays() : null;
            updateLiveDataRegistration(0, viewModelTotalDays);
            // The Float goes through String.valueOf, so 3.5f shows as 3.5 and 3f as 3.0; a null
            // value gives null text, which the TextView shows as empty.
            if (viewModelTotalDays != null && viewModelTotalDays.getValue() != null) {
                totalDaysText = String.valueOf(viewModelTotalDays.getValue());
            }
            TextViewBindingAdapter.setText(this.mboundView1, totalDaysText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
