/*
 * First step of password recovery: the user enters a phone number or email, and the account is
 * checked before moving on to verification. updateNextState runs on each text change to enable the
 * next button and clear a stale error. requestVerification runs on click and checks the format
 * locally. It then asks the server through UserApi.checkUpe and, on a true result, starts
 * ForgetPasswordVerifyActivity with the account under key_parcelable.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.EmailUtil;
import com.ralvalia.groot.lib.common.util.PhoneUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.widgets.RyPhoneAndEmailInputView;

public class ForgetPasswordInputActivity extends BaseActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public RyPhoneAndEmailInputView inputView;
    public TextView nextButton, errorText;

    public String phoneOrEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_forget_password_input);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            phoneOrEmail = getIntent().getStringExtra("key_parcelable");
            if (!TextUtils.isEmpty(phoneOrEmail)) {
                // inputView is only assigned in initView, so prefilling here requires initView to
                // have run first.
                inputView.setValue(phoneOrEmail);
            }
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.user_forget_password_title));
        inputView = findViewById(R.id.user_input_view);
        errorText = findViewById(R.id.error_text);
        nextButton = findViewById(R.id.forget_password_input_next_button);
        nextButton.setOnClickListener(this);
        inputView.setListener(new RyPhoneAndEmailInputView.Listener() {
            @Override
            public void onFocusChanged(View view, boolean hasFocus) {

            }

            @Override
            public void onTextChanged(Editable editable) {
                updateNextState();
            }
        });
        updateNextState();
    }

    public final void updateNextState() {
        String account = inputView.getCommonText();
        // The button is enabled for non-empty text that is either all digits with at least 11
        // characters, or not all digits and containing '@'. For example, '1234567890' (10 digits)
        // and 'abc' stay disabled, while 'a@b' enables it; the full format check is left to
        // requestVerification.
        if (!TextUtils.isEmpty(account) && (!PhoneUtil.isNumeric(account) || account.length() >= 11) && (PhoneUtil.isNumeric(account) || account.contains("@"))) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
        // This only ever hides the error, and the error is shown only by requestVerification. The
        // conditions differ from those above: 12 digits enables the button but does not hide an
        // error already shown.
        if (TextUtils.isEmpty(account) || (PhoneUtil.isNumeric(account) && account.length() <= 11) || (!PhoneUtil.isNumeric(account) && account.contains("@"))) {
            errorText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forget_password_input_next_button) {
            requestVerification();
        }
    }

    public final void requestVerification() {
        final String account = inputView.getCommonText();
        if (TextUtils.isEmpty(account)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.user_error_phone_email_null));
            return;
        }
        // The format check runs locally and returns before any request, so only text that passes
        // it reaches the server.
        if (PhoneUtil.isPhoneNumber(account)
                || EmailUtil.isEmail(account)) {
            errorText.setVisibility(View.INVISIBLE);
        } else {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.user_error_email_format));
            return;
        }
        UserApi.checkUpe(account, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onFailure(Error error) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.user_error_account));
            }

            @Override
            public void onSuccess(RestResult<Boolean> result) {
                //表示有效，进行下一步
                if (result.getResult()) {
                    Intent intent = new Intent(context, ForgetPasswordVerifyActivity.class);
                    intent.putExtra("key_parcelable", account);
                    startActivity(intent);
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.user_error_account));
                }
            }
        });
    }
}
