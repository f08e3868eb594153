/*
 * Binds the gallery screen layout to a GalleryViewModel and wires one click handler. The
 * constructor maps the inflated view tree into a twenty-slot array using sViewsWithIds and hands
 * the typed views to the superclass. It then calls invalidateAll, so the first executeBindings
 * pass attaches mCallback to the image view. setViewModel stores the model, marks a dirty bit and
 * requests a rebind. A click on the image goes through _internalCallbackOnClick to whichever view
 * model is set at click time. The dirty flags are read and written under the instance lock,
 * because setters and the binding pass can run on different threads.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.MaskLayerView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyLinearLayout;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyRelativeLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.ui.BR;
import com.ralvalia.groot.device.ui.GalleryViewModel;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.generated.callback.OnClickListener;
import com.ralvalia.groot.device.view.WtsWatchBandView;

public class DeviceActivityGalleryBindingImpl extends DeviceActivityGalleryBinding implements OnClickListener.Listener {

    /**
     * Null because this layout pulls in no included layouts.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps layout view ids to their index in the bindings array. Indexes 0 and 1 are not listed;
     * the constructor reads them as the root layout and the image view.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // For example, R.id.watch_band_view is put at index 4, and the constructor casts
        // bindings[4] to WtsWatchBandView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 2);
        sViewsWithIds.put(R.id.watch_band_layout, 3);
        sViewsWithIds.put(R.id.watch_band_view, 4);
        sViewsWithIds.put(R.id.linear_layout, 5);
        sViewsWithIds.put(R.id.header_text, 6);
        sViewsWithIds.put(R.id.list_title_1, 7);
        sViewsWithIds.put(R.id.list_1, 8);
        sViewsWithIds.put(R.id.list_title_2, 9);
        sViewsWithIds.put(R.id.list_2, 10);
        sViewsWithIds.put(R.id.list_3, 11);
        sViewsWithIds.put(R.id.feature_item_1, 12);
        sViewsWithIds.put(R.id.feature_item_2, 13);
        sViewsWithIds.put(R.id.feature_item_3, 14);
        sViewsWithIds.put(R.id.mask_layer_view, 15);
        sViewsWithIds.put(R.id.progress_layout, 16);
        sViewsWithIds.put(R.id.progress_bar, 17);
        sViewsWithIds.put(R.id.progress_text, 18);
        sViewsWithIds.put(R.id.mask_view, 19);
    }

    public final RyRelativeLayout rootLayout;
    /**
     * Created once in the constructor and reused on every rebind. Its clicks arrive in
     * _internalCallbackOnClick.
     */
    public final View.OnClickListener mCallback;
    // State change on data bind flag.
    public long mDirtyFlags = -1L;

    public DeviceActivityGalleryBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 20 is the array size, one more than the highest index, 19, in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    public DeviceActivityGalleryBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // The 0 means no observable fields are watched, which is why onFieldChange returns false.
        // Each cast must match the view type at that index in the layout, or a ClassCastException
        // is thrown here.
        super(bindingComponent, root, 0
                , (WtsWatchBandView) bindings[4]
                , (ProgressBar) bindings[17]
                , (RyRecyclerView) bindings[8]
                , (RyRelativeLayout) bindings[3]
                , (RyRelativeLayout) bindings[16]
                , (RyLinearLayout) bindings[5]
                , (RyTextView) bindings[18]
                , (RyTextView) bindings[9]
                , (RyTextView) bindings[7]
                , (RyImageView) bindings[1]
                , (RyTextView) bindings[6]
                , (RyRecyclerView) bindings[10]
                , (RyRecyclerView) bindings[11]
                , (FeatureItemView) bindings[14]
                , (FeatureItemView) bindings[12]
                , (FeatureItemView) bindings[13]
                , (FeatureTitleBar) bindings[2]
                , (MaskLayerView) bindings[15]
                , (View) bindings[19]
        );
        this.rootLayout = (RyRelativeLayout) bindings[0];
        // Clears the tag that let mapBindings find this view.
        this.rootLayout.setTag(null);
        this.imageView.setTag(null);
        setRootTag(root);
        // Source id 1 comes back as sourceId in _internalCallbackOnClick. It is the only callback
        // here, so the id is not checked there.
        mCallback = new OnClickListener(this, 1);
        // Schedules the first binding pass; without it the click listener would never be attached.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x2, the bit executeBindings checks, instead of OR-ing it in. Any pending
            // 0x1 bit is dropped, and executeBindings does not test that bit.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero value counts as pending, including the initial -1 set before invalidateAll
        // runs.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }


    @Override
    public void setViewModel(final GalleryViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // Bit 0x1 marks the view model as changed. executeBindings only tests 0x2, so setting
            // a model updates no views. The click handler reads this.viewModel when the click
            // happens.
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear under the lock, so a setter running during this pass leaves its bits for
        // the next pass instead of losing them.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only a full invalidation attaches the listener. For example, after setViewModel alone
        // the flags are 0x1 and this block is skipped.
        if ((dirtyFlags & 0x2L) != 0) {
            this.imageView.setOnClickListener(mCallback);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        GalleryViewModel viewModel = this.viewModel;
        boolean viewModelJavaLangObjectNull = false;


        viewModelJavaLangObjectNull = (viewModel) != (null);
        // With no view model set the click is ignored; otherwise it calls postReady on the copy
        // read above.
        if (viewModelJavaLangObjectNull) {


            viewModel.postReady();
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true only for the viewModel id. Any other id is rejected and no state changes.
        if (BR.viewModel == variableId) {
            setViewModel((GalleryViewModel) variable);
            return true;
        }
        return false;
    }
}
