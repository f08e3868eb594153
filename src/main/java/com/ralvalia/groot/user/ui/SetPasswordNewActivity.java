/*
 * Lets the user set a new password for the account passed in through the launching intent, then
 * submits it and logs out on success. initData reads the account, initView binds the views and
 * wires a text watcher, a visibility toggle and the click listener, and refreshNextButton keeps
 * the next button enabled only for input of at least six characters. A click runs submitPassword,
 * which checks the password locally, then calls UserApi.setPassword and handles the result in an
 * async callback. The inline error text is shared state: validation and network failures show it,
 * and any edit hides it again.
 */
package com.ralvalia.groot.user.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.PasswordUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.SetPasswordResult;

public class SetPasswordNewActivity extends BaseActivity implements View.OnClickListener {
    public TextView nextButton;
    public FeatureTitleBar titleBar;
    public EditText passwordInput;
    /**
     * Stays null when the intent has no "key_parcelable" extra; equalsIgnoreCase(null) returns
     * false, so the same-as-account check then never blocks.
     */
    public String account;
    public TextView errorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookups in initView need this layout to be set first, or findViewById returns null.
        setContentView(R.layout.activity_set_password_new);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            account = getIntent().getStringExtra("key_parcelable");
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.set_password_title));
        passwordInput = findViewById(R.id.password_input);
        errorText = findViewById(R.id.error_text);
        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshNextButton();
            }
        });

        ToggleButton showOrHiddenButton = findViewById(R.id.password_visibility_toggle);
        showOrHiddenButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Changing the input type can move the cursor, so the position is saved here and
                // restored below.
                int index = passwordInput.getSelectionStart();
                if (checked) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordInput.setSelection(index);
            }
        });
        // Sets the initial button state, which is disabled because the field starts empty.
        refreshNextButton();
    }

    /**
     * Called on every edit, so a shown error disappears as soon as the user types. Example:
     * "abc12" (5 chars) disables the button and "abc123" enables it. This checks length only; the
     * full rule is applied in submitPassword.
     */
    public final void refreshNextButton() {
        String password = passwordInput.getText().toString();
        errorText.setVisibility(View.INVISIBLE);
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_button:
                submitPassword();
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, so a password that fails
     * PasswordUtil.isPassword never reaches the account comparison or the network call.
     */
    public final void submitPassword() {
        String password = passwordInput.getText().toString();
        if (!PasswordUtil.isPassword(password)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.password_invalid);
            return;
        }
        // The comparison ignores case, so "Alice01" is rejected for the account "alice01".
        if (password.equalsIgnoreCase(this.account)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.password_same_as_account);
            return;
        }
        errorText.setVisibility(View.INVISIBLE);
        UserApi.setPassword(account, password, new AsyncCallback<RestResult<SetPasswordResult>, Error>() {
            @Override
            public void onSuccess(RestResult<SetPasswordResult> setPasswordResultRestResult) {
                // The request can succeed at the transport level and still report false in its
                // result; that case gets a toast, while transport errors use the inline error text
                // in onFailure.
                if (setPasswordResultRestResult.getResult().result) {
                    UserProxy.getInstance().logout();
                } else {
                    Toast.makeText(SetPasswordNewActivity.this.context, getString(R.string.set_password_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Error error) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(R.string.set_password_failed);
            }
        });
    }
}
