/*
 * Binds a layout with three tappable shadow-wrapped rows to a BlePhoneViewModel, so that tapping a
 * row calls answer, reject or hangUp on that view model. The constructor maps eight view slots and
 * keeps the root and the three row containers. It also creates three click forwarders with ids 1
 * to 3 and marks a full rebind. The first executeBindings attaches the forwarders to the rows.
 * Each forwarder routes back into _internalCallbackOnClick, which reads the current view model at
 * tap time. Because of this, a view model set later through setViewModel or setVariable takes
 * effect without reattaching any listener.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.device.ui.BR;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.generated.callback.OnClickListener;
import com.ralvalia.groot.device.ui.viewmodel.BlePhoneViewModel;

public class DeviceBlePhoneActivityBindingImpl extends DeviceBlePhoneActivityBinding implements OnClickListener.Listener {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 4 to 7 are found by these view ids. Slots 0 to 3, the root and the three rows, are
        // not listed here and are filled by mapBindings from the layout itself.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 4);
        sViewsWithIds.put(R.id.answer_item, 5);
        sViewsWithIds.put(R.id.reject_item, 6);
        sViewsWithIds.put(R.id.hang_up_item, 7);
    }
    // views
    public final android.widget.LinearLayout rootLayout;
    public final com.ralvalia.groot.base.ui.widgets.RyShadowLayout shadowLayoutA;
    public final com.ralvalia.groot.base.ui.widgets.RyShadowLayout shadowLayoutB;
    public final com.ralvalia.groot.base.ui.widgets.RyShadowLayout shadowLayoutC;
    // listeners
    public final android.view.View.OnClickListener mCallback3;
    public final android.view.View.OnClickListener mCallback1;
    public final android.view.View.OnClickListener mCallback2;

    public DeviceBlePhoneActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The slot count of 8 covers the root and rows in slots 0 to 3 and the four id-mapped
        // views in slots 4 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public DeviceBlePhoneActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base class receives slots 6, 5, 7 and 4 in its own parameter order. The zero is the
        // observed-field count, which is why onFieldChange never has anything to handle.
        super(bindingComponent, root, 0
            , (com.ralvalia.groot.base.ui.widgets.FeatureItemView) bindings[6]
            , (com.ralvalia.groot.base.ui.widgets.FeatureItemView) bindings[5]
            , (com.ralvalia.groot.base.ui.widgets.FeatureItemView) bindings[7]
            , (com.ralvalia.groot.base.ui.widgets.FeatureTitleBar) bindings[4]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Each captured view has its tag reset to null, and setRootTag then ties this binding to
        // the root view.
        this.rootLayout.setTag(null);
        this.shadowLayoutA = (com.ralvalia.groot.base.ui.widgets.RyShadowLayout) bindings[1];
        this.shadowLayoutA.setTag(null);
        this.shadowLayoutB = (com.ralvalia.groot.base.ui.widgets.RyShadowLayout) bindings[2];
        this.shadowLayoutB.setTag(null);
        this.shadowLayoutC = (com.ralvalia.groot.base.ui.widgets.RyShadowLayout) bindings[3];
        this.shadowLayoutC.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 3);
        mCallback2 = new OnClickListener(this, 1);
        // Field initializers have already run at this point, so this replaces the all-ones
        // starting value with just the full-rebind bit 0x2.
        invalidateAll();
    }

    /**
     * Sets 0x2, the bit that executeBindings tests before attaching click listeners, then
     * schedules a rebind.
     */
    public void invalidateAll() {
        synchronized(this) {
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
    public void setViewModel(BlePhoneViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.blePhoneViewModel);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        // Reads and clears the flags inside one lock, so a change that arrives during binding sets
        // fresh bits and gets its own rebind.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // click listeners are only attached on a full rebind
        if ((dirtyFlags & 0x2L) != 0) {
            // Row A gets mCallback2 (id 1, answer), row B gets mCallback3 (id 2, reject) and row C
            // gets mCallback1 (id 3, hang up).
            com.lannonor.android.tools.databinding.BindingAdapterKt.setOnSingleClick(this.shadowLayoutA, mCallback2);
            com.lannonor.android.tools.databinding.BindingAdapterKt.setOnSingleClick(this.shadowLayoutB, mCallback3);
            com.lannonor.android.tools.databinding.BindingAdapterKt.setOnSingleClick(this.shadowLayoutC, mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int callbackId, View callbackArg_0) {
        // callbackId is the id given to the OnClickListener in the constructor. An id outside 1 to
        // 3 matches no case and does nothing.
        switch(callbackId) {
            case 1: {
                // localize variables for thread safety
                BlePhoneViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                // When no view model has been set, the tap is ignored instead of failing. The same
                // holds in the other two cases.
                if (viewModelJavaLangObjectNull) {
                    viewModel.answer();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                BlePhoneViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.reject();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                BlePhoneViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.hangUp();
                }
                break;
            }
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Accepts only the blePhoneViewModel id. Any other id returns false, and a value of
        // another type fails the cast with ClassCastException.
        if (BR.blePhoneViewModel == variableId) {
            setViewModel((BlePhoneViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
