/*
 * Concrete binding for one feedback reply row. Views are mapped into slots once, and a dirty
 * bitmask guarded by this object records what changed. executeBindings copies item.content into
 * the bound text view. setItem and invalidateAll each set a bit and request a rebind.
 * executeBindings takes and clears the mask in one locked step and writes the text when either bit
 * is set. Nothing observable is watched, so a change inside an item that is already set shows only
 * after setItem or invalidateAll.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import cn.wandersnail.internal.api.entity.resp.ReplyFeedback;

import top.valvanix.blehelper.BR;
import top.valvanix.blehelper.R;

/**
 * Shows item.content in the bound text; the adapter writes the reply time. Dirty bits:
 * 0x1 item, 0x2 full rebind.
 */
public class ReplyFeedbackItemBindingImpl extends ReplyFeedbackItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // tvReplyTime is the only view found by id; its slot 2 matches the cast in the
        // constructor.
        sViewsWithIds.put(R.id.tvReplyTime, 2);
    }
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;

    public ReplyFeedbackItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: the root, the tagged content view and tvReplyTime.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ReplyFeedbackItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0: no LiveData or observable is registered, which is why onFieldChange
        // always returns false.
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // The full-rebind bit makes the first pass write the content even if setItem is never
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the full bit 0x2 is left, and it passes executeBindings' 0x3 test.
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
        if (BR.item == variableId) {
            setItem((ReplyFeedback) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable ReplyFeedback item) {
        this.item = item;
        synchronized(this) {
            // ORs in 0x1, so a full-rebind bit that is still pending is kept.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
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
            // Clearing inside the lock means a setItem made during this pass sets a new bit and
            // gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ReplyFeedback item = this.item;
        String itemContent = null;

        // After setItem, dirtyFlags is 0x1, 0x1 & 0x3 is 1 and the text is written; with 0, no
        // view is touched.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null item writes null, clearing the content text.
            if (item != null) {
                itemContent = item.getContent();
            }
            TextViewBindingAdapter.setText(this.mboundView1, itemContent);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
