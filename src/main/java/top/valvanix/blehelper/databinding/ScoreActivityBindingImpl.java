/*
 * Keeps the score_activity views in step with four LiveData values of a ScoreViewModel and copies
 * comment edits back into the model. setViewModel and onFieldChange set bits in mDirtyFlags under
 * the object's lock. executeBindings copies and clears those bits in one locked step. It then
 * refreshes each view whose own bit, the model-replaced bit or the full-rebind bit is set. Each
 * refresh also re-registers that slot's LiveData, so replacing the model moves observation onto
 * the new objects.
 */
package top.valvanix.blehelper.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import top.valvanix.blehelper.BR;
import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.score.ScoreViewModel;

/**
 * Shows viewModel.reward, binds the comment input both ways to viewModel.commentContent, and shows
 * the in-review text while viewModel.inReview and the progress bar while viewModel.loading (null
 * counts as false). Dirty bits: 0x1 reward, 0x2 commentContent, 0x4 inReview, 0x8 loading, 0x10
 * model replaced, 0x20 full rebind.
 */
public class ScoreActivityBindingImpl extends ScoreActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 to 4 are the root and the bound views; these views are found by id.
        sViewsWithIds = new SparseIntArray();
        // Slots 5 to 8 are views reached only by id. The constructor passes them in the superclass
        // parameter order 7, 8, 6, 5.
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.spMarket, 6);
        sViewsWithIds.put(R.id.btnGoMarket, 7);
        sViewsWithIds.put(R.id.btnSubmit, 8);
    }
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final EditText mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final ProgressBar mboundView4;
    // Inverse binding: writes the edited comment back into viewModel.commentContent
    private InverseBindingListener mboundView2androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // getTextString gives the EditText's current text as a String, so each edit becomes
            // the new commentContent value.
            String callbackArg0 = TextViewBindingAdapter.getTextString(mboundView2);
            // The model is read when the callback fires, not when binding ran, so edits reach
            // whichever model is current. With no model, or no commentContent LiveData, the text
            // is dropped.
            ScoreViewModel viewModel = ScoreActivityBindingImpl.this.viewModel;
            if (viewModel != null) {
                MutableLiveData<String> viewModelCommentContent = viewModel.getCommentContent();
                if (viewModelCommentContent != null) {
                    viewModelCommentContent.setValue(callbackArg0);
                }
            }
        }
    };

    public ScoreActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: 0 to 4 hold the root and the four bound views, and 5 to 8 hold the views
        // found only by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ScoreActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four LiveData slots: 0 reward, 1 commentContent, 2 inReview, 3 loading.
        super(bindingComponent, root, 4
            , (Button) bindings[7]
            , (Button) bindings[8]
            , (Spinner) bindings[6]
            , (Toolbar) bindings[5]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (EditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (ProgressBar) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // The full-rebind bit is part of every refresh test, so the first pass fills all views and
        // installs the text watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 alone is enough, because every mask in executeBindings contains it: 0x31,
                // 0x32, 0x34, 0x38 and the watcher's 0x20.
                mDirtyFlags = 0x20L;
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
        // Only BR.viewModel is accepted, and a value of another type under that id fails the cast.
        // Any other id returns false with nothing stored.
        if (BR.viewModel == variableId) {
            setViewModel((ScoreViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ScoreViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x10 is in all four field masks but not in the watcher's 0x20 test. A new model
            // therefore refreshes and re-registers every LiveData without attaching the text
            // watcher again.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Only fieldId BR._all and slots 0 to 3 are handled. For example, a change in slot 2
     * (inReview) sets 1 << 2 = 0x4, which only the 0x34 test matches.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot n marks dirty bit 1 << n.
        if (fieldId != BR._all || localFieldId < 0 || localFieldId > 3) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 1L << localFieldId;
        }
        // True tells the caller that a bit was set and a rebind is needed.
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change arriving during the pass sets
            // fresh bits for the next pass instead of being wiped here.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so all four blocks in this pass use the same model even if setViewModel runs
        // meanwhile.
        ScoreViewModel viewModel = this.viewModel;
        String viewModelRewardGetValue = null;
        String viewModelCommentContentGetValue = null;
        Boolean viewModelInReviewGetValue = null;
        Boolean viewModelLoadingGetValue = null;

        // 0x31 is the reward bit 0x1 plus model 0x10 plus full 0x20. For example, flags of 0x2
        // from a comment change skip this block.
        if ((dirtyFlags & 0x31L) != 0) {
            MutableLiveData<String> viewModelReward = viewModel != null ? viewModel.getReward() : null;
            // Moves slot 0's observation to the current reward LiveData, or drops it when the
            // model or the LiveData is null.
            updateLiveDataRegistration(0, viewModelReward);
            if (viewModelReward != null) {
                viewModelRewardGetValue = viewModelReward.getValue();
            }
            // A null model, LiveData or value leaves the TextView empty.
            TextViewBindingAdapter.setText(this.mboundView1, viewModelRewardGetValue);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            MutableLiveData<String> viewModelCommentContent = viewModel != null ? viewModel.getCommentContent() : null;
            updateLiveDataRegistration(1, viewModelCommentContent);
            if (viewModelCommentContent != null) {
                viewModelCommentContentGetValue = viewModelCommentContent.getValue();
            }
            // The adapter leaves the EditText alone when its text already equals the value, so an
            // edit echoed back through commentContent does not reset the field.
            TextViewBindingAdapter.setText(this.mboundView2, viewModelCommentContentGetValue);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            MutableLiveData<Boolean> viewModelInReview = viewModel != null ? viewModel.getInReview() : null;
            updateLiveDataRegistration(2, viewModelInReview);
            if (viewModelInReview != null) {
                viewModelInReviewGetValue = viewModelInReview.getValue();
            }
            // safeUnbox turns a null Boolean into false, so a missing model, LiveData or value
            // makes the text GONE, taking no space.
            this.mboundView3.setVisibility(ViewDataBinding.safeUnbox(viewModelInReviewGetValue) ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            MutableLiveData<Boolean> viewModelLoading = viewModel != null ? viewModel.getLoading() : null;
            updateLiveDataRegistration(3, viewModelLoading);
            if (viewModelLoading != null) {
                viewModelLoadingGetValue = viewModelLoading.getValue();
            }
            // Same rule for the progress bar: only a true value shows it.
            this.mboundView4.setVisibility(ViewDataBinding.safeUnbox(viewModelLoadingGetValue) ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // The inverse listener is attached only on a full rebind (0x20). The three nulls mean
            // no before, on or after text callbacks.
            TextViewBindingAdapter.setTextWatcher(this.mboundView2, null, null, null, mboundView2androidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
