/*
 * Binds the realtime_logs_full_screen_activity layout without expressions. mapBindings collects
 * eight slots from the inflated tree: the root at 0 and the seven id views at their table slots.
 * The private constructor hands those views to the base class. A single dirty flag is the only
 * state: invalidateAll raises it and schedules a rebind, and executeBindings drops it without
 * touching any view.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;

/**
 * Binding of realtime_logs_full_screen_activity without layout variables: the views are found by id, nothing is bound.
 */
public class RealtimeLogsFullScreenActivityBindingImpl extends RealtimeLogsFullScreenActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root; the other slots are these ids.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnClear, 1);
        sViewsWithIds.put(R.id.btnClose, 2);
        sViewsWithIds.put(R.id.btnPause, 3);
        sViewsWithIds.put(R.id.btnResetCount, 4);
        sViewsWithIds.put(R.id.chkAutoScroll, 5);
        sViewsWithIds.put(R.id.lvLogs, 6);
        sViewsWithIds.put(R.id.tvReceiveCount, 7);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public RealtimeLogsFullScreenActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root plus seven ids. The number must grow whenever the table does.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private RealtimeLogsFullScreenActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nothing is observed, so the field count is 0. The casts follow the slot numbers of the
        // table, and a view of another type at that id makes construction fail with a
        // ClassCastException.
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (CheckBox) bindings[5]
            , (ListView) bindings[6]
            , (TextView) bindings[7]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Removes the root's layout tag once mapBindings has used it to locate the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the first bind as pending right away.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag and stands for a full rebind, because there is no
                // variable to track.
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
            // Returns true for every id without keeping the value, as the layout has no variables.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No view is written; resetting the flag is all that ends the pending state.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
