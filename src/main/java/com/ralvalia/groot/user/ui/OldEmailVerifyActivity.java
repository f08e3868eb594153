/*
 * Verifies the current email address before it may be changed. The address arrives as the
 * "key_parcelable" string extra, a code is requested for it at start, and the user types that code
 * back. A text watcher keeps the submit button enabled only at exactly six characters, and every
 * edit hides the error label. On submit the code is checked through UserApi: a true result opens
 * NewEmailActivity with the address and the accepted code, while false or a failed call shows the
 * error label. initData uses codeSender, so it assumes initView has already assigned the views.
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

import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.widgets.RyFetchVerifyCodeView;

/**
 * 修改邮箱，原邮箱验证界⾯
 */
public class OldEmailVerifyActivity extends BaseUserActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public RyFetchVerifyCodeView codeSender;
    public EditText codeInput;
    public TextView errorText;
    public TextView submitButton;
    /**
     * Address under verification; it stays null when the extra is absent and is then passed as is
     * to the code check.
     */
    public String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ry_activity_old_email);
    }

    @Override
    public void initData() {
        // Without the extra no code is requested and the screen waits with no address.
        if (getIntent().hasExtra("key_parcelable")) {
            String data = getIntent().getStringExtra("key_parcelable");
            email = data;
            // The address is handed to the widget before fetchVerifyCode asks for a code.
            codeSender.setCommon(data);
            codeSender.fetchVerifyCode();
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.ry_me_email_modify));

        codeSender = findViewById(R.id.code_sender);
        codeInput = findViewById(R.id.verify_code_input);
        errorText = findViewById(R.id.error_text);
        submitButton = findViewById(R.id.bt_submit);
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
                refreshSubmitButton();
            }
        });
        // The watcher fires only on later edits, so one direct call starts the button disabled for
        // the empty field.
        refreshSubmitButton();
    }

    public final void submitVerifyCode() {
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.ry_verify_empty_message));
            return;
        }
        // Lengths other than six, such as "1234", stop here with the six-digit message and no
        // request is sent.
        if (code.length() != 6) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.ry_verify_six_message));
            return;
        }
        UserApi.checkVerifyCode(email, code, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> result) {
                if (result.getResult()) {
                    // 跳转修改绑定邮箱界⾯
                    Intent intent = new Intent(context, NewEmailActivity.class);
                    // The next screen gets the accepted code along with the address, under
                    // "old_email_verify_code".
                    intent.putExtra("key_parcelable", email);
                    intent.putExtra("old_email_verify_code", code);
                    startActivity(intent);
                } else {
                    // 显⽰验证码错误
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.ry_verify_error));
                }
            }

            @Override
            public void onFailure(Error error) {
                // 显⽰验证码错误
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.ry_verify_error));
                Logger.logError(logTag, "OldPhoneVerifyActivity checkVerifyCode onFailure:" + error);
            }
        });
    }

    public final void refreshSubmitButton() {
        String code = codeInput.getText().toString();
        // Every edit hides a shown error, so a rejected code's message clears as soon as the user
        // retypes.
        errorText.setVisibility(View.INVISIBLE);
        // Five characters disable the button and the sixth enables it; the content is not checked
        // for digits.
        if (code.length() != 6) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_submit) {
            submitVerifyCode();
        }
    }
}
