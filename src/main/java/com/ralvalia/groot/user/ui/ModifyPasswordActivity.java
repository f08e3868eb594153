/*
 * Sets a new password. The old password arrives as the "key_parcelable" string extra, the input is
 * capped at 32 characters, and the save button is enabled only from 6 characters on. On save the
 * text is checked with PasswordUtil.isPassword and against the old password, then sent together
 * with the old one to UserApi.setPassword. A successful change logs the user out through
 * UserProxy, and any failure shows a message. A toggle switches the field between visible and
 * hidden text.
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
import com.ralvalia.groot.lib.common.util.PasswordUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.SetPasswordResult;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public EditText passwordInput;
    public TextView errorText;
    public TextView submitButton;
    public String oldPassword;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_save_change) {
            submitNewPassword();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            // Stays null when the extra is missing; setPassword then receives null as the old
            // password, and the same-as-old check never matches.
            oldPassword = getIntent().getStringExtra("key_parcelable");
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.feature_title_bar);
        titleBar.setTitle(getString(R.string.modify_password_title));
        passwordInput = findViewById(R.id.et_new_password);
        errorText = findViewById(R.id.tv_error_text);
        submitButton = findViewById(R.id.bt_save_change);
        submitButton.setOnClickListener(this);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trims text beyond 32 characters; for example, 40 typed or pasted characters keep
                // the first 32. The delete fires this watcher again, which then finds 32
                // characters and only refreshes the button.
                if (editable.length() > 32) {
                    editable.delete(32, editable.length());
                }
                updateSubmitState();
            }
        });
        ToggleButton togglePwd = findViewById(R.id.tb_pwd);
        togglePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The cursor position is saved before setInputType and restored after it, keeping
                // the caret where the user left it.
                int position = passwordInput.getSelectionStart();
                if (isChecked) {
                    //设置为可见
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    //设置为不可见
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordInput.setSelection(position);
            }
        });
        // Sets the initial state, so an empty field starts with the button disabled and the error
        // hidden.
        updateSubmitState();
    }

    public final void updateSubmitState() {
        String newPassword = passwordInput.getText().toString();
        // Any edit hides an error message left from the last submit.
        errorText.setVisibility(View.INVISIBLE);
        // Length alone gates the button: "abc12" (5 characters) keeps it disabled and "abc123" (6)
        // enables it; format rules are checked only on submit.
        if (!TextUtils.isEmpty(newPassword) && newPassword.length() >= 6) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    public final void submitNewPassword() {
        String newPassword = passwordInput.getText().toString();
        if (!PasswordUtil.isPassword(newPassword)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.password_format_invalid);
            return;
        }
        // The comparison ignores case, so "Secret1" counts as the same as an old "secret1" and is
        // rejected.
        if (newPassword.equalsIgnoreCase(this.oldPassword)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.password_same_as_old);
            return;
        }
        errorText.setVisibility(View.INVISIBLE);
        UserApi.setPassword(this.oldPassword, newPassword,
                new AsyncCallback<RestResult<SetPasswordResult>, com.ralvalia.groot.lib.common.error.Error>() {
                    @Override
                    public void onSuccess(RestResult<SetPasswordResult> setPasswordRestResult) {
                        SetPasswordResult result = setPasswordRestResult.getResult();
                        // A successful change ends the session through logout. A false result
                        // keeps the screen open with a toast instead of the inline error used for
                        // request failures.
                        boolean success = result.result;
                        if (success) {
                            UserProxy.getInstance().logout();
                        } else {
                            Toast.makeText(context,
                                    getString(R.string.modify_password_failed), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(R.string.modify_password_failed);
                    }
                });
    }
}
