/*
 * Device settings screen for the current device: firmware, MAC and DID rows, device language,
 * find-device, reboot, FAQ, feedback, guide and unbind. initView binds the rows and listeners.
 * initData, which also runs on every onResume, sets the title and, while connected, starts a
 * firmware check and a language read whose callbacks refresh the rows. Connection changes drive
 * the same refresh, repeat both checks on connect, and leave the screen on unbind. Results from
 * the language picker (request 100) and the unbind screen (request 200) return through
 * onActivityResult. Find-device requests are throttled to one per 3 seconds and counted over a
 * 60-second window.
 */
package com.ralvalia.groot.device.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.SharedPrefsDevice;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DeviceLanguage;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.nio.charset.Charset;

public class DeviceInfoActivity extends BaseDeviceActivity implements View.OnClickListener {

    public RyTextView deviceNameText;
    /**
     * Latest firmware check result. While it is null, the firmware row opens nothing and its new
     * tag stays hidden. A failed check leaves the previous value in place.
     */
    public FirmwareUpdateInfo firmwareUpdateInfo;
    public FeatureItemSwitch syncSwitch;
    public FeatureItemView languageItem;
    public FeatureItemView firmwareItem;
    public FeatureItemView macItem;
    public FeatureItemView didItem;

    public FeatureItemView faqItem;
    public FeatureItemView feedbackItem;
    public FeatureItemView findDeviceItem;
    public FeatureItemView rebootItem;
    public FeatureItemView guideItem;
    /**
     * 0 means Chinese and 1 means English, both for the device reply and the picker result;
     * updateLanguageText ignores any other value.
     */
    public int languageIndex;
    public View syncSection;
    public View dizoSection;

    /**
     * Every state refreshes the info rows first. Connecting also re-runs the firmware check and
     * language read, and unbinding leaves the screen.
     */
    @Override
    public void onDeviceStateChange(Device.State state) {
        refreshDeviceInfo();
        switch (state) {
            case CONNECTED:
                checkFirmwareUpdate();
                refreshLanguage();
                break;
            case UNBIND:
                onBackPressed();
                break;
        }
    }

    /**
     * Needs a current device with both a DID and a firmware version, otherwise the check is logged
     * and skipped. Success stores the info; success and failure both refresh the rows so the new
     * tag and enabled state stay current.
     */
    public final void checkFirmwareUpdate() {
        if (getCurrentDevice() == null) {
            return;
        }
        if (TextUtils.isEmpty(getCurrentDevice().getDid()) || TextUtils.isEmpty(getCurrentDevice().getFwVer())) {
            Logger.logError(logTag, "DeviceInfoActivity.checkFirmwareUpdate did or fwVer is null");
            return;
        }
        Logger.logInfo(logTag, "DeviceInfoActivity.checkFirmwareUpdate");
        DeviceCenter.getInstance()
                .checkFirmware(null, new AsyncCallback<FirmwareUpdateInfo, Error>() {
                    @Override
                    public void onSuccess(FirmwareUpdateInfo info) {
                        Logger.logInfo(getFirmwareCheckLogTag(DeviceInfoActivity.this), "DeviceInfoActivity.checkFirmwareUpdate onSuccess:" + GSON.toJson(info));
                        firmwareUpdateInfo = info;
                        refreshDeviceInfoAfterCheck(DeviceInfoActivity.this);
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logInfo(getFailureLogTag(DeviceInfoActivity.this), "DeviceInfoActivity.checkFirmwareUpdate onFailure:" + error);
                        refreshDeviceInfoAfterCheck(DeviceInfoActivity.this);
                    }
                });
    }

    /**
     * Successful find requests counted in the current 60-second window; reset to 0 when a new
     * window starts.
     */
    public int findCount;
    /**
     * Up to this many successes per window show the "sent" message; later ones show the "too
     * frequent" message.
     */
    public int maxFindCount = 3;
    /**
     * Non-null while a 60-second window is running; cleared by the timer's onFinish.
     */
    public FindDeviceCountDown findCountDown;
    /**
     * Time of the last attempted find request, in milliseconds; reset to 0 when the window ends.
     */
    public long lastFindTime;

