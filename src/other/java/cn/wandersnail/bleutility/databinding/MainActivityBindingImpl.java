/*
 * Connects the main activity layout to a MainViewModel by turning four Boolean LiveData values
 * into view visibilities. A LiveData change or a new view model sets a bit in mDirtyFlags under
 * the object lock and asks for a rebind. executeBindings later copies and clears those bits, then
 * re-reads only the values whose mask overlaps them. It also registers observers again on each
 * pass, so a replaced view model or LiveData is picked up. The constructor must fill the view
 * fields from the mapped bindings array before invalidateAll schedules the first full pass.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import top.valvanix.blehelper.R;

/**
 * Extends MainActivityBinding, whose view fields and viewModel field this class fills in the
 * constructor and reads when it rebinds.
 */
public class MainActivityBindingImpl extends MainActivityBinding  {

    /**
     * Stays null because no included layouts are merged, and mapBindings receives it as such.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout view ids to slots in the bindings array. Slots 5 to 13 come from ids. Slots
        // 0 to 4 are not in this table; they are the views whose tags the constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tvTitle, 5);
        sViewsWithIds.put(R.id.ivAvatar, 6);
        sViewsWithIds.put(R.id.mineMenuView, 7);
        sViewsWithIds.put(R.id.ivPlus, 8);
        sViewsWithIds.put(R.id.magicIndicator, 9);
        sViewsWithIds.put(R.id.bannerAdContainer, 10);
        sViewsWithIds.put(R.id.viewPager, 11);
        sViewsWithIds.put(R.id.slideMenu, 12);
        sViewsWithIds.put(R.id.rightSlideLayout, 13);
    }
    /**
     * Kept only in this class because the super constructor is given no slot 2 or slot 4;
     * executeBindings sets their visibility through these fields.
     */
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView tvLoginPrompt;
    @NonNull
    private final android.widget.ProgressBar scanningProgress;

