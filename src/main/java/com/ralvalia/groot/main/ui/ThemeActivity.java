/*
 * Lets the user preview and then apply a dark or light theme. themeMode starts from the stored
 * preference. Tapping an option changes only the field, the title bar and the preview colors
 * through refreshSelection. The apply button then stores the mode, raises the theme-changed flag
 * and refreshes the status bar. Mode 1 selects the light option and -1 the dark one, and the title
 * bar always receives the negated mode.
 */
package com.ralvalia.groot.main.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.theme.BaseuiSharedPrefs;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.lib.common.util.LocaleUtil;

/**
 * Description: 主题页面
 */

@Route(path = "/main/theme")
public class ThemeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pending theme choice: 1 for light, -1 for dark. For any other value refreshSelection changes
     * nothing.
     */
    public int themeMode;

    public FeatureTitleBar titleBar;
    public View rootView;
    public RyTextView titleText, subtitleText, darkOption, lightOption;

    public RyTextView applyButton;
    public RyTextView labelOne;
    public RyTextView labelTwo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.h, false, true);
    }

    @Override
    public void initData() {
        // On Android 10 (Q) and above the title uses a different string than on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            titleBar.setTitleText(getString(R.string.F0));
        } else {
            titleBar.setTitleText(getString(R.string.G0));
        }
        // initView must have run first, because this step and refreshSelection read the views it
        // looks up.
        themeMode = BaseuiSharedPrefs.getThemeMode();
        refreshSelection();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.p0);
        rootView = findViewById(R.id.b);
        titleText = findViewById(R.id.o0);
        subtitleText = findViewById(R.id.n0);
        darkOption = findViewById(R.id.l0);
        lightOption = findViewById(R.id.m0);
        labelOne = findViewById(R.id.j0);
        labelTwo = findViewById(R.id.k0);
        applyButton = findViewById(R.id.c0);
        darkOption.setOnClickListener(this);
        lightOption.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        // The option backgrounds use one pair of drawables for Chinese locales and another pair
        // otherwise.
        if (LocaleUtil.isChinese()) {
            darkOption.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.a));
            lightOption.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.c));
        } else {
            darkOption.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.b));
            lightOption.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.d));
        }
    }

    /**
     * Repaints the preview from themeMode: the background, both heading texts and their colors,
     * which option is marked selected, and both labels, which take the heading color. Example:
     * themeMode 1 selects lightOption and uses color resources b, h and j.
     */
    public final void refreshSelection() {
        if (themeMode == 1) {
            rootView.setBackgroundColor(ResourceLoader.getColor(this, R.color.b));
            titleText.setText(R.string.C0);
            subtitleText.setText(R.string.D0);
            int color = R.color.h;
            titleText.setTextColor(ResourceLoader.getColor(this, color));
            subtitleText.setTextColor(ResourceLoader.getColor(this, R.color.j));
            lightOption.setSelected(true);
            darkOption.setSelected(false);
            labelOne.setTextColor(ResourceLoader.getColor(this, color));
            labelTwo.setTextColor(ResourceLoader.getColor(this, color));
        } else if (themeMode == -1) {
            rootView.setBackgroundColor(ResourceLoader.getColor(this, R.color.a));
            titleText.setText(R.string.A0);
            subtitleText.setText(R.string.B0);
            int color = R.color.g;
            titleText.setTextColor(ResourceLoader.getColor(this, color));
            subtitleText.setTextColor(ResourceLoader.getColor(this, R.color.i));
            lightOption.setSelected(false);
            darkOption.setSelected(true);
            labelOne.setTextColor(ResourceLoader.getColor(this, color));
            labelTwo.setTextColor(ResourceLoader.getColor(this, color));
        }
    }

    /**
     * Stores the choice and raises the theme-changed flag before updating the title bar and status
     * bar. The toast confirms the change.
     */
    public final void applyTheme(int theme) {
        BaseuiSharedPrefs.setThemeMode(theme);
        ThemeHelper.setThemeChanged(true);
        titleBar.applyThemeMode(-theme);
        applyStatusBar(false, true);
        Toast.makeText(context, getString(R.string.E0), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.l0) {
            themeMode = -1;
            // The title bar receives the negated mode, so the dark choice passes 1 and the light
            // choice passes -1.
            titleBar.applyThemeMode(-(-1));
            refreshSelection();
        } else if (v.getId() == R.id.m0) {
            themeMode = 1;
            titleBar.applyThemeMode(-1);
            refreshSelection();
        } else if (v.getId() == R.id.c0) {
            applyTheme(themeMode);
        }
    }
}
