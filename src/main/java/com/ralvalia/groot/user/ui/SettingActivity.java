/*
 * Builds the settings menu screen. Each row is looked up once in initView and routed in onClick to
 * its own screen, except the cache row, which clears the cache in place and reports it with a
 * toast. onResume refreshes per-visit state from the stored account and the runtime flags, so it
 * relies on initView having already assigned the rows. A theme change rebuilds the whole screen.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvalia.groot.base.ui.abs.BaseCommonActivity;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.utils.CacheUtil;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.user.model.SharedPrefsUser;

public class SettingActivity  extends BaseCommonActivity implements View.OnClickListener {


    public FeatureTitleBar titleBar;
    public FeatureItemView accountSecurityItem;
    public FeatureItemView profileItem;
    public FeatureItemView cacheItem;
    public FeatureItemView languageItem;
    public FeatureItemView themeModeItem;
    public FeatureItemView unitItem;
    public FeatureItemView permissionItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the stored account's email is unverified, the account security row gets
        // R.drawable.B as its status icon, and 0 once it is verified; with no stored account the
        // icon is left as it was.
        AccountInfo accountInfo = SharedPrefsUser.getAccountInfo();
        if (accountInfo != null) {
            accountSecurityItem.setStatusIcon(accountInfo.isEmailVerified() ? 0 : R.drawable.B);
        }
        // The theme-mode row is shown only while AppRuntime.hasThemeMode is true. It is re-checked
        // on every resume, so returning from another screen updates it.
        ViewUtils.setVisibleOrGoneAll(AppRuntime.hasThemeMode, themeModeItem);
    }


    @Override
    public void initData() {

    }


    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        titleBar.setTitleText(getString(R.string.F2));
        accountSecurityItem = findViewById(R.id.f0);
        profileItem = findViewById(R.id.z0);
        themeModeItem = findViewById(R.id.G0);
        unitItem = findViewById(R.id.J0);
        languageItem = findViewById(R.id.s0);
        cacheItem = findViewById(R.id.j0);
        permissionItem = findViewById(R.id.w0);

        accountSecurityItem.setOnClickListener(this);
        permissionItem.setOnClickListener(this);
        profileItem.setOnClickListener(this);
        themeModeItem.setOnClickListener(this);
        unitItem.setOnClickListener(this);
        languageItem.setOnClickListener(this);
        cacheItem.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Rows are matched by view id, so each id here must be the same one bound in initView; a
        // tap whose id matches no branch does nothing.
        if (v.getId() == R.id.f0) {
            startActivity(new Intent(context, AccountSecurityActivity.class));
        } else if (v.getId() == R.id.z0) {
            startActivity(new Intent(context, ProfileActivity.class));
        }else  if (v.getId() == R.id.G0) {
            startActivity(new Intent(context, ThemeModeActivity.class));
        } else if (v.getId() == R.id.s0) {
            startActivity(new Intent(context, LanguageSettingActivity.class));
        } else if (v.getId() == R.id.J0) {
            startActivity(new Intent(context, UnitSettingActivity.class));
        }  else if (v.getId() == R.id.j0) {
            // The cache row stays on this screen: clearCache is called, then a toast with
            // R.string.c is shown once it returns.
            CacheUtil.clearCache(this);
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.c));
        }
        else if (v.getId() == R.id.w0) {
            startActivity(new Intent(context, PerManageActivity.class));
        }
    }

    @Override
    public void onChangedTheme() {
        super.onChangedTheme();
        // recreate re-inflates the layout and runs the lifecycle again, so every row picks up
        // colours and drawables from the new theme.
        recreate();
    }
}
