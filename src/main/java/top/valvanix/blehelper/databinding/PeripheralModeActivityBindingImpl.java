/*
 * Concrete binding for the peripheral mode screen. The constructor maps eight slots (the root plus
 * seven id-only views), passes seven of them to the base class in its parameter order and requests
 * a first pass. setViewModel stores the model, sets bit 0x1 and notifies listeners of
 * BR.viewModel. executeBindings writes nothing and only clears the flags, so the views are driven
 * entirely by outside code.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.widget.textview.RoundTextView;

import com.google.android.material.appbar.AppBarLayout;

import top.valvanix.blehelper.BR;
import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.standard.peripheral.PixelBlePeripheralModeViewModel;
import top.valvanix.blehelper.widget.PixelBleRippleLayout;

/**
 * The layout binds no expression: the activity itself shows or hides the ripple and the tip, so the
 * view model is only held. Dirty bits: 0x1 model replaced, 0x2 full rebind.
 */
public class PeripheralModeActivityBindingImpl extends PeripheralModeActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root LinearLayout; slots 1 to 7 are these ids, in layout order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appBar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.contentFrame, 3);
        sViewsWithIds.put(R.id.deviceList, 4);
        sViewsWithIds.put(R.id.rippleLayout, 5);
        sViewsWithIds.put(R.id.contentLayout, 6);
        sViewsWithIds.put(R.id.actionText, 7);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public PeripheralModeActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 8 slots: the root and the seven ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PeripheralModeActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The views go in the superclass's parameter order, in which toolbar comes before
        // actionText.
        super(bindingComponent, root, 0
            , (AppBarLayout) bindings[1]
            , (FrameLayout) bindings[3]
            , (LinearLayout) bindings[6]
            , (ListView) bindings[4]
            , (PixelBleRippleLayout) bindings[5]
            , (Toolbar) bindings[2]
            , (RoundTextView) bindings[7]
            );
        // The root's tag is cleared once the view is held, and setRootTag then stores this binding
        // on it.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the initial all-ones flags with 0x2 and schedules one pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than ORing is enough, because the pass treats every bit the
                // same way.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from a setViewModel or invalidateAll until the next pass clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; other ids return false and leave the model unchanged.
        if (BR.viewModel == variableId) {
            setViewModel((PixelBlePeripheralModeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PixelBlePeripheralModeViewModel viewModel) {
        // The field is kept for getViewModel; no binding pass reads it.
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners of the bindable property are told before the rebind request.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change is ever reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expression reads the model; clearing the flags makes hasPendingBindings false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
