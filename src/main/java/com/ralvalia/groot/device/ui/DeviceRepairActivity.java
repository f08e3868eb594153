/*
 * Runs a device repair flow: it downloads a repair file described by a RepairFileInfo, hands it to
 * the connected device through the BLE service, then waits for the device to reboot and report a
 * clean status. initData reads the RepairFileInfo from the intent, checks battery and Wi-Fi, then
 * calls startDownloadRepairFile. The download listener's onComplete calls startRepair, whose
 * success moves to REBOOT, and REBOOT starts a five-minute WaitRebootCount. onDeviceStateChange
 * feeds connection events back in: a reconnect either resumes a pending repair or, in REBOOT,
 * queries the device status to decide SUCCESS. Every screen change goes through setOtaStatus,
 * which stores the phase in otaStatus and sets views, animations and the timer to match.
 */
package com.ralvalia.groot.device.ui;

import android.graphics.Color;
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
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DeviceStatus;
import com.ralvalia.groot.global.model.entity.RepairFileInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.storage.SDCard;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.component.download.OkDownloadClient;
import com.ralvalia.groot.lib.component.download.OnDownloadListener;
import com.ralvalia.groot.lib.component.download.model.DownloadInfo;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备修复页
 */
@Route(path = "/device/repair")
public class DeviceRepairActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * Phases a successful run passes through in declaration order; setOtaStatus maps each one to a
     * set of visible views. FAILURE is the only phase in which onBackPressed finishes the
     * activity.
     */
    public enum OtaStatus {
        //待命 下载补丁/设备升级/补丁重启 成功 失败
        STANDBY, DOWNLOAD, UPGRADE, REBOOT, SUCCESS, FAILURE
    }

    /**
     * Starts null, so the first setOtaStatus call is never skipped by its equality check; onResume
     * tests for null before comparing.
     */
    public OtaStatus otaStatus;
    /**
     * Counts every DISCONNECTED and CLOSE event for the life of the activity and is never reset,
     * so the 3rd, 6th, 9th drop and so on each force FAILURE.
     */
    public int disconnectCount;
    /**
     * Armed when a repair could not start, or was cut off during UPGRADE; the next CONNECTED event
     * clears it and calls startRepair again.
     */
    public boolean rebootPending;
    /**
     * Comes from the "key_parcelable" intent extra; its local path is overwritten before each
     * download, and the same object is passed to repairResource.
     */
    public RepairFileInfo repairFileInfo;
    /**
     * Kept so a retry can cancel the previous download and onDestroy can cancel the last one.
     */
    public OkDownloadClient downloadClient;
    /**
     * Smallest remaining-time estimate shown so far; starting at Integer.MAX_VALUE makes the first
     * estimate always pass. Only updateRepairTimeAndSpeed assigns it.
     */
    public int minRemainingSeconds = Integer.MAX_VALUE;
    /**
     * Non-null only while a reboot countdown is running; cleared when SUCCESS is reached, on
     * destroy, and before waitReboot starts a new one.
     */
    public WaitRebootCount waitRebootTimer;
    /**
     * Repair progress as a percentage: a reported 0.42 is stored as 42. onUpdate reads it because
     * its bundle carries only length and speed.
     */
    public float repairProgress;

    public RyImageView backButton;
    public RyTextView titleText;
    public View headerView;
    public RyTextView statusText;
    public CircleProgressView progressView;
    public RyTextView percentText;
    public RyImageView stateIcon;
    public View closeButton;
    public View retryButton;
    public View progressLine;
    public RyTextView hintText;
    public RyTextView timeText;
    public RyTextView debugText;
    public RyImageView spinnerIcon;


    /**
     * CONNECTED either resumes a pending repair or, during REBOOT, asks the device whether the
     * repair took; DISCONNECTED and CLOSE both count as a drop.
     */
    @Override
    public void onDeviceStateChange(Device.State state) {
        Logger.logInfo(logTag, "DeviceRepairActivity.onDeviceChange:" + state + " device:" + GSON.toJson(getCurrentDevice()));
        switch (state) {
            case CONNECTED:
                // A pending resume wins over the REBOOT check. The flag is cleared before
                // startRepair so that startRepair can arm it again if the link is already gone.
                if (rebootPending) {
                    rebootPending = false;
                    startRepair();
                } else if (otaStatus == OtaStatus.REBOOT) {
                    // A check status of 0 means SUCCESS; any other value leaves the phase at
                    // REBOOT, so the wait timer can still end in FAILURE. A failed query goes
                    // straight to FAILURE.
                    getBleService().getDeviceStatus(new AsyncCallback<DeviceStatus, Error>() {
                        @Override
                        public void onFailure(Error error) {
                            setOtaStatus(OtaStatus.FAILURE);
                        }

                        @Override
                        public void onSuccess(DeviceStatus deviceStatus) {
                            if (deviceStatus.getCheckStatus() == 0) {
                                setOtaStatus(OtaStatus.SUCCESS);
                                // The shell route opens one second after the success state is
                                // shown.
                                GlobalHandler.getGlobalUiHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gotoActivity("/app/shell");
                                    }
                                }, 1000);
                            }
                        }
                    });
                }
                break;
            case DISCONNECTED:
                onDeviceDisconnected();
                break;
            // FAILURE is set before the drop is counted, so the UPGRADE test in
            // onDeviceDisconnected no longer matches and no resume is armed.
            case CLOSE:
                setOtaStatus(OtaStatus.FAILURE);
                onDeviceDisconnected();
                break;
            default:
                break;
        }
    }

    /**
     * Posted to the global worker handler so the directory delete runs off the UI thread; called
     * on entering REBOOT, once the device has taken the file.
     */
    public final void deleteRepairFiles() {
        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteDirectory(SDCard.getRepairDownloadDir(context));
            }
        });
    }

    /**
     * Worked case during UPGRADE: on drops 1 and 2 rebootPending becomes true and the next
     * reconnect restarts the repair; on drop 3 FAILURE is set first, so the UPGRADE test below
     * fails and nothing is resumed.
     */
    public final void onDeviceDisconnected() {
        disconnectCount++;
        if (disconnectCount % 3 == 0) {
            rebootPending = false;
            setOtaStatus(OtaStatus.FAILURE);
        }
        if (otaStatus == OtaStatus.UPGRADE) {
            rebootPending = true;
        }
        // The debug line is shown only in a debuggable build. In REBOOT its text is left
        // unchanged.
        ViewUtils.setVisibleIf(AppRuntime.isDebug, debugText);
        if (AppRuntime.isDebug && otaStatus != OtaStatus.REBOOT) {
            debugText.setText("disconnect:" + disconnectCount + "times");
        }
    }

    /**
     * Returning on an unchanged phase matters: startRepair sets UPGRADE and repairResource's
     * onStart sets it again, and without this check the second call would reset the ring and
     * restart the animations.
     */
    public final void setOtaStatus(OtaStatus status) {
        if (otaStatus == status) {
            return;
        }
        this.otaStatus = status;
        // These settings apply to every phase: percent and time only in UPGRADE, the ring
        // everywhere but FAILURE, back only in FAILURE, and the ring reset to 0 on each real
        // change.
        ViewUtils.setVisibleIf(otaStatus == OtaStatus.UPGRADE, percentText, timeText);
        ViewUtils.setVisibleIf(otaStatus != OtaStatus.FAILURE, (CircleProgressView) progressView);
        ViewUtils.setVisibleIf(otaStatus == OtaStatus.FAILURE, backButton);
        percentText.setText("");
        progressView.setProgress(0);
        switch (otaStatus) {
            case STANDBY:
                // STANDBY hides the ring again, overriding the visibility set above, so nothing
                // but the animation shows before the download starts.
                ViewUtils.setInvisibleAll(statusText, (CircleProgressView) progressView);
                ViewUtils.setInvisibleAll(hintText, closeButton, retryButton);
                showUpgradeAnimation();
                break;
            case DOWNLOAD:
                ViewUtils.setVisibleAll(statusText, (CircleProgressView) progressView);
                ViewUtils.setInvisibleAll(hintText, closeButton, retryButton);
                statusText.setText(getString(R.string.repair_status_downloading));
                showUpgradeAnimation();
                break;
            case UPGRADE:
                ViewUtils.setVisibleAll(statusText, hintText, (CircleProgressView) progressView);
                ViewUtils.setInvisibleAll(closeButton, retryButton);
                statusText.setText(getString(R.string.device_repair));
                hintText.setText(getString(R.string.repair_hint));
                showUpgradeAnimation();
                break;
            case REBOOT:
                ViewUtils.setVisibleAll(statusText, hintText, (CircleProgressView) progressView);
                ViewUtils.setInvisibleAll(closeButton, retryButton);
                statusText.setText(getString(R.string.repair_status_rebooting));
                hintText.setText(getString(R.string.repair_hint));
                hideUpgradeAnimation();
                stateIcon.setImageResource(R.drawable.ic_repair_reboot);
                // The downloaded files are no longer needed once the device has them. The
                // countdown then fills the ring until either SUCCESS cancels it or its onFinish
                // sets FAILURE.
                deleteRepairFiles();
                waitReboot();
                break;
            case SUCCESS:
                // Cancelling here keeps the countdown's onFinish from turning a finished repair
                // into FAILURE.
                if (waitRebootTimer != null) {
                    waitRebootTimer.cancel();
                    waitRebootTimer = null;
                }
                ViewUtils.setVisibleAll((CircleProgressView) progressView);
                ViewUtils.setInvisibleAll(hintText, timeText, closeButton, retryButton);
                statusText.setText(getString(R.string.repair_status_success));
                hintText.setText(getString(R.string.repair_hint));
                hideUpgradeAnimation();
                // A full ring marks the finished repair, after the reset to 0 above.
                progressView.setProgress(progressView.getMax());
                stateIcon.setImageResource(R.drawable.ic_repair_reboot);
                break;
            case FAILURE:
                ViewUtils.setInvisibleAll((CircleProgressView) progressView);
                // Close finishes the activity; retry restarts the download with force set to true.
                ViewUtils.setVisibleAll(closeButton, retryButton);
                statusText.setText(getString(R.string.repair_status_failure));
                hintText.setText(getString(R.string.repair_hint));
                hideUpgradeAnimation();
                stateIcon.setImageResource(R.drawable.ic_repair_failure);
                break;
        }
    }

    /**
     * STANDBY is set first. A missing device, a non-zero code or an empty URL return early and
     * leave the screen in STANDBY with no download; only a null repairFileInfo moves to FAILURE.
     */
    public final void startDownloadRepairFile(boolean force) {
        Logger.logInfo(logTag, "DeviceRepairActivity.startDownloadRepairFile force:" + force);
        setOtaStatus(OtaStatus.STANDBY);
        if (getCurrentDevice() == null) {
            return;
        }
        if (repairFileInfo == null) {
            Logger.logInfo(logTag, "DeviceRepairActivity.startDownloadRepairFile firmwareUpdateInfo is null");
            setOtaStatus(OtaStatus.FAILURE);
            return;
        }
        if (repairFileInfo.getCode() != 0) {
            return;
        }
        String url = repairFileInfo.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The current time in milliseconds is appended to the repair download directory, so each
        // attempt gets its own path inside the directory that deleteRepairFiles later removes.
        repairFileInfo.setLocalPath(SDCard.getRepairDownloadDir(AppRuntime.application) + System.currentTimeMillis());
        List<DownloadInfo> downloadInfoList = new ArrayList<>();
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setUrl(url);
        downloadInfo.setLocalPath(repairFileInfo.getLocalPath());
        downloadInfo.setSize(repairFileInfo.getLen());
        downloadInfoList.add(downloadInfo);
        Logger.logInfo(logTag, "DeviceCenter  downloadInfoList:" + GSON.toJson(downloadInfoList));

        // The old client is cancelled first so that a retry does not leave two downloads reporting
        // into the same views.
        if (downloadClient != null) {
            downloadClient.cancel();
        }
        downloadClient = new OkDownloadClient();
        // Each callback that touches views or the phase posts its work with runOnUiThread.
        // onCancel only logs, so a cancel leaves the phase unchanged.
        downloadClient.addListener(new OnDownloadListener() {
            @Override
            public void onProgress(final float progress) {
                Logger.logInfo(logTag, "DeviceRepairActivity setOnDownloadListener progress:" + progress);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setProgress(progress);
                        // The label truncates: a progress of 57.9 shows "57%", while the ring gets
                        // the unrounded value.
                        percentText.setText(String.format(LocaleUtil.getDefault(), "%d%%", ((int) progress)));
                    }
                });
            }

            @Override
            public void onStart() {
                Logger.logInfo(logTag, "DeviceRepairActivity setOnDownloadListener onStart");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Moving from STANDBY to DOWNLOAD makes the status text and the ring
                        // visible.
                        setOtaStatus(OtaStatus.DOWNLOAD);
                    }
                });
            }

            @Override
            public void onComplete() {
                Logger.logInfo(logTag, "DeviceRepairActivity setOnDownloadListener onComplete");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setProgress(progressView.getMax());
                        startRepair();
                    }
                });
            }

            @Override
            public void onCancel() {
                Logger.logInfo(logTag, "DeviceRepairActivity setOnDownloadListener onCancel");
            }

            @Override
            public void onFailure(final Error error) {
                Logger.logError(logTag, "DeviceRepairActivity setOnDownloadListener onFailure:" + error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setOtaStatus(OtaStatus.FAILURE);
                    }
                });
            }
        });
        // force is true only from the retry button; the initData path passes false.
        downloadClient.start(downloadInfoList, force);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored in every other phase, including a null phase before the first
        // setOtaStatus; the back icon routes here too and is only visible in FAILURE.
        if (otaStatus != OtaStatus.FAILURE) {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_close) {
            finish();
        } else if (v.getId() == R.id.btn_retry) {
            // Without a connection a toast is shown and the phase stays as it is.
            if (!isDeviceConnected()) {
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.device_not_connected));
                return;
            }
            startDownloadRepairFile(true);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the life of this activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setLayoutWithStatusBar(R.layout.activity_device_repair, false, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 页面销毁时取消下载
        if (downloadClient != null) {
            // Cancelling the timer as well keeps its onFinish from setting FAILURE on a destroyed
            // screen.
            downloadClient.cancel();
        }
        if (waitRebootTimer != null) {
            waitRebootTimer.cancel();
            waitRebootTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If SUCCESS was reached and the device is still connected on return, navigation to the
        // shell is posted again after one second.
        if (otaStatus != null && otaStatus == OtaStatus.SUCCESS) {
            if (isDeviceConnected()) {
                GlobalHandler.getGlobalUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoActivity("/app/shell");
                    }
                }, 1000);
            }
        }

    }

    /**
     * UPGRADE is shown even when the device is not connected; then rebootPending is armed and the
     * next CONNECTED event retries. If connected but getBleService returns null, nothing is sent
     * and the phase stays UPGRADE.
     */
    public final void startRepair() {
        setOtaStatus(OtaStatus.UPGRADE);
        if (isDeviceConnected()) {
            if (getBleService() != null) {
                getBleService().repairResource(repairFileInfo, new AsyncCallback<Void, Error>() {
                    @Override
                    public void onStart() {
                        Logger.logInfo(logTag, "DeviceRepairActivity onStart");
                        setOtaStatus(OtaStatus.UPGRADE);
                    }

                    @Override
                    public void onProgress(float progress) {
                        Logger.logInfo(logTag, "DeviceRepairActivity startRepair onProgress:" + progress);
                        repairProgress = progress * 100;
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(logTag, "DeviceRepairActivity startRepair onFailure:" + error);
                        // An error with code 2 leaves the phase unchanged; every other code moves
                        // to FAILURE.
                        if (error.getCode() != 2) {
                            setOtaStatus(OtaStatus.FAILURE);
                        }
                    }

                    @Override
                    public void onSuccess(Void unused) {
                        Logger.logInfo(logTag, "DeviceRepairActivity startRepair onSuccess");
                        progressView.setProgress(progressView.getMax());
                        // REBOOT deletes the downloaded file and starts the five-minute wait for a
                        // reconnect.
                        setOtaStatus(OtaStatus.REBOOT);
                    }

                    @Override
                    public void onUpdate(Bundle bundle) {
                        Logger.logInfo(logTag, "DeviceRepairActivity startRepair onUpdate");
                        // Bundle.getFloat returns 0 for a missing key, and
                        // updateRepairTimeAndSpeed then returns without changing anything.
                        float totalLength = bundle.getFloat("totalLength");
                        float speed = bundle.getFloat("speed");
                        updateRepairTimeAndSpeed(totalLength, speed, repairProgress);
                    }
                });
            }
        } else {
            rebootPending = true;
        }
    }

    /**
     * Called on STANDBY, DOWNLOAD and UPGRADE. The spinner's height pulses between 65% and 100%
     * and the line shifts 3 px each way every 350 ms, both reversing forever until
     * hideUpgradeAnimation clears them.
     */
    public final void showUpgradeAnimation() {
        ViewUtils.setInvisibleAll(stateIcon);
        ViewUtils.setVisibleAll(progressLine);

        Animation labelAnimation = new ScaleAnimation(1f, 1.f, 0.65f, 1f);
        labelAnimation.setDuration(350);
        labelAnimation.setRepeatCount(Animation.INFINITE);
        labelAnimation.setRepeatMode(ScaleAnimation.REVERSE);
        spinnerIcon.startAnimation(labelAnimation);

        Animation lineAnimation = new TranslateAnimation(-3f, 3f, 0f, 0f);
        lineAnimation.setDuration(350);
        lineAnimation.setRepeatCount(Animation.INFINITE);
        lineAnimation.setRepeatMode(ScaleAnimation.REVERSE);
        progressLine.startAnimation(lineAnimation);
    }

    /**
     * Stops both animations and swaps the line for stateIcon, whose drawable the caller sets next.
     */
    public final void hideUpgradeAnimation() {
        spinnerIcon.clearAnimation();
        progressLine.clearAnimation();
        ViewUtils.setInvisibleAll(progressLine);
        ViewUtils.setVisibleAll(stateIcon);
    }

    /**
     * Example: length 200000, progress 40, speed 1000 gives 200000 × 0.6 / 1000 = 120 seconds,
     * shown as "2" plus the minute unit. A speed or length of zero or less updates nothing, not
     * even the percent.
     */
    public final void updateRepairTimeAndSpeed(float totalLength, float speed, float progress) {
        if (speed <= 0 || totalLength <= 0) {
            return;
        }

        // 计算剩余时间
        int remainingSeconds = (int) (totalLength * (1 - progress / 100) / speed);
        // Percent and ring are updated on every call, even when the time text is not.
        percentText.setText(String.format(LocaleUtil.getDefault(), "%d%%", (int) progress));
        progressView.setProgress(progress);
        // 只显示最小值
        if (remainingSeconds >= minRemainingSeconds) {
            return;
        }
        minRemainingSeconds = remainingSeconds;
        String timeString;
        // 60 is shown as seconds; 61 to 3600 as whole minutes, truncated (90 gives 1); above that
        // as hours plus minutes, e.g. 4000 gives 1 hour 6 minutes.
        if (remainingSeconds <= 60) {
            timeString = remainingSeconds + getString(R.string.unit_second);
        } else if (remainingSeconds <= 3600) {
            timeString = remainingSeconds / 60 + getString(R.string.unit_minute);
        } else {
            timeString = remainingSeconds / 3600 + getString(R.string.unit_hour) + (remainingSeconds % 3600) / 60 + getString(R.string.unit_minute);
        }
        // The repair_remaining_time resource is used as a format pattern, with timeString as its
        // argument.
        String remainingTimeHint = String.format(getString(R.string.repair_remaining_time), timeString);
        // In a debuggable build, the hint also carries the speed in KB/s (speed / 1024, one
        // decimal) and the device MTU.
        if (AppRuntime.isDebug) {
            remainingTimeHint += String.format(LocaleUtil.getDefault(), "%n%.1fKB/s", speed / 1024);
            Device device = getCurrentDevice();
            if (device != null) {
                remainingTimeHint += "\nmut:" + device.getMtu();
            }
        }
        timeText.setText(remainingTimeHint);
    }

    /**
     * Cancelling first keeps a single countdown alive; the new one ticks every second for five
     * minutes.
     */
    public final void waitReboot() {
        Logger.logInfo(logTag, "DeviceRepairActivity.waitReboot");
        if (waitRebootTimer != null) {
            waitRebootTimer.cancel();
            waitRebootTimer = null;
        }
        waitRebootTimer = new WaitRebootCount(5 * 60 * 1000L, 1000L);//5分钟
        waitRebootTimer.start();
    }

    /**
     * A battery level below 20 shows a dialog whose two buttons both finish; at 20 or more, a
     * non-Wi-Fi network asks before downloading, and Wi-Fi downloads at once. A failed battery
     * query finishes the activity, and with no connection nothing starts.
     */
    @Override
    public void initData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Without extras repairFileInfo stays null, and startDownloadRepairFile then moves to
            // FAILURE.
            repairFileInfo = getIntent().getExtras().getParcelable("key_parcelable");
        }
        if (!isDeviceConnected()) {
            return;
        }
        getBleService().getDeviceRemainingPower(new AsyncCallback<Integer, Error>() {
            @Override
            public void onSuccess(Integer integer) {
                Logger.logInfo(logTag, "getDeviceRemainingPower onSuccess: " + integer);
                if (integer < 20) {
                    new ConfirmDialog.Builder().setContent(getString(R.string.low_battery_tip))
                            .setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            })
                            .setConfirm(getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            })
                            .build().show(getSupportFragmentManager(), null);
                } else {
                    if (!NetworkUtil.isWifi(context)) {
                        new ConfirmDialog.Builder().setContent(getString(R.string.repair_not_wifi_tip))
                                .setCancelListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                })
                                .setConfirmListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startDownloadRepairFile(false);
                                    }
                                })
                                .build()
                                .show(getSupportFragmentManager(), null);
                    } else {
                        startDownloadRepairFile(false);
                    }
                }
            }

            @Override
            public void onFailure(Error error) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        // Binds every view that setOtaStatus, the animations and the listeners use, and makes the
        // title bar transparent.
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        headerView = findViewById(R.id.title_bar);

        headerView.setBackgroundColor(Color.TRANSPARENT);
        titleText.setText(getString(R.string.device_repair));

        backButton.setOnClickListener(this);

        statusText = findViewById(R.id.tv_status);
        hintText = findViewById(R.id.tv_hint);

        progressView = findViewById(R.id.progress_view);
        percentText = findViewById(R.id.tv_percent);
        timeText = findViewById(R.id.tv_time);
        stateIcon = findViewById(R.id.iv_state);
        closeButton = findViewById(R.id.btn_close);
        retryButton = findViewById(R.id.btn_retry);
        debugText = findViewById(R.id.tv_debug);
        progressLine = findViewById(R.id.progress_line);
        spinnerIcon = findViewById(R.id.iv_spinner);

        closeButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);


    }

    /**
     * Turns elapsed time into a percentage on the ring; reaching the end without being cancelled
     * by SUCCESS means the device never came back in time.
     */
    public class WaitRebootCount extends CountDownTimer {
        public long totalDuration;

        public WaitRebootCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            totalDuration = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The subtraction and × 100 run in long before the float division: with 300000 total
            // and 240000 left, 60000 × 100 / 300000 = 20.
            float progress = (float) ((totalDuration - millisUntilFinished) * 100L) / totalDuration;

            progressView.setProgress(progress);
        }

        @Override
        public void onFinish() {
            progressView.setProgress(progressView.getMax());
            // Runs only if five minutes pass with no SUCCESS cancelling the timer.
            setOtaStatus(OtaStatus.FAILURE);
        }
    }
}
