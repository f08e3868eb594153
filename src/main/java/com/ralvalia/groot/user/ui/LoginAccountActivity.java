/*
 * Login screen that signs a user in with a phone-number or email account plus either a password or
 * a verification code, or through WeChat, Mi, Facebook or Google authorization. initView wires the
 * views and the text listeners that enable the login button. A click on login first asks UserApi
 * whether the account exists, then branches on the mode switch text to password or code login. The
 * third-party flows end in processThirdPartySuccess, which sends new users to country selection
 * and everyone else through fetchUserUnits to the shell route. The code button runs a chain of
 * exists check, send, then a 120-second countdown, while pendingThirdAccountType and
 * facebookOauthClient carry state into onActivityResult.
 */
package com.ralvalia.groot.user.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.dialog.SingleSelectItemDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ErrorCodeUtil;
import com.ralvalia.groot.base.ui.utils.KeyBoardUtils;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyNestedScrollView;
import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.global.model.entity.ThirdAccountType;
import com.ralvalia.groot.global.model.entity.UnitInfo;
import com.ralvalia.groot.global.util.GoogleService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.EmailUtil;
import com.ralvalia.groot.lib.common.util.PhoneUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.R;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.LoginByPasswordResult;
import com.ralvalia.groot.user.model.entity.VerifyCode;
import com.ralvalia.groot.user.model.entity.WXAuthorizeResult;
import com.ralvalia.groot.user.third.FacebookOauthClient;
import com.ralvalia.groot.user.third.GoogleOauthClient;
import com.ralvalia.groot.user.third.MiOauthClient;
import com.ralvalia.groot.user.third.WeChatOauthClient;
import com.ralvalia.groot.user.widgets.RyAccountInputView;
import com.ralvalia.groot.user.widgets.RyPasswdInputView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reachable through the ARouter path /user/account; the activity is its own click listener, and
 * onClick dispatches on the id of the clicked view.
 */
