/*
 * Concrete binding for the watch dial photo layout. It finds every view, passes the typed ones to
 * the parent and keeps a two-bit dirty mask. setViewModel and invalidateAll change mDirtyFlags
 * under the instance lock and call requestRebind. executeBindings later takes and clears the mask
 * in one locked step and acts only on the bits it finds. Its only binding work is giving
 * colorImage a click listener that calls startLoading on the current view model.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.MaskLayerView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyLinearLayout;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyRelativeLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.ui.BR;
import com.ralvalia.groot.device.ui.PhotoDialViewModel;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.generated.callback.OnClickListener;
import com.ralvalia.groot.device.view.WatchBandView;

public class DeviceActivityWatchDialPhotoBindingImpl extends DeviceActivityWatchDialPhotoBinding implements OnClickListener.Listener {

    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    public static final SparseIntArray viewIdMap;

    static {
        includedLayouts = null;
        // Maps view ids to slots 2 to 16. The root in slot 0 and colorImage in slot 1 are not
        // listed, because they are found through their binding tags.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.title_bar, 2);
        viewIdMap.put(R.id.preview_layout, 3);
        viewIdMap.put(R.id.band_type_layout, 4);
        viewIdMap.put(R.id.clock_scale_layout, 5);
        viewIdMap.put(R.id.setting_text, 6);
        viewIdMap.put(R.id.text_prompt, 7);
        viewIdMap.put(R.id.color_style_list, 8);
        viewIdMap.put(R.id.color_name_text, 9);
        viewIdMap.put(R.id.preview_dial_recycler, 10);
        viewIdMap.put(R.id.preview_item_recycler, 11);
        viewIdMap.put(R.id.mask_layer, 12);
        viewIdMap.put(R.id.change_percent_layout, 13);
        viewIdMap.put(R.id.progress_bar, 14);
        viewIdMap.put(R.id.percent_text, 15);
        viewIdMap.put(R.id.line_view, 16);
    }

    /**
     * Bit 1 marks a new view model and bit 2 a full rebind. The constructor's invalidateAll
     * replaces this all-ones start value with 2.
     */
    public long mDirtyFlags = -1L;
    public final RyRelativeLayout rootLayout;
    public final View.OnClickListener clickCallback;

    public DeviceActivityWatchDialPhotoBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 17 is the size of the bindings array, slots 0 through 16, since 16 is the highest index
        // in viewIdMap.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, includedLayouts, viewIdMap));
    }

    @Override
    public void setViewModel(PhotoDialViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // OR keeps any pending full-rebind bit. Setting a model right after construction gives
            // 2 | 1 = 3, so the next pass still attaches the listener.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.photoViewModel);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning clears bit 1, which loses nothing because executeBindings tests only bit
            // 2.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int position, View view) {
        // Reading the field once keeps the null check and the call on the same model. A tap before
        // any model is set does nothing.
        PhotoDialViewModel viewModel = this.mViewModel;
        if (viewModel != null) {
            viewModel.startLoading();
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Clearing inside the lock means a setter that runs during the pass sets fresh bits
            // for a later pass instead of having them wiped.
            mDirtyFlags = 0L;
        }
        // The click listener is only attached on the full rebind.
        if ((dirtyFlags & 2L) != 0L) {
            // A later model change alone leaves mask 1, and 1 & 2 = 0, so this step is skipped.
            // The tap still reaches the new model because mViewModel is read when it fires.
            this.colorImage.setOnClickListener(this.clickCallback);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    public DeviceActivityWatchDialPhotoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (WatchBandView) bindings[4]
            , (ProgressBar) bindings[14]
            , (RyRecyclerView) bindings[8]
            , (RyRelativeLayout) bindings[3]
            , (RyRelativeLayout) bindings[13]
            , (RyLinearLayout) bindings[5]
            , (RyTextView) bindings[15]
            , (RyTextView) bindings[9]
            , (RyTextView) bindings[7]
            , (RyImageView) bindings[1]
            , (RyTextView) bindings[6]
            , (RyRecyclerView) bindings[10]
            , (RyRecyclerView) bindings[11]
            , (FeatureTitleBar) bindings[2]
            , (MaskLayerView) bindings[12]
            , (View) bindings[16]
            );
        this.rootLayout = (RyRelativeLayout) bindings[0];
        // Clears the binding tags of the two views found by tag, now that mapBindings has put them
        // in slots 0 and 1.
        this.rootLayout.setTag(null);
        this.colorImage.setTag(null);
        setRootTag(root);
        // Created before invalidateAll, so the field is set when the first pass attaches it. The
        // id 1 comes back as the position argument, which the handler ignores.
        this.clickCallback = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every change because no observable fields are tracked, matching the
        // local field count of 0 passed to the parent.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.photoViewModel == variableId) {
            // A value of another type under this id throws ClassCastException. Any other id
            // returns false, so the caller knows it was not handled.
            setViewModel((PhotoDialViewModel) variable);
            return true;
        }
        return false;
    }
}
