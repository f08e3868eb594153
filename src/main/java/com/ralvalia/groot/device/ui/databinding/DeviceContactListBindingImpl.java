/*
 * Connects the contact list layout to a ContactListViewModel so that tapping the title text calls
 * refresh on it. The constructor maps six view slots, keeps the root, clears the title's tag and
 * creates one click forwarder with id 1. The first executeBindings attaches that forwarder to the
 * title. Setting a new view model replaces the reference that is read on each tap, so it takes
 * effect without reattaching the listener.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.device.ui.BR;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.generated.callback.OnClickListener;
import com.ralvalia.groot.device.ui.viewmodel.ContactListViewModel;

public class DeviceContactListBindingImpl extends DeviceContactListBinding implements OnClickListener.Listener {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 2 to 5 are found by id. The root in slot 0 and the title text in slot 1 are not
        // listed and are filled from the layout itself.
        sViewsWithIds.put(R.id.title_bar, 2);
        sViewsWithIds.put(R.id.scroll_view, 3);
        sViewsWithIds.put(R.id.contact_recycler_view, 4);
        sViewsWithIds.put(R.id.letter_view, 5);
    }
    // views
    public final android.widget.RelativeLayout rootLayout;
    // listeners
    public final android.view.View.OnClickListener mCallback1;

    public DeviceContactListBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public DeviceContactListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base class receives the letter view (5), scroll view (3), recycler view (4), title
        // text (1) and title bar (2).
        super(bindingComponent, root, 0
            , (com.ralvalia.groot.base.ui.widgets.contact.LetterView) bindings[5]
            , (com.ralvalia.groot.base.ui.widgets.RyNestedScrollView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (com.ralvalia.groot.base.ui.widgets.SvTextView) bindings[1]
            , (com.ralvalia.groot.base.ui.widgets.FeatureTitleBar) bindings[2]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The title text is a bound view rather than an id-mapped one, so its tag is cleared here
        // as the root's is.
        this.titleText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the bit that executeBindings tests before attaching the title's click
                // listener.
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
    public boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }

    @Override
    public void setViewModel(ContactListViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.contactListViewModel);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and clears the flags in one lock, so changes made during binding schedule
            // another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // the click listener is only attached on a full rebind
        if ((dirtyFlags & 0x2L) != 0) {
            // For example, after construction the flags are 0x2, so the title gets its listener. A
            // later setViewModel sets only 0x1 and skips this line.
            com.lannonor.android.tools.databinding.BindingAdapterKt.setOnSingleClick(this.titleText, mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int callbackId, View callbackArg_0) {
        // localize variables for thread safety
        ContactListViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // When no view model has been set, the tap does nothing.
        if (viewModelJavaLangObjectNull) {
            viewModel.refresh();
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the contactListViewModel id is accepted. Other ids return false, and a value of
        // another type fails the cast with ClassCastException.
        if (BR.contactListViewModel == variableId) {
            setViewModel((ContactListViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
