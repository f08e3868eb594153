/*
 * Records raw sleep data streamed from the connected device into a local file, then uploads it
 * together with four times the user enters. Pressing start runs a three-second countdown, opens a
 * writer on raw.data and asks the device service to stream; deviceCommandListener appends each
 * received chunk to that writer. globalStatusListener pauses and resumes the elapsed-time
 * chronometer across disconnects, and stopRecording uses that time to either discard a short
 * session or show the finished panel. Submitting runs a chain of three steps: create a server
 * record, upload the file to object storage, then report completion, delete the file and close the
 * screen. The ready, countdown, recording and finished panels, the isRecording flag and the writer
 * are shared state that these steps switch between.
 */
package com.ralvalia.groot.user.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.TimePickerDialog;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyChronometer;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.oss.Aliyun;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.lib.log.util.GrootLogStorageUtil;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.RawDataCreateResult;
import com.ralvalia.groot.user.model.entity.RawDataUploadFinishResult;
import com.ralvalia.groot.user.widgets.PendingFeedbackDialogFragment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Screen state moves ready to countdown to recording to finished; each step hides and shows the
 * four panel views itself, and all clicks come through onClick.
 */
public class BehaviorSleepActivity extends BaseUserActivity implements View.OnClickListener {
    public FeatureTitleBar titleBar;
    public View readyView;
    public View countdownView;
    public View startButton;
    public RyTextView countdownText;
    public CountDownTimer countDownTimer;
    public View recordingView;
    public View stopButton;
    public RyChronometer elapsedChronometer;
    /**
     * Elapsed milliseconds captured at the last disconnect; onConnected rebases the chronometer
     * from it and stopRecording reads it while disconnected. Starts at 0.
     */
    public long pausedElapsedMillis;

    public View finishedView;
    public FeatureItemView lieDownItem;
    public FeatureItemView fallAsleepItem;
    public FeatureItemView wakeUpItem;
    public FeatureItemView getUpItem;
    public RyTextView submitButton;
    public RyTextView disconnectedHint;

    /**
     * Created in startRawDataRecording; the buffered writer wraps the file writer, is closed in
     * onDestroy, and rawFilePath is what the upload sends.
     */
    public File rawFile;
    public String rawFilePath;
    public FileWriter fileWriter;
    public BufferedWriter bufferedWriter;

    /**
     * May be null, so most calls on it are guarded.
     */
    public DeviceService deviceService;

