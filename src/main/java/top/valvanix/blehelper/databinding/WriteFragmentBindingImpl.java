/*
 * Maps write_fragment into a 14-slot array, with the root at slot 0 and thirteen ids at slots 1 to
 * 13, and hands each slot to the superclass constructor in that constructor's parameter order.
 * There are no layout variables or expressions, but the dirty-flag cycle is still there.
 * invalidateAll sets a bit and requests a rebind, hasPendingBindings reports the bit, and
 * executeBindings clears it. Each setVariable call reports success, and field changes are never
 * observed.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;

/**
 * Binding of write_fragment without layout variables: the views are found by id, nothing is bound.
 */
public class WriteFragmentBindingImpl extends WriteFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root; the other slots are these ids.
        sViewsWithIds = new SparseIntArray();
        // Each slot number here must match the index the constructor casts. Renumbering one side
        // without the other hands a view of the wrong type to the wrong field.
        sViewsWithIds.put(R.id.btnSend, 1);
        sViewsWithIds.put(R.id.chkLoop, 2);
        sViewsWithIds.put(R.id.etAsciiValue, 3);
        sViewsWithIds.put(R.id.etDelay, 4);
        sViewsWithIds.put(R.id.etHexValue, 5);
        sViewsWithIds.put(R.id.ivFastSend, 6);
        sViewsWithIds.put(R.id.ivHistory, 7);
        sViewsWithIds.put(R.id.ivToggleSettings, 8);
        sViewsWithIds.put(R.id.layoutSettings, 9);
        sViewsWithIds.put(R.id.tvEncoding, 10);
        sViewsWithIds.put(R.id.tvWriteTypeDefault, 11);
        sViewsWithIds.put(R.id.tvWriteTypeNoResponse, 12);
        sViewsWithIds.put(R.id.tvWriteTypeSigned, 13);
    }

    public WriteFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the root plus the thirteen ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private WriteFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // rootView takes bindings[0] and sits between layoutSettings and tvEncoding only because
        // of the superclass's parameter order. If a view's type changes in the layout, its cast
        // throws here.
        super(bindingComponent, root, 0
            , (Button) bindings[1]
            , (CheckBox) bindings[2]
            , (EditText) bindings[3]
            , (EditText) bindings[4]
            , (EditText) bindings[5]
            , (ImageView) bindings[6]
            , (ImageView) bindings[7]
            , (ImageView) bindings[8]
            , (LinearLayout) bindings[9]
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            );
        // The root is also the field rootView; its layout tag is cleared before setRootTag.
        this.rootView.setTag(null);
        setRootTag(root);
        // Sets the single pending bit, so one binding pass runs before the first frame.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough, because there are no expressions that could be rebound one at
                // a time.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction or invalidateAll until executeBindings clears the flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The variable id and value are ignored.
        boolean variableSet = true;
            // No variables are declared, so every id is reported as set.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0, nothing is watched, so there is never a change to handle.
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
