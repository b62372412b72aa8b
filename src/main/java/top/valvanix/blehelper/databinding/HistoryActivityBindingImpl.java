/*
 * Concrete binding for history_activity that feeds the view model's histories LiveData into the
 * list through WriteHistoryAdapter.updateHistory. setViewModel, a LiveData change and
 * invalidateAll each set a bit in mDirtyFlags and request a rebind. executeBindings then takes and
 * clears the bits under the lock, re-registers the LiveData as local field 0 and passes its
 * current value on.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import top.valvanix.blehelper.BR;
import top.valvanix.blehelper.R;
import top.valvanix.blehelper.data.local.entity.WriteHistory2;
import top.valvanix.blehelper.ui.standard.his.PixelBleHistoryViewModel;
import top.valvanix.blehelper.ui.standard.his.WriteHistoryAdapter;

/**
 * Binds app:writeHistories="@{viewModel.histories}" on the list (binding_1). Dirty bits: 0x1
 * histories changed, 0x2 view model replaced, 0x4 full rebind.
 */
public class HistoryActivityBindingImpl extends HistoryActivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The root is slot 0 and the bound list slot 1; the toolbar has only an id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 2);
    }
    @NonNull
    private final LinearLayout mboundView0;

    /**
     * Every bit starts set, so the binding counts as pending before the constructor runs
     * invalidateAll, which narrows the flags to 0x4.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public HistoryActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a three-slot array: slot 0 is the root, slot 1 the tagged list and
        // slot 2 the toolbar found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private HistoryActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: the histories LiveData, slot 0.
        super(bindingComponent, root, 1
            , (RecyclerView) bindings[1]
            , (Toolbar) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs; nothing is lost, because 0x4 alone passes the 0x7
                // test in executeBindings.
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
            setViewModel((PixelBleHistoryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PixelBleHistoryViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists; returning true tells the base class the change needs a
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelHistories((LiveData<List<WriteHistory2>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelHistories(LiveData<List<WriteHistory2>> viewModelHistories, int fieldId) {
        // A LiveData registration reports its changes with BR._all, so any other field id is
        // ignored.
        if (fieldId == BR._all) {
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
            // Taking and zeroing the flags in one locked step means a change that arrives during
            // this pass sets fresh bits and triggers a pass of its own.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PixelBleHistoryViewModel viewModel = this.viewModel;
        List<WriteHistory2> viewModelHistoriesGetValue = null;
        LiveData<List<WriteHistory2>> viewModelHistories = null;

        // Every bit leads to the same work; for example, after setViewModel the flags are 0x2, and
        // 0x2 & 0x7 is non-zero.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    viewModelHistories = viewModel.getHistories();
                }
                // Observes the histories LiveData as local field 0, in place of an earlier one.
                updateLiveDataRegistration(0, viewModelHistories);
                // The value is read now; later LiveData changes reach onFieldChange only while a
                // lifecycle owner is set on the binding.
                if (viewModelHistories != null) {
                    viewModelHistoriesGetValue = viewModelHistories.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // With no view model, or a LiveData with no value, the adapter receives null.
            WriteHistoryAdapter.updateHistory(this.recyclerView, viewModelHistoriesGetValue);
        }
    }
}
