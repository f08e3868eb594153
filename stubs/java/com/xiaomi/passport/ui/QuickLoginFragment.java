/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.passport.R;
import com.xiaomi.passport.task.DownloadCaptchaTask;

/**
 * Signs an account the caller names in again: its password (with a captcha when the server asks),
 * then the second step's code when the server asks for one.
 */
public abstract class QuickLoginFragment extends BaseFragment {
    private static final String TAG = "QuickLoginFragment";

    public String mUserId;
    public String mTitle;
    public String mCaptchaUrl;
    public String mCaptchaIck;
    public String mStep1Token;
    public MetaLoginData mMetaLoginDataStep2;
    public View mForgetPwdView;
    public EditText mPasswordView;
    public EditText mCaptchaCodeView;
    public ImageView mCaptchaImageView;
    public EditText mVCodeView;
    public CheckBox mTrustView;
    private TextView mTitleView;

    public abstract void loginByPassword(String userId, String password, String captchaCode, String ick,
            String serviceId);

    public abstract void loginByStep2(String userId, String vcode, boolean trust, String serviceId);

    public abstract void handleResponseIfNeeded(Bundle result);

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        mUserId = args == null ? null : args.getString("userId");
        mCaptchaUrl = args == null ? null : args.getString("captcha_url");
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mTitleView = new TextView(getActivity());
        root.addView(mTitleView);
        mPasswordView = new EditText(getActivity());
        mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(mPasswordView);
        mCaptchaImageView = new ImageView(getActivity());
        root.addView(mCaptchaImageView);
        mCaptchaCodeView = new EditText(getActivity());
        root.addView(mCaptchaCodeView);
        mVCodeView = new EditText(getActivity());
        mVCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(mVCodeView);
        mTrustView = new CheckBox(getActivity());
        root.addView(mTrustView);
        TextView forget = new TextView(getActivity());
        forget.setText(R.string.passport_forget_password);
        forget.setOnClickListener(v -> GetBackPasswordExecutor.execute(getActivity()));
        mForgetPwdView = forget;
        root.addView(forget);
        Button login = new Button(getActivity());
        login.setText(R.string.passport_login);
        login.setOnClickListener(v -> onLoginClicked());
        root.addView(login);
        return root;
    }

    private void onLoginClicked() {
        if (mStep1Token != null) {
            if (TextUtils.isEmpty(mVCodeView.getText())) {
                mVCodeView.setError(getString(R.string.passport_error_empty_vcode));
                return;
            }
            loginByStep2(mUserId, mVCodeView.getText().toString(), mTrustView.isChecked(), mServiceId);
        } else {
            if (TextUtils.isEmpty(mPasswordView.getText())) {
                mPasswordView.setError(getString(R.string.passport_error_empty_pwd));
                return;
            }
            String captcha = mCaptchaUrl == null ? null : mCaptchaCodeView.getText().toString();
            loginByPassword(mUserId, mPasswordView.getText().toString(), captcha, mCaptchaIck, mServiceId);
        }
    }

    /** Shows the password stage, or the code stage once the server asked for a second step. */
    public void switchStage() {
        boolean step2 = mStep1Token != null;
        mTitleView.setText(mTitle != null ? mTitle : mUserId);
        mPasswordView.setVisibility(step2 ? View.GONE : View.VISIBLE);
        boolean captcha = !step2 && mCaptchaUrl != null;
        mCaptchaImageView.setVisibility(captcha ? View.VISIBLE : View.GONE);
        mCaptchaCodeView.setVisibility(captcha ? View.VISIBLE : View.GONE);
        mVCodeView.setVisibility(step2 ? View.VISIBLE : View.GONE);
        mTrustView.setVisibility(step2 ? View.VISIBLE : View.GONE);
    }

    public void applyCaptchaUrl(String captchaUrl) {
        mCaptchaUrl = captchaUrl;
        mTitle = getString(R.string.passport_input_captcha_hint);
        switchStage();
        new DownloadCaptchaTask.Builder().setCaptchaUrlPath(captchaUrl).setOnPostExecuteRunnable(result -> {
            if (result != null && getActivity() != null) {
                mCaptchaImageView.setImageBitmap(result.first);
                mCaptchaIck = result.second;
            }
        }).build().execute();
    }
}
