/*
 * Binds the video-band layout to a VideoBandViewModel. The constructor maps the inflated view tree
 * into slots, hands them to the parent binding's view fields and requests a first bind.
 * setViewModel and invalidateAll record pending work as bits in mDirtyFlags, and executeBindings
 * consumes those bits. The only bound behaviour is a click listener on imageView2 that calls
 * showLoading on whichever view model is set when the click happens.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.device.ui.BR;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.VideoBandViewModel;

public class DeviceVideoBandLayoutBindingImpl extends DeviceVideoBandLayoutBinding implements com.ralvalia.groot.device.ui.generated.callback.OnClickListener.Listener {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slot 0 (the root) and slot 1
        // (imageView2) have no entry here and are found by tag instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleBar, 2);
        sViewsWithIds.put(R.id.bandImage, 3);
        sViewsWithIds.put(R.id.watchBandView, 4);
        sViewsWithIds.put(R.id.infoLayout, 5);
        sViewsWithIds.put(R.id.infoTitle, 6);
        sViewsWithIds.put(R.id.infoDescription, 7);
        sViewsWithIds.put(R.id.bandList, 8);
        sViewsWithIds.put(R.id.bandListTitle, 9);
        sViewsWithIds.put(R.id.videoList, 10);
        sViewsWithIds.put(R.id.imageList, 11);
        sViewsWithIds.put(R.id.maskLayer, 12);
        sViewsWithIds.put(R.id.progressLayout, 13);
        sViewsWithIds.put(R.id.progressBar, 14);
        sViewsWithIds.put(R.id.progressText, 15);
        sViewsWithIds.put(R.id.bottomDivider, 16);
    }
    /**
     * Bit 0x1 marks a changed view model and bit 0x2 a full rebind; starting at -1 sets every bit
     * until the constructor's invalidateAll replaces the value with 0x2.
     */
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final com.ralvalia.groot.base.ui.widgets.RyRelativeLayout mboundView0;
    // listeners
    public final android.view.View.OnClickListener mCallback1;

    public DeviceVideoBandLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    public DeviceVideoBandLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable fields this binding tracks, which is why onFieldChange
        // never has work; the other arguments pass each slot to the parent's typed view fields.
        super(bindingComponent, root, 0
            , (com.ralvalia.groot.device.view.WatchBandView) bindings[4]
            , (com.ralvalia.groot.base.ui.widgets.RyImageView) bindings[3]
            , (android.widget.ProgressBar) bindings[14]
            , (com.ralvalia.groot.base.ui.widgets.RyRecyclerView) bindings[8]
            , (com.ralvalia.groot.base.ui.widgets.RyRelativeLayout) bindings[13]
            , (com.ralvalia.groot.base.ui.widgets.RyLinearLayout) bindings[5]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[15]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[9]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[7]
            , (com.ralvalia.groot.base.ui.widgets.RyImageView) bindings[1]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[6]
            , (com.ralvalia.groot.base.ui.widgets.RyRecyclerView) bindings[10]
            , (com.ralvalia.groot.base.ui.widgets.RyRecyclerView) bindings[11]
            , (com.ralvalia.groot.base.ui.widgets.FeatureTitleBar) bindings[2]
            , (com.ralvalia.groot.base.ui.widgets.MaskLayerView) bindings[12]
            , (android.view.View) bindings[16]
            );
        this.mboundView0 = (com.ralvalia.groot.base.ui.widgets.RyRelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Clearing the tags used for view lookup leaves the root and imageView2 with null tags.
        this.imageView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.ralvalia.groot.device.ui.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 bit is dropped; nothing is lost
                // because executeBindings only acts on 0x2.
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
    public void setViewModel(@Nullable VideoBandViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // executeBindings does nothing for 0x1 alone; the new model still takes effect because
            // the click handler reads mViewModel at click time.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared under the lock, so a change that arrives during binding sets
        // fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // Runs only on a full rebind, so the listener is attached after construction or
            // invalidateAll, not on each view model change.
            this.imageView2.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        VideoBandViewModel viewModel = mViewModel;


        // The check uses the local copy, so a concurrent setViewModel cannot null the model
        // between check and call; with no model set, the click is ignored.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.showLoading();
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel id is accepted; any other id returns false, and a value of the wrong
        // type fails the cast with ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((VideoBandViewModel) variable);
            return true;
        }
        return false;
    }
}