    public MainActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the size of the bindings array, one slot per mapped view, with indices 0 to 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private MainActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the count of observed local fields, matching LiveData ids 0 to 3 in onFieldChange
        // and updateLiveDataRegistration. The slot used in each cast decides which view lands in
        // which parameter, so the order must follow the super constructor's parameter list.
        super(bindingComponent, root, 4
            , (android.widget.FrameLayout) bindings[10]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (cn.wandersnail.widget.RoundImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (android.widget.FrameLayout) bindings[1]
            , (net.lucode.hackware.magicindicator.MagicIndicator) bindings[9]
            , (android.view.View) bindings[7]
            , (android.widget.FrameLayout) bindings[13]
            , (android.widget.FrameLayout) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.viewpager.widget.ViewPager) bindings[11]
            );
        // The tagged views have their tags reset to null once mapBindings has located them.
        this.drawerLayout.setTag(null);
        this.ivQuickConnect.setTag(null);
        this.layoutAvatar.setTag(null);
        this.tvLoginPrompt = (androidx.appcompat.widget.AppCompatTextView) bindings[2];
        this.tvLoginPrompt.setTag(null);
        this.scanningProgress = (android.widget.ProgressBar) bindings[4];
        this.scanningProgress.setTag(null);
        // Tags the root view with this binding so the binding can later be found from the view.
        setRootTag(root);
        // Leaves only the full-rebind bit 0x20 set, which is in every mask of executeBindings, so
        // the first pass writes all four visibilities.
        invalidateAll();
    }

    /**
     * Overwrites the flags rather than ORing into them, because 0x20 alone already forces every
     * branch and any pending field bits would add nothing.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * True from the moment any bit is set until executeBindings zeroes mDirtyFlags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only variable id 7, the same id setViewModel reports through notifyPropertyChanged.
     * Any other id returns false and changes nothing. A value of the wrong type fails in the cast
     * with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (7 == variableId) {
            setViewModel((cn.wandersnail.bleutility.ui.standard.main.MainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x10, which is in all four masks, so replacing or clearing the view model re-reads
     * every LiveData and moves the observers to the new instances. Listeners on this binding are
     * told of the change before the rebind is requested.
     */
    @Override
    public void setViewModel(@Nullable cn.wandersnail.bleutility.ui.standard.main.MainViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * Routes a change of observed field localFieldId to its handler: 0 showAvatar, 1
     * quickConnectEnabled, 2 showLoginPrompt, 3 scanning. A true result makes the base class
     * schedule a rebind; an unknown id returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelShowAvatar((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelQuickConnectEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelShowLoginPrompt((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelScanning((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Marks bit 0x1 only when fieldId is 0, the id a LiveData observer reports. The next three
     * handlers follow the same pattern with bits 0x2, 0x4 and 0x8.
     */
    private boolean onChangeViewModelShowAvatar(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelShowAvatar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelQuickConnectEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelQuickConnectEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowLoginPrompt(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelShowLoginPrompt, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelScanning(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelScanning, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and zeroes mDirtyFlags under the lock, so a change arriving during this pass sets a
     * fresh bit for the next pass instead of being lost. Example: if only showAvatar changed,
     * dirtyFlags is 0x1. Since 0x1 & 0x31 is non-zero, the avatar branch runs. Against 0x32, 0x34
     * and 0x38 the result is zero, so the other three views keep their visibility.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With no view model, every LiveData stays null and each value unboxes to false, so the
        // views end up hidden rather than at these initial zeros.
        java.lang.Boolean showAvatarValue = false;
        java.lang.Boolean quickConnectEnabledValue = false;
        int avatarVisibility = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelShowAvatar = null;
        int quickConnectVisibility = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelQuickConnectEnabled = null;
        int loginPromptVisibility = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelShowLoginPrompt = null;
        int scanningVisibility = 0;
        java.lang.Boolean scanningValue = false;
        cn.wandersnail.bleutility.ui.standard.main.MainViewModel viewModel = this.viewModel;
        java.lang.Boolean showLoginPromptValue = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelScanning = null;

        // 0x3f covers all six flag bits; with none set, nothing is read and nothing is written.
        if ((dirtyFlags & 0x3fL) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {
                    if (viewModel != null) {
                        // read ViewModel.showAvatar
                        ViewModelShowAvatar = viewModel.getShowAvatar();
                    }
                    // Registers an observer on the current LiveData as local field 0 and drops any
                    // earlier one. Passing null when there is no view model stops observing.
                    updateLiveDataRegistration(0, ViewModelShowAvatar);


                    if (ViewModelShowAvatar != null) {
                        // read ViewModel.showAvatar.get()
                        showAvatarValue = ViewModelShowAvatar.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(ViewModel.showAvatar.get())
                    showAvatarValue = androidx.databinding.ViewDataBinding.safeUnbox(showAvatarValue);
                // safeUnbox has turned a null value into false, so a LiveData that holds no value
                // yet hides the avatar.
                if((dirtyFlags & 0x31L) != 0) {
                    // Visible (0) when true, otherwise INVISIBLE (4), which keeps the avatar's
                    // space in the layout. The other three views use GONE (8) and give up their
                    // space.
                    if(showAvatarValue) {
                            dirtyFlags |= 0x2000L;
                        avatarVisibility = 0;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                        avatarVisibility = 4;
                    }
                }
            }
            // The same read, register and unbox sequence for quickConnectEnabled, under local id 1
            // and mask 0x32.
            if ((dirtyFlags & 0x32L) != 0) {
                    if (viewModel != null) {
                        // read ViewModel.quickConnectEnabled
                        ViewModelQuickConnectEnabled = viewModel.getQuickConnectEnabled();
                    }
                    updateLiveDataRegistration(1, ViewModelQuickConnectEnabled);


                    if (ViewModelQuickConnectEnabled != null) {
                        // read ViewModel.quickConnectEnabled.get()
                        quickConnectEnabledValue = ViewModelQuickConnectEnabled.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(ViewModel.quickConnectEnabled.get())
                    quickConnectEnabledValue = androidx.databinding.ViewDataBinding.safeUnbox(quickConnectEnabledValue);
                if((dirtyFlags & 0x32L) != 0) {
                    if(quickConnectEnabledValue) {
                            dirtyFlags |= 0x800L;
                        quickConnectVisibility = 0;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                        quickConnectVisibility = 8;
                    }
                }
            }
            // The same sequence for showLoginPrompt, under local id 2 and mask 0x34.
            if ((dirtyFlags & 0x34L) != 0) {
                    if (viewModel != null) {
                        // read ViewModel.showLoginPrompt
                        ViewModelShowLoginPrompt = viewModel.getShowLoginPrompt();
                    }
                    updateLiveDataRegistration(2, ViewModelShowLoginPrompt);


                    if (ViewModelShowLoginPrompt != null) {
                        // read ViewModel.showLoginPrompt.get()
                        showLoginPromptValue = ViewModelShowLoginPrompt.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(ViewModel.showLoginPrompt.get())
                    showLoginPromptValue = androidx.databinding.ViewDataBinding.safeUnbox(showLoginPromptValue);
                if((dirtyFlags & 0x34L) != 0) {
                    if(showLoginPromptValue) {
                            dirtyFlags |= 0x200L;
                        loginPromptVisibility = 0;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                        loginPromptVisibility = 8;
                    }
                }
            }
            if ((dirtyFlags & 0x38L) != 0) {

                    // The same sequence for scanning, under local id 3 and mask 0x38.
                    if ((dirtyFlags & 0x38L) != 0) {
                            if (viewModel != null) {
                                // read ViewModel.scanning
                                ViewModelScanning = viewModel.getScanning();
                            }
                            updateLiveDataRegistration(3, ViewModelScanning);


                            if (ViewModelScanning != null) {
                                // read ViewModel.scanning.get()
                                scanningValue = ViewModelScanning.getValue();
                            }


                            // read androidx.databinding.ViewDataBinding.safeUnbox(ViewModel.scanning.get())
                            scanningValue = androidx.databinding.ViewDataBinding.safeUnbox(scanningValue);
                        if((dirtyFlags & 0x38L) != 0) {
                            if(scanningValue) {
                                    dirtyFlags |= 0x80L;
                                scanningVisibility = 0;
                            }
                            else {
                                    dirtyFlags |= 0x40L;
                                scanningVisibility = 8;
                            }
                        }
                    }
            }
        }
        // Views are written only after all values are computed. Each write is guarded by the mask
        // that computed its value, so a view whose inputs did not change is left alone.
        if ((dirtyFlags & 0x32L) != 0) {

            this.ivQuickConnect.setVisibility(quickConnectVisibility);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            this.layoutAvatar.setVisibility(avatarVisibility);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            this.tvLoginPrompt.setVisibility(loginPromptVisibility);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            this.scanningProgress.setVisibility(scanningVisibility);
        }
    }
    // bits 0-3: live data fields, bit 4: view model, bit 5: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
