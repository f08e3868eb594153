/*
 * Hosts the password recovery pages in a ViewPager2 with swiping disabled, so pages change only
 * through the ControllerViewModel observers and the title bar back button. The view model comes
 * from ViewModelProvider with this activity as owner, so anything that obtains the same class from
 * this activity shares its LiveData. When either input changes while the other is non-empty, the
 * pager jumps to its last page. A finish event closes the activity, and a reset event returns to
 * page 0. initData registers the observers and uses titleBar, so initView must have run first.
 */
package com.ralvalia.groot.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.user.adapters.ForgotContentAdapter;

import java.util.UUID;

/**
 * @desc ForgotPasswdActivity
 */
public class ForgotPasswdActivity extends BaseActivity {
    public static class ControllerViewModel extends ViewModel {
        public final MutableLiveData<String> firstInput = new MutableLiveData<>();
        public final MutableLiveData<String> secondInput = new MutableLiveData<>();
        /**
         * The handlers ignore the UUID value itself; only the arrival of an update triggers finish
         * or reset.
         */
        public final MutableLiveData<UUID> finishEvent = new MutableLiveData<>();
        public final MutableLiveData<UUID> resetEvent = new MutableLiveData<>();
    }

    public ForgotContentAdapter contentAdapter = null;
    public ControllerViewModel viewModel;
    public ViewPager2 viewPager;
    public FeatureTitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentAdapter = new ForgotContentAdapter(this);
        viewModel = new ViewModelProvider(this).get(ControllerViewModel.class);
        setContentView(R.layout.activity_forget_passwd);
    }

    @Override
    public void initData() {
        viewModel.firstInput.observe(this, this::onFirstInputChanged);
        viewModel.secondInput.observe(this, this::onSecondInputChanged);
        viewModel.finishEvent.observe(this, this::onFinishRequested);
        viewModel.resetEvent.observe(this, this::onResetRequested);
        titleBar.setOnBackClickListener(this::onNavigationClick);
    }

    @Override
    public void initView() {

        viewPager = findViewById(R.id.content_view);
        // Swiping is disabled here, so every page change in this activity goes through
        // setCurrentItem.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(contentAdapter);

        titleBar = findViewById(R.id.navigation_bar);
    }

    /**
     * newValue is ignored and only the other input decides. For example, if the second input holds
     * "abc", setting the first to anything, even empty, moves to page getItemCount() - 1.
     */
    private void onFirstInputChanged(String newValue) {
        String second = viewModel.secondInput.getValue();
        if (!TextUtils.isEmpty(second)) {
            viewPager.setCurrentItem(contentAdapter.getItemCount() - 1);
        }
    }

    private void onSecondInputChanged(String newValue) {
        String first = viewModel.firstInput.getValue();
        if (!TextUtils.isEmpty(first)) {
            viewPager.setCurrentItem(contentAdapter.getItemCount() - 1);
        }
    }

    private void onFinishRequested(UUID uuid) {
        finish();
    }

    private void onResetRequested(UUID uuid) {
        viewPager.setCurrentItem(0);
    }

    /**
     * From page 0 this closes the activity. From any later page it returns straight to page 0, not
     * to the previous page.
     */
    private void onNavigationClick(View v) {
        if (viewPager.getCurrentItem() == 0) {
            finish();
        } else {
            viewPager.setCurrentItem(0);
        }
    }
}