    /**
     * Does nothing while disconnected.
     */
    public final void findDevice() {
        if (isDeviceConnected()) {
            //频率控制在3秒一次
            if (System.currentTimeMillis() - lastFindTime < 3000) {
                Logger.logInfo(logTag, "less then 3 second and return");
                return;
            }
            // Stamped before the request is sent, so a failed request also starts the 3-second
            // wait. For example, taps at 1000 ms and 3500 ms are 2500 ms apart, so the second tap
            // is dropped.
            lastFindTime = System.currentTimeMillis();
            if (getBleService() != null) {
                getBleService().findBand(new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void obj) {
                        // The first success starts a 60-second window with 1-second ticks. Later
                        // successes inside the window only add to the count.
                        if (findCountDown == null) {
                            findCount = 0;
                            findCountDown = new FindDeviceCountDown(60000, 1000);
                            findCountDown.start();
                        }
                        findCount++;
                        // With a limit of 3, the fourth success in one window shows the "too
                        // frequent" message, even though that request was already sent to the
                        // device.
                        if (findCount <= maxFindCount) {
                            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.find_device_sent));
                        } else {
                            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.find_device_too_frequent));
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.find_device_failed));
                    }
                });
            }

        }
    }

    /**
     * The row and its divider are shown only if the device supports language switching. The value
     * is read only when the device is also connected.
     */
    public final void refreshLanguage() {
        if (getCurrentDevice() == null) {
            return;
        }
        View languageDivider = findViewById(R.id.divider_language);
        boolean show = isFeatureSupported("switch_language");
        ViewUtils.setVisibleIf(show, languageItem, languageDivider);
        if (show && isDeviceConnected()) {
            getBleService().getDeviceLanguage(new AsyncCallback<DeviceLanguage, Error>() {
                @Override
                public void onSuccess(DeviceLanguage language) {
                    // Any other language leaves languageIndex as it was, so the row keeps showing
                    // the previous value.
                    if (language == DeviceLanguage.CHINESE) {
                        languageIndex = 0;
                    } else if (language == DeviceLanguage.ENGLISH) {
                        languageIndex = 1;
                    }
                    updateLanguageText();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(getLanguageLogTag(DeviceInfoActivity.this), "getDeviceLanguage onFailure:" + error);
                }
            });
        }
    }

    /**
     * Only RESULT_OK results are handled: 100 comes from the language picker and 200 from the
     * unbind screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                if (data != null) {
                    // A result without the extra defaults to 0, which shows Chinese.
                    languageIndex = data.getIntExtra("result_setting", 0);
                    updateLanguageText();
                }
            } else if (requestCode == 200) {
                // A confirmed unbind closes this screen as well.
                this.onBackPressed();
            }
        }
    }


    /**
     * Each row id is mapped to its action. The back, find-device and reboot actions check the
     * connection inside the methods they call.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.item_firmware) {
            // Opens nothing until a firmware check has succeeded. The displayed device name is
            // sent as "title", which DeviceCheckUpdateActivity uses to pick its device image.
            if (firmwareUpdateInfo != null) {
                Intent intent = new Intent(context, DeviceCheckUpdateActivity.class);
                intent.putExtra("key_parcelable", firmwareUpdateInfo);
                intent.putExtra("title", deviceNameText.getText());
                startActivity(intent);
            }
        } else if (v.getId() == R.id.item_language) {
            Intent intent = new Intent(context, DeviceLanguageActivity.class);
            // The current index goes in under "key_parcelable", and request code 100 sends the
            // choice back to onActivityResult.
            intent.putExtra("key_parcelable", languageIndex);
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.item_find_device) {
            findDevice();
        } else if (v.getId() == R.id.item_reboot) {
            showRebootConfirm();
        } else if (v.getId() == R.id.tv_unbind) {
            startUnbind();
        } else if (v.getId() == R.id.item_faq) {
            Intent intent = new Intent(context, WebViewActivity.class);
            // The FAQ address is the web base URL followed by the pages' path segment.
            intent.putExtra("url", Api.getWebBaseUrl(isWatch()) + AppRuntime.webPagePath + "faq#/");
            startActivity(intent);
        } else if (v.getId() == R.id.item_feedback) {
            gotoActivity("/user/bugFeedback");
        } else if (v.getId() == R.id.item_guide) {
            Intent intent = new Intent(context, WebViewActivity.class);
            // The guide page uses a fixed address instead of the web base URL used for the FAQ.
            intent.putExtra("url", "https://app.example/page/app#/guide");
            startActivity(intent);
        }
    }

    /**
     * Static accessors like these give anonymous callbacks and other code direct access to this
     * instance's fields and methods.
     */
    public static BleService getBleService(DeviceInfoActivity deviceInfoActivity) {
        return deviceInfoActivity.getBleService();
    }

    public static FirmwareUpdateInfo setFirmwareUpdateInfo(DeviceInfoActivity deviceInfoActivity, FirmwareUpdateInfo info) {
        deviceInfoActivity.firmwareUpdateInfo = info;
        return info;
    }

    public static FeatureItemView getRebootItem(DeviceInfoActivity rebootItem) {
        return rebootItem.rebootItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-running initData here refreshes the title, firmware check and language each time the
        // screen returns, for example after the update screen closes.
        initData();

    }

    /**
     * Does nothing while disconnected. Confirming sends the reboot command; success disables the
     * reboot row and a failure is silent.
     */
    public final void showRebootConfirm() {
        if (!isDeviceConnected()) {
            return;
        }
        new ConfirmDialog.Builder()
                .setContent(getString(R.string.reboot_confirm))
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBleService().reboot(new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void unused) {
                                rebootItem.setEnabled(false);
                            }

                            @Override
                            public void onFailure(Error error) {

                            }
                        });
                    }
                })
                .build()
                .show(getSupportFragmentManager(), "confirmDialog");
    }


    /**
     * Marks the 60-second find-device window. Ticks do nothing, and when it finishes it clears the
     * throttle stamp and itself, so the next success starts a new window with the count back at 0.
     */
    public class FindDeviceCountDown extends CountDownTimer {

        public FindDeviceCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            lastFindTime = 0;
            findCountDown = null;
        }
    }


    /**
     * Only indexes 0 and 1 change the row, and any other value leaves its text untouched.
     */
    public final void updateLanguageText() {
        if (languageIndex == 0) {
            languageItem.setValue(getString(R.string.language_chinese));
        } else if (languageIndex == 1) {
            languageItem.setValue(getString(R.string.language_english));
        }
    }

    /**
     * The values come from the stored device even when disconnected. The firmware new tag needs
     * both a connection and an info that reports a newer version. The firmware, reboot and find
     * rows are enabled only while connected, even when there is no current device.
     */
    public final void refreshDeviceInfo() {
        Device currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            firmwareItem.setValue(currentDevice.getFwVer());
            firmwareItem.setNewTagVisible(isDeviceConnected() && firmwareUpdateInfo != null && firmwareUpdateInfo.isHasNew());
            macItem.setValue(currentDevice.getMac());
            didItem.setValue(currentDevice.getDid());
        }
        ViewUtils.setEnabledAll(isDeviceConnected(), firmwareItem, rebootItem, findDeviceItem);

    }

    /**
     * Request code 200 lets onActivityResult close this screen after a confirmed unbind.
     */
    public final void startUnbind() {
        Intent intent = new Intent(context, DeviceUnBindActivity.class);
        startActivityForResult(intent, 200);
    }

    @Override
    public void initData() {
        // The device name arrives as a string under "key_parcelable"; a missing extra leaves the
        // title empty.
        String deviceName = getIntent().getStringExtra("key_parcelable");
        deviceNameText.setText(deviceName);
        if (isDeviceConnected()) {
            checkFirmwareUpdate();
            refreshLanguage();
        }
        // Runs even while disconnected, so stored values still show and the device-only rows are
        // disabled.
        refreshDeviceInfo();
    }

    @Override
    public void initView() {
        deviceNameText = findViewById(R.id.tv_title);
        syncSwitch = findViewById(R.id.item_sync);
        syncSection = findViewById(R.id.divider_sync);
        languageItem = findViewById(R.id.item_language);
        firmwareItem = findViewById(R.id.item_firmware);
        macItem = findViewById(R.id.item_mac);
        didItem = findViewById(R.id.item_did);
        faqItem = findViewById(R.id.item_faq);
        feedbackItem = findViewById(R.id.item_feedback);
        findDeviceItem = findViewById(R.id.item_find_device);
        rebootItem = findViewById(R.id.item_reboot);//重启
        guideItem = findViewById(R.id.item_guide);
        dizoSection = findViewById(R.id.divider_guide);
        RyTextView deleteItem = findViewById(R.id.tv_unbind);
        View backButton = findViewById(R.id.iv_back);
        ViewUtils.setVisibleAll(backButton);
        backButton.setOnClickListener(this);
        // Toggling saves the preference. Turning it on also asks the device service, when there is
        // one, to sync the phone's system language to the device.
        syncSwitch.setOnSwitchChangeListener((buttonView, isChecked) -> {
            Logger.logInfo(getLogTag(DeviceInfoActivity.this), "fitSynchronization isChecked=" + isChecked);
            SharedPrefsDevice.setDeviceLangWithPhone(isChecked);
            if (isChecked) {
                if (getDeviceService(DeviceInfoActivity.this)!= null) {
                    getDeviceServiceForSync(DeviceInfoActivity.this).syncSystemLanguage();
                }
            }
        });
        languageItem.setOnClickListener(this);
        firmwareItem.setOnClickListener(this);
        faqItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        findDeviceItem.setOnClickListener(this);
        rebootItem.setOnClickListener(this);
        guideItem.setOnClickListener(this);
        deleteItem.setOnClickListener(this);
        // Row titles use watch wording for watches and band wording otherwise.
        if (isWatch()) {
            findDeviceItem.setTitle(getString(R.string.find_watch));
            rebootItem.setTitle(getString(R.string.reboot_watch));
        } else {
            rebootItem.setTitle(getString(R.string.reboot_band));
            findDeviceItem.setTitle(getString(R.string.find_band));
        }

        findDeviceItem.setSubValue(getString(R.string.find_device_hint));
        rebootItem.setSubValue(getString(R.string.reboot_hint));
        float subValueSize = getResources().getDimension(R.dimen.feature_item_small_text_size);
        // Sub values longer than 8 bytes in GBK use the smaller text size. GBK takes two bytes per
        // Chinese character and one per ASCII letter, so five Chinese characters (10 bytes)
        // shrink, while eight ASCII letters do not.
        if (findDeviceItem.getSvTextValue().getBytes(Charset.forName("GBK")).length > 8) {
            findDeviceItem.setSubValueTextSize(subValueSize);
        }
        if (rebootItem.getSvTextValue().getBytes(Charset.forName("GBK")).length > 8) {
            rebootItem.setSubValueTextSize(subValueSize);
        }
        Device device = getCurrentDevice();
        if (device != null) {
            // Needs a current device: the reboot row depends on the device's restart capability,
            // and the sync switch and its divider are hidden while an OTA update is running.
            ViewUtils.setVisibleIf(device.getDeviceCapacity().isRestartWatch(), rebootItem);
            syncSwitch.setSwitchChecked(SharedPrefsDevice.isDeviceLangWithPhone());
            ViewUtils.setVisibleIf(!AppRuntime.isOtaRunning, syncSwitch, syncSection);
        }
        // The guide row and its divider are shown only for the matching flavor, compared
        // ignoring case.
        ViewUtils.setVisibleIf(AppRuntime.flavor.equalsIgnoreCase("dizo"), guideItem, dizoSection);

    }

    /**
     * Like getDeviceServiceForSync, returns the inherited deviceService field; the sync switch
     * checks this one for null before using the other.
     */
    public static DeviceService getDeviceService(DeviceInfoActivity deviceInfoActivity) {
        return deviceInfoActivity.deviceService;
    }

    public static String getFirmwareCheckLogTag(DeviceInfoActivity deviceInfoActivity) {
        return deviceInfoActivity.logTag;
    }

    public static void refreshDeviceInfoAfterCheck(DeviceInfoActivity deviceInfoActivity) {
        deviceInfoActivity.refreshDeviceInfo();
    }

    public static String getFailureLogTag(DeviceInfoActivity deviceInfoActivity) {
        return deviceInfoActivity.logTag;
    }

    /**
     * The setters below write the field and return the value they were given.
     */
    public static long setLastFindTime(DeviceInfoActivity deviceInfoActivity, long time) {
        deviceInfoActivity.lastFindTime = time;
        return time;
    }

    public static String getLanguageLogTag(DeviceInfoActivity deviceInfoActivity) {
        return deviceInfoActivity.logTag;
    }

    public static FindDeviceCountDown getFindCountDown(DeviceInfoActivity deviceInfoActivity) {
        return deviceInfoActivity.findCountDown;
    }

    public static int getMaxFindCount(DeviceInfoActivity deviceInfoActivity) {
        return deviceInfoActivity.maxFindCount;
    }

    public static int getFindCount(DeviceInfoActivity deviceInfoActivity) {
        return deviceInfoActivity.findCount;
    }

    public static String getLogTag(DeviceInfoActivity deviceInfoActivity) {
        return deviceInfoActivity.logTag;
    }

    public static DeviceService getDeviceServiceForSync(DeviceInfoActivity deviceInfoActivity) {
        return deviceInfoActivity.deviceService;
    }

    public static void refreshLanguageAfterLoad(DeviceInfoActivity deviceInfoActivity) {
        deviceInfoActivity.updateLanguageText();
    }

    public static int setLanguageIndex(DeviceInfoActivity deviceInfoActivity, int languageIndex) {
        deviceInfoActivity.languageIndex = languageIndex;
        return languageIndex;
    }

    public static FindDeviceCountDown setFindCountDown(DeviceInfoActivity deviceInfoActivity, FindDeviceCountDown findCountDown) {
        deviceInfoActivity.findCountDown = findCountDown;
        return findCountDown;
    }

    public static int setFindCount(DeviceInfoActivity deviceInfoActivity, int next) {
        deviceInfoActivity.findCount = next;
        return next;
    }

    /**
     * Returns the count from before the increment, so a count of 2 returns 2 and leaves 3.
     */
    public static int incrementFindCount(DeviceInfoActivity deviceInfoActivity) {
        return deviceInfoActivity.findCount++;
    }
}
