/*
 * Binds a SleepEntity onto a sleep card: start and end times, hour and minute digits, a stage bar
 * and a status view. The entity reports single properties. Each view's mask joins its property bit
 * with the hasData bit, the entity bit and the everything bit, because hasData decides between
 * real values and "- -" placeholders and between showing the data views or the status view.
 * executeBindings takes and clears the bits, computes only what the masks reach, then writes those
 * views.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.RyTextViewDigit;
import com.ralvalia.groot.main.model.entity.SleepEntity;
import com.ralvalia.groot.main.ui.BR;
import com.ralvalia.groot.main.ui.R;

import com.ralvalia.groot.main.widgets.StageBar;

public class MainItemSleepBindingImpl extends MainItemSleepBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 9 to 11 hold views with no binding expression; the constructor passes them to the base
     * class.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.J, 9);
        sViewsWithIds.put(R.id.W0, 10);
        sViewsWithIds.put(R.id.O, 11);
    }

    // Dirty bits: 0x1 entity, 0x4 start time, 0x8 hasData, 0x10 end time, 0x20 hour,
    // 0x40 minute, 0x80 stage data, 0x100 everything; higher bits pick the branches.
    public long mDirtyFlags = 0xffffffffffffffffL;
    public final RyTextViewDigit hourView;
    public final RyTextView sleepLabelView;
    public final RyTextViewDigit minuteView;
    public final RyTextView awakeLabelView;

    public MainItemSleepBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    @Override
    public void setEntity(SleepEntity entity) {
        // Registering in slot 0 makes the entity's property notifications arrive through
        // onFieldChange.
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
            // 0x100 is in every mask used below, so the next pass writes all views, including the
            // fixed labels that only this bit reaches.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    public final boolean onChangeEntity(SleepEntity entity, int fieldId) {
        // Each recognised field id sets its own bit and returns true; ids not listed return false
        // and trigger no rebind.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        if (fieldId == BR.startTime) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
                return true;
            }
        }
        if (fieldId == BR.hasData) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
                return true;
            }
        }
        if (fieldId == BR.endTime) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
                return true;
            }
        }
        if (fieldId == BR.hour) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
                return true;
            }
        }
        if (fieldId == BR.minute) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
                return true;
            }
        }
        if (fieldId == BR.stageData) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Copied and cleared under the lock so changes made during this pass collect for the next.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        SleepEntity entity = this.entity;
        StageBar.StageData entityStageData = null;
        boolean showData = false;
        int dataVisibility = 0;
        int statusVisibility = 0;
        String entityEndTime_dot_concat_one = null;
        String entityStartTime = null;

        // 0x1fd is every input bit this class sets.
        if ((dirtyFlags & 0x1fdL) != 0L) {
            // 0x181 is entity, stage data or everything; a null entity passes null to the stage
            // bar.
            entityStageData = (dirtyFlags & 0x181L) != 0L && entity != null ? entity.getStageData() : null;
            // 0x169 gathers every mask that needs hasData: minute, hour and visibility; a null
            // entity leaves it at 0.
            if ((dirtyFlags & 0x169L) != 0L) {
                int entityHasData = 0;
                if (entity != null) {
                    entityHasData = entity.getHasData();
                }
                // hasData == 8: show the sleep data, otherwise placeholders
                showData = entityHasData == 8;
                // 0x1000 lets the minute be read below; 0x800 marks the placeholder case.
                if ((dirtyFlags & 0x149L) != 0L) {
                    if (showData) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
                if ((dirtyFlags & 0x109L) != 0L) {
                    dirtyFlags |= showData ? 0x4000L : 0x2000L;
                }
                // 0x10000 lets the hour be read below; 0x8000 marks the placeholder case.
                if ((dirtyFlags & 0x129L) != 0L) {
                    if (showData) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                long visibilityDirty = dirtyFlags & 0x109L;
                // Example: hasData 8 gives visible data views and a gone status; 9 gives gone data
                // views and a visible status; any other value, such as 0 for a null entity, hides
                // both.
                dataVisibility = visibilityDirty != 0L && !showData ? View.GONE : View.VISIBLE;
                if (visibilityDirty != 0L) {
                    // hasData == 9: show the status view
                    boolean showStatus = entityHasData == 9;
                    if (visibilityDirty != 0L) {
                        dirtyFlags |= showStatus ? 0x400L : 0x200L;
                    }
                    statusVisibility = !showStatus ? View.GONE : View.VISIBLE;
                }
            }
            // The end time text is the value after a "-", so a value that prints as 07:30 shows as
            // "-07:30", and a null entity gives "-null".
            entityEndTime_dot_concat_one = (dirtyFlags & 0x111L) != 0L
                    ? "-" + (entity != null ? entity.getEndTime() : null) : null;
            entityStartTime = (dirtyFlags & 0x105L) != 0L && entity != null ? entity.getStartTime() : null;
        }

        // The hour and minute are read only on the showData branch, so the placeholder case never
        // fetches them.
        String entityHour = (dirtyFlags & 0x10000L) != 0L && entity != null ? entity.getHour() : null;
        String entityMinute = (dirtyFlags & 0x1000L) != 0L && entity != null ? entity.getMinute() : null;
        long minuteDirty = dirtyFlags & 0x149L;
        // When the minute mask is hit and showData is false, the text becomes "- -"; when the mask
        // is clear, the text is null and not written.
        if (minuteDirty != 0L) {
            if (!showData) {
                entityMinute = "- -";
            }
        } else {
            entityMinute = null;
        }
        long hourDirty = dirtyFlags & 0x129L;
        // The minute's rule applied to the hour in one expression.
        String hourText = hourDirty != 0L ? (showData ? entityHour : "- -") : null;

        if (hourDirty != 0L) {
            TextViewBindingAdapter.setText(this.hourView, hourText);
        }
        // The two labels and the turned-off stage bar clicks depend on no entity value, so they
        // are written only on a full invalidate such as the one in the constructor.
        if ((dirtyFlags & 0x100L) != 0L) {
            TextViewBindingAdapter.setText(this.sleepLabelView, this.sleepLabelView.getResources().getString(R.string.k1));
            TextViewBindingAdapter.setText(this.awakeLabelView, this.awakeLabelView.getResources().getString(R.string.m1));
            StageBar.setClickEnable(this.stageBar, false);
        }
        if (minuteDirty != 0L) {
            TextViewBindingAdapter.setText(this.minuteView, entityMinute);
        }
        // All four visibilities share mask 0x109, as each comes from hasData alone.
        if ((dirtyFlags & 0x109L) != 0L) {
            this.stageBar.setVisibility(dataVisibility);
            this.endTimeView.setVisibility(dataVisibility);
            this.startTimeView.setVisibility(dataVisibility);
            this.statusView.setVisibility(statusVisibility);
        }
        if ((dirtyFlags & 0x181L) != 0L) {
            StageBar.setDataIns(this.stageBar, entityStageData);
        }
        if ((dirtyFlags & 0x111L) != 0L) {
            TextViewBindingAdapter.setText(this.endTimeView, entityEndTime_dot_concat_one);
        }
        if ((dirtyFlags & 0x105L) != 0L) {
            TextViewBindingAdapter.setText(this.startTimeView, entityStartTime);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the entity variable exists here; other ids return false.
        if (BR.entity == variableId) {
            setEntity((SleepEntity) variable);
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
        // Slot 0 is the only observed field.
        if (localFieldId != 0) {
            return false;
        }
        return onChangeEntity((SleepEntity) object, fieldId);
    }

    public MainItemSleepBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (RyImageView) bindings[9]
            , (LinearLayoutCompat) bindings[11]
            , (StageBar) bindings[7]
            , (RyShadowLayout) bindings[0]
            , (RyTextView) bindings[10]
            , (RyTextView) bindings[2]
            , (RyTextView) bindings[1]
            , (RyTextView) bindings[8]
            );
        // Slots 3 to 6 are the hour, minute and label views this class keeps; slots 1, 2, 7 and 8
        // go to the base class.
        this.hourView = (RyTextViewDigit) bindings[3];
        this.hourView.setTag(null);
        this.sleepLabelView = (RyTextView) bindings[4];
        this.sleepLabelView.setTag(null);
        this.minuteView = (RyTextViewDigit) bindings[5];
        this.minuteView.setTag(null);
        this.awakeLabelView = (RyTextView) bindings[6];
        this.awakeLabelView.setTag(null);
        this.stageBar.setTag(null);
        this.shadowLayout.setTag(null);
        this.endTimeView.setTag(null);
        this.startTimeView.setTag(null);
        this.statusView.setTag(null);
        setRootTag(root);
        // Sets 0x100 so the first pass writes every view.
        invalidateAll();
    }
}
