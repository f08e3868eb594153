/*
 * Shows the app version name, checks for an app update on resume and opens the change log, auth
 * protocol and privacy pages in WebViewActivity. checkUpdate creates the AppUpdateManager on first
 * use and stores each successful result in updateInfo. onClick reads both fields to decide whether
 * to check again or open the update dialog, and onActivityResult passes results on to the manager.
 * initData, checkUpdate and onClick all use the view fields that initView assigns.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralvalia.groot.base.ui.apk.AppUpdateManager;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.global.model.entity.AppUpdateInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.user.base.BaseUserActivity;

public class AboutActivity extends BaseUserActivity implements View.OnClickListener {
    public FeatureTitleBar titleBar;
    public RyTextView versionText;
    public FeatureItemView checkUpdateItem;
    public FeatureItemView changeLogItem;
    public FeatureItemView authProtocolItem;
    public FeatureItemView privacyItem;
    public View updateDivider;

    /**
     * Stays null until a check succeeds with a non-null result. A success that returns null also
     * leaves it null, so the next resume checks again.
     */
    public AppUpdateInfo updateInfo;
    /**
     * Created inside checkUpdate only when the network is available, so it can stay null for the
     * life of the screen. While it is null, clicks on the update row do nothing and no results are
     * passed on.
     */
    public AppUpdateManager updateManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e);
    }

    @Override
    public void onResume() {
        super.onResume();
        // No check runs while app updates are disabled or once a result is cached. A failed check
        // leaves updateInfo null, so the next resume tries again.
        if (!AppRuntime.appUpdateDisabled && updateInfo == null){
            checkUpdate(false);
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.S));

        versionText = findViewById(R.id.A4);
        checkUpdateItem = findViewById(R.id.K0);
        changeLogItem = findViewById(R.id.L0);
        authProtocolItem = findViewById(R.id.y0);
        privacyItem = findViewById(R.id.x0);
        updateDivider = findViewById(R.id.C4);

        checkUpdateItem.setOnClickListener(this);
        changeLogItem.setOnClickListener(this);
        authProtocolItem.setOnClickListener(this);
        privacyItem.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The version name fills the R.string.U format string, using the locale from
        // LocaleUtil.getDefault().
        versionText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.U), SystemUtil.getVersionName(context))); //$NON-NLS-1$
        // The update row and its divider are hidden while app updates are disabled, matching the
        // guard in onResume.
        ViewUtils.setVisibleOrGoneAll(!AppRuntime.appUpdateDisabled, checkUpdateItem, updateDivider);
    }

    /**
     * Does nothing without a network. onFailure is empty, so a failed check leaves both the row
     * and updateInfo unchanged. When showDialog is true, the dialog is requested after every
     * successful check, whether or not a newer version was found.
     */
    public final void checkUpdate(boolean showDialog) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            if (updateManager == null) {
                updateManager = new AppUpdateManager();
            }
            updateManager.checkAppUpdate(new AsyncCallback<AppUpdateInfo, Error>() {
                @Override
                public void onSuccess(AppUpdateInfo result) {
                    updateInfo = result;
                    // A newer version shows its name with the dot and arrow and undimmed text.
                    // Anything else, including a null result, shows the R.string.T text dimmed,
                    // with no dot or arrow.
                    if (updateInfo != null && updateInfo.isHasNew()) {
                        checkUpdateItem.setRightText(updateInfo.getNewVersionName())
                                .setDotVisible(true)
                                .setRightTextDimmed(false)
                                .setArrowVisible(true);
                    } else {
                        checkUpdateItem.setRightText(getString(R.string.T))
                                .setDotVisible(false)
                                .setRightTextDimmed(true)
                                .setArrowVisible(false);
                    }

                    if (showDialog && updateManager != null) {
                        updateManager.showUpdateDialog(AboutActivity.this, null);
                    }
                }

                @Override
                public void onFailure(Error error) {
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only after at least one check has created the manager.
        if (updateManager != null) {
            updateManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // With no newer version known, the click runs a new check that opens the dialog once it
        // succeeds. With a newer version already cached, the dialog opens at once.
        if (v.getId() == R.id.K0) {
            if (updateManager != null) {
                if (updateInfo == null || !updateInfo.isHasNew()) {
                    //重新检查一次
                    checkUpdate(true);
                } else {
                    updateManager.showUpdateDialog(AboutActivity.this, null);
                }
            }
        } else if (v.getId() == R.id.L0) {
            intent = new Intent(context, WebViewActivity.class);
            // Only an env value equal to "1" gives "prod". Any other value, including null (which
            // TextUtils.equals accepts), gives "test".
            String env = TextUtils.equals(GlobalSharedPrefs.getEnv(), "1") ? "prod" : "test";  //$NON-NLS-1$  //$NON-NLS-2$
            String lang = LocaleUtil.isChinese() ? "zh" : "en";  //$NON-NLS-1$  //$NON-NLS-2$
            // The hash path is change_log#/userType/android/versionName/lang/env. For example,
            // userType 2, version 1.0.3, a Chinese locale and env "1" give
            // change_log#/2/android/1.0.3/zh/prod.
            intent.putExtra("url", Api.getWebBaseUrl(true) + "change_log#/" + AppRuntime.userType + "/android/" + SystemUtil.getVersionName(this) + "/" + lang + "/" + env); // $NON-NLS-1$  //$NON-NLS-2$
            startActivity(intent);
        } else if (v.getId() == R.id.y0) {
            intent = new Intent(context, WebViewActivity.class);
            // webPagePath is joined to the page name with no separator added in between.
            intent.putExtra("url", Api.getWebBaseUrl(true) + "pages#/" + AppRuntime.webPagePath + "auth_protocol"); // $NON-NLS-1$  //$NON-NLS-2$
            startActivity(intent);
        } else if (v.getId() == R.id.x0) {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", Api.getWebBaseUrl(true) + "pages#/" + AppRuntime.webPagePath + "privacy"); // $NON-NLS-1$  //$NON-NLS-2$
            startActivity(intent);
        }
    }
}
