/*
 * Shows the signed-in user's account and security settings and routes each tap to the matching
 * flow. These cover phone, email, password, email verification, logout, and binding or unbinding
 * third-party accounts. Account data comes from two places: cached account info and the login
 * token's user detail are applied on resume, and a server refresh through UserProxy replaces
 * accountInfo and redraws every row via updateAccountViews. The is_show_third intent extra
 * switches the screen between the third-party layout and the normal layout. WeChat authorization
 * returns through a callback, while Facebook and Google return through onActivityResult, and all
 * three end in bindThirdParty. Mi is handed to MiBindActivity with request code 1000.
 */
package com.ralvalia.groot.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.model.entity.ThirdAccountType;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.LoginByPasswordResult;
import com.ralvalia.groot.user.model.entity.WXAuthorizeResult;
import com.ralvalia.groot.user.third.FacebookOauthClient;
import com.ralvalia.groot.user.third.GoogleOauthClient;
import com.ralvalia.groot.user.third.WeChatOauthClient;

/**
 * @description: 个人信息界面
 */
public class AccountSafeActivity extends BaseUserActivity implements View.OnClickListener{

    /**
     * Set on every third-party tap; onActivityResult also reads it to decide whether to parse a
     * Google sign-in result, then clears it.
     */
    private ThirdAccountType pendingThirdType; //当前绑定的类型
    /**
     * Replaced from the cache in onResume and onActivityResult, and from the server in
     * refreshAccountInfo; every row is drawn from it.
     */
    private AccountInfo accountInfo;
    /**
     * Starts true and is lowered only by the token's emptyPassword flag; it decides which password
     * screen a tap on the password row opens.
     */
    private boolean hasPassword = true;

    private FeatureItemView uidItem;
    private FeatureItemView phoneItem;
    private FeatureItemView emailItem;
    private FeatureItemView passwordItem;
    private FeatureItemView wxItem;
    private FeatureItemView miItem;
    private FeatureItemView facebookItem;
    private FeatureItemView googleItem;
    private RyTextView logoutButton;
    private View phoneDivider;
    private View wxDivider;
    private View miDivider;
    private View facebookDivider;
    private TextView completeVerifyView;
    private RyShadowLayout emailVerifyTip;
    private LinearLayout thirdBindLayout;
    private LinearLayout normalBindLayout;

