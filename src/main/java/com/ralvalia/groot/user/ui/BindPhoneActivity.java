/*
 * Collects a phone number to bind to the current account, in the same shape as the email screen. A
 * TextWatcher keeps the next button's state current, and a click runs checkPhoneAndProceed. That
 * method validates the number with PhoneUtil.isPhoneNumber and asks UserApi.checkAccountExists
 * whether it is taken. Only when the server answers false does it open BindPhoneVerifyActivity,
 * with the number in the "key_parcelable" extra.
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

public class BindPhoneActivity extends BaseUserActivity implements View.OnClickListener {

    public EditText phoneEditText;
    public TextView nextButton;

    public TextView errorTextView;

    public FeatureTitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.I2));

        phoneEditText = findViewById(R.id.N1);
        nextButton = findViewById(R.id.Q1);
        errorTextView = findViewById(R.id.R3);

        nextButton.setOnClickListener(this);

        phoneEditText.addTextChangedListener(new TextWatcher() {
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
    }

    /**
     * Button state, case by case: empty text disables it, non-numeric text disables it, and
     * numeric text under 11 characters disables it. Numeric text of 11 or more characters enables
     * it. For example, "0123456789" (10 digits) stays disabled, while 11 or 12 digits enable it.
     */
    public final void refreshSubmitState() {
        String phone = phoneEditText.getText().toString();

        if (!TextUtils.isEmpty(phone) && ((PhoneUtil.isNumeric(phone) && phone.length() < 11) || !PhoneUtil.isNumeric(phone))) {
            nextButton.setEnabled(false);
        } else if (!TextUtils.isEmpty(phone) && PhoneUtil.isNumeric(phone)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }

        // The error line is hidden unless the text is non-empty and either non-numeric or numeric
        // beyond 11 characters; in those cases its visibility is left unchanged. An 11-digit entry
        // therefore hides an earlier error, while a 12-digit one keeps it.
        if (!TextUtils.isEmpty(phone) && (PhoneUtil.isNumeric(phone) && phone.length() > 11 || !PhoneUtil.isNumeric(phone))) {

        } else {
            errorTextView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Q1) {
            checkPhoneAndProceed();
        }
    }

    public final void checkPhoneAndProceed() {
        final String phone = phoneEditText.getText().toString();

        // This final check uses isPhoneNumber, not the length rule above, so an enabled button
        // does not guarantee that the request is sent.
        if (!PhoneUtil.isPhoneNumber(phone)) {
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(getString(R.string.M2));
            return;
        } else {
            errorTextView.setVisibility(View.INVISIBLE);
        }

        UserApi.checkAccountExists(phone, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> result) {
                // True means the number is already registered, so the error is shown and no screen
                // is opened.
                if (result.getResult()) {
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText(getString(R.string.H));
                } else {
                    errorTextView.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(context, BindPhoneVerifyActivity.class);
                    intent.putExtra("key_parcelable", phone);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Error error) {
                // Only a missing connection produces a toast; any other failure shows nothing.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.r2));
                }
            }
        });
    }
}
