/*
 * Implements the scan activity binding, whose one expression makes the visibility of the layout's
 * RelativeLayout follow the view model's showMissPermission LiveData. Construction maps the
 * hierarchy into a nine-slot array, then invalidateAll marks everything dirty. Setting the view
 * model, or a change in the observed LiveData, sets a dirty bit and requests a rebind.
 * executeBindings then takes and clears the bits, re-registers the LiveData observer and applies
 * the visibility. Every read and write of dirtyFlags happens under the instance lock, so a change
 * that arrives during a pass leaves its bit for the next pass.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.wandersnail.widget.listview.PullRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import top.valvanix.blehelper.AppResources;
import top.valvanix.blehelper.ui.basic.BasicScanDevViewModel;

public class BasicScanDevActivityBindingImpl extends BasicScanDevActivityBinding {
    @Nullable()
    private static final IncludedLayouts includedLayouts = null;

    @Nullable()
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    /**
     * Value 1 marks a showMissPermission value change, value 2 a new view model and value 4 a full
     * invalidation; a pass runs its update whenever any of these three (mask 7) is set.
     */
    private long dirtyFlags;

    @NonNull()
    private final RelativeLayout rootLayout;

    static {
        // Slots 2 to 8 hold views found by id; slot 0 is the DrawerLayout root and slot 1 the
        // RelativeLayout, neither of which is in this map.
        BasicScanDevActivityBindingImpl.viewIdMap.put(AppResources.IdRes.appBar, 2);
        BasicScanDevActivityBindingImpl.viewIdMap.put(AppResources.IdRes.toolbar, 3);
        BasicScanDevActivityBindingImpl.viewIdMap.put(AppResources.IdRes.refreshLayout, 4);
        BasicScanDevActivityBindingImpl.viewIdMap.put(AppResources.IdRes.lv, 5);
        BasicScanDevActivityBindingImpl.viewIdMap.put(AppResources.IdRes.layoutEmpty, 6);
        BasicScanDevActivityBindingImpl.viewIdMap.put(AppResources.IdRes.tvReqPermission, 7);
        BasicScanDevActivityBindingImpl.viewIdMap.put(AppResources.IdRes.rightSlideLayout, 8);
    }

    public BasicScanDevActivityBindingImpl(@Nullable()
    DataBindingComponent bindingComponent, @NonNull()
    View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, BasicScanDevActivityBindingImpl.includedLayouts, BasicScanDevActivityBindingImpl.viewIdMap));
    }

    private BasicScanDevActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves the single observer slot, index 0, which is used for
        // showMissPermission.
        super(bindingComponent, root, 1, ((AppBarLayout)bindings[2]), ((DrawerLayout)bindings[0]), ((LinearLayout)bindings[6]), ((ListView)bindings[5]), ((PullRefreshLayout)bindings[4]), ((FrameLayout)bindings[8]), ((Toolbar)bindings[3]), ((AppCompatTextView)bindings[7]));
        this.dirtyFlags = -1;
        this.drawerLayout.setTag(null);
        this.rootLayout = ((RelativeLayout)bindings[1]);
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override()
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 4;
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
        // 11 is the id this binding uses for the view model, the same one setViewModel announces;
        // a variable of another type under that id fails the cast, and any other id is reported as
        // not set.
        if(11 == variableId) {
            this.setViewModel(((BasicScanDevViewModel)variable));
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override()
    public void setViewModel(@Nullable()
    BasicScanDevViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            this.dirtyFlags |= 0x2;
        }
        // Notifies listeners of the view model property before the rebind is requested.
        this.notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override()
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId)
        {
            case 0 :
            {
                return this.onShowMissPermissionChanged(((MutableLiveData<Boolean>)object), fieldId);
            }
        }
        return false;
    }

    private boolean onShowMissPermissionChanged(@Nullable()
    MutableLiveData<Boolean> showMissPermission, int fieldId) {
        // Only fieldId 0, a change of the whole LiveData value, is handled; other ids return false
        // and cause no rebind.
        if(fieldId != 0) {
            return false;
        }
        synchronized(this) {
            this.dirtyFlags |= 0x1;
        }
        return true;
    }

    @Override()
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then clearing inside the lock keeps any bits set while this pass runs
            // for the next pass instead of losing them.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean javaLangObjectNullViewModelShowMissPermissionGetBooleanViewDataBindingSafeUnboxShowMissPermissionGetJavaLangObjectNull = false;
        int viewModelShowMissPermissionViewFGONEViewVISIBLE = 0;
        int viewModelShowMissPermissionViewFGONEViewVISIBLE1 = 0;
        BasicScanDevViewModel viewModel = this.viewModel;
        LiveData<Boolean> showMissPermission = null;
        Boolean showMissPermissionGetValue = null;
        if((dirtyFlags & 7) != 0) {
            if(viewModel != null) {
                showMissPermission = viewModel.getShowMissPermission();
            }
            // Re-registering on every pass moves the observer to the current view model's
            // LiveData; with a null model it receives null, which leaves slot 0 unobserved.
            this.updateLiveDataRegistration(0, showMissPermission);
            if(showMissPermission != null) {
                showMissPermissionGetValue = showMissPermission.getValue();
            }
            // safeUnbox maps a null value to false, so a missing view model, a null LiveData or an
            // unset value all end as false.
            javaLangObjectNullViewModelShowMissPermissionGetBooleanViewDataBindingSafeUnboxShowMissPermissionGetJavaLangObjectNull = ViewDataBinding.safeUnbox(showMissPermissionGetValue);
            if((dirtyFlags & 7) != 0) {
                if(javaLangObjectNullViewModelShowMissPermissionGetBooleanViewDataBindingSafeUnboxShowMissPermissionGetJavaLangObjectNull) {
                    dirtyFlags |= 16;
                }
                else {
                    dirtyFlags |= 8;
                }
            }
            // Example: a value of true gives View.VISIBLE, while false or null gives View.GONE,
            // hiding the RelativeLayout and everything inside it.
            viewModelShowMissPermissionViewFGONEViewVISIBLE = (javaLangObjectNullViewModelShowMissPermissionGetBooleanViewDataBindingSafeUnboxShowMissPermissionGetJavaLangObjectNull ? View.VISIBLE : View.GONE);
            viewModelShowMissPermissionViewFGONEViewVISIBLE1 = viewModelShowMissPermissionViewFGONEViewVISIBLE;
        }
        if((dirtyFlags & 7) != 0) {
            this.rootLayout.setVisibility(viewModelShowMissPermissionViewFGONEViewVISIBLE1);
        }
    }
}
