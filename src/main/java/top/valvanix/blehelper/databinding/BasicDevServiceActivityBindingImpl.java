/*
 * Implements the device service activity binding. On construction it walks the inflated hierarchy
 * once, collects the needed views into an array by slot and passes them to the base class. The
 * layout has no expressions or observed fields, so binding work reduces to a single dirty flag.
 * invalidateAll sets that flag and executeBindings clears it.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import net.lucode.hackware.magicindicator.MagicIndicator;

import top.valvanix.blehelper.AppResources;

public class BasicDevServiceActivityBindingImpl extends BasicDevServiceActivityBinding {
    @Nullable()
    private static final IncludedLayouts includedLayouts = null;

    @Nullable()
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    private long dirtyFlags;

    @NonNull()
    private final ConstraintLayout rootLayout;

    static {
        // Slots 1 to 4 map view ids to positions in the array built by mapBindings; slot 0 is
        // taken by the root, which the constructor reads as the ConstraintLayout.
        BasicDevServiceActivityBindingImpl.viewIdMap.put(AppResources.IdRes.appBar, 1);
        BasicDevServiceActivityBindingImpl.viewIdMap.put(AppResources.IdRes.toolbar, 2);
        BasicDevServiceActivityBindingImpl.viewIdMap.put(AppResources.IdRes.viewPager, 3);
        BasicDevServiceActivityBindingImpl.viewIdMap.put(AppResources.IdRes.magicIndicator, 4);
    }

    public BasicDevServiceActivityBindingImpl(@Nullable()
    DataBindingComponent bindingComponent, @NonNull()
    View root) {
        // 5 is the array length: the root plus the four mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, BasicDevServiceActivityBindingImpl.includedLayouts, BasicDevServiceActivityBindingImpl.viewIdMap));
    }

    private BasicDevServiceActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, ((AppBarLayout)bindings[1]), ((MagicIndicator)bindings[4]), ((Toolbar)bindings[2]), ((ViewPager)bindings[3]));
        // Starts with every bit set until invalidateAll narrows it to the one bit this binding
        // uses.
        this.dirtyFlags = -1;
        this.rootLayout = ((ConstraintLayout)bindings[0]);
        // Clearing the tag removes the marker left on the root for inflation-time lookup;
        // setRootTag then stores this binding on the root view.
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override()
    public void invalidateAll() {
        // Guarded by the lock because requestRebind may schedule executeBindings, which clears the
        // flag under the same lock.
        synchronized(this) {
            this.dirtyFlags = 1;
        }
        this.requestRebind();
    }

    @Override()
    public boolean hasPendingBindings() {
        synchronized(this) {
            if(this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override()
    public boolean setVariable(int variableId, @Nullable()
    Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override()
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override()
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
