/*
 * Shows a header of step, calorie and sport-time figures bound from an activity-scoped
 * DataViewModel, and refits the text size of its digit and label views after each data sync.
 * onCreateView must run first, because it creates the binding and fetches the view model that
 * onChangedTheme and autoTextSize read. Each text is rebuilt from the view model's head entity, or
 * replaced by "0" while the bound flag is false, then handed to TextUtils.shrinkTextSize.
 */
package com.ralvalia.groot.main.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.utils.DimenUtils;
import com.ralvalia.groot.base.ui.utils.TextUtils;
import com.ralvalia.groot.base.ui.widgets.RyTextViewDigit;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.main.base.BaseMainFragment;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.ui.databinding.MainFraDataHeaderBinding;
import com.ralvalia.groot.main.ui.viewmodel.DataViewModel;

/**
 * data header
 */
@Keep
public class DataHeader extends BaseMainFragment {

    /**
     * Taken from the activity's ViewModelProvider, so it is the same DataViewModel instance that
     * other fragments of that activity receive.
     */
    private DataViewModel mViewModel;

    @Override
    public void doAfterSyncData(boolean force, AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error> callback) {
        // Refits the text sizes after every sync, whatever the value of force.
        autoTextSize();
    }

    public MainFraDataHeaderBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment framework adds the
        // returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.l, container, false);
        mViewModel = new ViewModelProvider(requireActivity()).get(DataViewModel.class);
        binding.bindViewModel(mViewModel);
        // Lets LiveData used in the layout's binding expressions update the views while this
        // fragment is alive. executePendingBindings then applies the first values before the root
        // is returned.
        binding.setLifecycleOwner(this);
        binding.executePendingBindings();
        return binding.getRoot();
    }

    @Override
    public void onChangedTheme() {
        super.onChangedTheme();
        // The divider gets one color for the dark theme and another for the light theme. This runs
        // on theme changes, so it depends on binding already existing.
        binding.divider.setBackgroundColor(Color.parseColor(ThemeHelper.isDarkTheme() ? "#B3FFFFFF" : "#CC33333F"));
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {

    }

    @Override
    public void initData() {
    }

    private void autoTextSize() {
        // 40dp converted to pixels, passed as the same second argument to every shrinkTextSize
        // call below.
        int marginPlusPadding = DimenUtils.dp2px(requireContext(), 40.0F);
        RyTextViewDigit ryTextViewDigit = binding.caloriesText;

        // Expects getBoundEvent and getHeadEntity to hold values already. When the bound flag is
        // false, every figure becomes "0", but label lines still get their localized unit
        // appended, for example "0" followed by the main_step_unit string.
        TextUtils.shrinkTextSize(
                ryTextViewDigit,
                marginPlusPadding,
                mViewModel.getBoundEvent().getValue().peekContent() ? String.valueOf(mViewModel.getHeadEntity().getValue().getTargetStep()) : "0"
        );

        TextUtils.shrinkTextSize(
                binding.caloriesLabel,
                marginPlusPadding,
                (mViewModel.getBoundEvent().getValue().peekContent() ? mViewModel.getHeadEntity().getValue().getTotalStep() : "0") + mViewModel.getHeadEntity().getValue().getStringByLocal("main_step_unit")
        );
        TextUtils.shrinkTextSize(
                binding.caloriesLabel,
                marginPlusPadding,
                (mViewModel.getBoundEvent().getValue().peekContent() ? mViewModel.getHeadEntity().getValue().getTotalStep() : "0") + mViewModel.getHeadEntity().getValue().getStringByLocal("main_step_unit")
        );

        // The total expend goes through divideByThousand with 0 as the second argument before it
        // is turned into text.
        TextUtils.shrinkTextSize(
                binding.stepCountText,
                marginPlusPadding,
                mViewModel.getBoundEvent().getValue().peekContent() ? String.valueOf(mViewModel.divideByThousand(mViewModel.getHeadEntity().getValue().getTotalExpend(), 0)) : "0"
        );


        TextUtils.shrinkTextSize(
                binding.stepLabel,
                marginPlusPadding,
                (mViewModel.getBoundEvent().getValue().peekContent() ? mViewModel.getHeadEntity().getValue().getTargetExpend() : "0") + mViewModel.getHeadEntity().getValue().getStringByLocal("unit_calorie")
        );

        TextUtils.shrinkTextSize(
                binding.distanceText,
                marginPlusPadding,
                mViewModel.getBoundEvent().getValue().peekContent() ? String.valueOf(mViewModel.getHeadEntity().getValue().getTotalSport()) : "0"
        );


        // Sport target pairs with the time_minute string, as total step pairs with main_step_unit
        // and target expend pairs with unit_calorie.
        TextUtils.shrinkTextSize(
                binding.distanceLabel,
                marginPlusPadding,

                (mViewModel.getBoundEvent().getValue().peekContent() ? mViewModel.getHeadEntity().getValue().getTargetSport() : "0") + mViewModel.getHeadEntity().getValue().getStringByLocal("time_minute")


        );

        TextUtils.shrinkTextSize(
                binding.distanceLabel,
                marginPlusPadding,
                (mViewModel.getBoundEvent().getValue().peekContent() ? mViewModel.getHeadEntity().getValue().getTargetSport() : "0") + mViewModel.getHeadEntity().getValue().getStringByLocal("time_minute")


        );
    }

}
