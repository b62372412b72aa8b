/*
 * Binds one LocalMessage to a list row. The title and content go into two text views, and the
 * mark-read button is hidden once hasRead is true. setMsg and invalidateAll set dirty bits under
 * the object's lock and ask for a rebind. executeBindings later takes and clears those bits in one
 * locked step and writes every view from a single read of the msg field. The views come from the
 * slot array that mapBindings fills from the root view.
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

import top.valvanix.blehelper.BR;
import top.valvanix.blehelper.R;
import top.valvanix.blehelper.data.local.entity.LocalMessage;

/**
 * Shows msg.title and msg.content; btnMarkRead is visible while the message is not read (a null
 * hasRead counts as unread). Dirty bits: 0x1 msg, 0x2 full rebind.
 */
public class MsgItemBindingImpl extends MsgItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 to 3 are the root and the bound views; the time is found by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvTime, 4);
    }
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;

    public MsgItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and fills 5 slots: slots 0 to 3 come from the tagged
        // views and slot 4 comes from the tvTime id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private MsgItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable is watched, so onFieldChange is never
        // reached for this row; slot 3 becomes btnMarkRead and slot 4 becomes tvTime in the
        // superclass.
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            );
        // The tags used to find the bound views are cleared once the views are held in fields.
        this.btnMarkRead.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        // setRootTag stores this binding on the root, so DataBindingUtil.getBinding on that view
        // returns this object.
        setRootTag(root);
        // Replaces the initial all-ones flags with 0x2, so the first pass writes all three views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because the full-rebind bit already covers a pending
                // msg bit.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a pass is pending; there are no child bindings to ask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than msg returns false, which tells the caller that this layout has no such
        // variable.
        if (BR.msg == variableId) {
            setMsg((LocalMessage) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMsg(@Nullable LocalMessage msg) {
        // The field is written outside the lock, and executeBindings copies it into a local once
        // per pass.
        this.msg = msg;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners of the bindable msg property are told first, and then executeBindings is
        // scheduled.
        notifyPropertyChanged(BR.msg);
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
            // Reading and zeroing the flags in one locked step means a setMsg during the pass sets
            // a fresh bit and gets its own pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LocalMessage msg = this.msg;
        String msgTitle = null;
        String msgContent = null;
        int msgHasReadVisibility = View.VISIBLE;

        // 0x3 covers both the msg bit and the full-rebind bit, and either one rewrites all three
        // views.
        if ((dirtyFlags & 0x3L) != 0) {
            // When msg is null, the defaults (null text and a VISIBLE button) are written, which
            // clears whatever the row showed before.
            if (msg != null) {
                msgTitle = msg.getTitle();
                msgContent = msg.getContent();
                // safeUnbox turns a null Boolean into false. So hasRead null or false gives
                // VISIBLE, and only true gives GONE.
                msgHasReadVisibility = ViewDataBinding.safeUnbox(msg.getHasRead()) ? View.GONE : View.VISIBLE;
            }
            TextViewBindingAdapter.setText(this.mboundView1, msgTitle);
            TextViewBindingAdapter.setText(this.mboundView2, msgContent);
            this.btnMarkRead.setVisibility(msgHasReadVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
