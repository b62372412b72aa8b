/*
 * Binds the account panel: nicknameView and w sit in binding slots 1 and 2 and follow the view
 * model's nickname and vipState LiveData. setViewModel, invalidateAll and onFieldChange only set
 * dirty bits and request a rebind. executeBindings then snapshots and clears the bits,
 * re-registers whichever LiveData it re-reads and pushes the values into the texts. Observer slot
 * 0 belongs to nickname and slot 1 to vipState, and onFieldChange relies on that numbering.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import cn.wandersnail.widget.RoundImageView;

import top.valvanix.blehelper.BR;
import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.mine.PixelBleMineViewModel;

/**
 * Shows the view model's nickname in nicknameView and its vipState in w. Dirty bits: 0x1 nickname,
 * 0x2 vipState, 0x4 model replaced, 0x8 full rebind.
 */
public class MineFragmentBindingImpl extends MineFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 to 2 are the root and the two bound texts; these views are found by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.avatarView, 3);
        sViewsWithIds.put(R.id.actionIcon, 4);
        sViewsWithIds.put(R.id.menuList, 5);
        sViewsWithIds.put(R.id.footerText, 6);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public MineFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root, the two bound texts and the four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    /**
     * bindings[1] becomes nicknameView and bindings[2] becomes w; swapping these indices would
     * send the VIP text into the nickname view.
     */
    private MineFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two LiveData slots: 0 nickname, 1 vipState.
        super(bindingComponent, root, 2
            , (AppCompatImageView) bindings[4]
            , (RoundImageView) bindings[3]
            , (TextView) bindings[6]
            , (RecyclerView) bindings[5]
            , (AppCompatTextView) bindings[1]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The bound texts carry a marker tag from inflation that mapBindings used; clearing it
        // leaves their tags null.
        this.nicknameView.setTag(null);
        this.w.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies inside both masks 0xd and 0xe, so a full invalidation refreshes both
                // texts.
                mDirtyFlags = 0x8L;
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
        if (BR.viewModel == variableId) {
            // The cast throws ClassCastException if a value of another type is passed for
            // BR.viewModel.
            setViewModel((PixelBleMineViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PixelBleMineViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // Bit 0x4 also lies in both masks, so a new or null model causes both LiveData fields
            // to be re-read and re-registered.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // LiveData changes arrive with BR._all as fieldId, so other property ids are ignored;
        // returning true lets the base class schedule a rebind.
        if (fieldId != BR._all) {
            return false;
        }
        // Example: a new nickname value reaches slot 0 and sets 0x1; in executeBindings 0x1 & 0xd
        // is non-zero but 0x1 & 0xe is zero, so only nicknameView is rewritten.
        switch (localFieldId) {
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            case 1 :
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then zeroing under the lock means a change that arrives during the pass
            // sets fresh bits and leads to another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PixelBleMineViewModel viewModel = this.viewModel;
        String viewModelNicknameGetValue = null;
        String viewModelVipStateGetValue = null;

        if ((dirtyFlags & 0xdL) != 0) {
            // A null model yields null LiveData, which drops the old observer in slot 0 and leaves
            // the text null.
            MutableLiveData<String> viewModelNickname = viewModel != null ? viewModel.getNickname() : null;
            // Slot 0 must match case 0 in onFieldChange; registering under another slot would
            // route nickname changes to the wrong dirty bit.
            updateLiveDataRegistration(0, viewModelNickname);
            if (viewModelNickname != null) {
                viewModelNicknameGetValue = viewModelNickname.getValue();
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // Same pattern for vipState in slot 1; it runs when bit 0x2, 0x4 or 0x8 is set.
            MutableLiveData<String> viewModelVipState = viewModel != null ? viewModel.getVipState() : null;
            updateLiveDataRegistration(1, viewModelVipState);
            if (viewModelVipState != null) {
                viewModelVipStateGetValue = viewModelVipState.getValue();
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // Reached on bit 0x1, 0x4 or 0x8; the adapter skips setText when the text is
            // unchanged.
            TextViewBindingAdapter.setText(this.nicknameView, viewModelNicknameGetValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            TextViewBindingAdapter.setText(this.w, viewModelVipStateGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
