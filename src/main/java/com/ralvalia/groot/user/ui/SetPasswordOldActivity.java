/*
 * Asks for the current password before a password change. Each edit caps the field at 32
 * characters and enables the next button once it holds at least 6. Tapping the button runs a local
 * PasswordUtil check, then UserApi.checkOldPassword, and only a true server result opens
 * ModifyPasswordActivity with the typed password. Errors appear in errorText, which any edit hides
 * again, and the forget-password view opens ForgetPasswordInputActivity with the key_parcelable
 * extra that initData received.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.PasswordUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.user.model.api.UserApi;

/**
 * @description 修改密码 输入原密码界面
 * @ClassName SetPasswordOldActivity
 */
public class SetPasswordOldActivity extends BaseActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public EditText oldPasswordEdit;
    public TextView errorText;
    public TextView nextButton;
    public View forgetPasswordView;
    /**
     * Read from the key_parcelable extra in initData and only forwarded to
     * ForgetPasswordInputActivity; it stays null when the extra is absent.
     */
    public String passedAccountToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k0);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            passedAccountToken = getIntent().getStringExtra("key_parcelable");
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.L3);
        titleBar.setTitle(getString(R.string.v2));
        oldPasswordEdit = findViewById(R.id.i2);
        errorText = findViewById(R.id.R3);
        nextButton = findViewById(R.id.P1);
        forgetPasswordView = findViewById(R.id.O0);

        nextButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);

        oldPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming the Editable triggers afterTextChanged again; the second pass sees
                // exactly 32 characters and only updates the button. A 40-character paste keeps
                // its first 32.
                if (s.length() > 32) {
                    s.delete(32, s.length());
                }
                updateNextButton();
            }
        });

        ToggleButton passwordToggleButton = findViewById(R.id.j2);
        passwordToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the input type can move the cursor, so its position is saved here and
                // restored afterwards.
                int position = oldPasswordEdit.getSelectionStart();
                if (isChecked) {
                    oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                oldPasswordEdit.setSelection(position);
            }
        });

        // Runs once at setup so the button starts disabled while the field is empty.
        updateNextButton();
    }

    public final void updateNextButton() {
        String password = oldPasswordEdit.getText().toString();
        // Any edit clears a previous error message before the length is re-evaluated.
        errorText.setVisibility(View.INVISIBLE);
        // For example, 5 characters keep the button disabled and 6 enable it; the stricter
        // PasswordUtil check waits for the click.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.P1) {
            verifyOldPassword();
        } else if (v.getId() == R.id.O0) {
            openForgetPassword();
        }
    }

    public final void openForgetPassword() {
        Intent intent = new Intent(context, ForgetPasswordInputActivity.class);
        intent.putExtra("key_parcelable", passedAccountToken);
        startActivity(intent);
    }

    public final void verifyOldPassword() {
        String password = oldPasswordEdit.getText().toString();
        // A failed local check shows u2 and skips the network call.
        if (!PasswordUtil.isPassword(password)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.u2);
            return;
        }
        errorText.setVisibility(View.INVISIBLE);
        // onFailure (t2) covers a failed request, while a false result (e2) means the server
        // rejected the password.
        UserApi.checkOldPassword(password, new AsyncCallback<RestResult<Boolean>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.t2));
            }

            @Override
            public void onSuccess(RestResult<Boolean> result) {
                if (result.getResult()) {
                    // 原密码验证成功
                    Intent intent = new Intent(context, ModifyPasswordActivity.class);
                    // ModifyPasswordActivity receives the verified old password under
                    // key_parcelable.
                    intent.putExtra("key_parcelable", password);
                    startActivity(intent);
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.e2));
                }
            }
        });
    }
}
