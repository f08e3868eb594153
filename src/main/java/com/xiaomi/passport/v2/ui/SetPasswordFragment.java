/*
 * Collects the new password on the registration-password layout, reused with its auto-generate
 * button hidden and its confirm button relabelled. Tapping confirm validates the text and passes
 * it with a null ticket to the host activity's SetPasswordInterface; the host must implement it,
 * because setPassword casts getActivity(). The eye icon flips mShowPassword, and
 * refreshShowPwdState applies that flag to both the field and the icon.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.PassportGroupEditText;
import com.xiaomi.passport.utils.SysHelper;

public class SetPasswordFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = "SetPasswordFragment";

    public interface SetPasswordInterface {
        void onSetPassword(String password, String ticket);
    }

    /**
     * Starts masked; the flag is not written to savedInstanceState, so a recreated fragment starts
     * masked again.
     */
    private boolean mShowPassword = false;
    private PassportGroupEditText mPasswordView;
    private ImageView mShowPwdImageView;

    @Override
    public int getActionBarTitle() {
        return R.string.passport_account_set_password_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_input_reg_password, container, false);
        view.findViewById(R.id.btn_auto_generate_password).setVisibility(View.GONE);
        Button confirmBtn =(Button) view.findViewById(R.id.btn_password_confirm);
        confirmBtn.setText(R.string.passport_set);
        confirmBtn.setOnClickListener(this);
        TextView notice = (TextView) view.findViewById(R.id.ev_phone_notice);
        notice.setText(R.string.passport_account_set_password_prompt);
        mPasswordView = (PassportGroupEditText) view.findViewById(R.id.et_account_password);
        mPasswordView.setStyle(PassportGroupEditText.Style.SingleItem);
        mShowPwdImageView = (ImageView) view.findViewById(R.id.show_password_img);
        mShowPwdImageView.setOnClickListener(this);
        // Applied once at creation so the field and icon agree from the start.
        refreshShowPwdState();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both clickable views share this listener and are told apart by id.
        if (id == R.id.btn_password_confirm){
            setPassword();
        } else if (id == R.id.show_password_img) {
            mShowPassword = !mShowPassword;
            refreshShowPwdState();
        }
    }

    private void refreshShowPwdState(){
        SysHelper.updateShowPasswordState(mPasswordView, mShowPwdImageView, mShowPassword, getResources(), false);
    }

    private void setPassword(){
        final String password = getPassword();
        // getPassword has already put the error on the field, so invalid input just stops here.
        // The null ticket marks a first attempt, which lets the activity send a ticket SMS if the
        // server asks for one.
        if (TextUtils.isEmpty(password))
            return;

        ((SetPasswordInterface)getActivity()).onSetPassword(password, null);
    }

    private String getPassword(){
        final CharSequence password = mPasswordView.getText();
        // Emptiness is checked before the pattern check in SysHelper.checkPasswordPattern; each
        // failure shows its own error on the field and returns null.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.passport_error_empty_pwd));
            return null;
        }
        String pwdStr = password.toString();
        if (!SysHelper.checkPasswordPattern(pwdStr)){
            mPasswordView.setError(getString(R.string.passport_error_illegal_pwd));
            return null;
        }

        return pwdStr;
    }

    @Override
    public String getPageName() {
        return TAG;
    }
}
