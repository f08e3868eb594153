/*
 * Builds the password login screen on top of PasswordLoginBaseFragment's fields and click
 * handling. onCreateView picks the setup-guide layout when mOnSetupGuide is set and binds the
 * account, password and captcha views into inherited fields. It routes captcha image,
 * show-password, forgot-password and login clicks to this fragment as listener. A license checkbox
 * listener makes the login button's enabled state follow each change of the box.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.PassportGroupEditText;
import com.xiaomi.passport.ui.PasswordLoginBaseFragment;
import com.xiaomi.passport.v2.utils.UserLicenseUtils;

public class PasswordLoginFragment extends PasswordLoginBaseFragment{

    private static final String TAG = "PasswordLoginFragment";

    public PasswordLoginFragment() {
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes;
        if (mOnSetupGuide) {
            layoutRes = R.layout.passport_miui_provision_password_login_fragment;
        } else {
            layoutRes = R.layout.passport_password_login;
        }

        View rootView = inflater.inflate(layoutRes, container, false);

        mLoginPromptView = (TextView) rootView.findViewById(R.id.login_prompt);
        mAccountNameView = (PassportGroupEditText) rootView.findViewById(R.id.et_account_name);
        mAccountPwdView = (PassportGroupEditText) rootView.findViewById(R.id.et_account_password);
        mCaptchaCodeView = (EditText) rootView.findViewById(R.id.et_captcha_code);
        // The grouped first/last item styles are set only for the regular layout, not the
        // setup-guide one.
        if (!mOnSetupGuide) {
            mAccountNameView.setStyle(PassportGroupEditText.Style.FirstItem);
            mAccountPwdView.setStyle(PassportGroupEditText.Style.LastItem);
        }

        mCaptchaIckView = (ImageView) rootView.findViewById(R.id.et_captcha_image);
        mCaptchaIckView.setOnClickListener(this);
        mCaptchaLayoutView = rootView.findViewById(R.id.et_captcha_area);

        mShowPwdImageView = (ImageView) rootView.findViewById(R.id.show_password_img);
        mShowPwdImageView.setOnClickListener(this);
        // Applies the current mShowPassword value to the image view that was just found.
        updateShowPasswordState(mShowPassword);

        mForgotPasswordView = (TextView) rootView.findViewById(R.id.forgot_pwd);
        mForgotPasswordView.setOnClickListener(this);

        mLoginButton = (Button) rootView.findViewById(R.id.btn_login);
        mLoginButton.setOnClickListener(this);

        CheckBox checkboxLicense = (CheckBox) rootView.findViewById(R.id.license);
        UserLicenseUtils licenseUtils = new UserLicenseUtils();
        // Each check change enables or disables login to match the box.
        licenseUtils.initLicenseCheckBox(getActivity(), checkboxLicense, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mLoginButton.setEnabled(isChecked);
            }
        });

        return rootView;
    }
}
