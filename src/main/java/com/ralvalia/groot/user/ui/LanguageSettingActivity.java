/*
 * Lets the user pick one of three UI languages and applies a choice only after a confirmation
 * dialog. initData reads the stored language tag into selectedIndex and checks the matching radio
 * button. Touch listeners on the three buttons send any press on a different language to
 * requestLanguageChange. Its confirm handler updates the index, re-checks the button and calls
 * onLocaleChanged to store and apply the locale. Pressing back returns the current index to the
 * caller. initView must run before initData, because initData checks the buttons that initView
 * looks up.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.language.LanguageHelper;
import com.ralvalia.groot.base.ui.theme.BaseuiSharedPrefs;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyRadioButton;
import com.ralvalia.groot.base.ui.widgets.RyRadioGroup;
import com.ralvalia.groot.base.ui.widgets.RyTextView;

import java.util.Arrays;
import java.util.Locale;

public class LanguageSettingActivity extends BaseActivity implements View.OnClickListener {

    public RyRadioButton chineseSimplifiedButton;
    public RyRadioButton englishButton;
    public RyRadioButton chineseTraditionalButton;
    /**
     * Current language index: 0 simplified Chinese, 1 English, 2 traditional Chinese. It starts at
     * the stored language (0 when none is stored) and is only changed by a confirmed switch.
     */
    public int selectedIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
    }

    @Override
    public void initData() {
        // Maps the stored tag back to an index by Locale equality. A tag such as "zh-CN" parses to
        // the same Locale as SIMPLIFIED_CHINESE and gives 0. A tag not in the list gives -1, which
        // Math.max raises to 0.
        selectedIndex = Math.max(0, Arrays.asList(Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH, Locale.TRADITIONAL_CHINESE)
                .indexOf(Locale.forLanguageTag(BaseuiSharedPrefs.getLanguage())));
        updateCheckedButton();
    }

    @Override
    public void initView() {
        RyImageView ivBack = findViewById(R.id.iv_back);
        RyTextView tvCenter = findViewById(R.id.tv_center);
        tvCenter.setText(getString(R.string.language_setting_title));
        ivBack.setOnClickListener(this);
        chineseSimplifiedButton = findViewById(R.id.rb_language_setting_chinese_zh);
        englishButton = findViewById(R.id.rb_language_setting_english);
        RyRadioGroup rgLanguage = findViewById(R.id.rg_language_setting);
        chineseTraditionalButton = findViewById(R.id.rb_language_setting_chinese_hant);
        // Index 0: simplified Chinese, 1: English, 2: traditional Chinese
        chineseSimplifiedButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_DOWN keeps the button from checking itself, so the checked
                // state changes only through checkSelectedButton after the dialog is confirmed.
                // Pressing the language that is already selected does nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (selectedIndex != 0) {
                        requestLanguageChange(0);
                    }
                    return true;
                }
                return false;
            }
        });

        englishButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (selectedIndex != 1) {
                        requestLanguageChange(1);
                    }
                    return true;
                }
                return false;
            }
        });

        chineseTraditionalButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (selectedIndex != 2) {
                        requestLanguageChange(2);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller gets the index under "result_setting" whether or not it changed during this
        // visit.
        intent.putExtra("result_setting", selectedIndex);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void updateCheckedButton() {
        checkSelectedButton();
    }

    /**
     * Checks one button for indices 0 to 2; any other index leaves every button as it was.
     */
    public final void checkSelectedButton() {
        if (selectedIndex == 0) {
            chineseSimplifiedButton.setChecked(true);
        } else if (selectedIndex == 1) {
            englishButton.setChecked(true);
        } else if (selectedIndex == 2) {
            chineseTraditionalButton.setChecked(true);
        }
    }

    public final void requestLanguageChange(final int selected) {
        // The guard repeats the listeners' check, so an unchanged index never opens a dialog
        // whichever caller asks.
        if (selectedIndex == selected) {
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog.Builder()
                .setContent(getString(R.string.language_switch_confirm))
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // State changes only here, on confirm; closing the dialog any other way
                        // leaves selectedIndex and the checked button as they were.
                        selectedIndex = selected;
                        checkSelectedButton();
                        Locale locale = null;
                        switch (selected) {
                            case 0:
                                locale = Locale.SIMPLIFIED_CHINESE;
                                break;
                            case 1:
                                locale = Locale.ENGLISH;
                                break;
                            case 2:
                                locale = Locale.TRADITIONAL_CHINESE;
                                break;
                        }
                        // locale stays null only for an index outside 0 to 2, and then nothing is
                        // stored or applied.
                        if (locale != null) {
                            onLocaleChanged(locale);
                        }
                    }
                })
                .build();
        confirmDialog.show(getSupportFragmentManager(), null);
    }

    public final void onLocaleChanged(Locale locale) {
        // Stores the language tag (for example "zh-TW" for TRADITIONAL_CHINESE) so initData can
        // restore it, then sets the JVM default locale before notifying LanguageHelper.
        BaseuiSharedPrefs.setLanguage(locale.toLanguageTag());
        Locale.setDefault(locale);
        LanguageHelper.notifyLanguageChanged();
        Toast.makeText(context, getString(R.string.language_switch_done), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
