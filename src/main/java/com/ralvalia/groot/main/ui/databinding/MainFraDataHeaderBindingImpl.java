/*
 * Keeps a header view of step, sport and expend figures in step with a DataViewModel. Its
 * HeadEntity LiveData feeds three progress arcs and six text views, and a boolean event LiveData
 * switches the texts between real values and zeros and moves and hides parts of the layout. Change
 * callbacks and the model setter only set bits in mDirtyFlags under the instance lock and request
 * a rebind. executeBindings later takes and clears those bits, adds derived branch bits to a local
 * copy, and rewrites only the views whose bits are set. A click on the shadow layout posts a scan
 * event through the model.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.lannonor.android.tools.databinding.BindingAdapterKt;
import com.ralvalia.groot.base.ui.widgets.ArcThreeProgressView;
import com.ralvalia.groot.base.ui.widgets.RyConstaintLayout;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.RyTextViewDigit;
import com.ralvalia.groot.main.model.entity.HeadEntity;
import com.ralvalia.groot.main.ui.BR;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.ui.generated.callback.OnClickListener;
import com.ralvalia.groot.main.ui.viewmodel.DataViewModel;
import com.ralvalia.lib.common.Event;

public class MainFraDataHeaderBindingImpl extends MainFraDataHeaderBinding implements OnClickListener.Listener {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that need only a reference, with no bound expression, to slots 10
     * through 13 of the array that mapBindings fills.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.u1, 10);
        sViewsWithIds.put(R.id.p, 11);
        sViewsWithIds.put(R.id.n, 12);
        sViewsWithIds.put(R.id.o, 13);
    }

    /**
     * Bit layout: 0x1 is the whole entity, 0x2 the loading event, 0x4 the head-data LiveData and
     * 0x8 the view model. 0x10 through 0x1000 are single entity properties, and 0x2000 is a full
     * rebind. The -1 start value is overwritten by invalidateAll at the end of the constructor,
     * and every other access in this class holds the instance lock.
     */
    public long mDirtyFlags = -1L;
    public final RelativeLayout mboundView0;
    public final RyConstaintLayout mboundView2;
    /**
     * Click callback with id 1, routed back to onViewClick. It is attached to the shadow layout
     * only when bit 0x2000 is set.
     */
    public final View.OnClickListener mCallback14;

    public MainFraDataHeaderBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Scans root for 14 views: tagged bound views take slots 0 to 9, and the id-mapped views
        // take slots 10 to 13.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    public MainFraDataHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3
                , (ArcThreeProgressView) bindings[3]
                , (RyImageView) bindings[12]
                , (RyImageView) bindings[13]
                , (RyImageView) bindings[11]
                , (RyTextViewDigit) bindings[6]
                , (RyTextView) bindings[7]
                , (RyTextViewDigit) bindings[8]
                , (RyTextView) bindings[9]
                , (RyTextViewDigit) bindings[4]
                , (RyTextView) bindings[5]
                , (RyShadowLayout) bindings[1]
                , (View) bindings[10]
        );
        // Tags on the bound views are cleared once those views have been located in bindings.
        this.progressArc.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (RyConstaintLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.stepCountText.setTag(null);
        this.stepLabel.setTag(null);
        this.distanceText.setTag(null);
        this.distanceLabel.setTag(null);
        this.caloriesText.setTag(null);
        this.caloriesLabel.setTag(null);
        this.shadowLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback14 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x2000 (8192) alone is enough. Each base mask
            // tested in executeBindings includes that bit, and the derived bits follow from those
            // masks.
            mDirtyFlags = 8192L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the viewModel variable is accepted. Any other id returns false and leaves the
        // binding unchanged.
        if (BR.viewModel == variableId) {
            bindViewModel((DataViewModel) variable);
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
        // Local field ids match the registration slots used in executeBindings: 0 is the observed
        // HeadEntity, 1 the loading-event LiveData and 2 the head-data LiveData. Returning true
        // tells the base class that a rebind is needed.
        switch (localFieldId) {
            case 0:
                return onChangeEntity((HeadEntity) object, fieldId);
            case 1:
                return onChangeLoadingEvent((LiveData<Event<Boolean>>) object, fieldId);
            case 2:
                return onChangeHeadData((LiveData<HeadEntity>) object, fieldId);
        }
        return false;
    }

    public final boolean onChangeLoadingEvent(LiveData<Event<Boolean>> loadingEvent, int fieldId) {
        // A LiveData change arrives as BR._all. It sets bit 0x2, which feeds the margins, the
        // visibility and showZero but none of the arc masks.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeHeadData(LiveData<HeadEntity> headData, int fieldId) {
        // Bit 0x4 lies in every text and arc mask but not in 0x200a. A new HeadEntity value
        // therefore refreshes all figures and leaves margins and visibility alone.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeEntity(HeadEntity entity, int fieldId) {
        // BR._all marks the whole entity as changed (0x1, read by every entity mask). Each other
        // property id sets one bit, so only the texts and arcs that depend on it rebind. Unknown
        // ids return false.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == BR.progressExpend) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == BR.progressSport) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        } else if (fieldId == BR.progressStep) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        } else if (fieldId == BR.targetStep) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        } else if (fieldId == BR.totalStep) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        } else if (fieldId == BR.totalExpend) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        } else if (fieldId == BR.targetExpend) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        } else if (fieldId == BR.totalSport) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        } else if (fieldId == BR.targetSport) {
            synchronized (this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void bindViewModel(DataViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // 0x8 lies in every mask except the bare 0x2000 listener test. A new model therefore
            // re-registers its LiveData sources and refreshes all arcs, texts and margins.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        // Snapshot and clear under the lock, so a change arriving during this pass sets fresh bits
        // and leads to another rebind rather than being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DataViewModel viewModel = mViewModel;
        int arcTopMargin;
        boolean showZero;
        LiveData<HeadEntity> viewModelHeadData;
        float headEntityProgressStep;
        String headEntityStringByLocalTimeMinute;
        String headEntityStringByLocalStepUnit;
        float headEntityProgressSport;
        float headEntityProgressExpend;
        HeadEntity headEntity;
        int cardTopMargin;
        int topLayoutVisibility;

        // 0x3fff covers bits 0x1 through 0x2000. If none is set, every local takes its default and
        // no view is touched.
        if ((dirtyFlags & 0x3fffL) != 0) {
            // 0x3f8f is every input bit except the three arc progress bits, since only texts,
            // margins and visibility depend on the loading event.
            if ((dirtyFlags & 0x3f8fL) != 0) {
                LiveData<Event<Boolean>> viewModelLoadingEvent;
                if (viewModel != null) {
                    viewModelLoadingEvent = viewModel.getBoundEvent();
                } else {
                    viewModelLoadingEvent = null;
                }
                // Observes the loading-event LiveData in slot 1, replacing any earlier source. A
                // null model leaves the slot with no source.
                updateLiveDataRegistration(1, viewModelLoadingEvent);
                Event<Boolean> loadingEvent;
                if (viewModelLoadingEvent != null) {
                    loadingEvent = viewModelLoadingEvent.getValue();
                } else {
                    loadingEvent = null;
                }
                // safeUnbox turns a missing event or null content into false, so having no event
                // behaves the same as a false one.
                boolean loadingEventContent = ViewDataBinding.safeUnbox(loadingEvent != null ? loadingEvent.getContent() : null);
                if ((dirtyFlags & 0x200aL) != 0) {
                    if (loadingEventContent) {
                        dirtyFlags |= 0x8000L;
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x10000L;
                        dirtyFlags |= 0x40000L;
                    }
                }
                if ((dirtyFlags & 0x200aL) != 0) {
                    // With content true, the arc uses dimension d and the card uses a, and the
                    // shadow layout is hidden. With false, they use l and k, and the shadow layout
                    // is visible. getDimension returns pixels as a float and the cast truncates,
                    // so 12.6 becomes 12.
                    arcTopMargin = (int) (loadingEventContent ? progressArc.getResources().getDimension(R.dimen.d) : progressArc.getResources().getDimension(R.dimen.l));
                    topLayoutVisibility = loadingEventContent ? View.GONE : View.VISIBLE;
                    cardTopMargin = (int) mboundView2.getResources().getDimension(loadingEventContent ? R.dimen.a : R.dimen.k);
                } else {
                    // These zeros are read only under the same 0x200a test, so they never reach a
                    // view.
                    arcTopMargin = 0;
                    topLayoutVisibility = 0;
                    cardTopMargin = 0;
                }
                // while no event content is set, the texts show "0"
                showZero = !loadingEventContent;
                // Each test below picks one of two derived bits for one text: the lower bit for
                // real values, the higher for showZero. For example, 0x300f (sport target) picks
                // 0x100000 or 0x200000. Only the lower bits lead to reading the entity in the
                // 0x55500000 block.
                if ((dirtyFlags & 0x300fL) != 0) {
                    if (showZero) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                }
                if ((dirtyFlags & 0x208fL) != 0) {
                    if (showZero) {
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x400000L;
                    }
                }
                if ((dirtyFlags & 0x210fL) != 0) {
                    if (showZero) {
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                    }
                }
                if ((dirtyFlags & 0x220fL) != 0) {
                    if (showZero) {
                        dirtyFlags |= 0x8000000L;
                    } else {
                        dirtyFlags |= 0x4000000L;
                    }
                }
                if ((dirtyFlags & 0x240fL) != 0) {
                    if (showZero) {
                        dirtyFlags |= 0x20000000L;
                    } else {
                        dirtyFlags |= 0x10000000L;
                    }
                }
                if ((dirtyFlags & 0x280fL) != 0) {
                    if (showZero) {
                        dirtyFlags |= 0x80000000L;
                    } else {
                        dirtyFlags |= 0x40000000L;
                    }
                }
            } else {
                // Every text mask is a subset of 0x3f8f, so this false and the zero margins are
                // never used for a view.
                showZero = false;
                arcTopMargin = 0;
                topLayoutVisibility = 0;
                cardTopMargin = 0;
            }

            // 0x317f adds the arc progress bits but only two property bits, targetSport and
            // totalStep. Those two are the texts whose localized suffix is read from the entity
            // here.
            if ((dirtyFlags & 0x317fL) != 0) {
                if (viewModel != null) {
                    viewModelHeadData = viewModel.getHeadEntity();
                } else {
                    viewModelHeadData = null;
                }
                // Head data is observed in slot 2 and the current HeadEntity in slot 0, so
                // property changes on the entity arrive through onChangeEntity.
                updateLiveDataRegistration(2, viewModelHeadData);
                if (viewModelHeadData != null) {
                    headEntity = viewModelHeadData.getValue();
                } else {
                    headEntity = null;
                }
                updateRegistration(0, headEntity);
                // Each value is read only when its own mask is dirty. A null entity yields 0.0F,
                // which sets that arc to zero.
                headEntityProgressSport = (dirtyFlags & 0x202dL) != 0 && headEntity != null ? headEntity.getProgressSport() : 0.0F;
                headEntityProgressStep = (dirtyFlags & 0x204dL) != 0 && headEntity != null ? headEntity.getProgressStep() : 0.0F;
                headEntityProgressExpend = (dirtyFlags & 0x201dL) != 0 && headEntity != null ? headEntity.getProgressExpend() : 0.0F;
                headEntityStringByLocalTimeMinute = (dirtyFlags & 0x300fL) != 0 && headEntity != null ? headEntity.getStringByLocal("time_minute") : null;
                headEntityStringByLocalStepUnit = (dirtyFlags & 0x210fL) != 0 && headEntity != null ? headEntity.getStringByLocal("main_step_unit") : null;
            } else {
                viewModelHeadData = null;
                headEntityStringByLocalTimeMinute = null;
                headEntityStringByLocalStepUnit = null;
                headEntity = null;
                headEntityProgressExpend = 0.0F;
                headEntityProgressStep = 0.0F;
                headEntityProgressSport = 0.0F;
            }
        } else {
            viewModelHeadData = null;
            headEntityStringByLocalTimeMinute = null;
            headEntityStringByLocalStepUnit = null;
            headEntity = null;
            showZero = false;
            headEntityProgressExpend = 0.0F;
            headEntityProgressStep = 0.0F;
            arcTopMargin = 0;
            headEntityProgressSport = 0.0F;
            topLayoutVisibility = 0;
            cardTopMargin = 0;
        }

        int headEntityTargetSport;
        int headEntityTotalStep;
        String headEntityTargetStep;
        String headEntityTotalExpend;
        String headEntityTargetExpendUnitCalorie;
        String headEntityTotalSport;
        // 0x55500000 is the OR of the six real-value derived bits, so the entity's numbers are
        // read only when at least one text will show them.
        if ((dirtyFlags & 0x55500000L) != 0) {
            if (viewModel != null) {
                viewModelHeadData = viewModel.getHeadEntity();
            }
            updateLiveDataRegistration(2, viewModelHeadData);
            // The fallback is reached only when the head-data LiveData is null, and in that case
            // headEntity from the first block is null too.
            HeadEntity headDataValue = viewModelHeadData != null ? viewModelHeadData.getValue() : headEntity;
            updateRegistration(0, headDataValue);
            if ((dirtyFlags & 0x100000L) != 0 && headDataValue != null) {
                headEntityTargetSport = headDataValue.getTargetSport();
            } else {
                headEntityTargetSport = 0;
            }
            if ((dirtyFlags & 0x1000000L) != 0 && headDataValue != null) {
                headEntityTotalStep = headDataValue.getTotalStep();
            } else {
                headEntityTotalStep = 0;
            }
            if ((dirtyFlags & 0x4000000L) != 0) {
                int totalExpend;
                if (headDataValue != null) {
                    totalExpend = headDataValue.getTotalExpend();
                } else {
                    totalExpend = 0;
                }
                // The total and 0 are passed to divideByThousand, and the result is shown via
                // String.valueOf. With no model the text is "0".
                headEntityTotalExpend = String.valueOf(viewModel != null ? viewModel.divideByThousand(totalExpend, 0) : 0);
            } else {
                headEntityTotalExpend = null;
            }
            if ((dirtyFlags & 0x40000000L) != 0) {
                headEntityTotalSport = String.valueOf(headDataValue != null ? headDataValue.getTotalSport() : 0);
            } else {
                headEntityTotalSport = null;
            }
            headEntityTargetStep = (dirtyFlags & 0x400000L) != 0 ? String.valueOf(headDataValue != null ? headDataValue.getTargetStep() : 0) : null;
            if ((dirtyFlags & 0x10000000L) != 0) {
                String headEntityUnitCalorie;
                int targetExpend;
                if (headDataValue != null) {
                    headEntityUnitCalorie = headDataValue.getStringByLocal("unit_calorie");
                    targetExpend = headDataValue.getTargetExpend();
                } else {
                    headEntityUnitCalorie = null;
                    targetExpend = 0;
                }
                // Plain concatenation: a target of 500 with unit string U gives "500U". The
                // leading slash is added later.
                headEntityTargetExpendUnitCalorie = targetExpend + headEntityUnitCalorie;
            } else {
                headEntityTargetExpendUnitCalorie = null;
            }
        } else {
            headEntityTotalExpend = null;
            headEntityTargetExpendUnitCalorie = null;
            headEntityTotalSport = null;
            headEntityTargetStep = null;
            headEntityTargetSport = 0;
            headEntityTotalStep = 0;
        }

        long sportTargetFlags = dirtyFlags & 0x300fL;
        String sportTargetText;
        if (sportTargetFlags != 0) {
            // Builds a slash, then the target or "0", then the time-minute suffix, for example
            // "/30" followed by that suffix. The cast to Object lets the ternary mix a String with
            // an Integer.
            String sportTargetValue = "/" + String.valueOf(showZero ? "0" : (Object) Integer.valueOf(headEntityTargetSport));
            sportTargetText = sportTargetValue + headEntityStringByLocalTimeMinute;
        } else {
            sportTargetText = null;
        }
        long stepTargetFlags = dirtyFlags & 0x208fL;
        String stepTargetText;
        if (stepTargetFlags != 0) {
            stepTargetText = showZero ? "0" : headEntityTargetStep;
        } else {
            stepTargetText = null;
        }
        long stepTotalFlags = dirtyFlags & 0x210fL;
        String stepTotalText;
        if (stepTotalFlags != 0) {
            String stepTotalValue = "/" + String.valueOf(showZero ? "0" : (Object) Integer.valueOf(headEntityTotalStep));
            stepTotalText = stepTotalValue + headEntityStringByLocalStepUnit;
        } else {
            stepTotalText = null;
        }
        long expendTotalFlags = dirtyFlags & 0x220fL;
        // Nested ternary: null when the mask is clean, otherwise "0" under showZero, otherwise the
        // formatted total.
        String expendTotalText = expendTotalFlags != 0 ? showZero ? "0" : headEntityTotalExpend : null;
        long expendTargetFlags = dirtyFlags & 0x240fL;
        String expendTargetText;
        if (expendTargetFlags != 0) {
            // Under showZero this gives just "/0" with no calorie unit, while the sport and step
            // label texts keep their suffix.
            expendTargetText = "/" + (showZero ? "0" : headEntityTargetExpendUnitCalorie);
        } else {
            expendTargetText = null;
        }
        long sportTotalFlags = dirtyFlags & 0x280fL;
        String sportTotalText = sportTotalFlags != 0 ? showZero ? "0" : headEntityTotalSport : null;

        // The first arc shows expend, the second sport and the third step. Each has its own mask,
        // so a single property change redraws one arc.
        if ((dirtyFlags & 0x201dL) != 0) {
            ArcThreeProgressView.applyFirstProgressValue(this.progressArc, headEntityProgressExpend);
        }
        if ((dirtyFlags & 0x202dL) != 0) {
            ArcThreeProgressView.applySecondProgressValue(this.progressArc, headEntityProgressSport);
        }
        if ((dirtyFlags & 0x204dL) != 0) {
            ArcThreeProgressView.applyThirdProgressValue(this.progressArc, headEntityProgressStep);
        }
        if ((dirtyFlags & 0x200aL) != 0) {
            ArcThreeProgressView.setViewTopMargin(this.progressArc, arcTopMargin);
            // The card container's top margin is set through the arc view's static helper as well.
            ArcThreeProgressView.setViewTopMargin(this.mboundView2, cardTopMargin);
            this.shadowLayout.setVisibility(topLayoutVisibility);
        }
        // Texts map as follows: stepCountText and stepLabel show expend, distanceText and
        // distanceLabel show sport, caloriesText shows the step target and caloriesLabel the slash
        // and total step.
        if (expendTotalFlags != 0) {
            TextViewBindingAdapter.setText(this.stepCountText, expendTotalText);
        }
        if (expendTargetFlags != 0) {
            TextViewBindingAdapter.setText(this.stepLabel, expendTargetText);
        }
        if (sportTotalFlags != 0) {
            TextViewBindingAdapter.setText(this.distanceText, sportTotalText);
        }
        if (sportTargetFlags != 0) {
            TextViewBindingAdapter.setText(this.distanceLabel, sportTargetText);
        }
        if (stepTargetFlags != 0) {
            TextViewBindingAdapter.setText(this.caloriesText, stepTargetText);
        }
        if (stepTotalFlags != 0) {
            TextViewBindingAdapter.setText(this.caloriesLabel, stepTotalText);
        }
        // Attached only on a full rebind. The callback reads mViewModel at click time, so a later
        // model change needs no new listener.
        if ((dirtyFlags & 0x2000L) != 0) {
            BindingAdapterKt.setOnSingleClick(this.shadowLayout, this.mCallback14);
        }
    }

    @Override
    public final void onViewClick(int v, View callbackArg_0) {
        // localize variables for thread safety
        DataViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;

        // v is not checked because this binding has a single callback, id 1. With no model, the
        // click does nothing.
        viewModelJavaLangObjectNull = (viewModel != null);
        if (viewModelJavaLangObjectNull) {
            viewModel.postScanEvent();
        }
    }
}
