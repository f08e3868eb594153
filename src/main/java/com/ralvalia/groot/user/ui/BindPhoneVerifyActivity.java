/*
 * Second step of phone binding. It reads the number passed by BindPhoneActivity under
 * "key_parcelable", has RyFetchVerifyCodeView request a code for it at once, and accepts a
 * six-character code. Unlike the email flow, the code goes straight to UserApi.bindPhone in a
 * single call, and a true result opens AccountSafeActivity. Input problems are reported with short
 * Toasts, while server outcomes appear on errorTextView.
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
import com.ralvalia.groot.lib.common.util.PhoneUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.widgets.RyFetchVerifyCodeView;

public class BindPhoneVerifyActivity extends BaseUserActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;

    public RyFetchVerifyCodeView verifyCodeView;

    public TextView nextButton;

    public EditText codeEditText;

    public TextView errorTextView;

    /**
     * Set only in initData from the intent extra. It stays null without the extra, and verifyCode
     * reports that with a toast.
     */
    public String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x);
    }

    /**
     * Needs verifyCodeView to be assigned, so initView must already have run.
     */
    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            phone = getIntent().getStringExtra("key_parcelable");
            verifyCodeView.setCommon(phone);
            verifyCodeView.fetchVerifyCode();
        }
    }

    @Override
    public void initView() {

        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.I2));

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

        // Called once here so the button starts disabled before the first edit.
        refreshSubmitState();
    }

    /**
     * Exactly six characters enable the button, and each edit also hides any earlier server
     * message.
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
        // Checks run in order: a missing number, then a number PhoneUtil.isPhoneNumber rejects,
        // then an empty code. Each one stops before the network call.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context, getString(R.string.L2), Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!TextUtils.isEmpty(phone) && !PhoneUtil.isPhoneNumber(phone)) {
                Toast.makeText(context, getString(R.string.M2), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        String code = codeEditText.getText().toString();

        if (TextUtils.isEmpty(code)) {
            Toast.makeText(context, getString(R.string.Y2), Toast.LENGTH_SHORT).show();
            return;
        }

        // The code is sent together with the number, so checking the code and binding happen in
        // one request.
        UserApi.bindPhone(phone, code, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> result) {
                if (result.getResult()) {
                    Intent intent = new Intent(context, AccountSafeActivity.class);
                    intent.putExtra("is_show_third", false);
                    startActivity(intent);
                } else {
                    // A false result shows string G2, while a failed request shows k2. k2 is also
                    // the text the email flow shows when it rejects a code.
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText(getString(R.string.G2));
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
