/*
 * Second step of email binding. It receives the address from BindEmailActivity through the
 * "key_parcelable" extra, has RyFetchVerifyCodeView request a code for it, and lets the user
 * submit a six-character code. Submission is chained: UserApi.checkVerifyCode must return true
 * before UserApi.bindEmail is called, and only a true bind result opens AccountSafeActivity. The
 * email field is set in initData and read in verifyCode, and every failure along the chain ends in
 * a message on errorTextView.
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
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.widgets.RyFetchVerifyCodeView;

public class BindEmailVerifyActivity extends BaseUserActivity implements View.OnClickListener {
    public FeatureTitleBar titleBar;

    public RyFetchVerifyCodeView verifyCodeView;

    public TextView nextButton;

    public EditText codeEditText;

    public TextView errorTextView;

    /**
     * Null when the launching intent has no extra; verifyCode then stops with a toast instead of
     * calling the server.
     */
    public String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v);
    }

    /**
     * Uses verifyCodeView, so initView must already have assigned it; otherwise this throws a
     * NullPointerException.
     */
    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            email = getIntent().getStringExtra("key_parcelable");
            verifyCodeView.setCommon(email);
            // A code is requested as soon as the screen has the address, without any tap from the
            // user.
            verifyCodeView.fetchVerifyCode();
        }
    }

    @Override
    public void initView() {

        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.H2));

        verifyCodeView = findViewById(R.id.Z);
        codeEditText = findViewById(R.id.E4);
        errorTextView = findViewById(R.id.R3);
        nextButton = findViewById(R.id.y3);
        nextButton.setOnClickListener(this);

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmitState();
            }
        });

        // Run once here so the button starts disabled while the field is empty, before any edit
        // fires the watcher.
        refreshSubmitState();
    }

    /**
     * Enables the button only at exactly six characters, so five or seven leave it disabled. On
     * every change it also hides any earlier error, because that message referred to the previous
     * code.
     */
    public final void refreshSubmitState() {
        String code = codeEditText.getText().toString();

        errorTextView.setVisibility(View.INVISIBLE);

        if (code.length() != 6) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.y3) {
            verifyCode();
        }
    }

    public final void verifyCode() {
        // Guards run in order: a missing address, then an address EmailUtil rejects, then an empty
        // code. Each one shows a toast and returns before any request is made.
        if (TextUtils.isEmpty(email)) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.J2));
            return;
        } else {
            if (!TextUtils.isEmpty(email) && !EmailUtil.isEmail(email)) {
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.K2));
                return;
            }
        }

        String code = codeEditText.getText().toString();

        // This check does not depend on the button's six-character rule, because verifyCode is
        // public and can be called directly.
        if (TextUtils.isEmpty(code)) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.Y2));
            return;
        }

        UserApi.checkVerifyCode(email, code, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> result) {
                if (result.getResult()) {
                    // Binding is attempted only after the server confirms the code, and the code
                    // itself is not sent with this call.
                    UserApi.bindEmail(email, new AsyncCallback<RestResult<Boolean>, Error>() {
                        @Override
                        public void onSuccess(RestResult<Boolean> t) {
                            if (t.getResult()) {
                                Intent intent = new Intent(context, AccountSafeActivity.class);
                                intent.putExtra("is_show_third", false);
                                startActivity(intent);
                            } else {
                                // A false bind result and a failed bind request show the same
                                // message.
                                errorTextView.setVisibility(View.VISIBLE);
                                errorTextView.setText(getString(R.string.G2));
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            errorTextView.setVisibility(View.VISIBLE);
                            errorTextView.setText(getString(R.string.G2));
                        }
                    });
                } else {
                    // A rejected code and a failed verification request share one message. Editing
                    // the code hides it again through refreshSubmitState.
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText(getString(R.string.k2));
                }
            }

            @Override
            public void onFailure(Error error) {
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText(getString(R.string.k2));
            }
        });
    }
}