@Route(path = "/user/account")
public class LoginAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 主滚动容器
     */
    public RyNestedScrollView scrollView;
    /**
     * 滚动区域-账号
     */
    public RyAccountInputView accountInput;
    /**
     * 滚动区域-验证码
     */
    public VerifiCodeInputView verifyCodeInput;
    /**
     * 滚动区域-密码
     */
    public RyPasswdInputView passwdInput;
    /**
     * 验证码/密码登录切换
     */
    public TextView switchModeText;
    /**
     * 主按钮-登录
     */
    public TextView loginButton;
    /**
     * 第三方登录区域
     */
    public View thirdPartyContainer;
    /**
     * 第三方登录按钮-微信
     */
    public View wxLoginButton;
    /**
     * 第三方登录按钮-小米
     */
    public View miLoginButton;
    /**
     * 第三方登录按钮-Facebook
     */
    public View facebookLoginButton;
    /**
     * Built anew by setupFacebookLogin on each Facebook click and kept so onActivityResult can
     * pass results to it; it stays null until the first such click.
     */
    public FacebookOauthClient facebookOauthClient;
    /**
     * 等待onActivityResult处理的第三方登录类型
     */
    public ThirdAccountType pendingThirdAccountType;
    /**
     * 第三方登录按钮-Google
     */
    public View googleLoginButton;
    /**
     * 忘记密码
     */
    public View forgotPasswordButton;
    /**
     * 注册
     */
    public View registerButton;
    /**
     * 错误提示文本
     */
    public TextView errorText;
    /**
     * Running countdown of the code button, held so onDestroy can cancel it; each successful send
     * replaces the reference.
     */
    private ValueAnimator codeCountdownAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.M);
        AppRuntime.addActivity(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An account extra on a new intent prefills the account field; a missing or empty extra
        // leaves whatever is already typed.
        String account = intent.getStringExtra("account");
        if (!TextUtils.isEmpty(account)) {
            accountInput.setValue(account);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the countdown from writing to the code button after the screen is gone,
        // and nulling drops the reference.
        if (codeCountdownAnimator != null) {
            codeCountdownAnimator.cancel();
            codeCountdownAnimator = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook results go to its client first whenever one has been created, whatever the
        // request code.
        if (facebookOauthClient != null) {
            facebookOauthClient.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logInfo(logTag, "onActivityResult  requestCode == " +requestCode + " resultCode = " + resultCode);

        // Only a result that follows startGoogleLogin reaches the Google handler. The flag is
        // cleared afterwards so that later results, such as a Facebook one, are not passed to it.
        if (pendingThirdAccountType == ThirdAccountType.GOOGLE) {
            handleGoogleResult(requestCode, data);
            pendingThirdAccountType = null;
        }

    }

    @Override
    public void initView() {
        scrollView = findViewById(R.id.E3);
        switchModeText = findViewById(R.id.k4);
        verifyCodeInput = findViewById(R.id.G4);
        // The code button starts the account-exists check, which in turn sends the code, rather
        // than sending directly.
        verifyCodeInput.setCodeBtnClickListener(v -> {
            verifyAccountThenSendCode(v);
        });
        switchModeText.setOnClickListener(this);
        // Code edits come back through onVerifiCodeChanged, which rebuilds the login button state.
        verifyCodeInput.setListener(new VerifiCodeListener(this));

        errorText = findViewById(R.id.R3);
        // The long press that opens the environment picker is attached only in a debuggable
        // build.
        if (AppRuntime.isDebug) {
            RyImageView langImageView = findViewById(R.id.i1);
            langImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showEnvironmentDialog();
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

        loginButton = findViewById(R.id.C1);
        thirdPartyContainer = findViewById(R.id.v4);
        wxLoginButton = findViewById(R.id.Q4);
        miLoginButton = findViewById(R.id.H1);
        facebookLoginButton = findViewById(R.id.T);
        googleLoginButton = findViewById(R.id.S0);
        registerButton = findViewById(R.id.r4);
        forgotPasswordButton = findViewById(R.id.g4);
        passwdInput = findViewById(R.id.h2);
        forgotPasswordButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        googleLoginButton.setOnClickListener(this);
        facebookLoginButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        wxLoginButton.setOnClickListener(this);
        miLoginButton.setOnClickListener(this);
        accountInput = findViewById(R.id.G);
        accountInput.setListener(new RyAccountInputView.Listener() {
            @Override
            public void afterTextChanged(Editable s) {
                errorText.setText("");
                // While the switch shows X1 the password field is the visible one (see onClick).
                // In any other mode the code-mode rule in updateLoginButtonState decides the
                // button instead.
                if (!switchModeText.getText().toString().equals(getString(R.string.X1))) {
                    updateLoginButtonState();
                    return;
                }
                String account = accountInput.getCommonText();
                String passwd = passwdInput.getCommonText();
                // In password mode the button is only changed for an account that
                // PhoneUtil.isNumeric or EmailUtil.isEmail accepts; for any other account it keeps
                // its previous state.
                if (!PhoneUtil.isNumeric(account) && !EmailUtil.isEmail(account)) {
                    return;
                }
                // Neither value is trimmed here, so a password made only of spaces still counts as
                // non-empty.
                loginButton.setEnabled(!account.isEmpty() && !passwd.isEmpty());
            }
        });
        passwdInput.setListener(new RyPasswdInputView.Listener() {
            @Override
            public void afterTextChanged(Editable s) {
                errorText.setText("");
                String account = accountInput.getCommonText();
                String passwd = passwdInput.getCommonText();
                // This listener does not check the mode, because the password field is gone, and
                // so cannot be edited, while code mode is showing.
                if (!PhoneUtil.isNumeric(account) && !EmailUtil.isEmail(account)) {
                    return;
                }
                loginButton.setEnabled(!account.isEmpty() && !passwd.isEmpty());
            }
        });

        KeyBoardUtils.scrollToShowInput(scrollView, loginButton);


        // Each third-party button follows its own AppRuntime flag: WeChat follows hasWeChatLogin,
        // Mi follows hasMiLogin, Facebook follows hasFacebookLogin and Google follows hasGoogleLogin.
        ViewUtils.setVisibleOrGoneAll(AppRuntime.hasWeChatLogin, wxLoginButton/*微信登录按钮*/);
        ViewUtils.setVisibleOrGoneAll(AppRuntime.hasMiLogin, miLoginButton);//小米登录按钮
        ViewUtils.setVisibleOrGoneAll(AppRuntime.hasFacebookLogin, facebookLoginButton);//facebook按钮
        ViewUtils.setVisibleOrGoneAll(AppRuntime.hasGoogleLogin, googleLoginButton);//google按钮
        ViewUtils.setVisibleOrGoneAll(
                AppRuntime.hasGoogleLogin
                        || AppRuntime.hasMiLogin
                        || AppRuntime.hasWeChatLogin
                        || AppRuntime.hasFacebookLogin,
                thirdPartyContainer);//如果所有子按钮的visible都是gone，此容器也gone

    }

    /**
     * Nothing is preloaded; every request on this screen starts from a user action.
     */
    @Override
    public void initData() {
    }

    /**
     * The edited text itself is ignored; the button state is rebuilt from the current values of
     * all fields.
     */
    private void onInputChanged(Editable editable) {
        updateLoginButtonState();
    }

    /** Called by VerifiCodeListener for each edit of the code field. */
    public static void onVerifiCodeChanged(LoginAccountActivity activity, Editable editable) {
        activity.onInputChanged(editable);
    }

    /**
     * Code-mode rule: the trimmed account must pass PhoneUtil.isNumeric or EmailUtil.isEmail, and
     * the trimmed code must be non-empty. For example, account "abc" keeps the button disabled
     * whatever the code, and an email-shaped account with code "   " is disabled too, because
     * trimming empties the code. Each call also clears the error text.
     */
    public final void updateLoginButtonState() {
        errorText.setText("");
        String account = accountInput.getCommonText().trim();
        String code = verifyCodeInput.getCommonText().trim();

        boolean accountFormatValid = PhoneUtil.isNumeric(account) || EmailUtil.isEmail(account);
        boolean codeProvided = !code.isEmpty();
        boolean loginDataValid = accountFormatValid && codeProvided;

        loginButton.setEnabled(loginDataValid);
    }

    /**
     * Debug-only picker that writes the chosen environment value into GlobalSharedPrefs; the
     * change is only stored here.
     */
    public final void showEnvironmentDialog() {
        List<String> optionList = new ArrayList<>();
        optionList.add("开发环境");
        optionList.add("测试环境");
        optionList.add("生产环境");

        int selected = 0;
        String env = GlobalSharedPrefs.getEnv();
        // Maps the stored value to the preselected row: "0" or "2" select the second row, "1" the
        // third, and anything else, including "3", the first.
        switch (env) {
            case "0":
            case "2":
                selected = 1;
                break;
            case "1":
                selected = 2;
                break;
            default:
                selected = 0;
                break;
        }
        new SingleSelectItemDialog(this, optionList)
                .setSelectedIndex(selected)
                .setCallback(new SingleSelectItemDialog.Callback() {
                    @Override
                    public void onItemSelected(int i) {
                        // Each row writes a single value back: row 0 stores "3", row 1 stores "0"
                        // and row 2 stores "1". Traced: a stored "2" shows as the second row and
                        // becomes "0" once that row is picked.
                        if (i == 0) {
                            GlobalSharedPrefs.setEnv("3");
                        } else if (i == 1) {
                            GlobalSharedPrefs.setEnv("0");
                        } else if (i == 2) {
                            GlobalSharedPrefs.setEnv("1");
                        }
                    }
                })
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onClick(View v) {
        // The login button does not log in directly; checkAccountRegistered first confirms that
        // the account exists and then picks the login method.
        if (v.getId() == R.id.C1/*登录*/) {
            checkAccountRegistered();
        } else if (v.getId() == R.id.Q4/*微信登录*/) {
            startWxLogin();
        } else if (v.getId() == R.id.H1/*小米登录*/) {
            startMiLogin();
        } else if (v.getId() == R.id.T/*facebook登录*/) {
            setupFacebookLogin();
        } else if (v.getId() == R.id.S0/*google登录*/) {
            startGoogleLogin();
        } else if (v.getId() == R.id.r4/*注册*/) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (v.getId() == R.id.g4/*忘记密码*/) {
            startActivity(new Intent(this, ForgotPasswdActivity.class));
        } else if (v.getId() == R.id.k4/*密码/验证码模式切换*/) {
            // The switch text itself holds the mode. Text equal to X1 means the password field is
            // showing, so this click moves to code mode. The field being hidden is cleared so its
            // value cannot be submitted later, and forgot-password is visible only alongside the
            // password field.
            if (switchModeText.getText().equals(getString(R.string.X1))) {
                //清除密码，显示验证码输入
                switchModeText.setText(getString(R.string.W1));//切到下一种模式
                passwdInput.setValue("");
                ViewUtils.setGoneAll(passwdInput);
                ViewUtils.setVisibleAll(verifyCodeInput);
                ViewUtils.setGoneAll(forgotPasswordButton);
            } else {
                //清除验证码，显示密码输入
                switchModeText.setText(getString(R.string.X1));//切到下一种模式
                verifyCodeInput.setValue("");
                ViewUtils.setGoneAll(verifyCodeInput);
                ViewUtils.setVisibleAll(passwdInput);
                ViewUtils.setVisibleAll(forgotPasswordButton);
            }
        }
    }

    /**
     * 初始化Facebook登录管理器并执行facebook登录
     */
    public final void setupFacebookLogin() {
        // A new client is built on every click, replacing any earlier one that onActivityResult
        // would have forwarded to.
        facebookOauthClient = new FacebookOauthClient(this);
        facebookOauthClient.setListener(new FacebookOauthClient.FacebookListener() {
            @Override
            public void onCancel() {
                // Cancel and error are only logged; the user sees no message for either.
                Logger.logInfo(logTag,"setFacebookListener onCancel = ");
            }

            @Override
            public void onSuccess(String token) {
                Logger.logInfo(logTag, "setFacebookListener success");
                // The Facebook token goes through the same server exchange that WeChat and Google
                // use.
                loginByThirdParty(token, ThirdAccountType.FACEBOOK.getVal());
            }

            @Override
            public void onError(String erroe) {
                Logger.logInfo(logTag, "setFacebookListener onError = " + erroe);
            }
        });
        facebookOauthClient.logIn();
    }

    /**
     * 开始谷歌登录
     */
    public final void startGoogleLogin() {
        // Without Google Play services the flow stops with a toast before the pending flag is set,
        // so onActivityResult ignores any later result.
        if (!GoogleService.isGooglePlayAvailable()) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.c2));
            return;
        }
        // Set before sign-in starts so that onActivityResult knows to hand the result to
        // handleGoogleResult.
        pendingThirdAccountType = ThirdAccountType.GOOGLE;
        // Request code 100 must match the code that handleGoogleResult passes to
        // GoogleOauthClient.handleActivityResult.
        GoogleOauthClient.startSignIn((Activity) context, getString(R.string.E2), 100);
    }

    /**
     * 开始小米登录
     */
    public final void startMiLogin() {
        Logger.logInfo(logTag, "LoginAccountActivity.startMiLogin");
        // The flow is skipped, with an error log, once the activity is finishing.
        if (isFinishing()) {
            Logger.logError(logTag, "LoginAccountActivity.startMiLogin, but Activity.isFinishing");
            return;
        }

        // The Mi client returns a LoginByPasswordResult itself, so this path skips
        // loginByThirdParty and goes straight to processThirdPartySuccess; a failure is only
        // logged.
        MiOauthClient.getInstance().startAuthorize(this, new AsyncCallback<LoginByPasswordResult, Error>() {
            @Override
            public void onSuccess(LoginByPasswordResult loginByPasswordResult) {
                Logger.logInfo(logTag, "LoginAccountActivity LoginApi.loginByMi onSuccess");
                processThirdPartySuccess(ThirdAccountType.MI.getVal(), loginByPasswordResult);
            }

            @Override
            public void onFailure(Error err) {
                Logger.logError(logTag, "LoginAccountActivity LoginApi.loginByMi onFailure:" + err);
            }
        });
    }

    /**
     * 开始微信登录
     */
    public final void startWxLogin() {
        Logger.logInfo(logTag, "LoginAccountActivity.startWXLogin");
        // If the WeChat app is not installed, a toast is shown and no authorization starts.
        if (!WeChatOauthClient.getInstance().isWxAppInstalled()) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.h4));
            return;
        }
        WeChatOauthClient.getInstance().startAuthorize(new AsyncCallback<WXAuthorizeResult, Error>() {
            @Override
            public void onSuccess(WXAuthorizeResult wxAuthorizeResult) {
                Logger.logInfo(logTag, "LoginAccountActivity.startWXLogin onSuccess");
                // It is the WeChat auth code, not a token, that is exchanged through
                // loginByThirdParty.
                loginByThirdParty(wxAuthorizeResult.authCode, ThirdAccountType.WX.getVal());
            }

            @Override
            public void onFailure(Error err) {
                Logger.logError(logTag, "LoginAccountActivity.startWXLogin onFailure:" + err);
            }
        });
    }

    /**
     * Shared end of the third-party flows. An isNew of 1 opens RegisterChooseCountryActivity with
     * the auth_token extra and leaves this screen open. Any other value loads the unit settings
     * and then opens the shell, whether that load succeeds or fails.
     */
    public final void processThirdPartySuccess(String type, LoginByPasswordResult loginByPasswordResult) {
        Logger.logInfo(logTag, "LoginMainActivity processLoginByThirdSuccess");
        if (loginByPasswordResult.getIsNew() == 1) {//新用户
            String authToken = loginByPasswordResult.getAuthToken();
            Intent intent = new Intent(context, RegisterChooseCountryActivity.class);
            intent.putExtra("auth_token", authToken);
            startActivity(intent);
        } else {
            fetchUserUnits(this::goToShellAfterLogin, this::goToShellAfterUnits);
        }
    }

    /**
     * Both runnables open the shell route and finish this screen, so a failed unit fetch does not
     * block login.
     */
    private void goToShellAfterLogin() {
        gotoActivity("/app/shell");
        finish();
    }

    private void goToShellAfterUnits() {
        gotoActivity("/app/shell");
        finish();
    }



    /**
     * 检查账号是否注册
     */
    public final void checkAccountRegistered() {
        // Sends the trimmed account text, like the code-sending flow.
        UserApi.checkAccountExists(accountInput.getCommonText().trim(), new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> result) {
                // A true result means the account exists. The mode is read from the switch text
                // when the response arrives, not when login was clicked.
                if (result.getResult()) {
                    //已注册的账号
                    final String text = switchModeText.getText().toString();
                    if (text.equals(getString(R.string.X1))) {
                        //当前是密码模式
                        loginByPassword();
                    } else {
                        //当前是验证码模式
                        checkVerifyCode();
                    }
                } else {
                    //未注册的账号，需要注册
                    int notRegisteredCode = result.getCode();
                    // The message comes from ErrorCodeUtil, built from the server's result code
                    // and R.string.C1.
                    errorText.setText(ErrorCodeUtil.getErrorMessageByResId(context, notRegisteredCode, R.string.C1));
                }
            }

            @Override
            public void onFailure(Error err) {
                // Transport or server failures use the same message lookup as an unknown account.
                int errr = err.getCode();
                errorText.setText(ErrorCodeUtil.getErrorMessageByResId(context, errr, R.string.C1));
            }
        });
    }

    /**
     * Validates the account format locally, then disables the code button for the whole exists
     * request so that repeated taps cannot start several requests. Here the button is enabled
     * again only when the account is unknown or the request fails; on success fetchVerifyCode
     * takes charge of it.
     */
    public final void verifyAccountThenSendCode(View v) {
        String account = accountInput.getCommonText().trim();
        if (!PhoneUtil.isNumeric(account) && !EmailUtil.isEmail(account)) {
            errorText.setText(getString(R.string.E1));
            return;
        }
        //检查账号是否合法
        v.setEnabled(false);
        UserApi.checkAccountExists(account, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> access) {
                if (access.getResult()) {
                    // The button stays disabled; fetchVerifyCode enables it again either on
                    // failure or when the countdown ends.
                    fetchVerifyCode(v);
                } else {
                    v.setEnabled(true);
                    //未注册的账号，需要注册
                    int notRegisteredCode = access.getCode();
                    errorText.setText(ErrorCodeUtil.getErrorMessageByResId(context, notRegisteredCode, R.string.C1));
                }
            }

            @Override
            public void onFailure(Error err) {
                v.setEnabled(true);
                int errr = err.getCode();
                errorText.setText(ErrorCodeUtil.getErrorMessageByResId(context, errr, R.string.C1));
            }
        });
    }

    /**
     * Checks the typed code with the server before logging in. A false result only sets the error
     * text, and no login is attempted; a failure also logs the error.
     */
    public final void checkVerifyCode() {
        final String email = accountInput.getCommonText().trim();
        final String verifyCode = verifyCodeInput.getCommonText().trim();
        UserApi.checkVerifyCode(email, verifyCode, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> result) {
                if (result.getResult()) {
                    loginByVerifyCode();
                } else {
                    //验证码无效
                    errorText.setText(ResourceLoader.getString(context, R.string.H1));
                }
            }

            @Override
            public void onFailure(Error err) {
                int errr = err.getCode();
                errorText.setText(ErrorCodeUtil.getErrorMessageByResId(context, errr, R.string.H1));
                Logger.logError(logTag, "checkVerifyCode:onFailure:" + err);
            }
        });
    }

    /**
     * Forwards the result, expecting request code 100; only a successful sign-in calls back, and
     * its token goes on to loginByThirdParty.
     */
    public final void handleGoogleResult(int requestCode, Intent data) {
        GoogleOauthClient.handleActivityResult(requestCode, data, 100, new GoogleOauthClient.OnLoginSuccessListener() {
            @Override
            public void onLoginSuccess(String authToken) {
                Logger.logInfo(logTag, "google login success");
                loginByThirdParty(authToken, ThirdAccountType.GOOGLE.getVal());
            }
        });


    }
    /**
     * Exchanges a provider token or code for a session through UserProxy, with the loading dialog
     * shown until either callback dismisses it. A failure is only logged and leaves the screen as
     * it was.
     */
    public final void loginByThirdParty(String authToken, String type) {
        Logger.logInfo(logTag, "loginByThirdParty type = " + type);
        showLoadingDialog();
        UserProxy.getInstance().loginByThirdParty(authToken, type, new AsyncCallback<LoginByPasswordResult, Error>() {
            @Override
            public void onSuccess(LoginByPasswordResult loginByPasswordResult) {
                dismissLoadingDialogOnUi();
                Logger.logInfo(logTag, "loginByThirdParty onSuccess");
                processThirdPartySuccess(type, loginByPasswordResult);
            }

            @Override
            public void onFailure(Error err) {
                dismissLoadingDialogOnUi();
                Logger.logError(logTag, "loginByThirdParty onFailure:" + err);
            }
        });
    }

    /**
     * 使用验证码登录
     */
    public final void loginByVerifyCode() {
        // On success, code login goes straight to the shell, without the unit fetch that password
        // and third-party logins perform.
        showLoadingDialog();
        String email = accountInput.getCommonText().trim();
        String code = verifyCodeInput.getCommonText().trim();
        errorText.setText("");
        UserProxy.getInstance().loginByVerifyCodePhone(email, code, null, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void v) {
                dismissLoadingDialogOnUi();
                Logger.logInfo(logTag, "startLogin onSuccess:" + GSON.toJson(v));
                gotoActivity("/app/shell");
                finish();
            }

            @Override
            public void onFailure(Error err) {
                dismissLoadingDialogOnUi();
                Logger.logError(logTag, "startLogin onFailure:" + err);
                // The error view is made visible explicitly before its text is set.
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.k2));
            }
        });
    }

    /**
     * The account is trimmed but the password is sent exactly as typed, so leading or trailing
     * spaces are part of it.
     */
    public final void loginByPassword() {
        showLoadingDialog();
        String account = accountInput.getCommonText().trim();
        String passwd = passwdInput.getCommonText();
        errorText.setText("");

        UserProxy.getInstance().login(account, passwd, "", new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void v) {
                dismissLoadingDialogOnUi();
                Logger.logInfo(logTag, "LoginByCommonActivity.login onSuccess:" + GSON.toJson(v));
                // After login the unit settings are loaded, and the shell opens whichever way that
                // load ends.
                fetchUserUnits(this::goToShellOnSuccess, this::goToShellOnFailure);
            }

            private void goToShellOnSuccess() {
                gotoActivity("/app/shell");
                finish();
            }

            private void goToShellOnFailure() {
                gotoActivity("/app/shell");
                finish();
            }

            @Override
            public void onFailure(Error err) {
                dismissLoadingDialogOnUi();
                Logger.logError(logTag, "LoginByCommonActivity.login onFailure:" + err);
                int errCode = err.getCode();
                // The server error code is turned into text by ErrorCodeUtil, with R.string.F1 as
                // the resource argument.
                String errMsg = ErrorCodeUtil.getErrorMessageByResId(context, errCode, R.string.F1);
                errorText.setText(errMsg);
            }
        });
    }

    /**
     * Loads the user's length and weight units and stores them in SharedPrefsUser before running
     * success. A null response or null payload skips storing but still runs success, a failure
     * runs failure, and a null runnable is simply skipped.
     */
    public final void fetchUserUnits(Runnable success, Runnable failure) {
        //获取用户单位配置
        UserApi.getUnits(new AsyncCallback<RestResult<UnitInfo>, Error>() {
            @Override
            public void onSuccess(RestResult<UnitInfo> unitInfo) {
                Logger.logInfo(logTag, "getUserUnits onSuccess = " + GSON.toJson(unitInfo));
                if (unitInfo != null && unitInfo.getResult() != null) {

                    int lengthUnit = unitInfo.getResult().getLengthUnit();
                    int weightUnit = unitInfo.getResult().getWeightUnit();
                    SharedPrefsUser.setLengthUnit(lengthUnit);
                    SharedPrefsUser.setWeightUnit(weightUnit);
                }
                if (null != success) {
                    success.run();
                }
            }

            @Override
            public void onFailure(Error err) {
                Logger.logError(logTag, "getUserUnits onFailure = " + err);
                if (null != failure) {
                    failure.run();
                }
            }
        });
    }

    /**
     * Checks the format again before sending. On a bad account it enables the button that
     * verifyAccountThenSendCode disabled, since no countdown will do so.
     */
    public final void fetchVerifyCode(View v) {
        String account = accountInput.getCommonText().trim();
        if (!PhoneUtil.isNumeric(account) && !EmailUtil.isEmail(account)) {
            errorText.setText(getString(R.string.E1));
            v.setEnabled(true);
            return;
        }

        UserApi.sendVerifyCode(account, new AsyncCallback<RestResult<VerifyCode>, Error>() {
            @Override
            public void onSuccess(RestResult<VerifyCode> access) {
                // Captured before the countdown overwrites the button text, so that onAnimationEnd
                // can restore it.
                String originalText = verifyCodeInput.getCodeBtnText();//当前可用的验证码按钮文本

                // Counts from 120 down to 0 over 120 000 ms with a linear interpolator, so the
                // number drops by about one each second; 30 seconds in, the button reads 90.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(120, 0);
                valueAnimator.setDuration(120 * 1000);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(animation -> {
                    updateCodeButton(animation);
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The button stays disabled for as long as the countdown runs.
                        v.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When the countdown ends, the button is enabled again and its original
                        // text restored.
                        v.setEnabled(true);
                        verifyCodeInput.setCodeBtnText(originalText);
                    }
                });
                codeCountdownAnimator = valueAnimator;
                valueAnimator.start();
            }

            private void updateCodeButton(ValueAnimator animation) {
                // The animated value is an Integer because the animator was built with ofInt.
                int val = (int) animation.getAnimatedValue();
                verifyCodeInput.setCodeBtnText(String.valueOf(val));
            }

            @Override
            public void onFailure(Error err) {
                Logger.logError(logTag, "fetchVerifyCode:onFailure:" + err);
                // With no countdown started, the button must be enabled here or it would stay
                // disabled.
                v.setEnabled(true);
                int errr = err.getCode();
                String errText = ErrorCodeUtil.getErrorMessageByResId(context, errr,
                        com.ralvalia.groot.base.ui.R.string.U1);
                // On failure no countdown starts, so the send button is enabled again.
                ToastDialog.showMessage(getSupportFragmentManager(), errText);
            }
        });
    }
}
