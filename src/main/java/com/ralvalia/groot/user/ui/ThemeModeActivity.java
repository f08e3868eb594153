/*
 * Shows the theme settings screen. On API 29 and later it offers a follow-system switch above the
 * theme row; on earlier versions only the theme row shows. initData sets the switch, divider and
 * row state from the stored follow-system flag, and applySystemThemeSwitch writes the flag and
 * theme mode back when the switch changes. While the screen follows the system, the theme row is
 * disabled; when enabled, tapping it opens the "/main/theme" route.
 */
package com.ralvalia.groot.user.ui;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatDelegate;

import com.ralvalia.groot.base.ui.abs.BaseCommonActivity;
import com.ralvalia.groot.base.ui.theme.BaseuiSharedPrefs;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.lib.log.Logger;

public class ThemeModeActivity extends BaseCommonActivity implements View.OnClickListener {

    public RyShadowLayout shadowLayout;
    public FeatureItemSwitch systemThemeSwitch;
    public RyTextView hintText;
    public FeatureItemView themeItem;
    public View divider;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.o0);
    }

    @Override
    public void initData() {
        int apiVersion = Build.VERSION.SDK_INT;
        Logger.logInfo(logTag, "ThemeModeActivity apiVersion:" + apiVersion);
        // Q is API 29; below it, the switch, its container and the hint are hidden, so the theme
        // row is always enabled there.
        if(apiVersion >= Build.VERSION_CODES.Q){
            themeItem.setItemName(getString(R.string.d4));
            shadowLayout.setVisibility(View.VISIBLE);
            systemThemeSwitch.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
            boolean open = BaseuiSharedPrefs.isFollowSystemTheme();
            // The divider is shown only while following the system, matching what
            // applySystemThemeSwitch does on change.
            ViewUtils.setVisibleOrGoneAll(open, divider);
            if(open){
                systemThemeSwitch.setSwitchChecked(true);
                themeItem.setItemEnabled(false);
            } else {
                systemThemeSwitch.setSwitchChecked(false);
                themeItem.setItemEnabled(true);
            }
        }else{
            themeItem.setItemName(getString(R.string.d3));
            ViewUtils.setVisibleOrGoneAll(false, divider);
            themeItem.setItemEnabled(true);
            shadowLayout.setVisibility(View.GONE);
            systemThemeSwitch.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
        }

    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.S3);
        titleBar.setTitleText(getString(R.string.c4));
        shadowLayout = findViewById(R.id.H3);
        systemThemeSwitch = findViewById(R.id.d0);
        hintText = findViewById(R.id.I3);
        themeItem = findViewById(R.id.E0);
        divider = findViewById(R.id.G3);


        systemThemeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // The passed state is ignored; applySystemThemeSwitch reads the switch itself.
                applySystemThemeSwitch();

            }
        });

        themeItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.E0) {
            gotoActivity("/main/theme");
        }

    }

    @Override
    public void onChangedTheme() {
        super.onChangedTheme();
        recreate();
    }

    public final void applySystemThemeSwitch() {
        boolean open = systemThemeSwitch.isSwitchChecked();
        ViewUtils.setVisibleOrGoneAll(open, divider);
        if (systemThemeSwitch.isSwitchChecked()) {
            BaseuiSharedPrefs.setFollowSystemTheme(true);
            Logger.logInfo(logTag,  "getSystemThemeIsOpen true");
            // systemTheme is the stored system UI mode, compared below against the night-mode
            // constants of Configuration.
            int  systemTheme= BaseuiSharedPrefs.getSystemUiMode();
            int currThemeMode = BaseuiSharedPrefs.getThemeMode();
            // Store the theme mode matching the system night mode; re-apply only if it changed
            boolean needRefresh = false;
            // System night stores MODE_NIGHT_FOLLOW_SYSTEM and system day stores MODE_NIGHT_NO;
            // any other stored value writes nothing and skips the refresh.
            if (systemTheme == Configuration.UI_MODE_NIGHT_YES) {
                if (currThemeMode != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                    BaseuiSharedPrefs.setThemeMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    needRefresh = true;
                }
            } else if (systemTheme == Configuration.UI_MODE_NIGHT_NO) {
                if (currThemeMode != AppCompatDelegate.MODE_NIGHT_NO) {
                    BaseuiSharedPrefs.setThemeMode(AppCompatDelegate.MODE_NIGHT_NO);
                    needRefresh = true;
                }
            }
            if (needRefresh) {
                // refreshTheme runs only when a mode was written; for example, switching on at
                // night with FOLLOW_SYSTEM already stored changes nothing.
                ThemeHelper.refreshTheme(false);
            }
            themeItem.setItemEnabled(false);
        } else {
            // Turning the switch off only clears the flag: the last stored theme mode stays in
            // effect and the row is unlocked for a manual choice.
            BaseuiSharedPrefs.setFollowSystemTheme(false);
            themeItem.setItemEnabled(true);
        }
    }
}
