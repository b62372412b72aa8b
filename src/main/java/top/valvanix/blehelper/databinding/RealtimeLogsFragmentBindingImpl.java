/*
 * Finds the ConstraintLayout root and the sixteen views with ids in realtime_logs_fragment in one
 * mapBindings pass, then hands them to the abstract binding's constructor by slot. The layout has
 * no variables or expressions, so no LiveData is observed (local field count 0), and
 * executeBindings only clears the dirty flag. invalidateAll and hasPendingBindings still follow
 * the usual cycle: a request sets the flag, and the next pass clears it.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;

/**
 * Binding of realtime_logs_fragment without layout variables: the views are found by id, nothing is bound.
 */
public class RealtimeLogsFragmentBindingImpl extends RealtimeLogsFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root; the other slots are these ids.
        sViewsWithIds = new SparseIntArray();
        // Slot numbers must agree with the casts in the private constructor; for example slot 12
        // must be the ListView that becomes lvLogs.
        sViewsWithIds.put(R.id.chkAutoScroll, 1);
        sViewsWithIds.put(R.id.chkHideSrcAndDest, 2);
        sViewsWithIds.put(R.id.chkShowWrite, 3);
        sViewsWithIds.put(R.id.closeTip, 4);
        sViewsWithIds.put(R.id.etKeyword, 5);
        sViewsWithIds.put(R.id.ivArrow, 6);
        sViewsWithIds.put(R.id.ivFullScreen, 7);
        sViewsWithIds.put(R.id.ivMenu, 8);
        sViewsWithIds.put(R.id.layoutCount, 9);
        sViewsWithIds.put(R.id.layoutReceiveSettings, 10);
        sViewsWithIds.put(R.id.layoutSelectionTip, 11);
        sViewsWithIds.put(R.id.lvLogs, 12);
        sViewsWithIds.put(R.id.tvEncoding, 13);
        sViewsWithIds.put(R.id.tvFailCount, 14);
        sViewsWithIds.put(R.id.tvReceiveCount, 15);
        sViewsWithIds.put(R.id.tvSuccessCount, 16);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public RealtimeLogsFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 is the array size for mapBindings: the root at slot 0 plus the highest slot in the
        // table, 16.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private RealtimeLogsFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // With 0 local fields there is never a slot for onFieldChange to report.
        super(bindingComponent, root, 0
            , (CheckBox) bindings[1]
            , (CheckBox) bindings[2]
            , (CheckBox) bindings[3]
            , (ImageView) bindings[4]
            , (EditText) bindings[5]
            , (ImageView) bindings[6]
            , (ImageView) bindings[7]
            , (ImageView) bindings[8]
            , (LinearLayout) bindings[9]
            , (LinearLayout) bindings[10]
            , (LinearLayout) bindings[11]
            , (ListView) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (TextView) bindings[15]
            , (TextView) bindings[16]
            );
        // The cast requires the layout's root to be a ConstraintLayout.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // The root's layout tag is cleared before setRootTag records this binding on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because executeBindings has no cases to tell apart.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // True from construction until the first pass, because mDirtyFlags starts with
                // every bit set.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // No variables are declared, so every id is reported as set.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered, so no change is handled here and no rebind is requested from
        // here.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate. This only clears the pending state.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
