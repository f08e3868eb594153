/*
 * Lets the user type a new phone number, checks it, and asks the server whether it is already
 * registered before opening NewPhoneVerifyActivity. The old phone and its code come in as intent
 * extras and are passed on with the new number under the keys that activity reads. Edits drive
 * updateInputState, which gates the next button with digit and length rules. The click path runs
 * the separate PhoneUtil.isPhoneNumber check before UserApi.checkAccountExists.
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
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.common.util.PhoneUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.api.UserApi;

/**
 * 验证新手机号是否可用
 */
public class NewPhoneActivity extends BaseUserActivity implements View.OnClickListener {
    public FeatureTitleBar titleBar;

    public EditText newPhoneInput;
    public TextView nextButton;
    public TextView phoneErrorView;
    public String oldPhone;
    public String oldVerifyCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_phone);
    }

    @Override
    public void initData() {
        // The old phone uses the key_parcelable key. Its code uses old_verify_code, unlike the
        // old_email_verify_code key on the email screens.
        if (getIntent().hasExtra("key_parcelable"))
            oldPhone = getIntent().getStringExtra("key_parcelable");
        if (getIntent().hasExtra("old_verify_code"))
            oldVerifyCode = getIntent().getStringExtra("old_verify_code");
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.ryx_settings_new_phone_number));

        newPhoneInput = findViewById(R.id.new_phone_input);

        // The button id carries an email name; onClick compares against this same
        // btn_new_email_next id.
        nextButton = findViewById(R.id.btn_new_email_next);
        phoneErrorView = findViewById(R.id.txt_vc_err);

        nextButton.setOnClickListener(this);

        newPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateInputState();
            }
        });
    }

    public final void updateInputState() {
        String phone = newPhoneInput.getText().toString();

        // Once isNumeric is also required, the middle clause cannot change the result. So the
        // button is enabled only for a non-empty, all-numeric string of at least 11 characters: 10
        // digits stay disabled, while 11 or 12 digits are enabled.
        if (!TextUtils.isEmpty(phone) && (!PhoneUtil.isNumeric(phone) || phone.length() >= 11) && PhoneUtil.isNumeric(phone)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }

        // Hides the error for an empty field, or for a numeric one of at most 11 characters. A
        // 12-digit entry enables the button but leaves any error already shown in place.
        if (TextUtils.isEmpty(phone) || (PhoneUtil.isNumeric(phone) && phone.length() <= 11)) {
            phoneErrorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_new_email_next) {
            checkPhoneAndProceed();
        }
    }

    public final void checkPhoneAndProceed() {
        final String newPhone = newPhoneInput.getText().toString();

        // The format check here is PhoneUtil.isPhoneNumber, not the isNumeric and length test
        // above. An enabled button can therefore still lead to the illegal-number message.
        if (!PhoneUtil.isPhoneNumber(newPhone)) {
            phoneErrorView.setVisibility(View.VISIBLE);
            phoneErrorView.setText(getString(R.string.ryx_settings_new_phone_number_illegal));

            return;
        }

        UserApi.checkAccountExists(newPhone, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> restResult) {
                // True means the number already has an account and the user stays here; false
                // moves on to the code step.
                if (restResult.getResult()) {
                    phoneErrorView.setVisibility(View.VISIBLE);
                    phoneErrorView.setText(getString(R.string.settings_account_security_phone_occupied));
                } else {
                    phoneErrorView.setVisibility(View.INVISIBLE);

                    Intent intent = new Intent(context, NewPhoneVerifyActivity.class);
                    intent.putExtra("old_phone", oldPhone);
                    intent.putExtra("new_phone", newPhone);
                    intent.putExtra("old_verify_code", oldVerifyCode);
                    startActivity(intent);
                }
            }

            // Only a missing network is reported; other failures show nothing.
            @Override
            public void onFailure(Error error) {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.no_net));
                }
            }
        });
    }

}
