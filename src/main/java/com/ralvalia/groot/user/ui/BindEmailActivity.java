/*
 * Collects an email address to bind to the current account. The next button is enabled only while
 * the text passes EmailUtil.isEmail, and each edit reaches refreshSubmitState through a
 * TextWatcher. A click on the button runs checkEmailAndProceed, which validates the address again
 * and then asks UserApi.checkAccountExists whether it is already in use. Only when the server
 * answers false does it open BindEmailVerifyActivity, passing the address as the "key_parcelable"
 * string extra.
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

public class BindEmailActivity extends BaseUserActivity implements View.OnClickListener {

    public EditText emailEditText;
    public TextView nextButton;

    /**
     * Shared by both methods below: refreshSubmitState hides it as the input changes, and
     * checkEmailAndProceed fills it in and shows it.
     */
    public TextView errorTextView;

    public FeatureTitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.H2));

        emailEditText = findViewById(R.id.M1);
        nextButton = findViewById(R.id.Q1);
        errorTextView = findViewById(R.id.R3);

        nextButton.setOnClickListener(this);

        // Only afterTextChanged does any work, so the button state follows every edit, including
        // deleting the text down to empty.
        emailEditText.addTextChangedListener(new TextWatcher() {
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
     * The button is enabled only for a non-empty string that EmailUtil accepts. The error line is
     * hidden in every case except non-empty invalid text, where its visibility is left as it was.
     * So typing "a@" after a rejected submit keeps the old message visible, while clearing the
     * field or fixing the address hides it.
     */
    public final void refreshSubmitState() {
        String email = emailEditText.getText().toString();

        if (!TextUtils.isEmpty(email) && EmailUtil.isEmail(email)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }

        if (!TextUtils.isEmpty(email) && !EmailUtil.isEmail(email)) {

        } else {
            errorTextView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Q1) {
            checkEmailAndProceed();
        }
    }

    public final void checkEmailAndProceed() {
        final String email = emailEditText.getText().toString();

        // The address is checked again here because onClick reaches this path directly. When the
        // address is rejected, no request is sent.
        if (!EmailUtil.isEmail(email)) {
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(getString(R.string.K2));
            return;
        } else {
            errorTextView.setVisibility(View.INVISIBLE);
        }

        UserApi.checkAccountExists(email, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> result) {
                // A true result means the address already belongs to an account, so it is reported
                // and the flow stops here.
                if (result.getResult()) {
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText(getString(R.string.G));
                } else {
                    errorTextView.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(context, BindEmailVerifyActivity.class);
                    // BindEmailVerifyActivity reads this same key in initData and requests a code
                    // for the address.
                    intent.putExtra("key_parcelable", email);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Error error) {
                // Only a missing connection is reported. Any other failure leaves the screen
                // unchanged, with no message.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.r2));
                }
            }
        });
    }
}
