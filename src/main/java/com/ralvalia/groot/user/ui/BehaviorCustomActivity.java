/*
 * Records a raw-data session from the connected device into a local file and then uploads it with
 * the user's feedback. The start button runs a three-second countdown, after which startRecording
 * opens a writer on the file and asks the device service to stream data; the command listener
 * appends each received chunk to that writer. A chronometer measures the session, and the status
 * listener pauses it on disconnect and resumes it on reconnect. The stop button either discards a
 * session of 60 seconds or less or shows the result layout, where submitting creates a server
 * record, uploads the file, reports its size and deletes it. While the recording flag is set, back
 * navigation is blocked.
 */
package com.ralvalia.groot.user.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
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

/**
 * 行为原始数据采集页面
 */
public class BehaviorCustomActivity extends BaseUserActivity implements View.OnClickListener {

    /**
     * Start time in seconds since the epoch, stored as an int; it stays -1 until the device
     * confirms that streaming has started.
     */
    public int startTimestamp = -1;

    /**
     * Milliseconds already counted when the device disconnected; stopRecording uses it instead of
     * the chronometer while the device is disconnected.
     */
    public long pausedTime;

    public FeatureTitleBar titleBar;
    public View idleLayout;
    public View countdownLayout;
    public View startButton;
    public RyTextView countdownText;
    public View recordingLayout;
    public View stopButton;
    public RyChronometer chronometer;
    public View resultLayout;
    public RyEditText feedbackEditText;
    public RyTextView submitButton;
    public RyTextView statusText;
    public RyImageView topImage;
    public RyImageView bottomImage;

    // 是否处于采集中
    public boolean recording = false;
    public CountDownTimer countDownTimer;

    public DeviceService deviceService;
    /**
     * Session length in whole seconds, fixed by stopRecording and sent with the upload request.
     */
    public int elapsedSeconds;
    public File rawDataFile;
    /**
     * Absolute path of the file being recorded; the uploader and the size check both read from it.
     */
    public String rawDataPath;

    /**
     * Set from the intent type in initData; it stays null if the intent has no recognised type.
     */
    public String dataType;
    public FileWriter fileWriter;
    public BufferedWriter writer;

    public String lastReceivedData;

