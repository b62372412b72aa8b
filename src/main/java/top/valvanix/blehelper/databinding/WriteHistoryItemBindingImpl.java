/*
 * Binds one history row: a LinearLayout root and three TextViews, all found by tag, because no
 * view has an id entry. setHistory stores the object, sets bit 0x1, notifies listeners and
 * requests a rebind. executeBindings then takes the flags and, when either bit is set, reads
 * encoding, value and update time and writes them into the three views. A null history writes null
 * into all three. Edits made inside a WriteHistory2 after binding are not picked up, because no
 * field is observed. Only another setHistory or invalidateAll shows them.
 */
package top.valvanix.blehelper.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import cn.wandersnail.commons.util.DateUtils;

import top.valvanix.blehelper.BR;
import top.valvanix.blehelper.data.local.entity.WriteHistory2;

/**
 * Binds history.encoding (binding_1), the formatted history.updateTime (binding_2) and
 * history.value (binding_3). Dirty bits: 0x1 history replaced, 0x2 full rebind.
 */
public class WriteHistoryItemBindingImpl extends WriteHistoryItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No view is looked up by id. mapBindings finds all four by their layout tags.
        sViewsWithIds = null;
    }
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;

    private long mDirtyFlags = 0xffffffffffffffffL;

    public WriteHistoryItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: the root and three text views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private WriteHistoryItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clearing each tag after mapping keeps the binding markers off the views.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Runs the first pass even if setHistory is never called, leaving the texts as null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 forces every text to be rewritten. It replaces any pending bits rather than
                // adding to them.
                mDirtyFlags = 0x2L;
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
        // Only BR.history is accepted. Any other id returns false.
        if (BR.history == variableId) {
            // A value of another type throws a ClassCastException at this cast.
            setHistory((WriteHistory2) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHistory(@Nullable WriteHistory2 history) {
        // The field is set before the flag, so the pass that sees 0x1 also sees the new object.
        this.history = history;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.history);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear in one locked step. A setHistory arriving during the pass sets
            // 0x1 again and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        WriteHistory2 history = this.history;
        // The texts start at null, so a null history clears the three views instead of keeping old
        // text.
        String historyEncoding = null;
        String historyValue = null;
        String historyUpdateTimeFormatted = null;

        // For example, after setHistory alone the flags are 0x1, and 0x1 & 0x3 is non-zero, so the
        // getters run.
        if ((dirtyFlags & 0x3L) != 0) {
                // This guard is why a null history leaves all three strings null.
                if (history != null) {
                    historyEncoding = history.getEncoding();
                    historyValue = history.getValue();
                    // @{DateUtils.formatDate(history.updateTime, "yyyy-MM-dd HH:mm:ss")}
                    historyUpdateTimeFormatted = DateUtils.formatDate(history.getUpdateTime(), "yyyy-MM-dd HH:mm:ss");
                }
        }
        // Same mask as above. Values are written whenever the getters could have run, null ones
        // included.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, historyEncoding);
            TextViewBindingAdapter.setText(this.mboundView2, historyUpdateTimeFormatted);
            TextViewBindingAdapter.setText(this.mboundView3, historyValue);
        }
    }
}
