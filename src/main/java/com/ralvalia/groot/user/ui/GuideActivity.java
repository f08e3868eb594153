/*
 * Walks a new user through six onboarding steps held in currentStep: theme, gender, birthday,
 * height, weight and daily step target. Clicks and picker listeners write the choices into plain
 * fields, and refreshStepUi re-renders the whole screen from currentStep, themeMode and gender
 * after each change. The next button advances through goToNextStep, which checks the birthday
 * before leaving that step. The skip button, shown on the middle four steps, goes straight to
 * saving. Saving runs saveProfile, which persists the theme, uploads gender, birthday, height and
 * weight, and then opens "/app/shell" whatever the result. uploadTargetStep then hands the step
 * target to the device service. initData relies on views assigned in initView.
 */
package com.ralvalia.groot.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ralvalia.groot.base.ui.picker.common.DigitPicker;
import com.ralvalia.groot.base.ui.picker.date.DatePicker;
import com.ralvalia.groot.base.ui.theme.BaseuiSharedPrefs;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.PersonProfile.Profile;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.api.UserApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

// 引导步骤页面，包含主题设置、性别、生日等信息的填写流程

/**
 * @desc GuideActivity
 */
public class GuideActivity extends BaseUserActivity implements View.OnClickListener {
    public GuideStep currentStep = GuideStep.THEME;

    public Profile.Gender gender = Profile.Gender.MALE;
    /**
     * Birthday starts at 1995-01-01. The month is 1-based, because goToNextStep compares it with
     * Calendar.MONTH + 1.
     */
    public int birthYear = 1995;
    public int birthMonth = 1;
    public int birthDay = 1;
    /**
     * Height and weight stay -1 unless a picker listener reports a selection, or skipSetup fills
     * them in for a female user; saveProfile sends whatever value they hold.
     */
    public int height = -1;
    public int weight = -1;
    public int targetSteps = 10000;
    /**
     * Read from BaseuiSharedPrefs in initData. Only 1 (light) and -1 (dark) change colours in
     * refreshStepUi; any other value leaves colours as they are.
     */
    public int themeMode;

    // 主题
    public View themeStep;
    public RyTextView darkThemeOption;
    public RyTextView lightThemeOption;

    // 性别
    public View genderStep;
    public RyTextView maleOption;
    public RyTextView femaleOption;

    // 生日
    public View birthStep;
    public DatePicker birthDatePicker;

    // 身高
    public View heightStep;
    public DigitPicker heightPicker;

    // 体重
    public View weightStep;
    public DigitPicker weightPicker;

    // 目标步数
    public View targetStepView;
    public DigitPicker targetStepPicker;