    /**
     * Kept in a field so onActivityResult can forward results to the client created by the last
     * Facebook tap.
     */
    private FacebookOauthClient facebookClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reusing the running screen with a new intent re-fetches the account from the server
        // instead of keeping the rows from before.
        refreshAccountInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached data is applied first so the rows fill immediately; the server refresh happens
        // separately in initData and onNewIntent.
        if (isLogin()) {
            accountInfo = getAccountInfo();
            updateAccountViews();
            LoginByPasswordResult.Extend extend = SharedPrefsUser.getToken().getExtend();
            if (extend != null) {
                LoginByPasswordResult.Extend.UserDetail userDetailInfo = extend.getUserDetail();
                if (userDetailInfo != null) {
                    // A flag of 1 clears hasPassword and any other value sets it, so each resume
                    // brings the password row text and its click target in line with the current
                    // token.
                    if (userDetailInfo.getEmptyPassword() == 1) {
                        hasPassword = false;
                        passwordItem.setRightText(getString(R.string.E));
                    } else {
                        hasPassword = true;
                        passwordItem.setRightText(getString(R.string.P2));
                    }
                }
            }
        }
    }



    @Override
    public void initData() {
        // Reads thirdBindLayout's visibility, so initView must already have applied the
        // is_show_third extra before this runs.
        if (isLogin()) {
            LoginByPasswordResult.Extend extend = SharedPrefsUser.getToken().getExtend();
            if (extend != null) {
                LoginByPasswordResult.Extend.UserDetail userDetailInfo = extend.getUserDetail();
                if (userDetailInfo != null) {
                    // Rows are tagged only in the third-party layout; the normal layout ignores
                    // the login type.
                    if (thirdBindLayout.getVisibility() == View.VISIBLE) {
                        // The token's third-party login type is compared with each type value, so
                        // at most one row gets the tag and loses its arrow.
                        if (TextUtils.equals(userDetailInfo.getThirdExtType(), ThirdAccountType.WX.getVal())) {
                            wxItem.setTagVisible(true);
                            wxItem.setArrowVisible(false);
                        }else if (TextUtils.equals(userDetailInfo.getThirdExtType(), ThirdAccountType.MI.getVal())) {
                            miItem.setTagVisible(true);
                            miItem.setArrowVisible(false);
                        }else if (TextUtils.equals(userDetailInfo.getThirdExtType(), ThirdAccountType.FACEBOOK.getVal())) {
                            facebookItem.setTagVisible(true);
                            facebookItem.setArrowVisible(false);
                        }else if (TextUtils.equals(userDetailInfo.getThirdExtType(), ThirdAccountType.GOOGLE.getVal())) {
                            googleItem.setTagVisible(true);
                            googleItem.setArrowVisible(false);
                        }
                    }
                    // Only lowers hasPassword here; any other value leaves the field's default of
                    // true.
                    if (userDetailInfo.getEmptyPassword() == 1) {
                        hasPassword = false;
                        passwordItem.setRightText(getString(R.string.E));
                    }
                }
            }
            // Runs after the cached values are applied, so server data overwrites them when it
            // arrives.
            refreshAccountInfo();
        }
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.S3);
        uidItem = findViewById(R.id.I0);
        phoneItem = findViewById(R.id.u0);
        phoneDivider = findViewById(R.id.u1);
        emailItem = findViewById(R.id.l0);
        passwordItem = findViewById(R.id.v0);
        wxItem = findViewById(R.id.N0);
        miItem = findViewById(R.id.t0);
        wxDivider = findViewById(R.id.v1);
        miDivider = findViewById(R.id.t1);
        facebookDivider = findViewById(R.id.s1);
        facebookItem = findViewById(R.id.m0);
        googleItem = findViewById(R.id.p0);
        logoutButton = findViewById(R.id.l4);
        completeVerifyView = findViewById(R.id.z4);
        emailVerifyTip = findViewById(R.id.f3);
        thirdBindLayout = findViewById(R.id.z1);
        normalBindLayout = findViewById(R.id.w1);

        phoneItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);
        passwordItem.setOnClickListener(this);
        wxItem.setOnClickListener(this);
        miItem.setOnClickListener(this);
        facebookItem.setOnClickListener(this);
        googleItem.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        completeVerifyView.setOnClickListener(this);

        // 用于控制界面显示
        ViewUtils.setVisibleIf(AppRuntime.hasPhoneAccount && AppRuntime.isChinaRegion(), phoneItem, phoneDivider);
        ViewUtils.setVisibleIf(AppRuntime.hasWeChatLogin, wxItem, wxDivider);
        ViewUtils.setVisibleIf(AppRuntime.hasMiLogin, miItem, miDivider);
        ViewUtils.setVisibleIf(AppRuntime.hasFacebookLogin, facebookItem, facebookDivider);
        // The Google row has no divider to toggle.
        ViewUtils.setVisibleIf( AppRuntime.hasGoogleLogin, googleItem);

        // The extra defaults to false, which shows the normal layout with title N2; true shows the
        // third-party layout with title Q2.
        boolean isShowThirdBind = getIntent().getBooleanExtra("is_show_third",false);
        ViewUtils.setVisibleIf(isShowThirdBind,thirdBindLayout);
        ViewUtils.setVisibleIf(!isShowThirdBind,normalBindLayout);
        titleBar.setTitle(isShowThirdBind ? getString(R.string.Q2) : getString(R.string.N2));
    }

    private void onThirdItemClick(final ThirdAccountType type) {
        // Recorded before branching, so even an unbind or a cancelled authorization leaves this
        // type pending.
        pendingThirdType = type;
        // Used in the unbind message if the type matches none of the four branches.
        String thirdName = "--";
        if (type == ThirdAccountType.MI) {
            thirdName = getString(R.string.T2);
        } else if (type == ThirdAccountType.WX) {
            thirdName = getString(R.string.U2);
        } else if (type == ThirdAccountType.FACEBOOK) {
            thirdName = getString(R.string.R2);
        } else if (type == ThirdAccountType.GOOGLE) {
            thirdName = getString(R.string.S2);
        }

        // An already bound account offers only unbinding through a confirm dialog; the unbind
        // request is sent when the user confirms.
        if (accountInfo != null && accountInfo.isBindThird(type)) {
            showUnbindThirdDialog(String.format(LocaleUtil.getDefault(), getString(R.string.W2), thirdName), v -> UserApi.unbindThird(type.getVal(),
                    new AsyncCallback<RestResult<Boolean>, Error>() {
                @Override
                public void onFailure(Error error) {
                    Toast.makeText(context, getString(R.string.X2), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(RestResult<Boolean> result) {
                    // Only a true result changes anything: the binding is cleared locally, then
                    // reloaded from the server; a false result shows no message.
                    if (result.getResult()) {
                        accountInfo.setUnbindThird(type);
                        refreshAccountInfo();
                    }
                }
            }));
            // Returning here keeps a bound row from starting a new authorization.
            return;
        }
        if (type == ThirdAccountType.WX) {
            boolean wxInstalled = WeChatOauthClient.getInstance().isWxAppInstalled();
            // Without the WeChat app the flow stops with message h4 and no authorization starts.
            if (!wxInstalled) {
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.h4));
                return;
            }
            WeChatOauthClient.getInstance().startAuthorize(new AsyncCallback<WXAuthorizeResult, Error>() {
                @Override
                public void onSuccess(WXAuthorizeResult authorizeResult) {
                    bindThirdParty(authorizeResult.authCode, ThirdAccountType.WX.getVal());
                }

                @Override
                public void onFailure(Error error) {
                    Toast.makeText(context, getString(R.string.G2), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (type == ThirdAccountType.FACEBOOK) {
            // A new client is built on each tap and replaces the stored one that onActivityResult
            // forwards to.
            facebookClient = new FacebookOauthClient(this);
            facebookClient.setListener(new FacebookOauthClient.FacebookListener() {
                @Override
                public void onSuccess(String accessToken) {
                    Logger.logInfo(logTag, "setFacebookListener success = " + accessToken);
                    bindThirdParty(accessToken, ThirdAccountType.FACEBOOK.getVal());
                }
                @Override
                public void onCancel() {
                    Logger.logInfo(logTag, "setFacebookListener onCancel");
                }
                @Override
                public void onError(String error) {
                    Logger.logError(logTag, "setFacebookListener onError = " + error);
                }
            });
            facebookClient.logIn();
        } else if (type == ThirdAccountType.GOOGLE) {
            // Request code 100 must match the code passed to handleActivityResult in
            // onActivityResult, or the sign-in result is not picked up.
            GoogleOauthClient.startSignIn((Activity) context, getString(R.string.E2), 100);
        }
    }

    private void bindThirdParty(String authCode, String type) {
        Logger.logInfo(logTag, "bindThirdParty type = " + type);
        // Both callbacks dismiss this loading dialog before showing any message.
        showLoadingDialog();

        UserApi.bindThird(authCode, type, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "UserApi.bindThird " + type + " fail:" + error);
                dismissLoadingDialogOnUi();
                // Error code 101702 gets its own message Z2; any other failure shows the general
                // message G2.
                if (error.getCode() == 101702) {
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.Z2));
                } else {
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.G2));
                }
            }

            @Override
            public void onSuccess(RestResult<Boolean> result) {
                dismissLoadingDialogOnUi();
                // A false result is reported with the same G2 message as a request failure.
                if (result.getResult()) {
                    refreshAccountInfo();
                } else {
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.G2));
                }
            }
        });
    }

    private void onMiItemClick() {
        // Bound accounts open MiBindActivity as type 2 with a subtitle and tips B0; unbound ones
        // as type 1 with tips c0 and no subtitle. Both use request code 1000, which
        // onActivityResult checks.
        if (accountInfo != null && accountInfo.isBindThird(ThirdAccountType.MI)) {
            Intent twoStepIntent = new Intent(context, MiBindActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            bundle.putString("title", getString(R.string.p2));
            bundle.putString("subTitle", getString(R.string.q2));
            bundle.putString("tips", getString(R.string.B0));
            twoStepIntent.putExtras(bundle);
            startActivityForResult(twoStepIntent, 1000);
        } else {
            Intent oneStepIntent = new Intent(context, MiBindActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putString("title", getString(R.string.p2));
            bundle.putString("tips", getString(R.string.c0));
            oneStepIntent.putExtras(bundle);
            startActivityForResult(oneStepIntent, 1000);
        }
    }

    private void refreshAccountInfo() {
        // Asynchronous: success replaces accountInfo and redraws all rows, while failure only logs
        // and keeps the previous data on screen.
        UserProxy.getInstance().refreshAccountInfo(new AsyncCallback<AccountInfo, Error>() {
            @Override
            public void onSuccess(AccountInfo result) {
                Logger.logInfo(logTag, "AccountSafeActivity.refreshAccountInfo onSuccess:" + GSON.toJson(result));
                accountInfo = result;
                updateAccountViews();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "AccountSafeActivity.refreshAccountInfo onFailure:" + error.toString());
            }
        });
    }


    /**
     * Empty fields are shown through getDisplayString, and the four third-party rows pass 5 as
     * their text limit.
     */
    private void updateAccountViews() {
        Logger.logInfo(logTag, "accountInfo:" + GSON.toJson(accountInfo));
        // Formatting with %s in the default locale turns the uid into its plain string form.
        uidItem.setRightText(String.format(LocaleUtil.getDefault(), "%s", accountInfo.getUid()));
        phoneItem.setRightText(getDisplayString(accountInfo.getPhone()));
        emailItem.setRightText(getDisplayString(accountInfo.getEmail()));
        wxItem.setRightTextLimited(getDisplayString(accountInfo.getWx()),5);
        miItem.setRightTextLimited(getDisplayString(accountInfo.getMi()), 5);
        facebookItem.setRightTextLimited(getDisplayString(accountInfo.getFacebook()), 5);
        googleItem.setRightTextLimited(getDisplayString(accountInfo.getGoogle()), 5);
        if (accountInfo != null) {
            // 邮箱未验证时显示提示
            if (accountInfo.isEmailVerified()) {
                ViewUtils.setVisibleIf(false, emailVerifyTip);
            } else {
                ViewUtils.setVisibleIf(true, emailVerifyTip);
            }
        }
    }

    private String getDisplayString(String data) {
        // Null or empty values are replaced by the V2 string, so no row is left blank.
        return TextUtils.isEmpty(data) ? getString(R.string.V2) : data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A successful Mi result with data reloads the cached account info rather than calling
            // the server.
            if (resultCode == RESULT_OK) {
                if (requestCode == 1000) {
                    if (data != null) {
                        accountInfo = getAccountInfo();
                        updateAccountViews();
                    }
                }
            }
            // Every result is forwarded once a Facebook client exists, whatever its request code;
            // the client does its own matching.
            if (facebookClient != null) {
                facebookClient.onActivityResult(requestCode, resultCode, data);
            }
            // Cleared after one handling, so later results are not parsed as a Google sign-in,
            // even if this one used another request code.
            if (pendingThirdType == ThirdAccountType.GOOGLE) {
                GoogleOauthClient.handleActivityResult(requestCode, data, 100, new GoogleOauthClient.OnLoginSuccessListener() {
                    @Override
                    public void onLoginSuccess(String accessToken) {
                        Logger.logInfo(logTag, "google == " + accessToken);
                        bindThirdParty(accessToken,ThirdAccountType.GOOGLE.getVal());
                    }
                });
                pendingThirdType = null;
            }
        } catch (Exception e) {
            Logger.logError(logTag, "onActivityResult:" + ExceptionUtils.getStackMessage(e));
        }
    }

    /**
     * 解绑弹框
     */
    private void showUnbindThirdDialog(String message, View.OnClickListener onClickListener){
        ConfirmDialog confirmDialog = new ConfirmDialog.Builder()
                .setContent(message)
                .setConfirmListener(onClickListener)
                .build();
        // The confirm dialog runs the given listener when the user confirms.
        confirmDialog.show(getSupportFragmentManager(), "confirmDialog");
    }

    private void showLogoutDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog.Builder()
                .setContent(getString(R.string.O2))
                .setConfirmListener(v -> UserProxy.getInstance().logout())
                .build();
        confirmDialog.show(getSupportFragmentManager(), "confirmDialog");
    }

    @Override
    public void onBackPressed() {
        // Closes the screen by calling finish directly instead of the inherited back handling.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.u0) {
            // A bound phone opens the change flow with the current number under key_parcelable;
            // otherwise the bind screen opens.
            if (accountInfo.isPhoneBind()) {
                Intent intent = new Intent(context,OldPhoneActivity.class);
                intent.putExtra("key_parcelable",accountInfo.getPhone());
                startActivity(intent);
            } else {
                Intent intent = new Intent(context,BindPhoneActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.l0) {
            // Same pattern as the phone row, passing the current email.
            if (accountInfo.isEmailBind()) {
                Intent intent = new Intent(context,OldEmailActivity.class);
                intent.putExtra("key_parcelable",accountInfo.getEmail());
                startActivity(intent);
            } else {
                Intent intent = new Intent(context,BindEmailActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.v0) {
            if(hasPassword){
                String account =  !TextUtils.isEmpty(accountInfo.getPhone())? accountInfo.getPhone():accountInfo.getEmail();
                Intent intent = new Intent(context,SetPasswordOldActivity.class);
                intent.putExtra("key_parcelable",account);
                startActivity(intent);
            }else{
                Intent intent = new Intent(context,SetNewPasswdActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.N0) {
            onThirdItemClick(ThirdAccountType.WX);
        } else if (v.getId() == R.id.t0) {
            onMiItemClick();
        } else if (v.getId() == R.id.m0) {
            onThirdItemClick(ThirdAccountType.FACEBOOK);
        } else if (v.getId() == R.id.p0) {
            onThirdItemClick(ThirdAccountType.GOOGLE);
        } else if (v.getId() == R.id.l4) {
            showLogoutDialog();
        }  else if (v.getId() == R.id.z4) {
            Intent completeVerifyIntent = new Intent(this,CompleteVerifyActivity.class);
            // Sets key_go_to_type to key_go_to_back when opening the verification screen.
            completeVerifyIntent.putExtra("key_go_to_type","key_go_to_back");
            startActivity(completeVerifyIntent);
        }
    }
}
