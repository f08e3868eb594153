/*
 * Confirms a code sent to the new phone number and rebinds the account to it. initData reads the
 * old phone, the old code and the new phone from the intent. When the new phone is present, it
 * gives it to the fetch view and requests a code straight away. The code field enables submit only
 * at six characters. Submitting sends all four values to UserApi.modifyPhone in one call, with no
 * separate code check first as on the email path. The result code then picks between returning to
 * AccountSafeActivity and showing an error.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.PhoneUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.ChangePhoneResult;
import com.ralvalia.groot.user.widgets.RyFetchVerifyCodeView;

/**
 * 校验新手机号的验证码并更换绑定手机号
 */
public class NewPhoneVerifyActivity extends BaseUserActivity implements View.OnClickListener {
    public FeatureTitleBar titleBar;
    public RyFetchVerifyCodeView verifyCodeView;

    public EditText codeInput;
    public TextView errorView;

    public TextView submitButton;

    public String oldPhone;
    public String oldVerifyCode;
    /**
     * Set only from the new_phone extra. Without it, no code is requested and
     * submitPhoneVerification stops at its empty check.
     */
    public String newPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_phone_verify);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("old_phone"))
            oldPhone = getIntent().getStringExtra("old_phone");
        if (getIntent().hasExtra("old_verify_code"))
            oldVerifyCode = getIntent().getStringExtra("old_verify_code");
        // Uses verifyCodeView from initView, so initView must have run before this method.
        if (getIntent().hasExtra("new_phone")) {
            newPhone = getIntent().getStringExtra("new_phone");
            verifyCodeView.setCommon(newPhone);
            verifyCodeView.fetchVerifyCode();
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.ryx_settings_new_phone_number));

        verifyCodeView = findViewById(R.id.verify_code_view);

        codeInput = findViewById(R.id.verify_code_input);
        errorView = findViewById(R.id.txt_vc_err);

        // The submit button uses the btn_new_email_verify id, which is the id onClick checks for.
        submitButton = findViewById(R.id.btn_new_email_verify);
        submitButton.setOnClickListener(this);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        // Sets the initial state, so with an empty field the button starts disabled.
        updateSubmitState();
    }

    /**
     * Clears the error on every edit and enables submit only at exactly six characters; 5 or 7
     * characters leave it off.
     */
    public final void updateSubmitState() {
        String code = codeInput.getText().toString();
        errorView.setVisibility(View.INVISIBLE);

        if (code.length() != 6) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_new_email_verify) {
            submitPhoneVerification();
        }
    }

    /**
     * Guards run in order, each with a toast and an early return: missing number, a number
     * PhoneUtil.isPhoneNumber rejects, then an empty code. Only after all three pass is the server
     * called.
     */
    public final void submitPhoneVerification() {
        if (TextUtils.isEmpty(newPhone)) {
            Toast.makeText(context, getString(R.string.ryx_settings_new_phone_number_input_hint), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(newPhone) && !PhoneUtil.isPhoneNumber(newPhone)) {
            Toast.makeText(context, getString(R.string.ryx_settings_new_phone_number_illegal), Toast.LENGTH_SHORT).show();
            return;
        }

        final String verify = codeInput.getText().toString();

        if (TextUtils.isEmpty(verify)) {
            Toast.makeText(context, getString(R.string.verification_code_input_hint), Toast.LENGTH_SHORT).show();
            return;
        }

        UserApi.modifyPhone(oldPhone, oldVerifyCode, newPhone, verify, new AsyncCallback<RestResult<ChangePhoneResult>, Error>() {
            @Override
            public void onSuccess(RestResult<ChangePhoneResult> restResult) {
                // Code 0 means the rebind succeeded. Codes 1 and 2 show the account code error,
                // and 3 shows that the number is taken. Any other value, such as 5, shows the
                // general code error.
                if (restResult.getResult().code == 0) {
                    // 换绑成功，回到账号安全页面
                    Intent intent = new Intent(context, AccountSafeActivity.class);
                    intent.putExtra("is_show_third", false);
                    startActivity(intent);
                } else if (restResult.getResult().code == 1) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(getString(R.string.ry_settings_account_verification_code_error));
                } else if (restResult.getResult().code == 2) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(getString(R.string.ry_settings_account_verification_code_error));
                } else if (restResult.getResult().code == 3) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(getString(R.string.settings_account_security_phone_occupied));
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(getString(R.string.ry_settings_verification_code_error));
                }
            }

            // A failed call shows the same text as a wrong code.
            @Override
            public void onFailure(Error error) {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(getString(R.string.ry_settings_account_verification_code_error));
            }
        });
    }
}
