/*
 * First step of the password-reset flow: the user enters a phone number or email and a
 * verification code, and a valid pair is handed on to the set-password step. Tapping the code
 * button checks the account format, then calls UserApi.checkAccountExists and sendVerifyCode, and
 * on success runs a 120-second countdown on that button. Edits to either field reach the fragment
 * through the two listener classes and the static forward methods, and re-evaluate the next
 * button. The next button runs checkVerifyCode, which on success writes the account and code into
 * the activity-scoped ControllerViewModel's firstInput and secondInput.
 */
package com.ralvalia.groot.user.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.ui.listeners.ForgotPhoneEmailListener;
import app.ui.listeners.ForgotVerifyCodeListener;

import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ErrorCodeUtil;
import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.EmailUtil;
import com.ralvalia.groot.lib.common.util.PhoneUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.VerifyCode;
import com.ralvalia.groot.user.ui.ForgotPasswdActivity;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.widgets.RyPhoneAndEmailInputView;

public class ForgotVertifyAccountFragment extends BaseFragment {
    public ForgotPasswdActivity.ControllerViewModel controllerViewModel;
    public View nextButton;
    public RyPhoneAndEmailInputView accountInputView;
    public VerifiCodeInputView verifyCodeInputView;
    public TextView errorText;
    /**
     * Held only so onDestroyView can stop a running countdown; set when sendVerifyCode succeeds.
     */
    private ValueAnimator countdownAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.E0, container, false);
    }

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        controllerViewModel = new ViewModelProvider(requireActivity()).get(ForgotPasswdActivity.ControllerViewModel.class);

        nextButton = contentView.findViewById(R.id.D1);
        accountInputView = (RyPhoneAndEmailInputView) contentView.findViewById(R.id.d);
        verifyCodeInputView = (VerifiCodeInputView) contentView.findViewById(R.id.G4);

        errorText = contentView.findViewById(R.id.R3);

        initListeners();
    }

    @Override
    public void onDestroyView() {
        // Cancelling a ValueAnimator also fires onAnimationEnd, which re-enables the code button
        // and restores its label. Without this, the countdown would keep writing to the button
        // after the view is gone.
        if (countdownAnimator != null) {
            countdownAnimator.cancel();
            countdownAnimator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void initData() {

    }

    public final void initListeners() {
        nextButton.setOnClickListener(this::onNextClick);
        verifyCodeInputView.setCodeBtnClickListener(this::onCodeButtonClick);
        // The listeners hold this fragment and reach the private change handlers through
        // forwardAccountText and forwardVerifyCodeText.
        accountInputView.setListener(new ForgotPhoneEmailListener(this));
        verifyCodeInputView.setListener(new ForgotVerifyCodeListener(this));
    }

    private void onNextClick(View v) {
        checkVerifyCode();
    }

    private void onAccountChanged(Editable editable) {
        updateNextButton();
    }

    private void onVerifyCodeChanged(Editable editable) {
        updateNextButton();
    }

    /** Called by ForgotPhoneEmailListener for each edit of the account field. */
    public static void forwardAccountText(ForgotVertifyAccountFragment fragment, Editable editable) {
        fragment.onAccountChanged(editable);
    }

    /** Called by ForgotVerifyCodeListener for each edit of the code field. */
    public static void forwardVerifyCodeText(ForgotVertifyAccountFragment fragment, Editable editable) {
        fragment.onVerifyCodeChanged(editable);
    }

    public final void updateNextButton() {
        // Each edit clears the previous error message before recomputing.
        errorText.setText("");

        String acount = accountInputView.getCommonText().trim();
        String vertifyCode = verifyCodeInputView.getCommonText().trim();
        // Enabled when the trimmed account passes PhoneUtil.isNumeric or EmailUtil.isEmail and the
        // trimmed code is non-empty, so a code of only spaces keeps it disabled.
        nextButton.setEnabled((PhoneUtil.isNumeric(acount) || EmailUtil.isEmail(acount))
                && !vertifyCode.isEmpty());
    }


    public final void onCodeButtonClick(View v) {
        String accountText = accountInputView.getCommonText().trim();

        // An account that fails both checks gets a toast and no request is made; the button stays
        // enabled.
        if (!PhoneUtil.isNumeric(accountText) && !EmailUtil.isEmail(accountText)) {
            ToastDialog.showMessage(requireActivity().getSupportFragmentManager() , getString(R.string.w));
            return;
        }


        // Stays disabled across the whole chain of requests, so repeat taps cannot start another
        // chain. Each failure path below turns it back on, and on success the countdown keeps it
        // off until it ends.
        v.setEnabled(false);
        UserApi.checkAccountExists(accountText, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> restResult) {
                if (restResult.getResult()) {
                    fetchVerifyCode(v);
                } else {
                    v.setEnabled(true);
                    int code = restResult.getCode();
                    // When the account is reported missing, the result's own code picks the
                    // message, with R.string.E1 as the fallback.
                    errorText.setText(ErrorCodeUtil.getErrorMessageByResId(context, code, R.string.E1));
                }
            }

            @Override
            public void onFailure(Error error) {
                v.setEnabled(true);
                int code = error.getCode();
                errorText.setText(ErrorCodeUtil.getErrorMessageByResId(context, code, R.string.E1));
            }
        });
    }

    public final void checkVerifyCode() {
        // Captured before the request, so the values written to the view model are the ones the
        // server checked, even if the fields change meanwhile.
        final String account = accountInputView.getCommonText().trim();
        final String vertifyCode = verifyCodeInputView.getCommonText().trim();

        UserApi.checkVerifyCode(account, vertifyCode, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> restResult) {
                if (restResult.getResult()) {
                    // Clears the code field, then stores the pair for the set-password step, which
                    // reads firstInput as the account and secondInput as the code.
                    verifyCodeInputView.setCommonText("");
                    controllerViewModel.firstInput.setValue(account);
                    controllerViewModel.secondInput.setValue(vertifyCode);
                } else {
                    // A false result always shows R.string.H1; only a failed request maps an error
                    // code.
                    errorText.setText(ResourceLoader.getString(context, R.string.H1));
                }
            }

            @Override
            public void onFailure(Error error) {
                int code = error.getCode();
                errorText.setText(ErrorCodeUtil.getErrorMessageByResId(context, code, R.string.H1));
                Logger.logError(TAG, "checkVerifyCode:onFailure:" + error);
            }
        });
    }

    // 获取验证码成功后, 120-0的变量动画, 每次回调更新文本
    public final void fetchVerifyCode(View v) {
        // Read and checked again because the account may have been edited while checkAccountExists
        // was pending. A failure here re-enables the button the caller disabled.
        String account = accountInputView.getCommonText().trim();
        if (!PhoneUtil.isNumeric(account) && !EmailUtil.isEmail(account)) {
            errorText.setText(getString(R.string.E1));
            v.setEnabled(true);
            return;
        }

        UserApi.sendVerifyCode(account, new AsyncCallback<RestResult<VerifyCode>, Error>() {
            @Override
            public void onSuccess(RestResult<VerifyCode> restResult) {
                // Captured before the countdown overwrites it, so onAnimationEnd can put the
                // original label back.
                String originText = verifyCodeInputView.getCodeBtnText();
                //显示倒计时
                ValueAnimator animator = ValueAnimator.ofInt(120, 0);
                // Counting 120 down to 0 linearly over 120000 ms drops the value by one each
                // second; for example, 30 seconds in, the button shows "90".
                animator.setDuration(1000 * 120);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(animation -> {
                    int secondAmount = (int) animation.getAnimatedValue();
                    verifyCodeInputView.setCodeBtnText(String.valueOf(secondAmount));
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        v.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setEnabled(true);
                        verifyCodeInputView.setCodeBtnText(originText);
                    }
                });
                // Stored before start so onDestroyView can cancel this countdown.
                countdownAnimator = animator;
                animator.start();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(TAG, "fetchVerifyCode:onFailure:" + error);
                v.setEnabled(true);
                int code = error.getCode();
                String errorMsg = ErrorCodeUtil.getErrorMessageByResId(context, code, com.ralvalia.groot.base.ui.R.string.U1);
                // Falls back to the base module's R.string.U1. The message goes through the child
                // fragment manager, unlike the format toast, which uses the activity's manager.
                ToastDialog.showMessage(getChildFragmentManager() ,errorMsg);
            }
        });
    }

}
