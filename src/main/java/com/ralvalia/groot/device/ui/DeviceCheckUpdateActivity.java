/*
 * Shows the firmware update screen for the current device. initView binds the views and the click
 * listeners, and initData depends on those views: it picks a device image from the "title" extra,
 * then uses the FirmwareUpdateInfo in the "key_parcelable" extra to fill in the version text,
 * change log, hint row and button label. The one action button has two jobs. When a newer version
 * exists it checks the battery over the BLE service and then opens the OTA screen. Otherwise it
 * opens the firmware change log in a web view. Device state changes keep the button's enabled
 * state tied to the connection.
 */
package com.ralvalia.groot.device.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

public class DeviceCheckUpdateActivity extends BaseDeviceActivity implements View.OnClickListener {

    public RyImageView backButton;
    public RyTextView titleText;
    public View backgroundView;
    public RyTextView versionText;
    public RyTextView changeLogText;
    public RyTextView upgradeButton;
    /**
     * Update result taken from the intent in initData; while it is null, the upgrade button does
     * nothing in onClick.
     */
    public FirmwareUpdateInfo updateInfo;
    public RyTextView updateHintText;
    public View updateHintDivider;
    public RyImageView deviceIcon;
    public String title;

    /**
     * The button is refreshed on every state change. Unbind, close and failure also show the
     * disconnected message, while other states only refresh the button.
     */
    @Override
    public void onDeviceStateChange(Device.State state) {
        refreshUpdateButton();
        switch (state) {
            case UNBIND:
            case CLOSE:
            case FAILURE:
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.device_disconnected));
                break;
        }
    }

    /**
     * Follows the connection only, so a later state change can re-enable a button that initData
     * disabled for missing update info.
     */
    public final void refreshUpdateButton() {
        ViewUtils.setEnabledAll(isDeviceConnected(), upgradeButton);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_upgrade) {
            // Without update info there is no version to install or change log to show, so the
            // click is ignored.
            if (updateInfo == null) {
                return;
            }
            if (updateInfo.isHasNew()) {
                //升级
                if (isDeviceConnected()) {
                    showLoadingDialog();
                    // The battery level is read before the OTA screen opens. The loading dialog
                    // shown just above is dismissed on both success and failure, so it never stays
                    // on screen after the callback.
                    getBleService().getDeviceRemainingPower(new AsyncCallback<Integer, Error>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            hideLoadingOnSuccess(DeviceCheckUpdateActivity.this);
                            // Any level below 20 blocks the update: 19 shows the low battery
                            // message, while 20 opens the OTA screen. The same update info is
                            // passed on under the same extra key.
                            if (integer < 20) {
                                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.ota_low_battery));
                            } else {
                                Intent intent = new Intent(getActivityContext(DeviceCheckUpdateActivity.this), DeviceOtaActivity.class);
                                intent.putExtra("key_parcelable", getFirmwareUpdateInfo(DeviceCheckUpdateActivity.this));
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            hideLoadingOnFailure(DeviceCheckUpdateActivity.this);
                        }
                    });

                } else {
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.device_not_connected));
                }
            } else {
                // With no newer firmware the button shows the change log instead. It needs a
                // current device for the version and model, otherwise the click is ignored.
                Device device = getCurrentDevice();
                if (device == null) {
                    return;
                }
                Intent intent = new Intent(context, WebViewActivity.class);
                // The address is built as web base URL + change log path + current firmware
                // version + model. For example, version "1.2" and model "X" end in
                // "change_log#/firmware/1.2/X".
                intent.putExtra("url", Api.getWebBaseUrl(isWatch()) + "change_log#/firmware/" + device.getFwVer() + "/" + device.getModel());
                startActivity(intent);
            }
        }
    }

    /**
     * These static helpers let the anonymous battery callback reach the activity's context, update
     * info and loading dialog.
     */
    public static Context getActivityContext(DeviceCheckUpdateActivity deviceCheckUpdateActivity) {
        return deviceCheckUpdateActivity.context;
    }

    public static FirmwareUpdateInfo getFirmwareUpdateInfo(DeviceCheckUpdateActivity deviceCheckUpdateActivity) {
        return deviceCheckUpdateActivity.updateInfo;
    }

    /**
     * Both the failure and success helpers dismiss the same loading dialog on the UI thread.
     */
    public static void hideLoadingOnFailure(DeviceCheckUpdateActivity deviceCheckUpdateActivity) {
        deviceCheckUpdateActivity.dismissLoadingDialogOnUi();
    }

    public static void hideLoadingOnSuccess(DeviceCheckUpdateActivity deviceCheckUpdateActivity) {
        deviceCheckUpdateActivity.dismissLoadingDialogOnUi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_device_check_update, false, true);
    }



    @Override
    public void initData() {

        // An ARGB color value of 0 is fully transparent, so the title bar shows what lies behind
        // it.
        backgroundView.setBackgroundColor(0);
        titleText.setText(getString(R.string.check_update_title));
        title = getIntent().getStringExtra("title");
        // The device image is chosen by comparing the title, ignoring case, with the localized
        // model names. The series variants are matched as the series name plus " Air" or " Lite",
        // and a fixed model title is checked last. An empty or unmatched title falls back to the
        // default image.
        if (TextUtils.isEmpty(title)) {
            deviceIcon.setImageResource(R.drawable.img_device_default);
        } else if (title.equalsIgnoreCase(getString(R.string.device_model_first))) {
            deviceIcon.setImageResource(R.drawable.img_device_model_first);
        } else if (title.equalsIgnoreCase(getString(R.string.device_model_second))) {
            deviceIcon.setImageResource(R.drawable.img_device_model_second);
        } else if (title.equalsIgnoreCase(getString(R.string.device_model_third))) {
            deviceIcon.setImageResource(R.drawable.img_device_model_third);
        } else if (title.equalsIgnoreCase(getString(R.string.device_model_series) + " Air")) {
            deviceIcon.setImageResource(R.drawable.img_device_series_air);
        } else if (title.equalsIgnoreCase(getString(R.string.device_model_series) + " Lite")) {
            deviceIcon.setImageResource(R.drawable.img_device_series_lite);
        } else if (title.equalsIgnoreCase("DIZO Watch D Pro")) {
            deviceIcon.setImageResource(R.drawable.img_device_d_pro);
        } else {
            deviceIcon.setImageResource(R.drawable.img_device_default);
        }
        // Without this extra nothing is filled in, and the version text, change log and button
        // keep their layout state.
        if (getIntent().hasExtra("key_parcelable")) {
            updateInfo = getIntent().getParcelableExtra("key_parcelable");
            if (updateInfo != null) {
                Device device = getCurrentDevice();
                // The current version comes from the connected device, and shows an empty value
                // when there is no current device.
                versionText.setText(String.format(getString(R.string.current_version_format), device != null ? device.getFwVer() : ""));
                if (updateInfo.isHasNew()) {
                    versionText.append(String.format(getString(R.string.new_version_format), updateInfo.getNewVersion()));
                    upgradeButton.setText(getString(R.string.upgrade_now));
                } else {
                    // The "already latest" line is appended on a new line as colored HTML, and the
                    // button turns into a change log link.
                    String value = "<br/><font color='#FF4A5C'>" + getString(R.string.already_latest_version) + "</font>";
                    versionText.append(Html.fromHtml(value));
                    upgradeButton.setText(getString(R.string.view_change_log));
                }
                // The update hint and its divider are visible only when a newer version exists.
                ViewUtils.setVisibleIf(updateInfo.isHasNew(), updateHintText, updateHintDivider);
                changeLogText.setText(updateInfo.getChangeLog());
                upgradeButton.setVisibility(View.VISIBLE);
            }
            // Runs even when the extra held null, leaving the button disabled until
            // refreshUpdateButton re-enables it on a connection change.
            upgradeButton.setEnabled(updateInfo != null);
        }

    }


    @Override
    public void initView() {
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        backgroundView = findViewById(R.id.title_bar);
        versionText = findViewById(R.id.tv_version);
        changeLogText = findViewById(R.id.tv_change_log);
        upgradeButton = findViewById(R.id.tv_upgrade);
        backButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        updateHintText = findViewById(R.id.tv_update_hint);
        updateHintDivider = findViewById(R.id.update_hint_divider);
        deviceIcon = findViewById(R.id.iv_device);
    }

}
