/*
 * Binds a verification screen to a CompleteVerifyViewModel. It shows the email from the view
 * model's account LiveData in helpText and turns taps on three text views into view-model calls.
 * Setters and LiveData changes only set bits in mDirtyFlags and request a rebind. executeBindings
 * later snapshots and clears those bits, re-reads viewModel.account down to the email, and does
 * only the work the bits call for. All click listeners share one dispatcher,
 * _internalCallbackOnClick, keyed by the id each OnClickListener was built with.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.lannonor.android.tools.databinding.BindingAdapterKt;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyNestedScrollView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.model.CompleteVerifyViewModel;
import com.ralvalia.groot.user.ui.BR;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.generated.callback.OnClickListener;
import com.ralvalia.lib.common.Event;

public class UserLayoutCompleteVerifyBindingImpl extends UserLayoutCompleteVerifyBinding implements OnClickListener.Listener {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 5 to 12 of the 13-slot bindings array; the constructor also reads
        // slots 0 to 4, which these ids don't cover.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.S3, 5);
        sViewsWithIds.put(R.id.j3, 6);
        sViewsWithIds.put(R.id.f4, 7);
        sViewsWithIds.put(R.id.t4, 8);
        sViewsWithIds.put(R.id.R3, 9);
        sViewsWithIds.put(R.id.L4, 10);
        sViewsWithIds.put(R.id.m4, 11);
        sViewsWithIds.put(R.id.b4, 12);
    }
    // views
    public final RyNestedScrollView mboundView0;
    // listeners
    public final View.OnClickListener mCallback3;
    public final View.OnClickListener mCallback1;
    public final View.OnClickListener mCallback2;

    public UserLayoutCompleteVerifyBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public UserLayoutCompleteVerifyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves one observable slot, which
        // updateLiveDataRegistration(0, ...) fills with the account LiveData.
        super(bindingComponent, root, 1
            , (RyImageView) bindings[6]
            , (RyTextView) bindings[9]
            , (FeatureTitleBar) bindings[5]
            , (RyTextView) bindings[12]
            , (RyTextView) bindings[3]
            , (RyTextView) bindings[7]
            , (RyTextView) bindings[2]
            , (RyTextView) bindings[11]
            , (RyTextView) bindings[1]
            , (RyTextView) bindings[8]
            , (RyTextView) bindings[4]
            , (VerifiCodeInputView) bindings[10]
            );
        this.mboundView0 = (RyNestedScrollView) bindings[0];
        // Tags on the root and on the four views that take bindings are cleared once the bindings
        // array has been built.
        this.mboundView0.setTag(null);
        this.resendText.setTag(null);
        this.phoneText.setTag(null);
        this.helpText.setTag(null);
        this.submitText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 3);
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        // Sets the full-invalidation bit 0x4, so the first pass attaches the click listeners as
        // well as setting the text.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so it replaces any pending bits with 0x4;
                // since the text is refreshed on any bit in 0x7, 0x4 alone still refreshes
                // everything.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the initial all-ones value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(CompleteVerifyViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 marks a new view model; its account LiveData is subscribed only when
            // executeBindings runs, not here.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only observed field: the account LiveData registered in
                // executeBindings.
                return onChangeViewModelAccount((LiveData<Event<AccountInfo>>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeViewModelAccount(LiveData<Event<AccountInfo>> ViewModelAccount, int fieldId) {
        // Only a change reported with BR.account sets bit 0x1; any other fieldId returns false and
        // leaves the flags alone.
        if (fieldId == BR.account) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and cleared under the lock, so a setter that runs after this
            // snapshot sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String accountGetDataEmail = null;
        CompleteVerifyViewModel viewModel = this.viewModel;
        LiveData<Event<AccountInfo>> viewModelAccount = null;
        Event<AccountInfo> accountGetDataEvent = null;
        AccountInfo accountGetData = null;

        // Any of the three bits re-reads the account chain. Example: the account LiveData emits,
        // so dirtyFlags is 0x1; 0x1 & 0x7 is nonzero, so the email is re-read and set, while 0x1 &
        // 0x4 is zero, so the listeners are left as they are.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.account
                    viewModelAccount = viewModel.getAccount();
                }
                // This runs even when viewModelAccount is null, so switching to a null view model,
                // or to one with no account, sets the slot 0 registration to null.
                updateLiveDataRegistration(0, viewModelAccount);


                if (viewModelAccount != null) {
                    // read viewModel.account.getValue()
                    accountGetDataEvent = viewModelAccount.getValue();
                }


                if (accountGetDataEvent != null) {
                    // read viewModel.account.getValue().getContent()
                    accountGetData = accountGetDataEvent.getContent();
                }


                // A null at any link (view model, LiveData, current value or content) leaves the
                // email null, and helpText is then given null.
                if (accountGetData != null) {
                    // read viewModel.account.getValue().getContent().email
                    accountGetDataEmail = accountGetData.getEmail();
                }
        }
        // Listeners are attached only on full invalidation. They read viewModel at click time, so
        // a new view model needs no reattach.
        if ((dirtyFlags & 0x4L) != 0) {

            BindingAdapterKt.setOnSingleClick(this.resendText, mCallback2);
            BindingAdapterKt.setOnSingleClick(this.phoneText, mCallback1);
            BindingAdapterKt.setOnSingleClick(this.submitText, mCallback3);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            TextViewBindingAdapter.setText(this.helpText, accountGetDataEmail);
        }
    }
    // dispatches the click callbacks by their source id
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Each case reads this.viewModel at click time, so a tap before a view model is set, or
        // after it is set to null, does nothing; ids other than 1 to 3 match no case.
        switch (sourceId) {
            case 1: {
                CompleteVerifyViewModel viewModel = this.viewModel;
                // A tap on phoneText (id 1) calls triggerRefresh.
                if (viewModel != null) {
                    viewModel.triggerRefresh();
                }
                break;
            }
            case 2: {
                CompleteVerifyViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    // A tap on resendText (id 2) calls markAgreed.
                    viewModel.markAgreed();
                }
                break;
            }
            case 3: {
                CompleteVerifyViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    // A tap on submitText (id 3) calls markVerifyDone.
                    viewModel.markVerifyDone();
                }
                break;
            }
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.account
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only BR.viewModel is accepted; any other id returns false and changes nothing.
        if (BR.viewModel == variableId) {
            setViewModel((CompleteVerifyViewModel) variable);
            return true;
        }
        return false;
    }
}
