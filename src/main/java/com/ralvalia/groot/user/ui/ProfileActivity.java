/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, birthday, height and
 * weight. initView binds the views and click handlers. initData fills them from the cached account
 * and then again after a server refresh, and applyProfile stores the height, weight and birthday
 * objects that the pickers later edit or replace. Avatar changes run from camera or gallery
 * through a crop screen to an upload, chained by request codes in onActivityResult, and nickname
 * edits go through a separate screen. The save button sends gender, height, weight and birthday to
 * the server, updates the cached account and, in the registration flow, moves on to the main
 * shell.
 */
package com.ralvalia.groot.user.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalia.groot.base.ui.dialog.DatePickerDialog;
import com.ralvalia.groot.base.ui.dialog.DigitPickerDialog;
import com.ralvalia.groot.base.ui.dialog.DoubleDigitPickerDialog;
import com.ralvalia.groot.base.ui.dialog.OptionItemDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.permission.RunningPermission;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRoundImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.model.entity.PersonProfile;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.storage.SDCard;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.common.util.PersonalDataUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.UploadHeadiconResult;
import com.ralvalia.groot.user.ui.dialog.GenderPickerDialog;
import com.zhihu.matisse.ImagePicker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with ARouter under /user/profile, so other modules open this screen by path rather
 * than by class. It handles every click on its own views through onClick.
 */
@Route(path = "/user/profile")
public class ProfileActivity extends BaseUserActivity implements View.OnClickListener {
    private FeatureTitleBar titleBar;
    private RyRoundImageView avatarView;                    //头像
    private RyTextView nicknameView;                        //昵称

    private FeatureItemView uidItem;                        //ID
    private FeatureItemView genderItem;                     //性别
    private FeatureItemView birthdayItem;                   //生日
    private FeatureItemView heightItem;                     //身高
    private FeatureItemView weightItem;                     //体重
    private RyTextView saveButton;                          //保存


    private PersonProfile.Profile.Birthday birthday;
    private PersonProfile.Profile.Height height;
    private PersonProfile.Profile.Weight weight;


    /**
     * Values match the strings sent in submitProfile: 0 is sent as male, 1 as female, 2 as other.
     * Account sex codes run the other way, so in initData sex 0 becomes gender 1 and sex 1 becomes
     * gender 0.
     */
    private int gender;//0 man, 1 woman, 2 unknown
    /**
     * Set after a nickname result, a successful avatar upload or a successful save. onBackPressed
     * reads it to decide whether the caller gets RESULT_OK.
     */
    private boolean profileModified = false;
    private String nickname;
    /**
     * Destination of the camera photo, created in openCamera and read back when request 100
     * returns. The camera app writes to it, so the result intent's data is not used.
     */
    private Uri cameraUri;
    /**
     * True when the screen is opened during registration. While true, the back button is hidden
     * and blocked until something is modified, saving requires gender 0 or 1, and a successful
     * save leaves for the shell.
     */
    private boolean registerForSetting;

