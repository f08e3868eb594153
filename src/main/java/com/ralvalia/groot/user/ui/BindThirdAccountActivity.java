/*
 * Links a third-party sign-in, identified by the "auth_token" intent extra, to an existing account
 * that the user enters with its password. initView finds the views and wires the listeners, and
 * initData then fills the avatar, the token and any prefilled account; initData uses views that
 * initView assigns, so it must run after it. Submitting first asks the server whether the account
 * exists. If it does, bindAccount logs in with the token and then fetches unit settings. If it
 * does not, the screen shows an error and offers a dialog that moves the third-party extras on to
 * RegisterActivity.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.utils.ErrorCodeUtil;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRoundImageView;
import com.ralvalia.groot.global.model.entity.ThirdAccountType;
import com.ralvalia.groot.global.model.entity.UnitInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.EmailUtil;
import com.ralvalia.groot.lib.common.util.PhoneUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.widgets.RyAccountInputView;
import com.ralvalia.groot.user.widgets.RyPasswdInputView;

public class BindThirdAccountActivity extends BaseActivity {


    public RyRoundImageView avatarImage;

    public TextView errorText;


    public RyAccountInputView accountInput;

    public RyPasswdInputView passwordInput;

    public View submitButton;

    /**
     * Taken from the "account" extra and only used to prefill the account input; later steps read
     * the input view, not this field.
     */
    public String account;


    /**
     * Third-party token from the "auth_token" extra: submit stays disabled while it is empty, and
     * it is passed both to login and to registration.
     */
    public String authToken;


    /**
     * Submitting never logs in directly; the existence check decides between binding and offering
     * registration.
     */
    private void onSubmitClick(View v) {
        checkAccountRegistered();
    }


    /**
     * Decides whether an error should lead to the register dialog; the error text itself is set by
     * the callers before this runs.
     */
    public final void handleErrorCode(int errorCode) {
        try {
            //101306：帐号未注册，提示去注册
            if (errorCode == 101306)
                showRegisterDialog();
            String result = ErrorCodeUtil.getErrorMessageByResId(context, errorCode, R.string.C1);
            // Besides the explicit 101306 case, any code whose resolved message equals the
            // R.string.C1 text (the same resource passed as fallback) also opens the dialog, while
            // 101306 is excluded here so the dialog opens once; e.g. code 101306 opens it at the
            // first check and skips this one.
            if (errorCode != 101306 && getString(R.string.C1).equals(result)) {
                showRegisterDialog();
            }
        } catch (Exception e) {
            // Failures while resolving the message are only logged, so the screen stays as it is.
            Logger.logError(logTag, e.toString());
        }
    }


    public final void checkAccountRegistered() {
        // The account is trimmed here and in bindAccount, but not when the listeners decide
        // whether submit is enabled.
        UserApi.checkAccountExists(accountInput.getCommonText().trim(), new AsyncCallback<RestResult<Boolean>, com.ralvalia.groot.lib.common.error.Error>() {

            @Override
            public void onSuccess(RestResult<Boolean> result) {
                boolean exist = result.getResult();
                // Only a confirmed existing account goes on to the login; otherwise the result
                // code is turned into a message and then checked for the register dialog.
                if (exist) {
                    bindAccount();
                } else {
                    //帐号未注册，跳转注册界面
                    int errorCode = result.getCode();
                    errorText.setText(ErrorCodeUtil.getErrorMessageByResId(context, errorCode, R.string.C1));
                    handleErrorCode(errorCode);
                }
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                // Network or server failures take the same path as a non-existent account, so they
                // too may open the register dialog.
                int errorCode = error.getCode();
                errorText.setText(ErrorCodeUtil.getErrorMessageByResId(context, errorCode, R.string.C1));
                handleErrorCode(errorCode);
            }
        });

    }

    //显示去注册Dialog
    public final void showRegisterDialog() {
        // Confirming replaces this screen with registration and carries the third-party type,
        // token, icon and name, so the user can register with the same sign-in.
        ConfirmDialog confirmDialog = new ConfirmDialog.Builder()
                .setContent(getString(R.string.C0))
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BindThirdAccountActivity.this, RegisterActivity.class);
                        // The type is passed on as converted by ThirdAccountType.from, while icon
                        // and name are forwarded as the raw strings.
                        intent.putExtra("third_type", ThirdAccountType.from(getIntent().getStringExtra("third_type")));
                        intent.putExtra("auth_token", authToken);
                        intent.putExtra("third_icon", getIntent().getStringExtra("third_icon"));
                        intent.putExtra("third_name", getIntent().getStringExtra("third_name"));
                        startActivity(intent);
                        // Finishing means Back from registration does not return to this bind
                        // screen.
                        finish();
                    }
                }).build();
        confirmDialog.show(getSupportFragmentManager(), "confirmDialog");
    }


    /**
     * Both text listeners clear the error and recompute whether submit is enabled; they share the
     * same rule, so a change to one should be made to the other.
     */
    public final void bindListeners() {
        accountInput.setListener(new RyAccountInputView.Listener() {
            @Override
            public void afterTextChanged(Editable s) {
                errorText.setText("");
                String account = accountInput.getCommonText();
                String pwd = passwordInput.getCommonText();
                // The button state is only recomputed while the account is numeric or an email;
                // for any other text it keeps its previous state, so text that stops matching
                // either check can leave submit enabled.
                if (PhoneUtil.isNumeric(account) || EmailUtil.isEmail(account)) {
                    submitButton.setEnabled(
                            !account.isEmpty()
                                    && !pwd.isEmpty()
                                    && !TextUtils.isEmpty(authToken)
                    );
                }
            }
        });

        passwordInput.setListener(new RyPasswdInputView.Listener() {
            @Override
            public void afterTextChanged(Editable editable) {
                errorText.setText("");
                String account = accountInput.getCommonText();
                String pwd = passwordInput.getCommonText();
                if (PhoneUtil.isNumeric(account) || EmailUtil.isEmail(account)) {
                    submitButton.setEnabled(
                            !account.isEmpty()
                                    && !pwd.isEmpty()
                                    && !TextUtils.isEmpty(authToken)
                    );
                }

            }
        });
        // The button is enabled or disabled only by the listeners above; the click always starts
        // with the existence check.
        submitButton.setOnClickListener(this::onSubmitClick);
    }


    public final void bindAccount() {
        final String pwdText = passwordInput.getCommonText().trim();
        final String accountText = accountInput.getCommonText().trim();
        // The auth token passed with the credentials is what ties the third-party sign-in to this
        // account.
        UserProxy.getInstance().login(accountText, pwdText, authToken, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {

            // Both unit outcomes lead to the same screen, so a failed unit fetch never blocks
            // entry after a successful login; finish removes this screen from the back stack.
            private void onUnitsSuccess() {
                gotoActivity("/app/shell");
                finish();
            }

            private void onUnitsFailure() {
                gotoActivity("/app/shell");
                finish();
            }

            @Override
            public void onSuccess(Void result) {
                // Units are fetched only after login succeeds; on login failure the user stays
                // here with an error message.
                requestUserUnits(this::onUnitsSuccess, this::onUnitsFailure);
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(logTag, "LoginByCommonActivity.login onFailure:" + error);
                int errorCode = error.getCode();
                errorText.setText(ErrorCodeUtil.getErrorMessageByResId(context, errorCode, R.string.F1));
            }
        });
    }


    /**
     * Either runnable may be null and is then skipped.
     */
    public final void requestUserUnits(Runnable onSuccess, Runnable onFailure) {
        UserApi.getUnits(new AsyncCallback<RestResult<UnitInfo>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(RestResult<UnitInfo> result) {
                Logger.logInfo(logTag, "getUserUnits onSuccess = " + GSON.toJson(result));
                // On a non-null result the length and weight units are stored in user preferences;
                // onSuccess still runs when the result is null.
                if (result != null) {
                    int lengthUnit = result.getResult().getLengthUnit();
                    int weightUnit = result.getResult().getWeightUnit();
                    SharedPrefsUser.setLengthUnit(lengthUnit);
                    SharedPrefsUser.setWeightUnit(weightUnit);
                }
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(logTag, "getUserUnits onFailure = " + error);
                if (onFailure != null) {
                    onFailure.run();
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the views are looked up later in initView.
        this.setContentView(R.layout.y);
    }

    @Override
    public void initData() {

        Intent intent = this.getIntent();
        // The avatar is loaded only when the icon URL extra is present and non-empty; otherwise
        // the view keeps its layout image.
        if (intent.hasExtra("third_icon")) {
            final String url = intent.getStringExtra("third_icon");
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.loadUrl(context, url, avatarImage);
            }
        }
        // Missing extras leave these fields null, and a null token keeps submit disabled.
        authToken = intent.getStringExtra("auth_token");
        account = intent.getStringExtra("account");
        if (!TextUtils.isEmpty(account)) {
            accountInput.setValue(account);
        }
    }

    @Override
    public void initView() {
        // These lookups must happen before bindListeners, which dereferences the inputs and the
        // button.
        avatarImage = findViewById(R.id.i1);
        errorText = findViewById(R.id.R3);

        accountInput = findViewById(R.id.G);
        passwordInput = findViewById(R.id.h2);
        submitButton = findViewById(R.id.C1);


        FeatureTitleBar featureTitleBar = findViewById(R.id.T3);
        // The title bar is looked up here but not configured further.
        bindListeners();
    }
}
