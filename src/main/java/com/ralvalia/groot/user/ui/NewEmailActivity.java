/*
 * Lets the user type a new email address, checks it locally and then with the server, and only
 * then moves on to the code step for that address. The old email and the code for the old email
 * arrive as intent extras in initData. They are passed on unchanged, with the new address, to
 * NewEmailVerifyActivity under the keys that activity reads. Each edit of the input runs
 * updateInputState, which gates the next button. Tapping the button runs checkEmailAndProceed,
 * which validates the format and then asks UserApi.checkAccountExists whether the address is
 * taken.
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
import com.ralvalia.groot.lib.common.util.EmailUtil;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.api.UserApi;

/**
 * 验证新邮箱是否可用
 */

public class NewEmailActivity extends BaseUserActivity implements View.OnClickListener {
    public FeatureTitleBar titleBar;
    public EditText newEmailInput;
    public TextView nextButton;
    public TextView emailErrorView;
    /**
     * Both strings stay null when their extra is absent, and are then forwarded to the next screen
     * as null.
     */
    public String oldEmail;
    public String oldEmailVerifyCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_email);
    }

    @Override
    public void initData() {
        // The old email comes in under the key_parcelable key, not old_email, so the caller has to
        // use that key.
        if (getIntent().hasExtra("key_parcelable"))
            oldEmail = getIntent().getStringExtra("key_parcelable");
        if (getIntent().hasExtra("old_email_verify_code"))
            oldEmailVerifyCode = getIntent().getStringExtra("old_email_verify_code");
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.settings_new_email));

        newEmailInput = findViewById(R.id.new_email_input);

        nextButton = findViewById(R.id.btn_new_email_next);
        emailErrorView = findViewById(R.id.txt_vc_err);

        nextButton.setOnClickListener(this);

        // Only afterTextChanged does any work, so the button state is recomputed once per edit,
        // after the text has changed.
        newEmailInput.addTextChangedListener(new TextWatcher() {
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

    /**
     * Enables the next button only for a non-empty string that EmailUtil.isEmail accepts.
     */
    public final void updateInputState() {
        String email = newEmailInput.getText().toString();

        if (!TextUtils.isEmpty(email) && EmailUtil.isEmail(email)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }

        // Never shows the error, only hides it once the field is empty or valid again. An error
        // shown by checkEmailAndProceed stays visible while the address is still invalid.
        if (TextUtils.isEmpty(email) || EmailUtil.isEmail(email)) {
            emailErrorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_new_email_next) {
            checkEmailAndProceed();
        }
    }

    /**
     * Reads the field again at click time, so an address EmailUtil rejects gets the illegal-format
     * message and causes no network call.
     */
    public final void checkEmailAndProceed() {
        final String newEmail = newEmailInput.getText().toString();

        if (!EmailUtil.isEmail(newEmail)) {
            emailErrorView.setVisibility(View.VISIBLE);
            emailErrorView.setText(getString(R.string.settings_account_security_email_illegal));

            return;
        }

        // A true result means the address already belongs to an account, so the user stays here
        // with the occupied message; false opens the verification screen.
        UserApi.checkAccountExists(newEmail, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> restResult) {
                if (restResult.getResult()) {
                    emailErrorView.setVisibility(View.VISIBLE);
                    emailErrorView.setText(getString(R.string.settings_account_security_email_occupied));
                } else {
                    emailErrorView.setVisibility(View.INVISIBLE);

                    // These extra keys must match those read in NewEmailVerifyActivity.initData:
                    // old_email, new_email and old_email_verify_code.
                    Intent intent = new Intent(context, NewEmailVerifyActivity.class);
                    intent.putExtra("old_email", oldEmail);
                    intent.putExtra("new_email", newEmail);
                    intent.putExtra("old_email_verify_code", oldEmailVerifyCode);
                    startActivity(intent);
                }
            }

            // Only a missing network is reported. Any other failure leaves the screen unchanged
            // with no message.
            @Override
            public void onFailure(Error error) {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.no_net));
                }
            }
        });
    }

}