    //当前所选单位  1：cm/kg    其他：ft/lb
    private int heightUnit;
    /**
     * Both units come from SharedPrefsUser in initData. They choose the picker ranges and whether
     * applyProfile converts stored values.
     */
    private int weightUnit;
    /**
     * In unit 1 this holds the stored height value. Otherwise it holds feet and inches packed as
     * ft.in, so 5 ft 7 in is 5.07. Only showHeightPicker reads it, to preselect the picker.
     */
    private float heightValue;
    /**
     * Number preselected in the weight picker, in the current unit. applyProfile overwrites it
     * whenever a weight is present.
     */
    private float weightValue = 100;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here. initView looks up all of its views in this layout by id.
        setContentView(R.layout.m);
    }

    @Override
    public void initView() {
        // initData dereferences titleBar and the other views set here, so this method has to run
        // before initData.
        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.Y));
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the title bar back button through onBackPressed, so the registration rules
                // there apply to it as well.
                onBackPressed();
            }
        });

        avatarView = findViewById(R.id.i1);
        nicknameView = findViewById(R.id.p4);
        uidItem = findViewById(R.id.I0);
        genderItem = findViewById(R.id.o0);
        birthdayItem = findViewById(R.id.i0);
        heightItem = findViewById(R.id.r0);
        weightItem = findViewById(R.id.M0);
        saveButton = findViewById(R.id.h4);

        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        genderItem.setOnClickListener(this);
        birthdayItem.setOnClickListener(this);
        heightItem.setOnClickListener(this);
        weightItem.setOnClickListener(this);

        // Save stays disabled until applyProfile receives a non-null profile list. Nothing can be
        // submitted before height, weight and birthday have been loaded.
        saveButton.setEnabled(false);
        saveButton.setSelected(false);

    }

    @Override
    public void initData() {
        // A missing extra counts as false, which gives the normal editing mode.
        registerForSetting = getIntent().getBooleanExtra("register_for_setting", false);
        //注册页面创建，非合法用户时隐藏返回键
        if (registerForSetting) {
            titleBar.setBackVisible(false);
        }
        // Units are read before any profile is applied, because applyProfile uses them to choose
        // between raw and converted values.
        heightUnit = SharedPrefsUser.getLengthUnit();
        weightUnit = SharedPrefsUser.getWeightUnit();
        // 登录状态下，刷新信息
        if (isLogin()) {
            AccountInfo accountInfo = getAccountInfo();
            if (!TextUtils.isEmpty(accountInfo.getIcon())) {
                ImageLoader.loadUrl(this, accountInfo.getIcon(), avatarView);
            } else {
                loadDefaultAvatar(accountInfo.getSex());
            }
            if (TextUtils.isEmpty(accountInfo.getName())) {
                nicknameView.setText(getString(R.string.M3));
            } else {
                //不应系统drawable左边距
                nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                nicknameView.setText(accountInfo.getName());
            }
            nickname = accountInfo.getName();
            uidItem.setValue(String.format(LocaleUtil.getDefault(), "%s", accountInfo.getUid()));
            // Sex 0 shows drawable p and sets gender 1, sex 1 shows q and sets gender 0, and any
            // other value clears the icon and sets gender 2. applyProfile may overwrite this from
            // the profile's gender string.
            switch (accountInfo.getSex()) {
                case 0:
                    setGenderDisplay(R.drawable.p);
                    gender = 1;
                    break;
                case 1:
                    setGenderDisplay(R.drawable.q);
                    gender = 0;
                    break;
                default:
                    setGenderDisplay(0);
                    gender = 2;
                    break;
            }


            // The cached copy is applied first so the screen fills at once. refreshAccountInfo
            // then applies the server copy, which can replace the height, weight and birthday
            // objects shown so far.
            applyAccountInfo(accountInfo);
            applyProfile(accountInfo.getProfile());
            UserProxy.getInstance().refreshAccountInfo(new AsyncCallback<AccountInfo, Error>() {
                @Override
                public void onSuccess(AccountInfo accountInfo) {
                    Logger.logInfo(logTag, "ProfileActivity.getUserInfo onSuccess:" + GSON.toJson(accountInfo));
                    applyAccountInfo(accountInfo);
                    applyProfile(accountInfo.getProfile());
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "ProfileActivity.getUserInfo onFailure:" + error.toString());
                }
            });
        }
    }


    /**
     * Shows the account's icon URL when there is one, otherwise a default picked by sex.
     */
    private void applyAccountInfo(AccountInfo accountInfo) {
        if(!TextUtils.isEmpty(accountInfo.getIcon())) {
            ImageLoader.loadUrl(this, accountInfo.getIcon(), avatarView);
        }else{
            loadDefaultAvatar(accountInfo.getSex());
        }
    }

    /**
     * 加载默认头像
     *
     * @param sex 性别
     */
    private void loadDefaultAvatar(int sex) {
        // Returns early when the cached account already has an icon, so gender picks never replace
        // an uploaded avatar with a default one.
        AccountInfo accountInfo = getAccountInfo();
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getIcon())) {
            return;
        }
        // Sex 0 loads drawable s, sex 1 loads t, and any other value, including the -1 passed by
        // the gender picker, loads o.
        if (sex == 0) {
            ImageLoader.loadImageRes(context, R.drawable.s, avatarView);
        } else if (sex == 1) {
            ImageLoader.loadImageRes(context, R.drawable.t, avatarView);
        } else {
            ImageLoader.loadImageRes(context, R.drawable.o, avatarView);
        }
    }

    /**
     * 性别刷新
     *
     * @param iconResId iconResrId
     */
    private void setGenderDisplay(int iconResId) {
        // A zero or negative id means no gender is known: the hint and text g0 are shown without
        // an icon. A positive id shows only the icon and blanks the text.
        if (iconResId <= 0) {
            genderItem.setHintVisible(true);
            genderItem.setValue(getString(R.string.g0));
            genderItem.setIconRes(0);
        } else {
            genderItem.setHintVisible(false);
            genderItem.setValue("");
            genderItem.setIconRes(iconResId);
        }
    }

    /**
     * 显示生日选择器
     */
    private void showBirthdayPicker() {
        // Does nothing until applyProfile has loaded a birthday. The picker opens on the stored
        // year, month and day.
        if (birthday != null) {
            DatePickerDialog pickerDialog = new DatePickerDialog();
            pickerDialog.setDate(birthday.getYear(), birthday.getMonth(), birthday.getDay());
            pickerDialog.setHint(true, getString(R.string.r0));
            pickerDialog.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
                @Override
                public void onDatePicked(int year, int month, int day) {
                    // A new Birthday object replaces the loaded one, and submitProfile serializes
                    // whichever object the field holds. The shown value joins the numbers with
                    // slashes and no zero padding.
                    birthday = new PersonProfile.Profile.Birthday();
                    birthday.setYear(year);
                    birthday.setMonth(month);
                    birthday.setDay(day);
                    birthdayItem.setValue(birthday.getYear() + "/" + birthday.getMonth() + "/" + birthday.getDay());
                }
            });
            pickerDialog.show(getSupportFragmentManager(), null);
        }
    }


    /**
     * 显示性别选择器
     */
    private void showGenderPicker() {
        GenderPickerDialog genderPickerDialog = new GenderPickerDialog();
        genderPickerDialog.setTitleOptions(true, getString(R.string.r0));
        // Preselects the current gender field, which initData and applyProfile keep in the 0 to 2
        // range.
        genderPickerDialog.selectGender(gender);
        genderPickerDialog.setOnGenderPickListener(new GenderPickerDialog.OnGenderPickListener() {
            @Override
            public void onGenderPicked(int val) {
                //保存选择的性别到全局变量
                gender = val;
                // Gender 0 shows drawable q and passes sex 1 to loadDefaultAvatar, and gender 1
                // shows p and passes sex 0, matching the inverted account codes. A value outside 0
                // to 2 is still stored but leaves the display unchanged.
                if (gender == 0) {
                    setGenderDisplay(R.drawable.q);
                    loadDefaultAvatar(1);
                } else if (gender == 1) {
                    setGenderDisplay(R.drawable.p);
                    loadDefaultAvatar(0);
                } else if (gender == 2) {
                    setGenderDisplay(0);
                    loadDefaultAvatar(-1);
                }
            }
        });
        genderPickerDialog.show(getSupportFragmentManager(), "genderPickerDialog");
    }

    /**
     * 显示身高选择器
     */
    private void showHeightPicker() {

        // Does nothing until applyProfile has loaded a height object. Both branches edit that
        // object in place.
        if (height != null) {
            if (heightUnit == 1) {
                // Unit 1 uses a single picker from 50 to 255. The cast truncates the preselected
                // value, so 172.6 opens on 172.
                DigitPickerDialog digitPickerDialog = new DigitPickerDialog.Builder()
                        .setSelectedDigit((int) heightValue)
                        .setRange(50, 255)
                        .setUnit(getString(R.string.i0))
                        .setDescribe(true, getString(R.string.j0))
                        .build();
                digitPickerDialog.setPickListener(new DigitPickerDialog.OnPickListener() {
                    @Override
                    public void onDigitPicked(int selectedValue) {
                        Logger.logInfo(logTag, "setHeight selectedValue = " + selectedValue);
                        // The picked whole number is written into the shared height object that
                        // submitProfile serializes, and the unit is set to the K string.
                        height.setVal(selectedValue);
                        height.setUnit(getString(R.string.K));
                        if (height.getUnit().equals(getString(R.string.K)))
                            heightItem.setValue((int) height.getVal() + " " + getString(R.string.L));
                        else {
                            heightItem.setValue((int) height.getVal() + " " + getString(R.string.N));
                        }
                    }
                });
                digitPickerDialog.show(getSupportFragmentManager(), null);
            } else {
                DoubleDigitPickerDialog doubleDigitPickerDialog;
                // In ft/lb mode heightValue holds feet and inches as the integer and the two
                // fraction digits, so 5.07 splits into ft = 5 and in = 7, and 5.1 into 5 and 10.
                String[] heightSplit = String.valueOf(heightValue).split("\\.");
                String stringFt = heightSplit[0];
                String stringInch = (heightSplit[1] + "0").substring(0, 2);
                int ft = Integer.parseInt(stringFt);
                int in = Integer.parseInt(stringInch);
                Logger.logInfo(logTag, "ft = " + ft + " :: in = " + in);
                // Feet range from 1 to 8, and inches from 0 to 11 because twelve inches make the
                // next foot.
                doubleDigitPickerDialog = new DoubleDigitPickerDialog.Builder()
                        .setSelectedLeft(ft)
                        .setRangeLeft(1, 8)
                        .setUnitLeft(getString(R.string.k0))
                        .setSelectedRight(in)
                        .setRangeRight(0, 11)
                        .setUnitRight(getString(R.string.l0))
                        .setDescribe(true, getString(R.string.j0))
                        .build();
                doubleDigitPickerDialog.setPickListener(new DoubleDigitPickerDialog.OnPickListener() {
                    @Override
                    public void onDoubleDigitPicked(int left, int right) {
                        // The picked feet and inches are joined back into the same ft.in float
                        // form, inches in two digits, that the ft/lb branch of the picker reads
                        // from heightValue.
                        height.setVal(Float.valueOf(left + "." + (right < 10 ? "0" : "") + right));
                        // Marks the value with the M unit, the same unit applyProfile checks
                        // before using a stored height without conversion.
                        height.setUnit(getString(R.string.M));
                        if (height.getUnit().equals(getString(R.string.K)))
                            heightItem.setValue(height.getVal() + " " + getString(R.string.L));
                        else {
                            heightItem.setValue(height.getVal() + " " + getString(R.string.N));
                        }
                    }
                });
                doubleDigitPickerDialog.show(getSupportFragmentManager(), null);

            }

        }
    }

    /**
     * 显示体重选择器
     */
    private void showWeightPicker() {

        // Does nothing until applyProfile has loaded a weight object.
        if (weight != null) {

            weight.getUnit();

            String unitName;
            String pickerUnit;
            int min;
            int max;
            // Both ranges cover the same span: 10 to 250 in unit 1, and 22 to 551 otherwise, at
            // about 2.2046 per unit (10 × 2.2046 ≈ 22, 250 × 2.2046 ≈ 551).
            if (weightUnit == 1) {
                min = 10;
                max = 250;
                unitName = getString(R.string.O);
                pickerUnit = getString(R.string.G0);

            } else {
                min = 22;
                max = 551;
                unitName = getString(R.string.Q);
                pickerUnit = getString(R.string.H0);
            }

            // The cast truncates the preselected value, so a converted 154.3 opens on 154.
            DigitPickerDialog digitPickerDialog = new DigitPickerDialog.Builder()
                    .setSelectedDigit((int) weightValue)
                    .setRange(min, max)
                    .setUnit(pickerUnit)
                    .setDescribe(true, getString(R.string.F0))
                    .build();
            String finalUnitName = unitName;
            digitPickerDialog.setPickListener(new DigitPickerDialog.OnPickListener() {
                @Override
                public void onDigitPicked(int selectedValue) {
                    Logger.logInfo(logTag, "setWeight selectedValue = " + selectedValue);
                    // Stores the whole number and the unit name into the shared weight object. The
                    // display suffix is P when that unit equals the O string and R otherwise.
                    weight.setVal(selectedValue);
                    weight.setUnit(finalUnitName);
                    if (weight.getUnit().equals(getString(R.string.O))) {
                        weightItem.setValue((int) weight.getVal() + " " + getString(R.string.P));
                    } else {
                        weightItem.setValue((int) weight.getVal() + " " + getString(R.string.R));

                    }

                }
            });
            digitPickerDialog.show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Fills gender, height, weight and birthday from a profile and keeps the height, weight and
     * birthday objects in fields for the pickers and submitProfile. It runs twice in initData, for
     * the cached and the refreshed account.
     */
    private void applyProfile(PersonProfile personProfile) {
        Logger.logInfo(logTag, "ProfileActivity.getProfileSetting onSuccess:" + GSON.toJson(personProfile));
        // A null profile or list returns before the save button is enabled, so the screen stays
        // read-only.
        if (personProfile == null) {
            return;
        }
        PersonProfile.Profile profile = personProfile.getList();
        if (profile == null) {
            return;
        }

        saveButton.setEnabled(true);
        saveButton.setSelected(true);


        //性别
        if (profile.getGender().equalsIgnoreCase("female")) {
            setGenderDisplay(R.drawable.p);
            gender = 1;
        } else if (profile.getGender().equalsIgnoreCase("male")) {
            setGenderDisplay(R.drawable.q);
            gender = 0;
        } else if (profile.getGender().equalsIgnoreCase("unknown")) {
            setGenderDisplay(0);
            gender = 2;
        }


        //身高
        height = profile.getHeight();
        if (height != null) {
            height.getUnit();
            // In unit 1 the stored value is taken as it is, whatever unit it was saved with, and
            // shown as a whole number.
            if (heightUnit == 1) {
                heightValue = height.getVal();
                if (heightUnit == 1) {
                    heightItem.setValue((int) height.getVal() + " " + getString(R.string.L));
                } else {
                    heightItem.setValue((int) height.getVal() + " " + getString(R.string.N));

                }
            } else {
                // A height stored in cm is converted into the ft.in form that
                // showHeightPicker splits on the dot. One stored in ft is used as it is.
                heightValue = getString(R.string.M).equals(height.getUnit()) ? height.getVal() : PersonalDataUtil.cm2ft((int) height.getVal());
                if (heightUnit == 1) {
                    heightItem.setValue(heightValue + " " + getString(R.string.L));
                } else {
                    heightItem.setValue(heightValue + " " + getString(R.string.N));

                }
            }
        }

        //体重
        weight = profile.getWeight();
        if (weight != null) {
            // In unit 1 the stored value is used as it is and shown truncated.
            if (weightUnit == 1) {
                weightValue = weight.getVal();
                if (weightUnit == 1) {
                    weightItem.setValue((int) weight.getVal() + " " + getString(R.string.P));
                } else {
                    weightItem.setValue((int) weight.getVal() + " " + getString(R.string.R));

                }
            } else {
                // A weight stored in kg is converted. weightValue keeps the lb figure so the lb
                // picker opens on the current value.
                weightValue = getString(R.string.Q).equals(weight.getUnit()) ? weight.getVal() : PersonalDataUtil.kg2Lb(weight.getVal());
                if (weightUnit == 1) {
                    weightItem.setValue((int) weightValue + " " + getString(R.string.P));
                } else {
                    weightItem.setValue((int) weightValue + " " + getString(R.string.R));

                }
            }

        }

        //生日
        birthday = profile.getBirthday();
        if (birthday != null) {
            birthdayItem.setValue(birthday.getYear() + "/" + birthday.getMonth() + "/" + birthday.getDay());
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 103 is the gallery storage request sent from showAvatarSourceDialog, and a grant
        // opens the gallery straight away. Code 104 opens the camera on a grant.
        if (requestCode == 104) {
            // 注意：请求被中断时返回的数组是空的
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        } else if (requestCode == 103) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each clickable view is told apart by its id. The ids match the views bound in initView.
        if (view.getId() == R.id.i1) {//设置头像
            showAvatarSourceDialog();


        } else if (view.getId() == R.id.o0) {//设置性别
            showGenderPicker();

        } else if (view.getId() == R.id.r0) {
            showHeightPicker();

        } else if (view.getId() == R.id.M0) {
            showWeightPicker();

        } else if (view.getId() == R.id.i0) { //显示日期选择器
            showBirthdayPicker();

        } else if (view.getId() == R.id.p4) { //设置昵称
            // The nickname is null when not logged in or when the account has no name, and then
            // the click does nothing. The current name goes along as the key_parcelable extra, and
            // the result comes back as request 200.
            if (nickname != null) {
                Intent intent = new Intent(context, SetNicknameActivity.class);
                intent.putExtra("key_parcelable", nickname);
                startActivityForResult(intent, 200);
            }
        }  //提交
        else if (view.getId() == R.id.h4) {
            // Without a network, saving stops with a message before the loading dialog appears.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.I));
                return;
            }
            submitProfile();
        }
    }

    /**
     * 显示选择头像对话框
     */
    private void showAvatarSourceDialog() {
        // The list order sets the positions handled below: 0 is camera, 1 is gallery, 2 is cancel.
        List<String> optionList = new ArrayList<>();
        optionList.add(this.getString(R.string.d0)); //去拍照
        optionList.add(this.getString(R.string.Z));  //从相册中选择
        optionList.add(this.getString(R.string.z1));   //取消

        OptionItemDialog optionDialog = new OptionItemDialog();
        // The dialog's own cancel is turned off, and the third option dismisses it instead.
        optionDialog.setShowCancel(false);
        optionDialog.setOptions(optionList, new OptionItemDialog.OnClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) { //去拍照

                    // Camera permission goes through RunningPermission with callbacks, so it never
                    // reaches onRequestPermissionsResult. A denial shows message q.
                    new RunningPermission(context)
                            .permissions(Manifest.permission.CAMERA)
                            .requestPermissions(new RunningPermission.OnRequestPermissionCallback() {
                                @Override
                                public void onDenied(List<String> permissions) {
                                    //权限被拒绝回调
                                    ToastDialog.showMessage(getSupportFragmentManager(), ResourceLoader.getString(context, R.string.q));
                                }

                                @Override
                                public void onGranted(List<String> permissions) {
                                    //权限已获最终回调
                                    openCamera();
                                }
                            });

                } else if (position == 1) { //从相册中选择

                    // Storage permission is requested with code 103, and
                    // onRequestPermissionsResult opens the gallery when it is granted.
                    if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                                ProfileActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                103);
                    } else {
                        openGallery();
                    }

                } else if (position == 2) { //取消

                    optionDialog.dismiss();

                }
            }
        });
        optionDialog.show(getSupportFragmentManager(), "selectAvatarModeDialog");
    }

    /**
     * Opens the Matisse picker for still images without GIF, under request code 101.
     * onActivityResult takes the first selected URI from its result.
     */
    private void openGallery() {
        ImagePicker.open(
            Matisse.from(this)
            .choose(MimeType.ofImageWithoutGif()),
            1,
            101);
    }


    private void openCamera() {
        // The URI has to exist before the intent is sent, because the camera writes the full image
        // to EXTRA_OUTPUT. Keeping it in cameraUri lets request 100 find the photo.
        cameraUri = createPhotoUri();
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intentCamera, 100);

    }

    @SuppressLint("WrongConstant")
    private Uri createPhotoUri() {
        Uri photoUri;
        // From Android Q the photo is a new empty MediaStore image row, on external storage when
        // it is mounted and on internal storage otherwise. insert can return null, and the camera
        // result then does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            } else {
                photoUri = this.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
            }
        } else {
            // Before Q the photo goes into a file named after the current time in milliseconds,
            // inside the context's picture directory.
            File savePhotoFile = FileUtil.createFileIfNotExists(SDCard.getContextPictureDir(context) + File.separator + System.currentTimeMillis() + ".jpg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N a plain file URI handed to another app throws
                // FileUriExposedException, so the file goes through FileProvider. The authority is
                // the package name plus .fileprovider, which must match the provider declared in
                // the manifest.
                photoUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", savePhotoFile);
            } else {
                photoUri = Uri.fromFile(savePhotoFile);
            }
        }
        return photoUri;
    }

    //显示截取头像 Activity
    public void startClipImage(Uri uri) {
        // Camera and gallery results both arrive here. A null URI stops the flow without opening
        // the crop screen.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(ProfileActivity.this, ClipImageActivity.class);
        Bundle bundle = new Bundle();
        // Sends type 1 and the source URI as a string. The cropped image comes back as the data
        // URI of request 102.
        bundle.putInt("type", 1);//传递图片 modeType
        bundle.putString("uri", uri.toString());
        intent.putExtras(bundle);
        //跳转到裁剪页面，并且返回裁剪完毕的地址
        startActivityForResult(intent, 102);
    }


    /**
     * 上传头像
     *
     * @param path 图片路径
     */
    private void uploadHeadicon(String path) {
        // Uploads the cropped file at the given path. The reply carries a result code as well as
        // the transport success.
        UserApi.uploadHeadicon(path, new AsyncCallback<RestResult<UploadHeadiconResult>, Error>() {
            @Override
            public void onSuccess(RestResult<UploadHeadiconResult> uploadHeadiconResult) {

                // Code 0 means success, 1 and 2 show different messages, and any other code shows
                // nothing.
                if (uploadHeadiconResult.getResult().code == 0) //上传成功
                {
                    String iconUrl = uploadHeadiconResult.getResult().url;
                    //修改本地的头像地址
                    UserProxy.getInstance().getAccountInfo().setIcon(iconUrl);
                    //显示新的头像
                    ImageLoader.loadUrl(ProfileActivity.this, iconUrl, avatarView);
                    profileModified = true;
                } else if (uploadHeadiconResult.getResult().code == 1) { //其他错误
                    Toast.makeText(context, getString(R.string.U1), Toast.LENGTH_SHORT).show();
                } else if (uploadHeadiconResult.getResult().code == 2) { //图片格式不正确。
                    Toast.makeText(context, getString(R.string.V1), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Error error) {
                // A transport failure shows the same message as a failed save.
                Toast.makeText(context, getString(R.string.A1), Toast.LENGTH_SHORT).show();
            }
        });


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes chain the avatar flow: 100 (camera) and 101 (gallery) both lead to
        // cropping, and 102 (crop) leads to the upload. Code 200 is the nickname screen.
        switch (requestCode) {
            case 200: //设置昵称
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    // Counts as a change even when the returned name is empty, in which case the
                    // placeholder text is shown again.
                    profileModified = true;
                    nickname = data.getStringExtra("result_setting");
                    if (!TextUtils.isEmpty(nickname)) {
                        nicknameView.setText(nickname);
                        nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        nicknameView.setText(getString(R.string.M3));
                    }
                }
                break;
            case 100: //相机拍摄
                // Relies on cameraUri set in openCamera. A cancelled capture or a null URI skips
                // the crop.
                if (resultCode == RESULT_OK && cameraUri != null) {
                    startClipImage(cameraUri);
                }
                break;

            case 101:  //相册选图
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // obtainResult returns the picked URIs, and only the first one is cropped.
                    List<Uri> mSelected = Matisse.obtainResult(data);
                    //对于单选的情况，只 取出表中的第一个
                    if (!mSelected.isEmpty()) {
                        startClipImage(mSelected.get(0));
                    }
                }
                break;

            case 102: {   //显示 头像截图的结果
                if (resultCode == RESULT_OK && data != null) {
                    Uri avartarUri = data.getData();
                    if (avartarUri == null) {
                        return;
                    }
                    //得到 头像原文件
                    String originFilePath = getPathFromUri(getApplicationContext(), avartarUri);
                    uploadHeadicon(originFilePath);
                }
            }
            break;
        }

    }

    /**
     * Builds a fresh Profile from the gender field and the height, weight and birthday objects. On
     * success that Profile becomes the cached one.
     */
    private void submitProfile() {
        // During registration a gender of 2 is rejected with a message before the loading dialog
        // appears.
        if (registerForSetting && gender != 0 && gender != 1) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.f));
            return;
        }
        showLoadingDialog();
        PersonProfile.Profile profile = new PersonProfile.Profile();
        if (gender == 0) {
            profile.setGender("male");
        } else if (gender == 1) {
            profile.setGender("female");
        } else if (gender == 2) {
            profile.setGender("other");
        }


        // Height, weight and birthday are sent as JSON strings of the objects from applyProfile,
        // including any picker edits.
        profile.setWeight(GSON.toJson(weight));
        profile.setHeight(GSON.toJson(height));
        profile.setBirthday(GSON.toJson(birthday));

        UserApi.setProfileSetting(profile, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onFailure(Error e) {
                // Both callbacks dismiss the loading dialog first, so it closes whatever the
                // outcome.
                dismissLoadingDialogOnUi();
                Toast.makeText(context, getString(R.string.A1), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(RestResult<Boolean> restResult) {
                dismissLoadingDialogOnUi();
                // A false result means the server refused the change, and the same message as a
                // transport failure is shown.
                if (restResult.getResult()) {
                    profileModified = true;

                    PersonProfile personProfile = new PersonProfile();
                    personProfile.setList(profile);
                    //保存到本地
                    UserProxy.getInstance().getAccountInfo().setProfile(personProfile);
                    //如果蓝牙已连接，就推送
                    if (deviceService != null && deviceService.isConnected()) {
                        deviceService.getBleService().setUserInfo(profile, null);
                    }

                    Toast.makeText(context, getString(R.string.r), Toast.LENGTH_SHORT).show();
                    // In the registration flow a successful save opens the /app/shell route and
                    // closes this screen.
                    if (registerForSetting) {
                        gotoActivity("/app/shell");
                        finish();
                    }


                } else {
                    Toast.makeText(context, getString(R.string.A1), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    @Override
    public void onBackPressed() {
        // Any recorded change returns RESULT_OK to the caller. During registration with nothing
        // changed, back does nothing and the user stays on this screen.
        if (profileModified) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (!registerForSetting) {
            finish();
        }
    }

    /**
     * Only logs out through UserProxy. This screen is not finished here.
     */
    public void logout(View v) {
        UserProxy.getInstance().logout();
    }

    /**
     * 转换 URI 为路径
     *
     * @param context 上下文
     * @param uri     uri
     * @return 文件路径
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // Turns a URI into a file path: a null scheme or the file scheme gives the URI's path, and
        // the content scheme gives the MediaStore DATA column of the first row. A null URI, any
        // other scheme, an empty result or a missing column gives null.
        if (uri == null) {
            return null;
        }
        String path = null;
        final String scheme = uri.getScheme();
        if (scheme == null)
            path = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // The query asks only for the DATA column, so the column index is checked before the
            // value is read.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return path;
    }
}