    /**
     * True from the moment the countdown starts until a start failure or a completed stop; while
     * true, onBackPressed does nothing.
     */
    public boolean isRecording = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t);
    }

    @Override
    public void initData() {
        // Removes a raw.data left from an earlier run before any new recording exists.
        File file = new File(GrootLogStorageUtil.getStoragePath(AppRuntime.application)
                + File.separatorChar + "raw.data");
        if (file.exists() && file.isFile()) {
            file.delete();
        }

        // The listeners added here (raw data chunks, connection changes) are removed in
        // onDestroy.
        deviceService = ModuleManager.getInstance().getDeviceService();
        // Without a device service no listeners are added, so no chunks or connection changes
        // reach this screen.
        if (deviceService != null) {
            deviceService.addCommandListener(deviceCommandListener);
            deviceService.addGlobalStatusListener(globalStatusListener);
        }
        // Shows 00:00 for each item from the zeroed arrays; the item view fields must already be
        // bound, or this throws a NullPointerException.
        updateTimeTexts();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.t1));
        readyView = findViewById(R.id.B3);
        countdownView = findViewById(R.id.N);
        startButton = findViewById(R.id.A3);
        countdownText = findViewById(R.id.M);
        recordingView = findViewById(R.id.D);
        stopButton = findViewById(R.id.c0);
        elapsedChronometer = findViewById(R.id.v);
        finishedView = findViewById(R.id.B4);
        lieDownItem = findViewById(R.id.q1);
        fallAsleepItem = findViewById(R.id.U);
        wakeUpItem = findViewById(R.id.M4);
        getUpItem = findViewById(R.id.R0);
        submitButton = findViewById(R.id.D3);
        disconnectedHint = findViewById(R.id.R);

        // The four item views open time pickers; start, stop and submit drive the recording flow.
        // All are dispatched by view id in onClick.
        lieDownItem.setOnClickListener(this);
        fallAsleepItem.setOnClickListener(this);
        wakeUpItem.setOnClickListener(this);
        getUpItem.setOnClickListener(this);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        // Removing the listeners stops device callbacks from touching this screen's views and
        // writer after it is gone.
        if (deviceService != null) {
            deviceService.removeCommandListener(deviceCommandListener);
            deviceService.removeGlobalStatusListener(globalStatusListener);
        }
        // Cancelling here keeps onFinish from starting a recording after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Closing the BufferedWriter also closes the wrapped FileWriter and flushes any pending
        // text.
        if (bufferedWriter != null) {
            try {
                bufferedWriter.close();
            } catch (IOException e) {
                Logger.logError(logTag, "BehaviorSleepActivity.close onFailure:" + e);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.A3) {
            startCountdown();
        } else if (v.getId() == R.id.c0) {
            stopRecording();
        } else if (v.getId() == R.id.D3) {
            uploadRawData();
        } else if (v.getId() == R.id.q1) {
            // Each picker opens at the stored hour and minute and writes the pick back into the
            // same two-element array; all four pickers share one fragment tag.
            new TimePickerDialog(context).setTimes(lieDownTime).setListener(new TimePickerDialog.OnTimePickListener() {
                @Override
                public void onTimePick(int hour, int minute) {
                    lieDownTime[0] = hour;
                    lieDownTime[1] = minute;
                    updateTimeTexts();
                }
            }).show(getSupportFragmentManager(), "startTimePicker");
        } else if (v.getId() == R.id.U) {
            new TimePickerDialog(context).setTimes(fallAsleepTime).setListener(new TimePickerDialog.OnTimePickListener() {
                @Override
                public void onTimePick(int hour, int minute) {
                    fallAsleepTime[0] = hour;
                    fallAsleepTime[1] = minute;
                    updateTimeTexts();
                }
            }).show(getSupportFragmentManager(), "startTimePicker");
        } else if (v.getId() == R.id.M4) {
            new TimePickerDialog(context).setTimes(wakeUpTime).setListener(new TimePickerDialog.OnTimePickListener() {
                @Override
                public void onTimePick(int hour, int minute) {
                    wakeUpTime[0] = hour;
                    wakeUpTime[1] = minute;
                    updateTimeTexts();
                }
            }).show(getSupportFragmentManager(), "startTimePicker");
        } else if (v.getId() == R.id.R0) {
            new TimePickerDialog(context).setTimes(getUpTime).setListener(new TimePickerDialog.OnTimePickListener() {
                @Override
                public void onTimePick(int hour, int minute) {
                    getUpTime[0] = hour;
                    getUpTime[1] = minute;
                    updateTimeTexts();
                }
            }).show(getSupportFragmentManager(), "startTimePicker");
        }

    }

    @Override
    public void onBackPressed() {
        if (!isRecording) {
            super.onBackPressed();
        }
    }



    /**
     * Unix time in seconds when the device confirmed streaming; stays -1 if streaming never
     * started, and is sent as the start of the server record.
     */
    public int startTimeSeconds = -1;
    /**
     * Each time is stored as [hour, minute], defaulting to 0 and 0.
     */
    public int[] lieDownTime = new int[2];
    public int[] fallAsleepTime = new int[2];
    public int[] wakeUpTime = new int[2];
    public int[] getUpTime = new int[2];

    /**
     * Three chained asynchronous steps, each started only from the previous one's success: create
     * a server record, upload the file with the credentials it returns, then report completion.
     * Any failure logs, dismisses the dialog if shown and shows a toast, leaving the finished
     * panel and the file in place so submit can be pressed again.
     */
    public final void uploadRawData() {

        // Builds the remark from the four times as zero-padded hh:mm, so a lie-down time of {7, 3}
        // appears as 07:03.
        String remark = String.format(LocaleUtil.getDefault(), "Time 躺下:%02d:%02d 入睡:%02d:%02d 醒来:%02d:%02d 起身:%02d:%02d", lieDownTime[0], lieDownTime[1], fallAsleepTime[0], fallAsleepTime[1], wakeUpTime[0], wakeUpTime[1], getUpTime[0], getUpTime[1]);

        // The server result supplies the storage endpoint, temporary credentials, bucket, object
        // name and the rawDataId used in the last step.
        UserApi.createRawData(deviceService.getDevice().getDid(), getString(R.string.t1), remark, startTimeSeconds, durationSeconds, new AsyncCallback<RestResult<RawDataCreateResult>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(logTag, "BehaviorOutdoorRunActivity.rawDataCreate onFailure:" + error);
                Toast.makeText(context, getString(R.string.v1), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(RestResult<RawDataCreateResult> rawDataCreateResultRestResult) {
                // Non-cancelable so the user cannot leave it while the upload is running; it shows
                // progress and is dismissed on every later outcome.
                final PendingFeedbackDialogFragment dialog = new PendingFeedbackDialogFragment();
                dialog.setCancelable(false);
                dialog.setMessage(getString(R.string.w1));
                dialog.show(getSupportFragmentManager(), null);

                new Aliyun(context)
                        .setEndpoint(rawDataCreateResultRestResult.getResult().endpoint)
                        .setCredentials(rawDataCreateResultRestResult.getResult().accessKeyId, rawDataCreateResultRestResult.getResult().accessKeySecret, rawDataCreateResultRestResult.getResult().securityToken)
                        .setBucketAndObject(rawDataCreateResultRestResult.getResult().bucket, rawDataCreateResultRestResult.getResult().filename)
                        .setFilePath(rawFilePath).startUpload(new Aliyun.OnUploadListener() {
                    @Override
                    public void onProgress(long currentSize, long totalSize) {
                        // Progress as a fraction, e.g. 512 of 2048 bytes gives 0.25.
                        dialog.updateProgress(((float) currentSize) / totalSize, null);
                    }

                    @Override
                    public void onFailure(String ossError) {
                        Logger.logError(logTag, "BehaviorOutdoorRunActivity.Aliyun upload onFailure:" + ossError);
                        dialog.dismissAllowingStateLoss();
                        Toast.makeText(context, getString(R.string.v1), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String url) {
                        // The size is read from the file on disk after the upload and reported
                        // with the rawDataId.
                        int rawDataSize = Long.valueOf(new File(rawFilePath).length()).intValue();
                        UserApi.finishRawDataUpload(rawDataCreateResultRestResult.getResult().rawDataId, rawDataSize, new AsyncCallback<RestResult<RawDataUploadFinishResult>, com.ralvalia.groot.lib.common.error.Error>() {
                            @Override
                            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                dialog.dismissAllowingStateLoss();
                                Toast.makeText(context, getString(R.string.v1), Toast.LENGTH_SHORT).show();
                                Logger.logError(logTag, "BehaviorOutdoorRunActivity.rawDataUploadFinish onFailure:" + error);
                            }

                            @Override
                            public void onSuccess(RestResult<RawDataUploadFinishResult> rawDataFinishResultRestResult) {
                                dialog.dismissAllowingStateLoss();
                                // The local file is deleted only once the server confirms
                                // completion, then the screen closes.
                                File file = new File(GrootLogStorageUtil.getStoragePath(AppRuntime.application)
                                        + File.separatorChar + "raw.data");
                                file.delete();
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Formats each valid two-element array as hh:mm, e.g. {9, 5} becomes 09:05; null or wrongly
     * sized arrays leave their view unchanged.
     */
    public final void updateTimeTexts() {
        if (lieDownTime != null && lieDownTime.length == 2) {
            lieDownItem.setValueText(String.format(LocaleUtil.getDefault(), "%02d:%02d", lieDownTime[0], lieDownTime[1]));
        }
        if (fallAsleepTime != null && fallAsleepTime.length == 2) {
            fallAsleepItem.setValueText(String.format(LocaleUtil.getDefault(), "%02d:%02d", fallAsleepTime[0], fallAsleepTime[1]));
        }
        if (wakeUpTime != null && wakeUpTime.length == 2) {
            wakeUpItem.setValueText(String.format(LocaleUtil.getDefault(), "%02d:%02d", wakeUpTime[0], wakeUpTime[1]));
        }
        if (getUpTime != null && getUpTime.length == 2) {
            getUpItem.setValueText(String.format(LocaleUtil.getDefault(), "%02d:%02d", getUpTime[0], getUpTime[1]));
        }
    }

    public final void startCountdown() {
        readyView.setVisibility(View.GONE);
        countdownView.setVisibility(View.VISIBLE);
        // Back in the title bar stays disabled until a start failure or the stop re-enables it.
        titleBar.setBackEnabled(false);

        // Set before the countdown ends, so back is already blocked during the countdown.
        isRecording = true;
        // Cancels any earlier timer so two countdowns cannot both reach startRawDataRecording.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Three seconds with one-second ticks; the tick text is whole seconds left plus one, so
        // remaining times of 2990, 1990 and 990 ms show 3, 2 and 1.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setText(String.format(LocaleUtil.getDefault(), "%d", ((int) (millisUntilFinished / 1000)) + 1));
            }

            @Override
            public void onFinish() {
                countdownView.setVisibility(View.GONE);
                recordingView.setVisibility(View.VISIBLE);

                // Recording begins only when the countdown has fully run.
                startRawDataRecording();
            }
        };
        countDownTimer.start();
    }

    public final void startRawDataRecording() {
        // Raw data streamed from the device is appended to this file
        try {
            rawFile = new File(GrootLogStorageUtil.getStoragePath(AppRuntime.application)
                    + File.separatorChar + "raw.data");
            // Does nothing if the file exists; the FileWriter below opens without append, so each
            // recording starts from an empty file.
            rawFile.createNewFile();
            rawFilePath = rawFile.getAbsolutePath();
            // Closes a writer from an earlier attempt before it is replaced.
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
            fileWriter = new FileWriter(rawFile);
            bufferedWriter = new BufferedWriter(fileWriter);
        } catch (IOException e) {
            Logger.logError(logTag, "BehaviorSleepActivity.startRawDataRecording onFailure:" + e);
            Toast.makeText(context, getString(R.string.u1), Toast.LENGTH_SHORT).show();
            readyView.setVisibility(View.VISIBLE);
            countdownView.setVisibility(View.GONE);
            recordingView.setVisibility(View.GONE);
            titleBar.setBackEnabled(true);
            isRecording = false;
            return;
        }

        // Streaming is requested only when a device service exists.
        if(deviceService!=null)
        deviceService.startGetRawDataOnline(new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(Void result) {
                // The chronometer base is set when the device confirms streaming, not when the
                // countdown ends, so elapsed time counts from confirmed streaming.
                elapsedChronometer.setBase(SystemClock.elapsedRealtime());
                elapsedChronometer.start();

                // Wall-clock seconds since the epoch, truncated to int.
                startTimeSeconds = (int) (System.currentTimeMillis() / 1000);
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Toast.makeText(context, getString(R.string.u1), Toast.LENGTH_SHORT).show();
                readyView.setVisibility(View.VISIBLE);
                countdownView.setVisibility(View.GONE);
                recordingView.setVisibility(View.GONE);
                titleBar.setBackEnabled(true);
                isRecording = false;
            }
        });
    }

    public int durationSeconds;

    public final void stopRecording() {
        // Milliseconds since the chronometer base, which onConnected may shift to leave out time
        // spent disconnected; while disconnected, the time counted at the disconnect.
        long stopTimeMillis = (deviceService != null && !deviceService.isConnected())
                ? pausedElapsedMillis
                : SystemClock.elapsedRealtime() - elapsedChronometer.getBase();
        // The cast applies before the division, which truncates: 61500 ms gives 61 seconds and
        // continues, while 60999 ms gives 60 and takes the discard branch.
        durationSeconds = (int) stopTimeMillis / 1000;
        // Recordings of a minute or less are discarded after confirmation
        if (durationSeconds <= 60) {
            // Only on confirmation: streaming is stopped if the device is connected, and the
            // screen closes without uploading, whatever the stop call's result.
            new ConfirmDialog.Builder().setContent(getString(R.string.j1)).setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceService != null && deviceService.isConnected()) {
                        deviceService.stopGetRawDataOnline(new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Logger.logInfo(logTag, "BehaviorSleepActivity.stopGetRawData onSuccess");

                            }

                            @Override
                            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                Logger.logError(logTag, "BehaviorSleepActivity.stopGetRawData onFailure:" + error);

                            }
                        });
                    }
                    finish();
                }

            }).build().show(getSupportFragmentManager(), "confirmDialog");

        } else {
            // Longer recordings keep their data for upload; when the device service is null,
            // nothing happens here and recording continues.
            if (deviceService != null) {
                if (deviceService.isConnected()) {
                    // The finished panel appears only after the device confirms the stop; on
                    // failure the screen stays on the recording panel and stop can be pressed
                    // again.
                    deviceService.stopGetRawDataOnline(new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // The chronometer is stopped only on this path; while disconnected it
                            // was already stopped by onDisconnected.
                            elapsedChronometer.stop();
                            titleBar.setBackEnabled(true);
                            isRecording = false;
                            readyView.setVisibility(View.GONE);
                            countdownView.setVisibility(View.GONE);
                            recordingView.setVisibility(View.GONE);
                            finishedView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                            Logger.logError(logTag, "BehaviorSleepActivity.stopGetRawData onFailure:" + error);
                        }
                    });
                } else {
                    // While disconnected no stop command is sent; after confirmation the screen
                    // moves straight to the finished panel with the data received so far.
                    new ConfirmDialog.Builder().setContent(getString(R.string.i1)).setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            titleBar.setBackEnabled(true);
                            isRecording = false;
                            readyView.setVisibility(View.GONE);
                            countdownView.setVisibility(View.GONE);
                            recordingView.setVisibility(View.GONE);
                            finishedView.setVisibility(View.VISIBLE);
                        }

                    }).build().show(getSupportFragmentManager(), "confirmDialog");
                }
            }
        }
    }

    /**
     * The most recent chunk as text, decoded with the platform default charset.
     */
    public String lastRawData;

    /**
     * Ignores every command except raw online data; each chunk is written and flushed at once, so
     * the file on disk holds everything received so far.
     */
    public OnDeviceCommandListener deviceCommandListener = new OnDeviceCommandListener() {
        @Override
        public void onReceive(DeviceCmd cmd, Object msg, AsyncCallback callback) {
            if (cmd == DeviceCmd.APP_LOG_RAW_ONLINE_DATA) {
                byte[] rawData = (byte[]) msg;
                lastRawData = new String(rawData);
                try {
                    bufferedWriter.write(lastRawData);
                    bufferedWriter.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Rebasing by the paused amount leaves the disconnected gap out: if 120000 ms had been counted
     * at disconnect, the base becomes now minus 120000 and the display resumes at 2:00.
     */
    public OnGlobalStatusListener globalStatusListener = new OnGlobalStatusListener() {
        @Override
        public void onConnected() {
            Logger.logInfo(logTag, "BehaviorSleepActivity.onConnected");
            elapsedChronometer.setBase(SystemClock.elapsedRealtime() - pausedElapsedMillis);
            elapsedChronometer.start();
            disconnectedHint.setVisibility(View.GONE);
        }

        @Override
        public void onDisconnected() {
            Logger.logInfo(logTag, "BehaviorSleepActivity.onDisconnected");
            elapsedChronometer.stop();
            // Saved here so onConnected and stopRecording can both use the time counted before the
            // disconnect.
            pausedElapsedMillis = SystemClock.elapsedRealtime() - elapsedChronometer.getBase();
            disconnectedHint.setVisibility(View.VISIBLE);
        }
    };
}
