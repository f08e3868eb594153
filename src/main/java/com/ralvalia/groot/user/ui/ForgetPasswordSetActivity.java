/*
 * Last step of password recovery: the user sets a new password for the account, using the code
 * from the previous step. initData takes the account and code from the intent and classifies the
 * account as phone or email. initView caps input length, toggles password visibility and keeps the
 * submit button in step with the text. Submitting checks the format with PasswordUtil, sends
 * account, password and code through UserApi.retrievePassword, and logs out through UserProxy on a
 * true result.
 */
package com.ralvalia.groot.user.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.EmailUtil;
import com.ralvalia.groot.lib.common.util.PasswordUtil;
import com.ralvalia.groot.lib.common.util.PhoneUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.model.api.UserApi;

public class ForgetPasswordSetActivity extends BaseActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public EditText passwordInput;
    public TextView submitButton, errorText;

    public String account;
    public String code;
    /**
     * Set only in initData, to "phone" or "email". It stays null when no extra was passed or when
     * the account matches neither format.
     */
    public String accountType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_forget_password_set);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            account = getIntent().getStringExtra("key_parcelable");
            code = getIntent().getStringExtra("key_code");
            // Phone is tested first, so text that both checks accept is treated as a phone number.
            if (PhoneUtil.isPhoneNumber(account)) {
                accountType = "phone";
            } else if (EmailUtil.isEmail(account)) {
                accountType = "email";
            }
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.forget_password_set_title_bar);
        titleBar.setTitleText(getString(R.string.user_forget_password_title));
        passwordInput = findViewById(R.id.password_input);
        errorText = findViewById(R.id.error_text);
        submitButton = findViewById(R.id.forget_password_set_button);
        submitButton.setOnClickListener(this);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passwords are capped at 32 characters
                if (s.length() > 32) {
                    // Editing s inside afterTextChanged calls this watcher again, and the second
                    // pass sees exactly 32 characters and deletes nothing. Pasting 40 characters
                    // keeps the first 32.
                    s.delete(32, s.length());
                }
                updateSubmitState();
            }
        });
        ToggleButton passwordVisibility = findViewById(R.id.password_visibility_button);
        passwordVisibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the input type can move the cursor, so its position is saved first and
                // restored after switching between hidden and visible text.
                int selectionStart = passwordInput.getSelectionStart();
                if (isChecked) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordInput.setSelection(selectionStart);
            }
        });
        updateSubmitState();
    }

    public final void updateSubmitState() {
        String password = passwordInput.getText().toString();
        // Any edit hides an error left by a previous submit.
        errorText.setVisibility(View.INVISIBLE);
        // The button only reflects length: 5 characters keeps it disabled and 6 enables it. The
        // full password rule is checked by PasswordUtil.isPassword on submit.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forget_password_set_button) {
            submitNewPassword();
        }
    }

    public final void submitNewPassword() {
        String password = passwordInput.getText().toString();
        if (!PasswordUtil.isPassword(password)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.user_error_password_format);
            return;
        }
        // The same request, with the same callbacks, is sent for phone and for email accounts.
        if (accountType.equalsIgnoreCase("phone")) {
            UserApi.retrievePassword(account, password, code, new AsyncCallback<RestResult<Boolean>, Error>() {
                @Override
                public void onFailure(Error error) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.user_error_forget_password_submit_error);
                }

                @Override
                public void onSuccess(RestResult<Boolean> result) {
                    // Success calls logout on UserProxy and does not finish this screen itself. A
                    // false result shows a toast, while a failed request shows the inline error.
                    if (result.getResult()) {
                        UserProxy.getInstance().logout();
                    } else {
                        Toast.makeText(context, getString(R.string.user_error_forget_password_submit_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (accountType.equalsIgnoreCase("email")) {
            UserApi.retrievePassword(account, password, code, new AsyncCallback<RestResult<Boolean>, Error>() {
                @Override
                public void onFailure(Error error) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.user_error_forget_password_submit_error);
                }

                @Override
                public void onSuccess(RestResult<Boolean> result) {
                    if (result.getResult()) {
                        UserProxy.getInstance().logout();
                    } else {
                        Toast.makeText(context, getString(R.string.user_error_forget_password_submit_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
