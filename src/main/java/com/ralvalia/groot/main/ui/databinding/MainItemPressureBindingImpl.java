/*
 * Binds a PressureEntity and a DataFragmentAdapter onto a pressure card: an arc progress view,
 * average and maximum texts, and a time-of-day text. Setters and entity callbacks only OR bits
 * into mDirtyFlags under the object lock and request a rebind. executeBindings later takes and
 * clears those bits and writes just the views whose inputs changed. The entity is observed in
 * local field slot 0, so its BR._all notifications come back through onFieldChange and
 * onChangeEntity. The constructor ends with invalidateAll, so the first pass writes every view.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ralvalia.groot.base.ui.widgets.ArcProgressView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.main.model.entity.PressureEntity;
import com.ralvalia.groot.main.ui.BR;
import com.ralvalia.groot.main.ui.R;

import com.ralvalia.groot.main.ui.adapter.DataFragmentAdapter;

public class MainItemPressureBindingImpl extends MainItemPressureBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that carry no binding expression to their slots in the bindings array;
     * slots 5 to 8 follow the five tagged views in slots 0 to 4.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.G, 5);
        sViewsWithIds.put(R.id.S0, 6);
        sViewsWithIds.put(R.id.r0, 7);
        sViewsWithIds.put(R.id.M0, 8);
    }

    // Dirty bits: 0x1 entity, 0x2 adapter, 0x4 everything.
    public long mDirtyFlags = 0xffffffffffffffffL;
    public final RyTextView timeView;
    public final RyTextView averageView;
    public final RyTextView maxValueView;

    public MainItemPressureBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root into an array of 9 views, which the second constructor
        // unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    @Override
    public void setAdapter(DataFragmentAdapter adapter) {
        // Unlike setEntity, the adapter is not registered for callbacks, so only a new setAdapter
        // call refreshes the time text it formats.
        this.adapter = adapter;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }

    @Override
    public void setEntity(PressureEntity entity) {
        // Registration comes before the field write, so the previous entity stops reporting to
        // slot 0 and the new one starts.
        updateRegistration(0, entity);
        this.entity = entity;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.entity);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x4 instead of OR-ing replaces any pending bits, since 0x4 alone makes
            // executeBindings rewrite every view.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public final boolean onChangeEntity(PressureEntity entity, int fieldId) {
        // Only whole-object notifications are handled; any other field id returns false and leaves
        // the views as they are.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // The bits are copied and cleared under the lock, so a setter that runs while views are
        // being written sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        DataFragmentAdapter adapter = this.adapter;
        int entityCurrentProgress = 0;
        PressureEntity entity = this.entity;
        String entityAverage_dot_concat_yRes = null;
        String entityMaxValue_dot_concat_yRes = null;
        String adapterObtainTimeString = null;

        // 0x7 is any bit at all; 0x5 (entity or everything) is the subset that also needs the
        // progress and the two value texts.
        if ((dirtyFlags & 0x7L) != 0L) {
            if ((dirtyFlags & 0x5L) != 0L) {
                Integer currentProgress = null;
                Integer entityMaxValue = null;
                Integer entityAverage = null;
                if (entity != null) {
                    currentProgress = entity.getCurrentProgress();
                    entityMaxValue = entity.getMaxValue();
                    entityAverage = entity.getAverage();
                }
                // A null entity or a null progress becomes 0. The texts then read "null/" followed
                // by the R.string.Y text.
                entityCurrentProgress = ViewDataBinding.safeUnbox(currentProgress);
                // Example: a max value of 120 gives "120/" followed by the R.string.Y text.
                entityMaxValue_dot_concat_yRes = entityMaxValue + "/" + maxValueView.getResources().getString(R.string.Y);
                entityAverage_dot_concat_yRes = entityAverage + "/" + averageView.getResources().getString(R.string.Y);
            }
            // The time text depends on both the entity and the adapter, so it is recomputed on any
            // dirty bit; a null entity or null time gives 0, and a null adapter leaves the text
            // null.
            long entityTime = ViewDataBinding.safeUnbox(entity != null ? entity.getTime() : null);
            if (adapter != null) {
                adapterObtainTimeString = adapter.formatTimeOfDay(entityTime);
            }
        }

        // A change of adapter alone (0x2) skips this block and only rewrites timeView.
        if ((dirtyFlags & 0x5L) != 0L) {
            ArcProgressView.setProgressIfChanged(this.progressView, entityCurrentProgress);
            TextViewBindingAdapter.setText(this.averageView, entityAverage_dot_concat_yRes);
            TextViewBindingAdapter.setText(this.maxValueView, entityMaxValue_dot_concat_yRes);
        }
        if ((dirtyFlags & 0x7L) != 0L) {
            TextViewBindingAdapter.setText(this.timeView, adapterObtainTimeString);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for ids this layout does not declare; a value of the wrong type for a
        // known id fails the cast.
        boolean variableSet = true;
        if (BR.adapter == variableId) {
            setAdapter((DataFragmentAdapter) variable);
        } else if (BR.entity == variableId) {
            setEntity((PressureEntity) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed field, as set up by setEntity and the local field count of
        // 1.
        if (localFieldId != 0) {
            return false;
        }
        return onChangeEntity((PressureEntity) object, fieldId);
    }

    public MainItemPressureBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (ArcProgressView) bindings[2]
            , (RyImageView) bindings[5]
            , (RyShadowLayout) bindings[0]
            , (RyTextView) bindings[7]
            , (RyTextView) bindings[8]
            , (RyTextView) bindings[6]
            );
        // Clearing each tag drops the binding marker that let mapBindings place the view.
        this.progressView.setTag(null);
        this.timeView = (RyTextView) bindings[1];
        this.timeView.setTag(null);
        this.averageView = (RyTextView) bindings[3];
        this.averageView.setTag(null);
        this.maxValueView = (RyTextView) bindings[4];
        this.maxValueView.setTag(null);
        this.shadowLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
