/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.v2.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.CaptchaDialogController;

/**
 * A screen that signs in or registers with a phone number and the code sent to it: the number,
 * the code and the "send code" button sit on top of the screen's own layout.
 */
public abstract class PhoneTicketBaseFragment extends PhoneLoginBaseFragment implements View.OnClickListener {
    public EditText mPhoneView;
    public EditText mVCodeView;
    public Button mSendVCodeView;

    public abstract void downLoadCaptchaIck();

    public abstract void onReceivedSmsCode(String verifyCode);

    public abstract void sendPhoneVCode(String phoneNum, String captchaCode, String captchaIck);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!(view instanceof ViewGroup)) {
            return;
        }
        LinearLayout inputs = new LinearLayout(getActivity());
        inputs.setOrientation(LinearLayout.VERTICAL);
        mPhoneView = new EditText(getActivity());
        mPhoneView.setInputType(InputType.TYPE_CLASS_PHONE);
        inputs.addView(mPhoneView);
        mVCodeView = new EditText(getActivity());
        mVCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputs.addView(mVCodeView);
        mSendVCodeView = new Button(getActivity());
        mSendVCodeView.setText(R.string.passport_re_get_verify_code);
        mSendVCodeView.setOnClickListener(this);
        inputs.addView(mSendVCodeView);
        ((ViewGroup) view).addView(inputs, 0);
    }

    @Override
    public void onClick(View view) {
        if (view == mSendVCodeView) {
            String phone = getPhoneNumber();
            if (!TextUtils.isEmpty(phone)) {
                sendPhoneVCode(phone, null, null);
            }
        }
    }

    public String getPhoneNumber() {
        String phone = mPhoneView == null ? "" : mPhoneView.getText().toString().trim();
        if (phone.isEmpty() && mPhoneView != null) {
            mPhoneView.setError(getString(R.string.passport_error_invalid_phone_num));
        }
        return phone;
    }

    public String getPhoneVCode() {
        String code = mVCodeView == null ? "" : mVCodeView.getText().toString().trim();
        if (code.isEmpty() && mVCodeView != null) {
            mVCodeView.setError(getString(R.string.passport_error_empty_vcode));
        }
        return code;
    }

    /** A code caught from an SMS goes into the code field, then to the screen. */
    public void receiveSmsCode(String verifyCode) {
        if (mVCodeView != null) {
            mVCodeView.setText(verifyCode);
        }
        onReceivedSmsCode(verifyCode);
    }

    public void onVCodeSentSuccess() {
        countDownGetVerifyCodeTime(mSendVCodeView);
        if (mVCodeView != null) {
            mVCodeView.requestFocus();
        }
    }

    public void downloadCaptchaCodeAndRefreshViews(String captchaUrlPath) {
        new CaptchaDialogController(getActivity(), new CaptchaDialogController.CaptchaInterface() {
            @Override
            public void tryCaptcha(String inputCaptchaCode, String captchaIck) {
                sendPhoneVCode(getPhoneNumber(), inputCaptchaCode, captchaIck);
            }

            @Override
            public void onCaptchaRequired() {
            }

            @Override
            public void onCaptchaFinished() {
            }
        }).triggerNewCaptchaTask(XMPassport.URLs.ACCOUNT_DOMAIN + captchaUrlPath);
    }

    /** The number already has an account: is it the user's? */
    public void confirmIsYourAccount(String phoneNum, RegisterUserInfo userInfo, int yesText,
            DialogInterface.OnClickListener yes, int noText, DialogInterface.OnClickListener no) {
        new AlertDialog.Builder(getActivity())
                .setTitle(userInfo.userName != null ? userInfo.userName : phoneNum)
                .setMessage(R.string.passport_recycle_account_prompt)
                .setPositiveButton(yesText, yes)
                .setNegativeButton(noText, no)
                .show();
    }
}
