/*
 * Concrete row binding for mine_item: slots 1 to 3 hold the title text, the value text and the
 * divider, which exist only as private fields here, while slot 4 is the icon passed to the base
 * class. setItem and setShowDivider each set their own dirty bit and request a rebind.
 * executeBindings snapshots the bits and writes only the views whose own bit or the full-rebind
 * bit is set. Nothing is observed, so changes inside a MineItem reach the views only when setItem
 * is called again.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import top.valvanix.blehelper.BR;
import top.valvanix.blehelper.R;
import top.valvanix.blehelper.entity.MineItem;

/**
 * Shows item.title and item.value in the two bound texts and the divider while showDivider is true.
 * Dirty bits: 0x1 item, 0x2 showDivider, 0x4 full rebind.
 */
public class MineItemBindingImpl extends MineItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 to 3 are the root and the bound views; the icon is found by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivIcon, 4);
    }
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final View mboundView3;

    public MineItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root, the three bound views and the icon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    /**
     * bindings[4] is the icon; slots 1 to 3 stay in private fields that only executeBindings
     * writes.
     */
    private MineItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No LiveData is observed: both variables are plain values.
        super(bindingComponent, root, 0
            , (ImageView) bindings[4]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (View) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies inside both masks 0x5 and 0x6, so a full invalidation refreshes the
                // texts and the divider together.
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
        // Unknown ids return false; a value of the wrong type for item or showDivider throws
        // ClassCastException at the cast.
        if (BR.item == variableId) {
            setItem((MineItem) variable);
        }
        else if (BR.showDivider == variableId) {
            setShowDivider((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable MineItem item) {
        this.item = item;
        synchronized(this) {
            // Example: setItem sets 0x1; 0x1 & 0x5 is non-zero and 0x1 & 0x6 is zero, so only the
            // two texts are rewritten and the divider is left alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    public void setShowDivider(@Nullable Boolean showDivider) {
        this.showDivider = showDivider;
        synchronized(this) {
            // Bit 0x2 selects only the divider branch in executeBindings.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.showDivider);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Neither variable is observable, so nothing is registered and no field change can arrive.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshotting and clearing under the lock means updates made during the pass set new
            // bits for another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MineItem item = this.item;
        String itemTitle = null;
        String itemValue = null;
        // 0 equals View.VISIBLE, but this value is applied only when the divider branch ran and
        // overwrote it.
        int showDividerVisibility = 0;

        if ((dirtyFlags & 0x5L) != 0) {
            // A null item leaves both texts null, which clears them.
            if (item != null) {
                itemTitle = item.getTitle();
                itemValue = item.getValue();
            }
        }
        // safeUnbox avoids a NullPointerException on a null Boolean by yielding false.
        if ((dirtyFlags & 0x6L) != 0) {
            // A null flag hides the divider.
            showDividerVisibility = ViewDataBinding.safeUnbox(showDivider) ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, itemTitle);
            TextViewBindingAdapter.setText(this.mboundView2, itemValue);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // GONE rather than INVISIBLE, so a hidden divider takes no space in the row.
            this.mboundView3.setVisibility(showDividerVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
