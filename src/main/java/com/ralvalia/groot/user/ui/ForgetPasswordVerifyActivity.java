/*
 * Runs the second step of password recovery. It reads the account from the launching intent, asks
 * RyFetchVerifyCodeView to request a code for that account, and lets the user submit a
 * six-character code. Each edit of the input runs refreshNextButton, which hides the last error
 * and enables the next button only at length six. A click then runs checkVerifyCode, which
 * validates locally and asks UserApi to check the code. On a true result it opens
 * ForgetPasswordSetActivity with both the account and the code. initData uses fetchCodeView, so
 * initView must already have assigned the views.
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

import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.EmailUtil;
import com.ralvalia.groot.lib.common.util.PhoneUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.widgets.RyFetchVerifyCodeView;

public class ForgetPasswordVerifyActivity extends BaseActivity implements View.OnClickListener {
    public EditText codeInput;
    public TextView nextButton;
    public TextView errorText;
    /**
     * Account taken from the "key_parcelable" extra; it stays null when the extra is absent, and
     * checkVerifyCode then sends null as the account.
     */
    public String account;

    public FeatureTitleBar titleBar;
    public RyFetchVerifyCodeView fetchCodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_step1);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            account = getIntent().getStringExtra("key_parcelable");
            // The account is handed to the fetch view before fetchVerifyCode, so the code request
            // goes out for this account as soon as data initialisation runs, with no user action.
            fetchCodeView.setCommon(account);
            fetchCodeView.fetchVerifyCode();
            if (!PhoneUtil.isPhoneNumber(account)) {
                EmailUtil.isEmail(account);
            }
        }

    }

    @Override
    public void initView() {

        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.forget_password_verify_title));

        fetchCodeView = findViewById(R.id.fetch_code_view);
        codeInput = findViewById(R.id.code_input);
        errorText = findViewById(R.id.error_text);
        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextButton();
            }
        });
        // Called once after the watcher is attached, so the button starts disabled for the empty
        // input.
        refreshNextButton();
    }

    /**
     * 校验验证码
     */
    public final void checkVerifyCode() {
        // Local checks run before any network call: an empty code and a code of the wrong length
        // each show their own toast and return without calling UserApi. For example, "12345" stops
        // at the length check.
        final String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.verify_code_empty));
            return;
        }
        if (code.length() != 6) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.verify_code_length_invalid));
            return;
        }
        UserApi.checkVerifyCode(account, code, new AsyncCallback<RestResult<Boolean>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> result) {
                // Only a true result advances. A false result and a request failure both show the
                // same wrong-code text, and only the failure is logged. The code is forwarded
                // together with the account so the next screen receives both.
                if (result.getResult()) {
                    Intent it = new Intent(context, ForgetPasswordSetActivity.class);
                    it.putExtra("key_parcelable", account);
                    it.putExtra("key_code", code);
                    startActivity(it);
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.verify_code_wrong));
                }
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.verify_code_wrong));
                Logger.logError(logTag, "ForgetPasswordVerifyActivity checkVerifyCode onFailure:" + error);
            }
        });

    }

    public final void refreshNextButton() {
        String code = codeInput.getText().toString();
        // Each edit hides the previous error and enables the button only at exactly six
        // characters: five disables it, six enables it, and seven disables it again.
        errorText.setVisibility(View.INVISIBLE);
        if (code.length() != 6) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_button) {
            checkVerifyCode();
        }
    }
}