    public RyTextView nextButton;
    public RyTextView skipButton;
    public FeatureTitleBar titleBar;
    public View rootView;
    public RyTextView titleText;
    public RyTextView subtitleText;
    public RyTextView optionLabelOne;
    public RyTextView optionLabelTwo;
    public RyTextView optionLabelThree;
    public RyTextView optionLabelFour;
    /**
     * Assigned at the end of initData; uploadTargetStep skips the upload while it is null.
     */
    public DeviceService deviceService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_guide, false, true);
        AppRuntime.addActivity(this);
    }

    @Override
    public void initData() {
        Calendar maxDateCalendar = Calendar.getInstance(LocaleUtil.getDefault());
        int currentYear = maxDateCalendar.get(Calendar.YEAR);
        birthDatePicker.setMaxDate(maxDateCalendar.getTimeInMillis());
        // Allows the current year and the 100 years before it, 101 years in all, and the max date
        // blocks days after today.
        birthDatePicker.setYearRange(currentYear - 100, currentYear);
        birthDatePicker.setDate(birthYear, birthMonth, birthDay, false);
        birthDatePicker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                birthYear = year;
                birthMonth = month;
                birthDay = day;
            }
        });

        themeMode = BaseuiSharedPrefs.getThemeMode();
        // A render is also run at the end of initView. This second call picks up the theme mode
        // just loaded from preferences.
        refreshStepUi();

        deviceService = ModuleManager.getInstance().getDeviceService();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first step goToPreviousStep returns false, so the title bar back button
                // leaves for "/app/shell". The back icon is hidden on that step, though.
                if (!goToPreviousStep()) {
                    gotoActivity("/app/shell");
                }
            }
        });
        rootView = findViewById(R.id.root);
        titleText = findViewById(R.id.title);
        subtitleText = findViewById(R.id.subtitle);
        nextButton = findViewById(R.id.next_button);
        skipButton = findViewById(R.id.skip_step);

        themeStep = findViewById(R.id.theme_layout);
        genderStep = findViewById(R.id.gender_layout);
        birthStep = findViewById(R.id.birth_layout);
        heightStep = findViewById(R.id.height_layout);
        weightStep = findViewById(R.id.weight_layout);
        targetStepView = findViewById(R.id.target_step_layout);

        darkThemeOption = findViewById(R.id.dark_mode);
        lightThemeOption = findViewById(R.id.light_mode);
        optionLabelOne = findViewById(R.id.dark_mode_label);
        optionLabelTwo = findViewById(R.id.light_mode_label);
        maleOption = findViewById(R.id.male_layout);
        femaleOption = findViewById(R.id.female_layout);
        optionLabelThree = findViewById(R.id.male_label);
        optionLabelFour = findViewById(R.id.female_label);

        darkThemeOption.setOnClickListener(this);
        lightThemeOption.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        maleOption.setOnClickListener(this);
        femaleOption.setOnClickListener(this);

        birthDatePicker = findViewById(R.id.birth_picker);
        heightPicker = findViewById(R.id.height_picker);
        heightPicker.setOnDigitSelectedListener(new DigitPicker.OnDigitSelectedListener() {
            @Override
            public void onDigitSelected(int digit) {
                height = digit;
            }
        });
        // Preselects 170 cm and then 60 kg below. These calls do not assign height or weight in
        // this class; only the listeners do.
        heightPicker.selectDigit(170, false);
        weightPicker = findViewById(R.id.weight_picker);
        weightPicker.setOnDigitSelectedListener(new DigitPicker.OnDigitSelectedListener() {
            @Override
            public void onDigitSelected(int digit) {
                weight = digit;
            }
        });
        weightPicker.selectDigit(60, false);
        targetStepPicker = findViewById(R.id.target_step_picker);
        targetStepPicker.setOnDigitSelectedListener(new DigitPicker.OnDigitSelectedListener() {
            @Override
            public void onDigitSelected(int digit) {
                targetSteps = digit;
            }
        });
        // The list of 1000 to 20000 is set before 10000, one of its entries, is selected.
        targetStepPicker.setDataList(buildStepCountList());
        targetStepPicker.selectDigit(10000, false);
        refreshStepUi();
    }

    /**
     * 进入下一步设置，若为最后一步则保存资料并返回主页
     */
    public final void goToNextStep() {
        if (currentStep == GuideStep.THEME) {
            currentStep = GuideStep.GENDER;
            refreshStepUi();
        } else if (currentStep == GuideStep.GENDER) {
            currentStep = GuideStep.BIRTH;
            refreshStepUi();
        } else if (currentStep == GuideStep.BIRTH) {
            // Only the birthday step is validated. The date is rejected if its year, month or day
            // lies after today; because && binds tighter than ||, there are three separate cases.
            // For example, same year, same month and a day after today shows the toast and stays
            // on this step.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            if (birthYear > currentYear
                    || birthYear == currentYear && birthMonth > currentMonth
                    || birthYear == currentYear && birthMonth == currentMonth && birthDay > currentDay) {
                Toast.makeText(this, getString(R.string.guide_birthday_invalid), Toast.LENGTH_SHORT).show();
                return;
            }
            currentStep = GuideStep.HEIGHT;
            refreshStepUi();
        } else if (currentStep == GuideStep.HEIGHT) {
            currentStep = GuideStep.WEIGHT;
            refreshStepUi();
        } else if (currentStep == GuideStep.WEIGHT) {
            currentStep = GuideStep.TARGET_STEP;
            refreshStepUi();
        } else if (currentStep == GuideStep.TARGET_STEP) {
            // The last step saves the profile and then uploads the step target. saveProfile only
            // starts the request, and the move to "/app/shell" happens in its callback.
            saveProfile();
            uploadTargetStep();
        }
    }

    /**
     * 回退到上一步设置
     *
     * @return true 表示已成功回退，false 表示已在第一步无法再回退
     */
    public final boolean goToPreviousStep() {
        // Returns false only on THEME. Every GuideStep value is handled above, so the final return
        // false is reached only if currentStep is something else.
        if (currentStep == GuideStep.THEME) {
            return false;
        }
        if (currentStep == GuideStep.GENDER) {
            currentStep = GuideStep.THEME;
            refreshStepUi();
            return true;
        }
        if (currentStep == GuideStep.BIRTH) {
            currentStep = GuideStep.GENDER;
            refreshStepUi();
            return true;
        }
        if (currentStep == GuideStep.HEIGHT) {
            currentStep = GuideStep.BIRTH;
            refreshStepUi();
            return true;
        }
        if (currentStep == GuideStep.WEIGHT) {
            currentStep = GuideStep.HEIGHT;
            refreshStepUi();
            return true;
        }
        if (currentStep == GuideStep.TARGET_STEP) {
            currentStep = GuideStep.WEIGHT;
            refreshStepUi();
            return true;
        }
        return false;
    }

    /**
     * 跳过剩余设置，保存资料并完成引导
     */
    public final void skipSetup() {
        // A female user who skips gets 160 cm and 50 kg, replacing any picker values. Other users
        // keep their current values, which may still be -1. The birthday is saved without the
        // future-date check done in goToNextStep.
        if (gender == Profile.Gender.FEMALE) {
            height = 160;
            weight = 50;
        }
        saveProfile();
        uploadTargetStep();
    }

    /**
     * 构建步数选择列表（1000 ~ 20000）
     *
     * @return 包含步数值的整型列表
     */
    public final ArrayList<Integer> buildStepCountList() {
        ArrayList<Integer> stepList = new ArrayList<>();
        // Counts down from 20000 to 1000 in steps of 1000, giving 20 entries in descending order.
        for (int i = 20000; i >= 1000; i -= 1000) {
            stepList.add(i);
        }
        return stepList;
    }

    /**
     * 刷新引导页面的 UI 显示，根据当前步骤和主题模式更新界面
     */
    public final void refreshStepUi() {
        // Each branch shows exactly one step layout and hides the other five. The skip button is
        // visible only on the four middle steps, and the back icon is hidden only on THEME.
        if (currentStep == GuideStep.THEME) {
            titleText.setText(R.string.guide_theme_title);
            subtitleText.setText(R.string.guide_theme_subtitle);
            ViewUtils.visible(themeStep);
            ViewUtils.gone(genderStep, birthStep, heightStep, weightStep, targetStepView);
            ViewUtils.invisible(skipButton);
            titleBar.setTitle(getString(R.string.guide_theme_bar_title));
            titleBar.setBackVisible(false);
            nextButton.setText(getString(R.string.guide_theme_confirm));
        } else if (currentStep == GuideStep.GENDER) {
            titleText.setText(R.string.guide_gender_title);
            subtitleText.setText(R.string.guide_profile_subtitle);
            ViewUtils.visible(genderStep, skipButton);
            ViewUtils.gone(themeStep, birthStep, heightStep, weightStep, targetStepView);
            titleBar.setTitle(getString(R.string.guide_profile_bar_title));
            titleBar.setBackVisible(true);
            nextButton.setText(getString(R.string.next_step));
        } else if (currentStep == GuideStep.BIRTH) {
            titleText.setText(R.string.guide_birthday_title);
            subtitleText.setText(R.string.guide_profile_subtitle);
            ViewUtils.visible(birthStep, skipButton);
            ViewUtils.gone(themeStep, genderStep, heightStep, weightStep, targetStepView);
            titleBar.setTitle(getString(R.string.guide_profile_bar_title));
            titleBar.setBackVisible(true);
            nextButton.setText(getString(R.string.next_step));
        } else if (currentStep == GuideStep.HEIGHT) {
            titleText.setText(R.string.guide_height_title);
            subtitleText.setText(R.string.guide_profile_subtitle);
            ViewUtils.visible(heightStep, skipButton);
            ViewUtils.gone(themeStep, genderStep, birthStep, weightStep, targetStepView);
            titleBar.setTitle(getString(R.string.guide_profile_bar_title));
            titleBar.setBackVisible(true);
            nextButton.setText(getString(R.string.next_step));
        } else if (currentStep == GuideStep.WEIGHT) {
            titleText.setText(R.string.guide_weight_title);
            subtitleText.setText(R.string.guide_profile_subtitle);
            ViewUtils.visible(weightStep, skipButton);
            ViewUtils.gone(themeStep, genderStep, birthStep, heightStep, targetStepView);
            titleBar.setTitle(getString(R.string.guide_profile_bar_title));
            titleBar.setBackVisible(true);
            nextButton.setText(getString(R.string.next_step));
        } else if (currentStep == GuideStep.TARGET_STEP) {
            titleText.setText(R.string.guide_target_step_title);
            subtitleText.setText(R.string.guide_profile_subtitle);
            ViewUtils.visible(targetStepView);
            ViewUtils.gone(themeStep, genderStep, birthStep, heightStep, weightStep);
            ViewUtils.invisible(skipButton);
            titleBar.setTitle(getString(R.string.guide_profile_bar_title));
            titleBar.setBackVisible(true);
            nextButton.setText(getString(R.string.guide_done));
        }

        // Colours and the two theme options follow themeMode. Selecting a theme only re-renders
        // here; nothing is saved until applyTheme runs.
        if (themeMode == 1) {
            rootView.setBackgroundColor(ResourceLoader.getColor(this, R.color.guide_bg_light));
            titleText.setTextColor(ResourceLoader.getColor(this, R.color.c_e3e3e3));
            subtitleText.setTextColor(ResourceLoader.getColor(this, R.color.icon5));
            darkThemeOption.setSelected(false);
            lightThemeOption.setSelected(true);
            optionLabelOne.setTextColor(ResourceLoader.getColor(this, R.color.c_e3e3e3));
            optionLabelTwo.setTextColor(ResourceLoader.getColor(this, R.color.c_e3e3e3));
            optionLabelThree.setTextColor(ResourceLoader.getColor(this, R.color.c_e3e3e3));
            optionLabelFour.setTextColor(ResourceLoader.getColor(this, R.color.c_e3e3e3));

            birthDatePicker.setSelectedItemTextColor(ResourceLoader.getColor(this, R.color.c_e3e3e3));
            birthDatePicker.setTextColor(ResourceLoader.getColor(this, R.color.icon5));

            heightPicker.setSelectedItemTextColor(ResourceLoader.getColor(this, R.color.c_e3e3e3));
            heightPicker.setTextColor(ResourceLoader.getColor(this, R.color.icon5));
            weightPicker.setSelectedItemTextColor(ResourceLoader.getColor(this, R.color.c_e3e3e3));
            weightPicker.setTextColor(ResourceLoader.getColor(this, R.color.icon5));
            targetStepPicker.setSelectedItemTextColor(ResourceLoader.getColor(this, R.color.c_e3e3e3));
            targetStepPicker.setTextColor(ResourceLoader.getColor(this, R.color.icon5));

        } else if (themeMode == -1) {
            rootView.setBackgroundColor(ResourceLoader.getColor(this, R.color.guide_bg_dark));
            titleText.setTextColor(ResourceLoader.getColor(this, R.color.c_4c4c4c));
            subtitleText.setTextColor(ResourceLoader.getColor(this, R.color.c_999999));
            darkThemeOption.setSelected(true);
            lightThemeOption.setSelected(false);
            optionLabelOne.setTextColor(ResourceLoader.getColor(this, R.color.c_4c4c4c));
            optionLabelTwo.setTextColor(ResourceLoader.getColor(this, R.color.c_4c4c4c));
            optionLabelThree.setTextColor(ResourceLoader.getColor(this, R.color.c_4c4c4c));
            optionLabelFour.setTextColor(ResourceLoader.getColor(this, R.color.c_4c4c4c));

            birthDatePicker.setSelectedItemTextColor(ResourceLoader.getColor(this, R.color.c_4c4c4c));
            birthDatePicker.setTextColor(ResourceLoader.getColor(this, R.color.c_999999));

            heightPicker.setSelectedItemTextColor(ResourceLoader.getColor(this, R.color.c_4c4c4c));
            heightPicker.setTextColor(ResourceLoader.getColor(this, R.color.c_999999));
            weightPicker.setSelectedItemTextColor(ResourceLoader.getColor(this, R.color.c_4c4c4c));
            weightPicker.setTextColor(ResourceLoader.getColor(this, R.color.c_999999));
            targetStepPicker.setSelectedItemTextColor(ResourceLoader.getColor(this, R.color.c_4c4c4c));
            targetStepPicker.setTextColor(ResourceLoader.getColor(this, R.color.c_999999));
        }

        // Re-applies the gender selection on every render, so the two options always match the
        // gender field.
        if (gender == Profile.Gender.MALE) {
            maleOption.setSelected(true);
            femaleOption.setSelected(false);
        } else if (gender == Profile.Gender.FEMALE) {
            maleOption.setSelected(false);
            femaleOption.setSelected(true);
        }
    }

    /**
     * 应用主题模式，保存到 SharedPreferences 并刷新界面
     *
     * @param mode 主题模式，可选值：1 或 -1
     */
    public final void applyTheme(int mode) {
        // Stores the mode and refreshes the app theme. The title bar gets the negated mode,
        // matching what onClick passes when an option is tapped.
        BaseuiSharedPrefs.setThemeMode(mode);
        ThemeHelper.refreshTheme(false);
        titleBar.setThemeMode(-mode);
        applyStatusBar(false, true);
    }

    /**
     * 上传目标步数到设备端
     */
    public final void uploadTargetStep() {
        if (deviceService != null) {
            // Sends the step target with a null callback, so this class never learns whether the
            // upload succeeded.
            deviceService.setTargetStep(targetSteps, null);
        }
    }

    /**
     * 应用主题并保存用户资料到服务器，包含性别、生日、身高和体重信息
     */
    public final void saveProfile() {
        // The chosen theme is persisted and applied before the profile request. This happens even
        // if the request later fails.
        applyTheme(themeMode);
        Profile profile = new Profile();
        if (gender == Profile.Gender.MALE) {
            profile.setGender("male");
        } else if (gender == Profile.Gender.FEMALE) {
            profile.setGender("female");
        }

        Profile.Birthday birthday = new Profile.Birthday();
        birthday.setYear(birthYear);
        birthday.setMonth(birthMonth);
        birthday.setDay(birthDay);
        // Birthday, height and weight go into the profile as JSON strings. Height and weight carry
        // the units "cm" and "kg".
        profile.setBirthday(GSON.toJson(birthday));

        Profile.Height heightObject = new Profile.Height();
        heightObject.setVal(height);
        heightObject.setUnit("cm");
        profile.setHeight(GSON.toJson(heightObject));

        Profile.Weight weightObject = new Profile.Weight();
        weightObject.setVal(weight);
        weightObject.setUnit("kg");
        profile.setWeight(GSON.toJson(weightObject));

        // The loading dialog is dismissed in both callbacks. Every outcome ends in "/app/shell",
        // and a failure or false result also shows a toast.
        showLoadingDialog();
        UserApi.setProfileSetting(profile, new AsyncCallback<RestResult<Boolean>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                dismissLoadingDialogOnUi();
                Toast.makeText(context, getString(R.string.save_profile_failed), Toast.LENGTH_SHORT).show();
                Logger.logError(logTag, "GuideActivity setProfileSetting onFailure:" + error);
                gotoActivity("/app/shell");
            }

            @Override
            public void onSuccess(RestResult<Boolean> result) {
                dismissLoadingDialogOnUi();
                if (result.getResult()) {
                    gotoActivity("/app/shell");
                } else {
                    Toast.makeText(context, getString(R.string.save_profile_failed), Toast.LENGTH_SHORT).show();
                    gotoActivity("/app/shell");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 拦截系统返回事件，走自定义回退逻辑
        goToPreviousStep();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dark_mode) {
            // Dark sets -1 and light sets 1. The choice stays in memory until saveProfile calls
            // applyTheme.
            themeMode = -1;
            titleBar.setThemeMode(-themeMode);
            refreshStepUi();
        } else if (v.getId() == R.id.light_mode) {
            themeMode = 1;
            titleBar.setThemeMode(-themeMode);
            refreshStepUi();
        } else if (v.getId() == R.id.next_button) {
            goToNextStep();
        } else if (v.getId() == R.id.skip_step) {
            skipSetup();
        } else if (v.getId() == R.id.male_layout) {
            // Changing gender re-renders at once so the selection highlight moves. The value
            // matters later for skipSetup defaults and the gender string in saveProfile.
            gender = Profile.Gender.MALE;
            refreshStepUi();
        } else if (v.getId() == R.id.female_layout) {
            gender = Profile.Gender.FEMALE;
            refreshStepUi();
        }
    }

    /**
     * 引导步骤枚举，定义引导页流程中的各个步骤
     */
    public enum GuideStep {
        /** 主题选择步骤 */
        THEME,
        /** 性别设置步骤 */
        GENDER,
        /** 生日设置步骤 */
        BIRTH,
        /** 身高设置步骤 */
        HEIGHT,
        /** 体重设置步骤 */
        WEIGHT,
        /** 目标步数设置步骤 */
        TARGET_STEP
    }
}
