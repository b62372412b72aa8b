/*
 * Binds the fast_send_cmd_activity layout, which has no expressions. The public constructor has
 * mapBindings fill an 11-slot array from the inflated tree, with the root in slot 0 and each id
 * view in the slot the static table gives. The private constructor passes those views to the base
 * class. The only state is the dirty flag: invalidateAll sets it and requests a rebind,
 * hasPendingBindings reports it, and executeBindings clears it.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import top.valvanix.blehelper.R;

/**
 * Binding of fast_send_cmd_activity without layout variables: the views are found by id, nothing is bound.
 */
public class FastSendCmdActivityBindingImpl extends FastSendCmdActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root; the other slots are these ids.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnDelete, 1);
        sViewsWithIds.put(R.id.btnExport, 2);
        sViewsWithIds.put(R.id.btnMultiSend, 3);
        sViewsWithIds.put(R.id.btnSelectAll, 4);
        sViewsWithIds.put(R.id.ivSelectAll, 5);
        sViewsWithIds.put(R.id.manageBar, 6);
        sViewsWithIds.put(R.id.noRecordView, 7);
        sViewsWithIds.put(R.id.recyclerView, 8);
        sViewsWithIds.put(R.id.toolbar, 9);
        sViewsWithIds.put(R.id.tvSelectAll, 10);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public FastSendCmdActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the slot count: the root plus the ten ids in the table. Adding an id to the table
        // means raising this number.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FastSendCmdActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No fields are observed, hence 0. Each cast must match the type of the view at that
        // slot's id in the layout, or construction throws a ClassCastException. A slot number
        // changed in the table must be changed here as well.
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (LinearLayout) bindings[4]
            , (ImageView) bindings[5]
            , (LinearLayout) bindings[6]
            , (TextView) bindings[7]
            , (RecyclerView) bindings[8]
            , (Toolbar) bindings[9]
            , (TextView) bindings[10]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the layout tag by which mapBindings found the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves a bind pending from the start, so hasPendingBindings answers true until the first
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            // Any id is reported as handled and nothing is stored, since the layout declares no
            // variables.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the entire bind, and it turns hasPendingBindings false again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
