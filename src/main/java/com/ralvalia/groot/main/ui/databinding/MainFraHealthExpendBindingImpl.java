/*
 * Binds a calorie-expend screen to a HealthExpendViewModel. A total-calorie LiveData drives the
 * average and total texts, an average-calorie event LiveData drives a second average text, and the
 * previous and next buttons ask the model for another period. Observers and setViewModel only mark
 * bits in mDirtyFlags under the instance lock and request a rebind. executeBindings takes and
 * clears them, derives branch bits for the day-type unit and a zero total, and updates only the
 * affected views. Click listeners are attached on a full rebind and read the current model when
 * clicked.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.lannonor.android.tools.databinding.BindingAdapterKt;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.main.ui.BR;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.ui.generated.callback.OnClickListener;
import com.ralvalia.groot.main.ui.viewmodel.HealthExpendViewModel;
import com.ralvalia.groot.main.widgets.chart.ExpendChart;
import com.ralvalia.lib.common.Event;

public class MainFraHealthExpendBindingImpl extends MainFraHealthExpendBinding implements com.ralvalia.groot.main.ui.generated.callback.OnClickListener.Listener {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views referenced only by id fill slots 6 through 18 of the bindings array.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.t1, 6);
        sViewsWithIds.put(R.id.p1, 7);
        sViewsWithIds.put(R.id.h, 8);
        sViewsWithIds.put(R.id.K, 9);
        sViewsWithIds.put(R.id.k1, 10);
        sViewsWithIds.put(R.id.n1, 11);
        sViewsWithIds.put(R.id.L, 12);
        sViewsWithIds.put(R.id.m1, 13);
        sViewsWithIds.put(R.id.w1, 14);
        sViewsWithIds.put(R.id.r1, 15);
        sViewsWithIds.put(R.id.R, 16);
        sViewsWithIds.put(R.id.q0, 17);
        sViewsWithIds.put(R.id.a, 18);
    }

    /**
     * Bits: 0x1 is the total-calorie LiveData, 0x2 the average-calorie LiveData, 0x4 the view
     * model and 0x8 a full rebind. 0x10 through 0x80 are derived on a local copy in
     * executeBindings and are never stored here.
     */
    public long mDirtyFlags = -1L;
    public final FrameLayout mboundView0;
    public final View.OnClickListener mCallback4;
    public final View.OnClickListener mCallback5;

    public MainFraHealthExpendBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Nineteen slots, where tagged views bound by expressions or listeners take 0 to 5.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    public MainFraHealthExpendBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
                , (ProgressBar) bindings[18]
                , (ExpendChart) bindings[8]
                , (RyImageView) bindings[1]
                , (RyImageView) bindings[2]
                , (RyImageView) bindings[9]
                , (RyImageView) bindings[12]
                , (ProgressBar) bindings[16]
                , (RyTextView) bindings[17]
                , (RyTextView) bindings[4]
                , (RyTextView) bindings[10]
                , (RyTextView) bindings[5]
                , (RyTextView) bindings[13]
                , (RyTextView) bindings[11]
                , (RyTextView) bindings[7]
                , (RyTextView) bindings[15]
                , (RyTextView) bindings[3]
                , (View) bindings[6]
                , (View) bindings[14]
        );
        // Tags are cleared on the root and on the five views that expressions or listeners target.
        this.prevButton.setTag(null);
        this.nextButton.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.averageCalorieText.setTag(null);
        this.averageKcalText.setTag(null);
        this.totalKcalText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new com.ralvalia.groot.main.ui.generated.callback.OnClickListener(this, 1);
        mCallback5 = new com.ralvalia.groot.main.ui.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 alone is enough, because it lies in 0xd, 0xe and the listener test, so all texts
            // are rebound and both listeners are attached.
            mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((HealthExpendViewModel) variable);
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
        switch (localFieldId) {
            case 0:
                // Slot 0 is the total-calorie LiveData and slot 1 the average-calorie one,
                // matching the updateLiveDataRegistration calls.
                return onChangeValue((LiveData<Integer>) object, fieldId);
            case 1:
                return onChangeAverageCalorie((LiveData<Event<Integer>>) object, fieldId);
        }
        return false;
    }

    public final boolean onChangeValue(LiveData<Integer> value, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeAverageCalorie(LiveData<Event<Integer>> averageCalorie, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(HealthExpendViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // 0x4 is in both 0xd and 0xe but is not 0x8. A new model refreshes every text without
            // reattaching the click listeners, which look up mViewModel when clicked.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        // Taking and zeroing the flags together under the lock means a change during this pass is
        // kept for the next rebind.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HealthExpendViewModel viewModel = mViewModel;
        boolean kcalUnit;
        int totalCalorie;
        boolean noTotalCalorie;
        String averageKcalString;

        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd covers the total LiveData, the model and a full rebind. A change of the
            // average-calorie bit 0x2 alone skips this block.
            long totalDirty = dirtyFlags & 0xdL;
            if (totalDirty != 0) {
                LiveData<Integer> value;
                if (viewModel != null) {
                    value = viewModel.getTotalCalorieData();
                    // isDayType chooses the unit string later: true sets derived bit 0x20 (string
                    // i1), and false sets 0x10 (string v).
                    kcalUnit = viewModel.isDayType();
                } else {
                    value = null;
                    kcalUnit = false;
                }
                updateLiveDataRegistration(0, value);
                if (totalDirty != 0) {
                    if (kcalUnit) {
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }
                // A null LiveData or value unboxes to 0, which counts as no total.
                totalCalorie = ViewDataBinding.safeUnbox(value != null ? value.getValue() : null);
                noTotalCalorie = totalCalorie == 0;
                // 0x80 marks a zero total and 0x40 a non-zero one. Only 0x40 leads to computing
                // the kcal total below.
                if ((dirtyFlags & 0xdL) != 0) {
                    if (noTotalCalorie) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
            } else {
                totalCalorie = 0;
                kcalUnit = false;
                noTotalCalorie = false;
            }

            if ((dirtyFlags & 0xeL) != 0) {
                LiveData<Event<Integer>> averageCalorie;
                if (viewModel != null) {
                    averageCalorie = viewModel.getAverageCalorieData();
                } else {
                    averageCalorie = null;
                }
                updateLiveDataRegistration(1, averageCalorie);
                Event<Integer> averageCalorieEvent;
                if (averageCalorie != null) {
                    averageCalorieEvent = averageCalorie.getValue();
                } else {
                    averageCalorieEvent = null;
                }
                // A missing event or null content becomes 0.
                int averageCalorieValue = ViewDataBinding.safeUnbox(averageCalorieEvent != null ? averageCalorieEvent.getContent() : null);
                // Appends the v string to the toKcal result, or to 0 without a model. For example,
                // no model and string S give "0S".
                averageKcalString = (viewModel != null ? viewModel.toKcal(averageCalorieValue) : 0) + averageKcalText.getResources().getString(R.string.v);
            } else {
                averageKcalString = null;
            }
        } else {
            totalCalorie = 0;
            kcalUnit = false;
            averageKcalString = null;
            noTotalCalorie = false;
        }

        String averageWithUnitI1;
        String averageWithUnitV;
        // One of 0x10 and 0x20 is set whenever 0xd was dirty, so this runs together with the total
        // block. The average comes from calcAverageCalorie on the total, or 0 without a model.
        if ((dirtyFlags & 0x30L) != 0) {
            int average;
            if (viewModel != null) {
                average = viewModel.calcAverageCalorie(totalCalorie);
            } else {
                average = 0;
            }
            // Only the string for the chosen unit is built, and the other stays null.
            averageWithUnitI1 = (dirtyFlags & 0x20L) != 0 ? average + averageCalorieText.getResources().getString(R.string.i1) : null;
            averageWithUnitV = (dirtyFlags & 0x10L) != 0 ? average + averageCalorieText.getResources().getString(R.string.v) : null;
        } else {
            averageWithUnitV = null;
            averageWithUnitI1 = null;
        }
        // Worked example: a total of 0 sets 0x80, so this is null and is replaced below by "--"
        // plus the i1 string. A non-zero total sets 0x40 and shows toKcal of the total with i1.
        String totalKcalString = (dirtyFlags & 0x40L) != 0 ? (viewModel != null ? viewModel.toKcal(totalCalorie) : 0) + totalKcalText.getResources().getString(R.string.i1)
                : null;
        long totalFlags = dirtyFlags & 0xdL;
        String averageString;
        if (totalFlags != 0) {
            // Selects the average text built for the unit chosen by isDayType.
            averageString = kcalUnit ? averageWithUnitI1 : averageWithUnitV;
            if (noTotalCalorie) {
                totalKcalString = "--" + totalKcalText.getResources().getString(R.string.i1);
            }
        } else {
            totalKcalString = null;
            averageString = null;
        }

        if ((dirtyFlags & 0x8L) != 0) {
            // Listeners are attached only when the full-rebind bit 0x8 is set.
            BindingAdapterKt.setOnSingleClick(this.prevButton, this.mCallback4);
            BindingAdapterKt.setOnSingleClick(this.nextButton, this.mCallback5);
        }
        if (totalFlags != 0) {
            TextViewBindingAdapter.setText(this.averageCalorieText, averageString);
            TextViewBindingAdapter.setText(this.totalKcalText, totalKcalString);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            TextViewBindingAdapter.setText(this.averageKcalText, averageKcalString);
        }
    }

    @Override
    public final void onViewClick(int v, View callbackArg_0) {
        // v is the callback id: 1 loads the previous period and 2 the next. With a null model
        // either click does nothing, and any other id is ignored.
        switch(v) {
            case 1: {
                // localize variables for thread safety
                HealthExpendViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel != null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.loadPreviousPeriod();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                HealthExpendViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel != null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.loadNextPeriod();
                }
                break;
            }
        }
    }
}
