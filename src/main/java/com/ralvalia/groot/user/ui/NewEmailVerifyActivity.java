/*
 * Confirms a code sent to the new email address and then rebinds the account from the old address
 * to the new one. initData reads the old email, its code and the new email from the intent. When
 * the new email is present, it hands it to the fetch view and requests a code at once. The
 * six-character code field gates the submit button through updateSubmitState. Submitting runs
 * UserApi.checkVerifyCode for the new address and code, then, only if that returns true,
 * UserApi.modifyEmail with both addresses and both codes; its result code chooses between
 * AccountSafeActivity and an error message.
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
import com.ralvalia.groot.lib.common.util.EmailUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.ChangePhoneResult;
import com.ralvalia.groot.user.widgets.RyFetchVerifyCodeView;

/**
 * 校验新邮箱的验证码并更换绑定邮箱
 */

public class NewEmailVerifyActivity extends BaseUserActivity implements View.OnClickListener {
    public FeatureTitleBar titleBar;
    public RyFetchVerifyCodeView verifyCodeView;

    public EditText codeInput;
    public TextView errorView;

    public TextView submitButton;

    public String oldEmail;
    public String oldVerifyCode;
    /**
     * Set only from the new_email extra. When it is missing, no code is requested and
     * submitEmailVerification stops at its empty check.
     */
    public String newEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_email_verify);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("old_email"))
            oldEmail = getIntent().getStringExtra("old_email");
        if (getIntent().hasExtra("old_email_verify_code"))
            oldVerifyCode = getIntent().getStringExtra("old_email_verify_code");
        // verifyCodeView is assigned in initView, so initView has to have run before this, or the
        // calls below hit a null field.
        if (getIntent().hasExtra("new_email")) {
            newEmail = getIntent().getStringExtra("new_email");
            verifyCodeView.setCommon(newEmail);
            // The code request goes out as soon as the screen has its data, without a tap from the
            // user.
            verifyCodeView.fetchVerifyCode();
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.settings_new_email));

        verifyCodeView = findViewById(R.id.verify_code_view);

        codeInput = findViewById(R.id.verify_code_input);
        errorView = findViewById(R.id.txt_vc_err);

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

        // Run once at setup so that the empty field starts with the submit button disabled and the
        // error line hidden.
        updateSubmitState();
    }

    /**
     * Any edit clears the error line. The button is enabled only at exactly six characters, so
     * five or seven both leave it disabled; what the characters are is not checked here.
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
            submitEmailVerification();
        }
    }

    /**
     * The checks run in order, and each shows a toast and returns: missing new email, an address
     * EmailUtil rejects, then an empty code. The second check is reached only with a non-empty
     * address.
     */
    public final void submitEmailVerification() {
        if (TextUtils.isEmpty(newEmail)) {
            Toast.makeText(context, getString(R.string.settings_new_email_input_hint), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(newEmail) && !EmailUtil.isEmail(newEmail)) {
            Toast.makeText(context, getString(R.string.settings_account_security_email_illegal), Toast.LENGTH_SHORT).show();
            return;
        }

        // Kept final so the nested callbacks can send the same code to both server calls.
        final String verify = codeInput.getText().toString();

        if (TextUtils.isEmpty(verify)) {
            Toast.makeText(context, getString(R.string.verification_code_input_hint), Toast.LENGTH_SHORT).show();
            return;
        }

        UserApi.checkVerifyCode(newEmail, verify, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> restResult) {
                // The code must pass this check before the rebind call is made. A false result
                // skips modifyEmail and shows the code error.
                if (restResult.getResult()) {
                    UserApi.modifyEmail(oldEmail, oldVerifyCode, newEmail, verify, new AsyncCallback<RestResult<ChangePhoneResult>, Error>() {
                        @Override
                        public void onSuccess(RestResult<ChangePhoneResult> restResult) {
                            // Result code 0 means the rebind succeeded. Codes 1 and 2 both map to
                            // the account code error, and 3 to the address being taken. Any other
                            // value, such as 4, falls to the general code error in the last
                            // branch.
                            if (restResult.getResult().code == 0) {
                                // 换绑成功，回到账号安全页面
                                Intent intent = new Intent(context, AccountSafeActivity.class);
                                // Opens the account security screen with the third-party flag off;
                                // this activity itself is not finished here.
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
                                errorView.setText(getString(R.string.settings_account_security_email_occupied));
                            } else {
                                errorView.setVisibility(View.VISIBLE);
                                errorView.setText(getString(R.string.ry_settings_verification_code_error));
                            }
                        }

                        // A failure of either call shows the same text as a wrong code, so network
                        // problems and bad codes look alike to the user.
                        @Override
                        public void onFailure(Error error) {
                            errorView.setVisibility(View.VISIBLE);
                            errorView.setText(getString(R.string.ry_settings_account_verification_code_error));
                        }
                    });
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(getString(R.string.ry_settings_account_verification_code_error));
                }
            }

            @Override
            public void onFailure(Error error) {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(getString(R.string.ry_settings_account_verification_code_error));
            }
        });
    }
}
