/*
 * Hosts a password-reset screen built around ControllerViewModel, an activity-scoped holder of the
 * new and confirm password strings and two UUID results. onCreate fetches the ViewModel before
 * inflating the layout. initView binds the title bar and routes its back button to onBackPressed,
 * and initData subscribes handlers to all four LiveData fields. A value posted to
 * resetResultLiveData closes the screen.
 */
package com.ralvalia.groot.user.ui;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;

import java.util.UUID;

public class SetNewPasswdActivity extends BaseActivity {
    /**
     * Scoped to this activity, so its values survive configuration changes and are shared with any
     * component that requests it from the same owner.
     */
    public static class ControllerViewModel extends ViewModel {
        public final MutableLiveData<String> newPasswordLiveData = new MutableLiveData<>();
        public final MutableLiveData<String> confirmPasswordLiveData = new MutableLiveData<>();
        public final MutableLiveData<UUID> resetResultLiveData = new MutableLiveData<>();
        public final MutableLiveData<UUID> requestIdLiveData = new MutableLiveData<>();
    }

    public ControllerViewModel controllerViewModel;
    public FeatureTitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewModelProvider provider = new ViewModelProvider(this);
        // Fetched in onCreate so it already exists when initData registers observers on it.
        controllerViewModel = provider.get(ControllerViewModel.class);
        setContentView(R.layout.h0);
    }

    private void onNewPasswordChanged(String value) {
        String confirm = controllerViewModel.confirmPasswordLiveData.getValue();
    }

    private void onConfirmPasswordChanged(String value) {
        String newPassword = controllerViewModel.newPasswordLiveData.getValue();
    }

    /**
     * Any posted value finishes the activity; the UUID itself is not read.
     */
    private void onResetSuccess(UUID uuid) {
        finish();
    }

    @Override
    public void initData() {
        controllerViewModel.newPasswordLiveData.observe(this, this::onNewPasswordChanged);
        controllerViewModel.confirmPasswordLiveData.observe(this, this::onConfirmPasswordChanged);
        controllerViewModel.resetResultLiveData.observe(this, this::onResetSuccess);
        controllerViewModel.requestIdLiveData.observe(this, SetNewPasswdActivity::onRequestIdChanged);
        // Uses the titleBar bound in initView, so initView has to run first.
        titleBar.setBackClickListener(v -> onBackPressed());
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.T3);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public static void onTitleBackClick(View view) {

    }

    public static void onRequestIdChanged(UUID uuid) {

    }
}
