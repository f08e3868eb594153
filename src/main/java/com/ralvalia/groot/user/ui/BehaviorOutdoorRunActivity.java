/*
 * Runs one recording session of a device's raw data stream: a three-second countdown, then live
 * recording into raw.data under the log storage path while a chronometer runs, then a
 * remark-and-submit screen that uploads the file. Control goes from the start button through
 * startCountdown and startRawDataOnline; device packets arrive in commandListener and are written
 * through the shared rawDataWriter. The stop button calls stopRecording, and submit calls
 * uploadRawData, which registers the recording with UserApi, uploads the file with the Aliyun
 * helper and then reports completion. Connection changes pause and resume the chronometer through
 * pausedElapsedTime. initData uses views that initView looks up, so initView must have run first.
 */
package com.ralvalia.groot.user.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyChronometer;
import com.ralvalia.groot.base.ui.widgets.RyEditText;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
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

public class BehaviorOutdoorRunActivity extends BaseUserActivity implements View.OnClickListener {
    /**
     * Views are looked up in initView. readyView, countdownView, runningView and resultView act as
     * four screens, and the code switches between them so that one is visible at a time.
     */
    public FeatureTitleBar titleBar;
    public View readyView;
    public View countdownView;
    public View startButton;
    public RyTextView countdownText;
    public View runningView;
    public View stopButton;
    public RyChronometer chronometer;
    public View resultView;
    public RyEditText remarkEdit;
    public RyTextView submitButton;
    public RyTextView statusText;
    public RyImageView topImage;
    public RyImageView bottomImage;
    /**
     * Kept so that a running countdown can be cancelled on a restart or in onDestroy.
     */
    public CountDownTimer countdownTimer;

    public DeviceService deviceService;
    public String title;
    public File rawDataFile;
    /**
     * rawDataWriter wraps rawDataFileWriter. Both are null while no recording is open, and
     * commandListener drops packets during that time.
     */
    public FileWriter rawDataFileWriter;
    public BufferedWriter rawDataWriter;
    /**
     * Holds only the most recent packet; the full recording is on disk.
     */
    public String rawDataText;
    public String rawDataPath;
    /**
     * Set by stopRecording and sent with the upload as the recorded length in seconds.
     */
    public int durationSeconds;
    /**
     * Epoch seconds at which the device confirmed the stream start. It stays -1 if the stream
     * never started.
     */
    public int startTime = -1;
    public boolean countingDown = false;
    /**
     * Chronometer time already counted when the device dropped, in milliseconds. It is used to
     * resume the display and to measure the duration while disconnected.
     */
    public long pausedElapsedTime;

