/*
 * Concrete binding for invite_award_item that locates the root and three TextViews and stores an
 * item, but has no expressions. onFieldChange always reports no change, and executeBindings only
 * clears mDirtyFlags. setItem and invalidateAll still set flags and request a rebind, so
 * hasPendingBindings reports true until that empty pass runs.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.internal.api.entity.resp.RegisterInviteAwardRecordItem;

import top.valvanix.blehelper.BR;
import top.valvanix.blehelper.R;

/**
 * Concrete binding of invite_award_item: the screen writes the three texts itself.
 */
public class InviteAwardItemBindingImpl extends InviteAwardItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root; the other views are found by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvDays, 1);
        sViewsWithIds.put(R.id.tvReason, 2);
        sViewsWithIds.put(R.id.tvTime, 3);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public InviteAwardItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are four slots: 0 is the RelativeLayout root, and 1 to 3 are the text views in the
        // order tvDays, tvReason, tvTime.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private InviteAwardItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nothing is observed: the layout has no expressions.
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This uses 0x2 while setItem uses 0x1; executeBindings tests neither, so the
                // values matter only to hasPendingBindings.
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
        // Only BR.item is accepted; any other id returns false.
        if (BR.item == variableId) {
            setItem((RegisterInviteAwardRecordItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable RegisterInviteAwardRecordItem item) {
        this.item = item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of the item property are notified, even though no view depends on it.
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, since the constructor registers zero local fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Zeroing under the lock pairs with the locked writes in setItem and invalidateAll.
        synchronized(this) {
            // There is nothing to bind; clearing the flags ends the pending pass.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
