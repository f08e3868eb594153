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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.passport.R;

/** A phone's verification code: send it, type it in, confirm. */
public abstract class AbstractVerifyCodeFragment extends BaseFragment {
    public CheckBox mTrustDeviceCheckBox;
    public EditText mVerifyCodeView;

    public abstract void sendVerifyCode(String phoneNum);

    public abstract void doAfterGetVerifyCode(String phoneNum, String ticket, boolean checkboxChecked);

    public String getPhone() {
        return getArguments() == null ? null : getArguments().getString("phone");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView prompt = new TextView(getActivity());
        prompt.setText(getString(R.string.passport_vcode_sms_send_prompt) + " " + getPhone());
        root.addView(prompt);
        mVerifyCodeView = new EditText(getActivity());
        mVerifyCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(mVerifyCodeView);
        mTrustDeviceCheckBox = new CheckBox(getActivity());
        root.addView(mTrustDeviceCheckBox);
        Button send = new Button(getActivity());
        send.setText(R.string.passport_re_get_verify_code);
        send.setOnClickListener(v -> sendVerifyCode(getPhone()));
        root.addView(send);
        Button confirm = new Button(getActivity());
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            String code = mVerifyCodeView.getText().toString();
            if (TextUtils.isEmpty(code)) {
                mVerifyCodeView.setError(getString(R.string.passport_error_empty_vcode));
                return;
            }
            doAfterGetVerifyCode(getPhone(), code, mTrustDeviceCheckBox.isChecked());
        });
        root.addView(confirm);
        return root;
    }
}
