/*
 * Runs a device firmware update screen: it downloads the firmware package, sends it to the
 * connected device through the BLE service, then waits for the device to come back with the new
 * version before routing to the main shell. Control flows from initData (battery check) to
 * startOta (download listener), whose onComplete calls startUpgrade, whose onSuccess enters
 * REBOOT; that state ends through onDeviceStateChange comparing firmware versions or through the
 * WaitRebootCount timeout. Every step goes through setStatus, which owns the shared status field
 * and the visibility of the views. setStatus dereferences the view fields, so initView must have
 * assigned them before any status change. pendingUpgrade carries an upgrade request across a
 * disconnect until the next CONNECTED event.
 */
package com.ralvalia.groot.device.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.CircleProgressView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.impl.ReportImpl;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.storage.SDCard;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.component.download.OkDownloadClient;
import com.ralvalia.groot.lib.component.download.OnDownloadListener;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.Iterator;

/**
 * 设备固件更新
 */
@Route(path = "/device/ota")
public class DeviceOtaActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * 5 * 60 * 1000 = 300000 ms, the longest wait in REBOOT before the timer declares success.
     */
    private static final int WAIT_REBOOT_MAX_MILLIS = 5 * 60 * 1000;

    /**
     * Read from the launching intent in initData; its URL list is pruned in place by startOta, and
     * its new version is compared with the device firmware version after reboot.
     */
    public FirmwareUpdateInfo firmwareUpdateInfo;
    /**
     * Kept so onDestroy can cancel a download still running when the screen closes.
     */
    public OkDownloadClient downloadClient;

    public CircleProgressView progressView;

    public RyImageView backButton, statusIcon, animatedIcon;
    public RyTextView titleText, statusTitleText, statusSubtitleText, percentText, remainingTimeText, disconnectText;

    public View titleBar;
    public View cancelButton, retryButton;
    public View animatedRing;

    /**
     * Set when an upgrade is requested or interrupted while the device is not connected; the next
     * CONNECTED event clears it and restarts startUpgrade.
     */
    public boolean pendingUpgrade = false;

    /**
     * Null until the first setStatus call, which is why onResume checks for null before comparing.
     */
    public OtaStatus status;

    /**
     * Lowest remaining-time estimate shown so far; startOta resets it to Integer.MAX_VALUE so the
     * first estimate of a new attempt is always accepted.
     */
    public int minRemainingTime = Integer.MAX_VALUE;
    /**
     * Disconnects seen while in UPGRADE; startOta does not reset it, so the count keeps growing
     * across retries within this activity.
     */
    public int disconnectCount;
    /**
     * Non-null only while waiting for the reboot; cancelWaitReboot nulls it so a stale timer
     * cannot later force SUCCESS.
     */
    public WaitRebootCount waitRebootTimer;
    /**
     * Firmware transfer progress already scaled to 0-100, reused by onUpdate to estimate remaining
     * time.
     */
    public float progress;
    /**
     * Only read from the extras path of initData, where true swaps the title for the resource
     * repair title.
     */
    public boolean isResRepair;

    @Override
    public void onDeviceStateChange(Device.State state) {
        // Three states matter: CONNECTED resumes a pending upgrade or checks the rebooted
        // firmware, DISCONNECTED counts an upgrade drop, and CLOSE ends the attempt unless the
        // update already finished.
        Logger.logInfo(logTag, "onDeviceChange:" + state + " device:" + getCurrentDevice());
        switch (state) {
            case CONNECTED:
                // A pending upgrade takes precedence over the reboot check, so a device that
                // reconnects mid-transfer restarts the transfer.
                if (pendingUpgrade) {
                    pendingUpgrade = false;
                    startUpgrade();
                } else if (status == OtaStatus.REBOOT) {
                    Logger.logInfo(logTag, "onDeviceChange reboot current="+getCurrentDevice().getFwVer()+"  target="+firmwareUpdateInfo.getNewVersion());
                    // The comparison ignores case, so a reported "1.2.A" matches a target "1.2.a";
                    // any other version means the flash did not take.
                    if (getCurrentDevice().getFwVer().equalsIgnoreCase(firmwareUpdateInfo.getNewVersion())) {
                        //重连成功跳转至主界面
                        setStatus(OtaStatus.SUCCESS);
                        navigateToMain();
                    } else {
                        //重连失败
                        setStatus(OtaStatus.FAILURE);
                    }
                }
                break;
            case DISCONNECTED:
                onOtaDisconnected();
                break;
            case CLOSE:
                // REBOOT and SUCCESS are spared because the device is expected to drop its link
                // when it restarts with new firmware.
                if (status != OtaStatus.REBOOT && status != OtaStatus.SUCCESS) {
                    setStatus(OtaStatus.FAILURE);
                }
                // After FAILURE has been set, onOtaDisconnected's UPGRADE check no longer matches,
                // so this call only counts a drop when the status was REBOOT or SUCCESS, and then
                // it also does nothing.
                onOtaDisconnected();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored in every state except FAILURE, so an active download, upgrade or reboot
        // wait cannot be left this way; the back button is likewise only visible in FAILURE.
        if (status != OtaStatus.FAILURE) {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            onBackPressed();
        } else if (v.getId() == R.id.cancel_button) {
            Logger.logInfo(logTag, "onClick cancel");
            finish();
        } else if (v.getId() == R.id.retry_button) {
            Logger.logInfo(logTag, "onClick retry");
            // Retry passes force = true to the download, while the first attempt from initData
            // passes false.
            if (isDeviceConnected()) {
                startOta(true);
            } else {
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.ota_device_disconnected));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on so the activity is not paused during a long download or transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setLayoutWithStatusBar(R.layout.activity_device_ota, false, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the download client stops further listener callbacks from reaching views of a
        // destroyed activity.
        if (downloadClient != null) {
            downloadClient.cancel();
        }
        cancelWaitReboot();
        // The device is told to abandon the firmware only when a transfer is actually running and
        // the link is still up; the callback results are just logged.
        if (status == OtaStatus.UPGRADE && isDeviceConnected()) {
            getBleService().cancelFirmware(new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Logger.logInfo(logTag, "onDestroy cancelFirmware onSuccess");
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "onDestroy cancelFirmware onFailure:" + error);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (status != null) {
            // Rechecks a success when returning to the screen: a connected device with the target
            // version is routed to main again, any other version turns the result into FAILURE.
            if (status == OtaStatus.SUCCESS && isDeviceConnected()) {
                if (getCurrentDevice().getFwVer().equalsIgnoreCase(firmwareUpdateInfo.getNewVersion())) {
                    navigateToMain();
                } else {
                    setStatus(OtaStatus.FAILURE);
                }
            }
        }
    }

    public final void cancelWaitReboot() {
        Logger.logInfo(logTag, "cancelWaitReboot");
        // Safe to call repeatedly; with no timer running it only logs.
        if (waitRebootTimer != null) {
            waitRebootTimer.cancel();
            waitRebootTimer = null;
        }
    }

    public final void deleteDownloadDir() {
        // The directory delete runs on the global worker handler so file I/O stays off the UI
        // thread; the device is read inside the task, and nothing is deleted if no device is
        // current by then.
        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                Device current = getCurrentDevice();
                if (current != null) {
                    FileUtil.deleteDirectory(SDCard.getOtaDownloadDir(context, current.getPid()));
                }
            }
        });
    }

    public final void onOtaDisconnected() {
        // Drops outside UPGRADE are ignored, since disconnects during download or reboot are
        // expected or handled elsewhere.
        if (OtaStatus.UPGRADE == status) {
            disconnectCount++;
            Logger.logInfo(logTag, "otaDisconnected disconnectCount=" + disconnectCount);
            // Every third disconnect during the upgrade counts as a failure
            if (disconnectCount % 3 == 0) {
                pendingUpgrade = false;
                setStatus(OtaStatus.FAILURE);
            }
            // The disconnect counter text is only shown in a debuggable build.
            ViewUtils.setVisibleIf(AppRuntime.isDebug, disconnectText);
            if (AppRuntime.isDebug) {
                if (status != OtaStatus.REBOOT) {
                    disconnectText.setText("disconnect:" + disconnectCount + "times");
                }
            }
            // Re-arms the resume-on-connect request only while still in UPGRADE, so after the
            // third drop it stays false and the next CONNECTED does not restart the transfer.
            pendingUpgrade = status == OtaStatus.UPGRADE;
        }
    }

    public final void setStatus(OtaStatus otaStatus) {
        Logger.logInfo(logTag, "otaStatus=" + otaStatus);
        // Repeated requests for the current state return early, so startUpgrade's own UPGRADE
        // followed by the callback's onStart UPGRADE runs the UI setup only once.
        if (status == otaStatus) {
            Logger.logError(logTag, "currentStatus=" + otaStatus + " already!");
            return;
        }
        status = otaStatus;

        // These three visibility rules apply to every state before the per-state switch refines
        // them.
        ViewUtils.setVisibleIf(status == OtaStatus.UPGRADE, percentText, remainingTimeText);
        ViewUtils.setVisibleIf(status != OtaStatus.FAILURE, progressView);
        ViewUtils.setVisibleIf(status == OtaStatus.FAILURE, backButton);

        // Percent and progress are cleared on every transition, so states that need a full ring
        // (SUCCESS) set it after this reset.
        percentText.setText("");
        progressView.setProgress(0);

        switch (status) {
            case STANDBY:
                ViewUtils.setInvisibleAll(statusTitleText, progressView);
                ViewUtils.setInvisibleAll(statusSubtitleText, cancelButton, retryButton);
                startAnimations();

                break;
            case DOWNLOAD:
                ViewUtils.setVisibleAll(statusTitleText, progressView);
                ViewUtils.setInvisibleAll(statusSubtitleText, cancelButton, retryButton);
                statusTitleText.setText(getString(R.string.ota_downloading));
                startAnimations();
                break;
            case UPGRADE:
                ViewUtils.setVisibleAll(statusTitleText, statusSubtitleText, progressView);
                ViewUtils.setInvisibleAll(cancelButton, retryButton);
                statusTitleText.setText(getString(R.string.ota_upgrading));
                statusSubtitleText.setText(getString(R.string.ota_upgrading_tip));
                startAnimations();
                break;
            case REBOOT:
                ViewUtils.setVisibleAll(statusTitleText, statusSubtitleText, progressView);
                ViewUtils.setInvisibleAll(cancelButton, retryButton, disconnectText);
                statusTitleText.setText(getString(R.string.ota_finished_title));
                statusSubtitleText.setText(getString(R.string.ota_finished_tip));
                stopAnimations();

                // REBOOT already shows the success icon while the timer ring fills during the
                // wait.
                statusIcon.setImageResource(R.drawable.iconSuccess);
                DeviceCenter.getInstance().setPendingRefresh(false);
                // Starts the reboot wait, whose end is either a CONNECTED event with a version
                // check or the timer's onFinish.
                deleteDownloadDir();
                waitReboot();
                break;
            case SUCCESS:
                // Stopping the timer here keeps a late onFinish from firing after success was
                // already reached by reconnection.
                cancelWaitReboot();
                ViewUtils.setVisibleAll(progressView);
                ViewUtils.setInvisibleAll(statusSubtitleText, remainingTimeText, cancelButton, retryButton);
                statusTitleText.setText(getString(R.string.ota_finished_title));
                statusSubtitleText.setText(getString(R.string.ota_finished_tip));
                stopAnimations();
                // Entering SUCCESS fills the ring completely, overriding the reset to 0 above.
                progressView.setProgress(progressView.getMax());
                statusIcon.setImageResource(R.drawable.iconSuccess);
                new ReportImpl().reportStatistics(firmwareUpdateInfo.getNewVersion(), null, "1","2");
                break;
            case FAILURE:
                // Cancelling the timer prevents a running reboot wait from later overwriting
                // FAILURE with SUCCESS.
                cancelWaitReboot();
                ViewUtils.setInvisibleAll(progressView);
                ViewUtils.setVisibleAll(cancelButton, retryButton);
                statusTitleText.setText(getString(R.string.ota_failed_title));
                statusSubtitleText.setText(getString(R.string.ota_failed_tip));
                stopAnimations();
                statusIcon.setImageResource(R.drawable.iconFailure);
                new ReportImpl().reportStatistics(firmwareUpdateInfo.getNewVersion(), null, "0","2");
                break;
        }
    }

    public final void startUpgrade() {
        // Set before the connection check so the screen shows the upgrade state even while it
        // waits for the device to reconnect.
        setStatus(OtaStatus.UPGRADE);
        if (isDeviceConnected()) {
            // With no BLE service the status stays UPGRADE and no transfer starts.
            if (getBleService() != null) {
                getBleService().updateFirmware(firmwareUpdateInfo, new AsyncCallback<Void, Error>() {
                    @Override
                    public void onStart() {
                        Logger.logInfo(logTag, "heyBleService.startFirmwareUpdateStart onStart");
                        setStatus(OtaStatus.UPGRADE);
                    }

                    @Override
                    public void onProgress(float progress) {
                        Logger.logInfo(logTag, "heyBleService.startFirmwareUpdateStart onProgress:" + progress);
                        // The service reports a 0-1 fraction; for example 0.42 becomes 42.0 here
                        // and "42%" in the text.
                        DeviceOtaActivity.this.progress = progress * 100;
                        percentText.setText(String.format(LocaleUtil.getDefault(), "%d%%", (int) DeviceOtaActivity.this.progress));
                        progressView.setProgress(DeviceOtaActivity.this.progress);
                    }

                    @Override
                    public void onSuccess(Void v) {
                        Logger.logInfo(logTag, "heyBleService.startFirmwareUpdateStart onSuccess");
                        // The downloaded package is no longer needed once the device has accepted
                        // it, so its directory is removed on the worker thread.
                        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                //delete old files
                                Device cd = getCurrentDevice();
                                if (cd != null) {
                                    FileUtil.deleteDirectory(SDCard.getOtaDownloadDir(AppRuntime.application, cd.getPid()));
                                }
                            }
                        });
                        progressView.setProgress(progressView.getMax());
                        //success need to wait reboot then home
                        DeviceOtaActivity.this.setStatus(OtaStatus.REBOOT);
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(logTag, "heyBleService.startFirmwareUpdateStart onFailure:" + error);
                        // An error with code 2 leaves the status unchanged; every other error code
                        // ends the attempt with FAILURE.
                        if (error.getCode() != 2) {
                            DeviceOtaActivity.this.setStatus(OtaStatus.FAILURE);
                        }
                    }

                    @Override
                    public void onUpdate(Bundle extras) {
                        // Both values come from the extras bundle of the service update and feed
                        // the remaining-time estimate together with the last progress.
                        float totalLength = extras.getFloat("totalLength");
                        float speed = extras.getFloat("speed");
                        updateRemainingTime(totalLength, speed, DeviceOtaActivity.this.progress);
                    }
                });
            }
        } else {
            pendingUpgrade = true;
        }
    }

    @Override
    public void initData() {
        // An intent carrying "key_parcelable" wins; only otherwise are "updateInfo" and
        // "isResRepair" read from the extras.
        if (getIntent().getParcelableExtra("key_parcelable") != null) {
            firmwareUpdateInfo = getIntent().getParcelableExtra("key_parcelable");
        } else if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            firmwareUpdateInfo = extras.getParcelable("updateInfo");
            isResRepair = extras.getBoolean("isResRepair", false);
            if (isResRepair) {
                titleText.setText(getString(R.string.resource_repair_title));
            }
        }
        if (isDeviceConnected()) {
            getBleService().getDeviceRemainingPower(new AsyncCallback<Integer, Error>() {
                @Override
                public void onSuccess(Integer empty) {
                    Logger.logInfo(logTag, "getDeviceRemainingPower:" + empty);
                    // A reading of 20 or more starts the download; below that a dialog is shown
                    // whose cancel and confirm actions both close the screen.
                    if (empty >= 20) {
                        startOta(false);
                    } else {
                        new ConfirmDialog.Builder().setContent(getString(R.string.low_battery_tip)).setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).setConfirm(getString(R.string.dialog_confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).build().show(getSupportFragmentManager(),null);
                    }
                }

                @Override
                public void onFailure(Error error) {
                    // If the battery level cannot be read the screen closes without trying the
                    // update.
                    finish();
                }
            });
        } else {
            // Without a connection the screen opens straight into FAILURE, where retry and back
            // are available.
            setStatus(OtaStatus.FAILURE);
        }
    }

    public final void startOta(boolean force) {
        Logger.logInfo(logTag, "startOta force:" + force);
        // STANDBY is set first so a retry from FAILURE immediately hides the buttons and restarts
        // the waiting animation.
        setStatus(OtaStatus.STANDBY);
        minRemainingTime = Integer.MAX_VALUE;
        cancelWaitReboot();
        // With no current device the attempt stops here, leaving the screen in STANDBY.
        if (getCurrentDevice() == null) {
            return;
        }
        if (firmwareUpdateInfo != null) {
            // Drop URL entries that are null or empty
            for (Iterator<FirmwareUpdateInfo.UrlItem> iterator = firmwareUpdateInfo.getUrlList().iterator(); iterator.hasNext(); ) {
                FirmwareUpdateInfo.UrlItem urlItem = iterator.next();
                if (urlItem == null || TextUtils.isEmpty(urlItem.getUrl())) {
                    Logger.logInfo(logTag, "startOta remove urlItem:"+ GSON.toJson(urlItem));
                    iterator.remove();
                }
            }


            // Each listener callback posts its work through runOnUiThread, so view and status
            // changes happen on the UI thread whichever thread delivers the event.
            downloadClient = DeviceCenter.getInstance().downloadFirmware(getCurrentDevice(), firmwareUpdateInfo, force, new OnDownloadListener() {
                @Override
                public void onStart() {
                    Logger.logInfo(logTag, "setOnDownloadListener onStart");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setStatus(OtaStatus.DOWNLOAD);
                        }
                    });
                }

                @Override
                public void onProgress(final float progress) {
                    Logger.logInfo(logTag, "setOnDownloadListener progress:" + progress);
                    //update progress ui
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressView.setProgress(progress);
                            // Download progress is shown as delivered, so a value of 57.8 shows
                            // "57%" after the int cast.
                            percentText.setText(String.format(LocaleUtil.getDefault(), "%d%%", (int) progress));
                        }
                    });
                }

                @Override
                public void onComplete() {
                    Logger.logInfo(logTag, "setOnDownloadListener onComplete");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressView.setProgress(progressView.getMax());
                            // Download completion hands over to the device transfer; startUpgrade
                            // may defer it through pendingUpgrade if the link dropped meanwhile.
                            DeviceOtaActivity.this.startUpgrade();
                        }
                    });
                }

                @Override
                public void onFailure(final Error error) {
                    Logger.logError(logTag, "setOnDownloadListener onFailure:" + error);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DeviceOtaActivity.this.setStatus(OtaStatus.FAILURE);
                        }
                    });
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            Logger.logInfo(logTag, "startOta firmwareUpdateInfo is null");
            setStatus(OtaStatus.FAILURE);
        }
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.title_text);
        titleBar = findViewById(R.id.title_bar);
        // A color value of 0 is fully transparent, letting the screen background show through the
        // title bar.
        titleBar.setBackgroundColor(0);
        titleText.setText(getString(R.string.ota_title));
        backButton.setOnClickListener(this);

        statusTitleText = findViewById(R.id.status_title_text);
        statusSubtitleText = findViewById(R.id.status_subtitle_text);
        progressView = findViewById(R.id.circle_progress);

        percentText = findViewById(R.id.percent_text);
        remainingTimeText = findViewById(R.id.remaining_time_text);

        statusIcon = findViewById(R.id.status_icon);
        cancelButton = findViewById(R.id.cancel_button);
        retryButton = findViewById(R.id.retry_button);

        disconnectText = findViewById(R.id.disconnect_text);
        animatedRing = findViewById(R.id.animated_ring);
        RyImageView animatedRingIcon = findViewById(R.id.animated_ring_icon);
        animatedIcon = findViewById(R.id.animated_icon);

        cancelButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    public final void startAnimations() {
        // The static status icon and the animated ring swap places; stopAnimations reverses this
        // swap.
        ViewUtils.setInvisibleAll(statusIcon);
        ViewUtils.setVisibleAll(animatedRing);

        // Scales only vertically from 65% to full height, reversing every 350 ms without end.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.65f, 1.0f);
        scaleAnimation.setDuration(350);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        animatedIcon.startAnimation(scaleAnimation);

        Animation animationRing;
        // Shakes the ring 3 pixels left and right with the same 350 ms reversing rhythm; each call
        // replaces the previous animation.
        animationRing = new TranslateAnimation(-3, 3, 0, 0);
        animationRing.setDuration(350);
        animationRing.setRepeatCount(Animation.INFINITE);
        animationRing.setRepeatMode(Animation.REVERSE);

        animatedRing.startAnimation(animationRing);
    }

    public final void stopAnimations() {
        animatedIcon.clearAnimation();
        animatedRing.clearAnimation();
        ViewUtils.setInvisibleAll(animatedRing);
        ViewUtils.setVisibleAll(statusIcon);
    }

    public final void navigateToMain() {
        Logger.logInfo(logTag, "toMain");
        // The one-second delay lets the user see the success state before the shell route opens.
        GlobalHandler.getGlobalUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.logInfo(logTag, "toMain after 1s");
                Bundle bundle = new Bundle();
                // Opens the shell route with fragment index 0.
                bundle.putInt("key_fragment", 0);
                gotoActivity("/app/shell", bundle);
            }
        }, 1000);
    }

    public final void updateRemainingTime(float totalLength, float speed, float progress) {
        // Without a positive speed and length no estimate is made, which also avoids dividing by
        // zero.
        if (speed > 0 && totalLength > 0) {
            // For example totalLength 1000000, speed 2000 and progress 40 give 1000000 * 0.6 /
            // 2000 = 300 seconds.
            int remainingSeconds = (int) (totalLength * (1 - progress / 100) / speed);
            //避免remainingTime抖动
            if (remainingSeconds < minRemainingTime) {
                minRemainingTime = remainingSeconds;
                String timeStr, speedStr;
                // 300 seconds falls in the minute branch as 300 / 60 = 5 minutes; 3720 seconds
                // falls in the last branch as 1 hour and 120 / 60 = 2 minutes; exactly 60 stays in
                // seconds.
                if (remainingSeconds <= 60) {
                    timeStr = remainingSeconds + getString(R.string.unit_second);
                } else if (remainingSeconds <= 60 * 60) {
                    timeStr = remainingSeconds / 60 + getString(R.string.unit_minute);
                } else {
                    timeStr = remainingSeconds / 3600 + getString(R.string.unit_hour) + remainingSeconds % 3600 / 60 + getString(R.string.unit_minute);
                }
                String remaining = String.format(getString(R.string.ota_remaining_time), timeStr);

                if (AppRuntime.isDebug) {
                    // Speed is shown divided by 1024 as KB/s. The extra speed line is only added
                    // in a debuggable build.
                    speedStr = String.format(LocaleUtil.getDefault(), "%n%.1fKB/s", speed / 1024);
                    remaining += speedStr;
                    Device current = getCurrentDevice();
                    // The device MTU line is skipped when no device is current.
                    if (current != null) {
                        remaining += "\n" + "mut:" + current.getMtu();
                    }
                }
                remainingTimeText.setText(remaining);
            }
        }
    }

    /**
     * 等重启
     */
    public final void waitReboot() {
        Logger.logInfo(logTag, "waitReboot");
        // Cancelling first guarantees a single countdown even if REBOOT is entered again.
        cancelWaitReboot();
        // Ticks once per second for up to 300000 ms, filling the progress ring as it goes.
        waitRebootTimer = new WaitRebootCount(WAIT_REBOOT_MAX_MILLIS, 1000);
        waitRebootTimer.start();
    }

    public enum OtaStatus {
        STANDBY,
        DOWNLOAD,
        UPGRADE,
        REBOOT,
        SUCCESS,
        FAILURE
    }

    /**
     * Fills the ring over the reboot wait and forces SUCCESS if the device has not come back when
     * the time runs out.
     */
    public class WaitRebootCount extends CountDownTimer {

        public long totalMillis;

        /**
         * @param totalMillis The number of millis in the future from the call
         *                    to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                    is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public WaitRebootCount(long totalMillis, long countDownInterval) {
            super(totalMillis, countDownInterval);
            this.totalMillis = totalMillis;
        }


        @Override
        public void onTick(long millisUntilFinished) {
            // For example with 300000 total and 240000 left, (60000 * 100) / 300000 gives 20, so
            // the ring shows 20 of 100.
            progressView.setProgress((float) ((totalMillis - millisUntilFinished) * 100) / totalMillis);
        }

        @Override
        public void onFinish() {
            //force jump home
            progressView.setProgress(progressView.getMax());
            // On timeout success is declared without the version comparison that a reconnect
            // performs.
            DeviceOtaActivity.this.setStatus(OtaStatus.SUCCESS);
            navigateToMain();
        }
    }
}