    /**
     * Appends each raw-data packet to the open writer; other command types are ignored.
     */
    public OnDeviceCommandListener deviceCommandListener = new OnDeviceCommandListener() {
        @Override
        public void onReceive(DeviceCmd deviceCmd, Object result, AsyncCallback callback) {
            if (deviceCmd == DeviceCmd.APP_LOG_RAW_ONLINE_DATA) {
                byte[] rawData = (byte[]) result;
                // Decodes the bytes with the platform default charset before writing them as text.
                lastReceivedData = new String(rawData);
                try {
                    // The writer exists only after startRecording has opened it, so packets that
                    // arrive earlier are dropped.
                    if (writer != null) {
                        writer.write(lastReceivedData);
                        // Flushing after every packet puts the data in the file at once, so the
                        // file holds everything received so far before its length is read for
                        // upload.
                        writer.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Keeps the chronometer from counting time while the device is disconnected.
     */
    public OnGlobalStatusListener globalStatusListener = new OnGlobalStatusListener() {
        @Override
        public void onConnected() {
            Logger.logInfo(logTag, "BehaviorCustomActivity.onConnected");
            // 恢复断开前已计的时间并继续计时
            chronometer.setBase(SystemClock.elapsedRealtime() - pausedTime);
            chronometer.start();
            statusText.setVisibility(View.GONE);
        }

        @Override
        public void onDisconnected() {
            Logger.logInfo(logTag, "BehaviorCustomActivity.onDisconnected");
            chronometer.stop();
            // 保存已计的时间(ms)
            pausedTime = SystemClock.elapsedRealtime() - chronometer.getBase();
            statusText.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p);
    }

    @Override
    public void onDestroy() {
        // Unregisters both listeners so the service stops calling back into this activity's views
        // after it is gone.
        if (deviceService != null) {
            deviceService.removeCommandListener(deviceCommandListener);
            deviceService.removeGlobalStatusListener(globalStatusListener);
        }
        if (countDownTimer != null) {
            // Cancelling keeps a pending onFinish from starting a recording after the activity is
            // destroyed.
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void initData() {
        // This local variable, not the field, points at the same fixed path startRecording writes
        // to; any file left there from an earlier session is removed.
        File rawDataFile = new File(GrootLogStorageUtil.getStoragePath(AppRuntime.application) + File.separatorChar + "raw.data");
        if (rawDataFile.exists() && rawDataFile.isFile()) {
            rawDataFile.delete();
        }
        if (getIntent().hasExtra("key_parcelable")) {
            int type = getIntent().getIntExtra("key_parcelable", -1);
            // Types 12 and 11 set the images, title and dataType; any other value keeps the title
            // set in initView and leaves dataType null.
            switch (type) {
                case 12:
                    topImage.setImageResource(R.drawable.e);
                    bottomImage.setImageResource(R.drawable.e);
                    titleBar.setTitle(getString(R.string.l1));
                    dataType = getString(R.string.l1);
                    break;
                case 11:
                    topImage.setImageResource(R.drawable.k);
                    bottomImage.setImageResource(R.drawable.k);
                    titleBar.setTitle(getString(R.string.r1));
                    dataType = getString(R.string.r1);
                    break;
                default:
                    break;
            }
        }
        // If the service is null, no packets are written and startRecording never starts
        // streaming.
        deviceService = ModuleManager.getInstance().getDeviceService();
        if (deviceService != null) {
            deviceService.addCommandListener(deviceCommandListener);
            deviceService.addGlobalStatusListener(globalStatusListener);
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.l1));
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While recording, the title-bar back button shows a message instead of leaving,
                // which matches onBackPressed.
                if (recording) {
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.k1));
                } else {
                    finish();
                }
            }
        });
        idleLayout = findViewById(R.id.B3);
        countdownLayout = findViewById(R.id.N);
        startButton = findViewById(R.id.A3);
        countdownText = findViewById(R.id.M);
        recordingLayout = findViewById(R.id.D);
        stopButton = findViewById(R.id.c0);
        chronometer = findViewById(R.id.v);
        resultLayout = findViewById(R.id.B4);
        feedbackEditText = findViewById(R.id.Q);
        submitButton = findViewById(R.id.D3);
        statusText = findViewById(R.id.R);
        topImage = findViewById(R.id.p3);
        bottomImage = findViewById(R.id.q3);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Switches from the idle layout to the countdown layout and starts a fresh timer, cancelling
     * any earlier one so two countdowns can't both call startRecording.
     */
    public final void startCountdown() {
        idleLayout.setVisibility(View.GONE); // 隐藏连接待机页
        countdownLayout.setVisibility(View.VISIBLE); // 显示倒计时页
        if (countDownTimer != null) { // 取消原有的倒计时
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the label counts 3, 2, 1. For example, 2,999 ms left gives 2 + 1 =
                // 3, and 999 ms gives 0 + 1 = 1.
                countdownText.setText(String.format(LocaleUtil.getDefault(), "%d", (int) (millisUntilFinished / 1000) + 1));
            }

            @Override
            public void onFinish() {
                countdownLayout.setVisibility(View.GONE); // 隐藏倒计时页
                recordingLayout.setVisibility(View.VISIBLE); // 开始采集,显示该页
                startRecording();
            }
        };
        countDownTimer.start(); // 开启倒计时

    }

    /**
     * Opens the output file and then asks the device to start streaming; the chronometer and the
     * recording flag change only when the device confirms.
     */
    public final void startRecording() {
        try {
            rawDataFile = new File(GrootLogStorageUtil.getStoragePath(AppRuntime.application) + File.separatorChar + "raw.data");
            // createNewFile does nothing if the file exists; the FileWriter below truncates it
            // either way, so each session starts empty.
            rawDataFile.createNewFile();
            rawDataPath = rawDataFile.getAbsolutePath();
            // Closes any writer from an earlier session before replacing it.
            if (writer != null) {
                writer.close();
            }
            fileWriter = new FileWriter(rawDataFile);
            writer = new BufferedWriter(fileWriter);
        } catch (IOException e) {
        }
        if (deviceService != null) {
            deviceService.startGetRawDataOnline(new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void result) {
                    // Setting the base to now makes the chronometer start from zero.
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                    startTimestamp = (int) (System.currentTimeMillis() / 1000); // 保存开始时的时间戳(s)
                    recording = true;
                    // The back button stays hidden for as long as recording is true.
                    titleBar.setBackVisible(false);
                }

                @Override
                public void onFailure(Error error) {
                    Toast.makeText(context, getString(R.string.u1), Toast.LENGTH_SHORT).show();
                    // On failure the screen returns to the idle layout, so the user can start
                    // again.
                    idleLayout.setVisibility(View.VISIBLE);
                    countdownLayout.setVisibility(View.GONE);
                    recordingLayout.setVisibility(View.GONE);
                    titleBar.setBackVisible(true);
                    recording = false;
                }
            });
        }
    }

    public final void stopRecording() {
        // Uses pausedTime while the device is disconnected, because the chronometer is stopped
        // then; otherwise it uses live elapsed time. Integer division truncates, so 60,999 ms
        // gives 60 and 61,500 ms gives 61.
        elapsedSeconds = (int) ((deviceService != null && !deviceService.isConnected() ? pausedTime : SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000); // 保存过去的时间（s）
        // Sessions of 60 seconds or less are not kept: after confirmation, streaming stops if
        // connected and the activity finishes without showing the result layout.
        if (elapsedSeconds <= 60) {
            new ConfirmDialog.Builder().setContent(getString(R.string.j1)).setConfirmListener(new View.OnClickListener() {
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
                    finish();
                }
            }).build().show(getSupportFragmentManager(), "confirmDialog");
        } else {
            if (deviceService != null) {
                // When connected, the result layout appears only after the device confirms the
                // stop; a failed stop only logs, and the screen stays in the recording state.
                if (deviceService.isConnected()) {
                    deviceService.stopGetRawDataOnline(new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void result) {
                            Logger.logInfo(logTag, "BehaviorOutdoorRunActivity.stopGetRawData onSuccess");
                            chronometer.stop();
                            recording = false;
                            titleBar.setBackVisible(true);
                            idleLayout.setVisibility(View.GONE);
                            countdownLayout.setVisibility(View.GONE);
                            recordingLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logError(logTag, "BehaviorOutdoorRunActivity.stopGetRawData onFailure:" + error);
                        }
                    });
                } else {
                    // When disconnected, no stop command is sent; after confirmation the screen
                    // moves straight to the result layout.
                    new ConfirmDialog.Builder().setContent(getString(R.string.i1)).setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recording = false;
                            titleBar.setBackVisible(true);
                            idleLayout.setVisibility(View.GONE);
                            countdownLayout.setVisibility(View.GONE);
                            recordingLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                        }
                    }).build().show(getSupportFragmentManager(), "confirmDialog");
                }
            }
        }
    }

    /**
     * Runs in three steps: create a server record, upload the file using the endpoint, credentials
     * and object name it returns, then report the upload as finished. Any failure shows the same
     * toast and stays on the page, so the user can submit again.
     */
    public final void uploadRawData() {
        final String content = feedbackEditText.getText().toString();
        // Reads the device id through deviceService, so a device service and device must be
        // present when submit is pressed.
        UserApi.createRawData(deviceService.getDevice().getDid(), dataType, content, startTimestamp, elapsedSeconds, new AsyncCallback<RestResult<RawDataCreateResult>, Error>() {
            @Override
            public void onSuccess(final RestResult<RawDataCreateResult> result) {
                final PendingFeedbackDialogFragment pendingFeedbackDialogFragment = new PendingFeedbackDialogFragment();
                // The progress dialog can't be dismissed by the user; every later success or
                // failure callback dismisses it.
                pendingFeedbackDialogFragment.setCancelable(false);
                pendingFeedbackDialogFragment.setMessage(getString(R.string.w1));
                pendingFeedbackDialogFragment.show(getSupportFragmentManager(), null);
                new Aliyun(context)
                        .setEndpoint(result.getResult().endpoint)
                        .setCredentials(result.getResult().accessKeyId, result.getResult().accessKeySecret, result.getResult().securityToken)
                        .setBucketAndObject(result.getResult().bucket, result.getResult().filename)
                        .setFilePath(rawDataPath)
                        .startUpload(new Aliyun.OnUploadListener() {
                            @Override
                            public void onSuccess(String url) {
                                // The file length is a long narrowed to int for the request.
                                int fileSize = Long.valueOf(new File(rawDataPath).length()).intValue();
                                UserApi.finishRawDataUpload(result.getResult().rawDataId, fileSize, new AsyncCallback<RestResult<RawDataUploadFinishResult>, Error>() {
                                    @Override
                                    public void onSuccess(RestResult<RawDataUploadFinishResult> result) {
                                        // The dismiss variant that allows state loss works even if
                                        // the callback arrives after the activity has saved its
                                        // state.
                                        pendingFeedbackDialogFragment.dismissAllowingStateLoss();
                                        File rawDataFile = new File(GrootLogStorageUtil.getStoragePath(AppRuntime.application) + File.separatorChar + "raw.data");
                                        // Deletes the uploaded file before finishing, so the next
                                        // session starts without it.
                                        rawDataFile.delete();
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        pendingFeedbackDialogFragment.dismissAllowingStateLoss();
                                        Toast.makeText(context, getString(R.string.v1), Toast.LENGTH_SHORT).show();
                                        Logger.logError(logTag, "BehaviorOutdoorRunActivity.rawDataUploadFinish onFailure:" + error);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                pendingFeedbackDialogFragment.dismissAllowingStateLoss();
                                Logger.logError(logTag, "BehaviorOutdoorRunActivity.Aliyun upload onFailure:" + errorMsg);
                                Toast.makeText(context, getString(R.string.v1), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onProgress(long currentSize, long totalSize) {
                                // Gives the fraction done, for example 512 of 2,048 bytes gives
                                // 0.25.
                                pendingFeedbackDialogFragment.updateProgress((float) currentSize / totalSize, null);
                            }
                        });
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "BehaviorOutdoorRunActivity.rawDataCreate onFailure:" + error);
                Toast.makeText(context, getString(R.string.v1), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Mirrors the title-bar back handler: a message while recording, normal back otherwise.
        if (recording) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.k1));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.A3) {
            startCountdown();
        } else if (v.getId() == R.id.c0) {
            stopRecording();
        } else if (v.getId() == R.id.D3) {
            uploadRawData();
        }
    }
}