    public OnDeviceCommandListener commandListener = new OnDeviceCommandListener() {
        @Override
        public void onReceive(DeviceCmd cmd, Object data, AsyncCallback callback) {
            // Only raw-data packets are handled. Other commands are ignored, and the callback is
            // not used.
            if (cmd == DeviceCmd.APP_LOG_RAW_ONLINE_DATA) {
                byte[] b = (byte[]) data;
                // new String(byte[]) decodes with the platform default charset. Flushing after
                // each packet keeps the file on disk current for the upload.
                rawDataText = new String(b);
                try {
                    if (rawDataWriter != null) {
                        rawDataWriter.write(rawDataText);
                        rawDataWriter.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public OnGlobalStatusListener globalStatusListener = new OnGlobalStatusListener() {
        @Override
        public void onConnected() {
            Logger.logInfo(logTag, "BehaviorOutdoorRunActivity.onConnected");
            // This resumes the count rather than restarting it. For example, with base 10000 and a
            // disconnect at 70000, 60000 ms is saved; a reconnect at 100000 sets base 40000, so
            // the display continues from 60 s.
            chronometer.setBase(SystemClock.elapsedRealtime() - pausedElapsedTime);
            chronometer.start();
            statusText.setVisibility(View.GONE);
        }

        @Override
        public void onDisconnected() {
            Logger.logInfo(logTag, "BehaviorOutdoorRunActivity.onDisconnected");
            chronometer.stop();
            // Saves how much time had run, so onConnected and stopRecording can continue from it.
            pausedElapsedTime = SystemClock.elapsedRealtime() - chronometer.getBase();
            statusText.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        // This is the default title; initData replaces it for every recognised key except 1.
        titleBar.setTitleText(getString(R.string.q1));
        readyView = findViewById(R.id.B3);
        countdownView = findViewById(R.id.N);
        startButton = findViewById(R.id.A3);
        countdownText = findViewById(R.id.M);
        runningView = findViewById(R.id.D);
        stopButton = findViewById(R.id.c0);
        chronometer = findViewById(R.id.v);
        resultView = findViewById(R.id.B4);
        remarkEdit = findViewById(R.id.Q);
        submitButton = findViewById(R.id.D3);
        statusText = findViewById(R.id.R);
        topImage = findViewById(R.id.p3);
        bottomImage = findViewById(R.id.q3);

        // All three buttons share this activity's onClick, which tells them apart by id.
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored once the countdown has started. countingDown is cleared when starting
        // the stream fails or the result screen shows.
        if (countingDown) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onFinish from requesting the stream after the activity is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Removing both listeners stops device callbacks from reaching the views of a destroyed
        // activity.
        if (deviceService != null) {
            deviceService.removeCommandListener(commandListener);
            deviceService.removeGlobalStatusListener(globalStatusListener);
        }
        closeRawDataWriter();
        super.onDestroy();
    }

    private void closeRawDataWriter() {
        try {
            // Closing the BufferedWriter flushes it and also closes the FileWriter beneath it. The
            // FileWriter is closed directly only when it exists without a wrapper.
            if (rawDataWriter != null) {
                rawDataWriter.close();
            } else if (rawDataFileWriter != null) {
                rawDataFileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Nulling both makes later packets be dropped and makes a repeated call do nothing.
        rawDataWriter = null;
        rawDataFileWriter = null;
    }

    @Override
    public void initData() {
        // A raw.data left from an earlier session is removed, so its contents do not carry over
        // into this one.
        File file = new File(GrootLogStorageUtil.getStoragePath(AppRuntime.application) + File.separatorChar + "raw.data");
        if (file.exists() && file.isFile()) {
            file.delete();
        }

        // The intent's integer picks the image and the title. For 1, the title bar keeps the text
        // set in initView. Any other value, or a missing extra, leaves title null, and that value
        // is passed as-is in uploadRawData.
        if (getIntent().hasExtra("key_parcelable")) {
            switch (getIntent().getIntExtra("key_parcelable", -1)) {
                case 4:
                    topImage.setImageResource(R.drawable.g);
                    bottomImage.setImageResource(R.drawable.g);
                    titleBar.setTitleText(getString(R.string.n1));
                    title = getString(R.string.n1);
                    break;
                case 2:
                    topImage.setImageResource(R.drawable.h);
                    bottomImage.setImageResource(R.drawable.h);
                    titleBar.setTitleText(getString(R.string.o1));
                    title = getString(R.string.o1);
                    break;
                case 3:
                    topImage.setImageResource(R.drawable.i);
                    bottomImage.setImageResource(R.drawable.i);
                    titleBar.setTitleText(getString(R.string.p1));
                    title = getString(R.string.p1);
                    break;
                case 1:
                    topImage.setImageResource(R.drawable.j);
                    bottomImage.setImageResource(R.drawable.j);
                    title = getString(R.string.q1);
                    break;
                case 6:
                    topImage.setImageResource(R.drawable.c);
                    bottomImage.setImageResource(R.drawable.c);
                    titleBar.setTitleText(getString(R.string.g1));
                    title = getString(R.string.g1);
                    break;
                case 5:
                    topImage.setImageResource(R.drawable.m);
                    bottomImage.setImageResource(R.drawable.m);
                    titleBar.setTitleText(getString(R.string.y1));
                    title = getString(R.string.y1);
                    break;
            }
        }

        // Listeners are added only when the device service exists. Without it, no packets or
        // status changes arrive, and startRawDataOnline stops after opening the file.
        deviceService = ModuleManager.getInstance().getDeviceService();
        if (deviceService != null) {
            deviceService.addCommandListener(commandListener);
            deviceService.addGlobalStatusListener(globalStatusListener);
        }
    }

    public final void startCountdown() {
        readyView.setVisibility(View.GONE);
        countdownView.setVisibility(View.VISIBLE);
        // Disabling the title-bar back and setting countingDown together block both ways out,
        // until the stream fails to start or the result screen shows.
        titleBar.setBackEnabled(false);
        countingDown = true;
        // The previous timer is cancelled so that two countdowns cannot both reach onFinish.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, so 1 is added to show the second being counted.
                // For example, 2990 ms left gives 2 + 1 = 3, 1990 ms gives 2, and 990 ms gives 1.
                int n = (int) (millisUntilFinished / 1000) + 1;
                countdownText.setText(String.format(LocaleUtil.getDefault(), "%d", n));
            }

            @Override
            public void onFinish() {
                countdownView.setVisibility(View.GONE);
                runningView.setVisibility(View.VISIBLE);
                // The stream is requested only after the countdown ends.
                startRawDataOnline();
            }
        };
        countdownTimer.start();
    }

    public final void startRawDataOnline() {
        try {
            // This is the same path that initData cleared and that a finished upload deletes.
            rawDataFile = new File(GrootLogStorageUtil.getStoragePath(AppRuntime.application) + File.separatorChar + "raw.data");
            // createNewFile returns false if the file already exists. FileWriter truncates it
            // either way, so each start begins with an empty file.
            rawDataFile.createNewFile();
            rawDataPath = rawDataFile.getAbsolutePath();
            // Any writer from an earlier start is closed before the new one replaces it.
            closeRawDataWriter();
            rawDataFileWriter = new FileWriter(rawDataFile);
            rawDataWriter = new BufferedWriter(rawDataFileWriter);
        } catch (IOException e) {
        }

        if (deviceService != null) {
            deviceService.startGetRawDataOnline(new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void result) {
                    // The chronometer and startTime begin only once the device confirms, so time
                    // spent waiting for the device is not counted.
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                    startTime = (int) (System.currentTimeMillis() / 1000);
                }

                @Override
                public void onFailure(Error error) {
                    // On failure the screen returns to ready and back is allowed again. The opened
                    // writer stays open until the next start or onDestroy.
                    Toast.makeText(context, getString(R.string.u1), Toast.LENGTH_SHORT).show();
                    readyView.setVisibility(View.VISIBLE);
                    countdownView.setVisibility(View.GONE);
                    runningView.setVisibility(View.GONE);
                    titleBar.setBackEnabled(true);
                    countingDown = false;
                }
            });
        }
    }

    public final void stopRecording() {
        // Measured from the chronometer base, or from the time counted at the last disconnect
        // while disconnected, so disconnected spans are excluded. The difference
        // is cast to int before dividing, so 61999 ms gives 61 s.
        long elapsed = (deviceService != null && !deviceService.isConnected())
                ? pausedElapsedTime
                : SystemClock.elapsedRealtime() - chronometer.getBase();
        durationSeconds = (int) elapsed / 1000;
        // Recordings of 60 seconds or less are not submitted. Confirming the dialog stops the
        // stream if the device is still connected and closes the activity, which discards the
        // data. Dismissing the dialog leaves the recording running.
        if (durationSeconds <= 60) {
            new ConfirmDialog.Builder()
                    .setContent(getString(R.string.j1))
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (deviceService != null && deviceService.isConnected()) {
                                deviceService.stopGetRawDataOnline(new AsyncCallback<Void, Error>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        Logger.logInfo(logTag, "BehaviorOutdoorRunActivity.stopGetRawData onSuccess");
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        Logger.logError(logTag, "BehaviorOutdoorRunActivity.stopGetRawData onFailure:" + error);
                                    }
                                });
                            }
                            // finish runs without waiting for the stop callback, which only logs.
                            finish();
                        }
                    })
                    .build()
                    .show(getSupportFragmentManager(), "confirmDialog");
        } else {
            if (deviceService != null) {
                // While connected, the result screen appears only after the device confirms the
                // stop. On failure the error is logged and the running screen stays, so stop can
                // be pressed again.
                if (deviceService.isConnected()) {
                    deviceService.stopGetRawDataOnline(new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void result) {
                            chronometer.stop();
                            titleBar.setBackEnabled(true);
                            countingDown = false;
                            readyView.setVisibility(View.GONE);
                            countdownView.setVisibility(View.GONE);
                            runningView.setVisibility(View.GONE);
                            resultView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logError(logTag, "BehaviorOutdoorRunActivity.stopGetRawData onFailure:" + error);
                        }
                    });
                } else {
                    // While disconnected, onDisconnected has already stopped the chronometer.
                    // Confirming moves straight to the result screen without sending a stop
                    // request.
                    new ConfirmDialog.Builder()
                            .setContent(getString(R.string.i1))
                            .setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    titleBar.setBackEnabled(true);
                                    countingDown = false;
                                    readyView.setVisibility(View.GONE);
                                    countdownView.setVisibility(View.GONE);
                                    runningView.setVisibility(View.GONE);
                                    resultView.setVisibility(View.VISIBLE);
                                }
                            })
                            .build()
                            .show(getSupportFragmentManager(), "confirmDialog");
                }
            }
        }
    }

    public final void uploadRawData() {
        String remark = remarkEdit.getText().toString();
        // Registers the recording first. The response supplies the upload endpoint, credentials,
        // bucket and object name, and the id used to report completion.
        UserApi.createRawData(deviceService.getDevice().getDid(), title, remark, startTime, durationSeconds, new AsyncCallback<RestResult<RawDataCreateResult>, Error>() {
            @Override
            public void onFailure(Error error) {
                // Every failure in this chain shows a toast and stays on the result screen.
                // Pressing submit again repeats the whole create, upload and finish sequence.
                Logger.logError(logTag, "BehaviorOutdoorRunActivity.rawDataCreate onFailure:" + error);
                Toast.makeText(context, getString(R.string.v1), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(RestResult<RawDataCreateResult> result) {
                PendingFeedbackDialogFragment pendingDialog = new PendingFeedbackDialogFragment();
                // The dialog cannot be cancelled, so the user waits until the upload succeeds or
                // fails.
                pendingDialog.setCancelable(false);
                pendingDialog.setMessage(getString(R.string.w1));
                pendingDialog.show(getSupportFragmentManager(), null);

                new Aliyun(context)
                        .setEndpoint(result.getResult().endpoint)
                        .setCredentials(result.getResult().accessKeyId, result.getResult().accessKeySecret, result.getResult().securityToken)
                        .setBucketAndObject(result.getResult().bucket, result.getResult().filename)
                        .setFilePath(rawDataPath)
                        .startUpload(new Aliyun.OnUploadListener() {
                            @Override
                            public void onProgress(long progress, long total) {
                                // Progress is shown as a fraction; for example, 512 of 2048 bytes
                                // gives 0.25.
                                pendingDialog.setProgress((float) progress / total, null);
                            }

                            @Override
                            public void onSuccess(String response) {
                                // The reported size is the file's length on disk, narrowed to int.
                                int fileSize = Long.valueOf(new File(rawDataPath).length()).intValue();
                                UserApi.finishRawDataUpload(result.getResult().rawDataId, fileSize, new AsyncCallback<RestResult<RawDataUploadFinishResult>, Error>() {
                                    @Override
                                    public void onSuccess(RestResult<RawDataUploadFinishResult> result) {
                                        pendingDialog.dismissAllowingStateLoss();
                                        // The file is deleted only after the server records the
                                        // finish, so a failure at an earlier step keeps it for
                                        // another submit.
                                        new File(GrootLogStorageUtil.getStoragePath(AppRuntime.application) + File.separatorChar + "raw.data").delete();
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        pendingDialog.dismissAllowingStateLoss();
                                        Toast.makeText(context, getString(R.string.v1), Toast.LENGTH_SHORT).show();
                                        Logger.logError(logTag, "BehaviorOutdoorRunActivity.rawDataUploadFinish onFailure:" + error);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String error) {
                                pendingDialog.dismissAllowingStateLoss();
                                Logger.logError(logTag, "BehaviorOutdoorRunActivity.Aliyun upload onFailure:" + error);
                                Toast.makeText(context, getString(R.string.v1), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // These ids match the start, stop and submit buttons registered in initView.
        if (v.getId() == R.id.A3) {
            startCountdown();
        } else if (v.getId() == R.id.c0) {
            stopRecording();
        } else if (v.getId() == R.id.D3) {
            uploadRawData();
        }
    }
}
