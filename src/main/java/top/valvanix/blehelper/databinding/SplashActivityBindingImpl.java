/*
 * Binds the splash layout: a FrameLayout root, the TextView that shows the app name, and a
 * container FrameLayout found by id and exposed through the superclass. setAppName stores the
 * value, sets a dirty bit and asks for a rebind. executeBindings then takes and clears the flags
 * under the lock and writes the text. The constructor maps the views, clears their layout tags and
 * calls invalidateAll, so the first pass always shows the current name, even a null one.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import top.valvanix.blehelper.BR;
import top.valvanix.blehelper.R;

/**
 * Writes appName into the text view of slot 1. Dirty bits: 0x1 appName, 0x2 full rebind.
 */
public class SplashActivityBindingImpl extends SplashActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings gets null for them.
        sIncludes = null;
        // Slot 0 is the root and slot 1 the bound app name (both by tag); the container is slot 2.
        sViewsWithIds = new SparseIntArray();
        // The constructor reads slot 2 and hands it to the superclass as the container, so this
        // number and that index must stay equal.
        sViewsWithIds.put(R.id.container, 2);
    }
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    private final TextView mboundView1;

    public SplashActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the array size: root, name view and container.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SplashActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nothing is observed, so the local field count is 0.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[2]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        // The tag only marked the view for mapBindings; clearing it keeps that marker from staying
        // on the view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned, not or-ed: the full-rebind bit alone already makes executeBindings
                // write the text, so any pending appName bit can be dropped.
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
        // Only the appName id is taken; for any other id this returns false, so a caller can tell
        // that the variable is not in this layout.
        if (BR.appName == variableId) {
            // A non-String value fails here with a ClassCastException.
            setAppName((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAppName(@Nullable String AppName) {
        this.mAppName = AppName;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners on this binding hear of the change, then a rebind is scheduled to run
        // executeBindings later.
        notifyPropertyChanged(BR.appName);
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
            // Flags are read and cleared in one locked step, so a setter that runs meanwhile sets
            // its bit again for the next pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String appName = mAppName;
        // 0x3 covers both bits. After setAppName alone the flags are 0x1, and 0x1 & 0x3 = 1, so
        // the text is written. A null name is passed on to setText as it stands.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, appName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): appName
        flag 1 (0x2L): null
    flag mapping end*/
}
