/*
 * Records one session of raw data streamed from the connected device into a local raw.data file,
 * then uploads it to a server. initData clears any old file, picks the icon and title from the
 * "key_parcelable" extra, and registers a command listener and a connection-status listener on the
 * device service. Start runs a three-second countdown, then startRawDataCapture opens a writer on
 * the file and asks the device to stream; each incoming chunk is appended through commandListener.
 * Stop either discards a short session or ends the stream and shows the result panel. Submit
 * creates a server record, uploads the file to object storage with the returned credentials,
 * reports the file size, deletes the file and closes the screen. recordingActive blocks the back
 * key for the whole countdown-to-result span.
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

public class BehaviorLifeActivity extends BaseUserActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public View idlePanel;
    public View countdownPanel;
    public View startButton;
    public RyTextView countdownText;
    public View recordingPanel;
    public View stopButton;
    public RyChronometer chronometer;
    /**
     * Wall-clock start time in Unix seconds, set only when the device confirms streaming. It stays
     * -1 if that never happens, and it is sent as the record's start time on upload.
     */
    public int startTimeSeconds = -1;
    public CountDownTimer countDownTimer;
    /**
     * Milliseconds the chronometer had counted at the last disconnect, so that onConnected can
     * resume from the same reading.
     */
    public long pausedElapsed;
    public View resultPanel;
    public RyEditText remarkInput;
    public RyTextView submitButton;
    public RyTextView offlineHint;
    /**
     * Session length in whole seconds, computed when stop is pressed and sent with the record on
     * upload.
     */
    public int elapsedSeconds;
    public DeviceService deviceService;
    /**
     * Record name taken from the type extra. It stays null when the extra is missing or is not 7
     * to 10.
     */
    public String title;
    /**
     * While true, onBackPressed swallows the back key.
     */
    public boolean recordingActive = false;
    public File rawDataFile;
    public String rawDataPath;
    /**
     * The writer pair stays open from the start of capture until closeRawDataWriter runs, either
     * at the next capture or in onDestroy.
     */
    public FileWriter rawDataFileWriter;
    public BufferedWriter rawDataWriter;
    /**
     * The most recently received chunk, decoded to text before it is written.
     */
    public String rawDataChunk;
    public RyImageView iconImage;
    public RyImageView badgeImage;

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Removes a raw.data left in the log storage directory, the same path that capture writes
        // to and upload reads from.
        File file = new File(GrootLogStorageUtil.getStoragePath(AppRuntime.application) + File.separatorChar + "raw.data");
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        // Only types 7 to 10 change the images, title bar and record name here; any other value
        // leaves them as they are.
        if (getIntent().hasExtra("key_parcelable")) {
            int type = getIntent().getIntExtra("key_parcelable", -1);
            switch (type) {
                case 7:
                    iconImage.setImageResource(R.drawable.d);
                    badgeImage.setImageResource(R.drawable.d);
                    titleBar.setTitle(getString(R.string.h1));
                    title = getString(R.string.h1);
                    break;
                case 8:
                    iconImage.setImageResource(R.drawable.f);
                    badgeImage.setImageResource(R.drawable.f);
                    titleBar.setTitle(getString(R.string.m1));
                    title = getString(R.string.m1);
                    break;
                case 9:
                    iconImage.setImageResource(R.drawable.l);
                    badgeImage.setImageResource(R.drawable.l);
                    titleBar.setTitle(getString(R.string.s1));
                    title = getString(R.string.s1);
                    break;
                case 10:
                    iconImage.setImageResource(R.drawable.b);
                    badgeImage.setImageResource(R.drawable.b);
                    titleBar.setTitle(getString(R.string.f1));
                    title = getString(R.string.f1);
                    break;
                default:
                    break;
            }
        }
        // The listeners registered here are removed in onDestroy. With no service, no chunks
        // arrive, and the stop and submit paths take their null branches.
        deviceService = ModuleManager.getInstance().getDeviceService();
        if (deviceService != null) {
            deviceService.addCommandListener(commandListener);
            deviceService.addGlobalStatusListener(statusListener);
        }
    }


    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.q1));
        idlePanel = findViewById(R.id.B3);
        countdownPanel = findViewById(R.id.N);
        startButton = findViewById(R.id.A3);
        countdownText = findViewById(R.id.M);
        recordingPanel = findViewById(R.id.D);
        stopButton = findViewById(R.id.c0);
        chronometer = findViewById(R.id.v);
        resultPanel = findViewById(R.id.B4);
        remarkInput = findViewById(R.id.Q);
        submitButton = findViewById(R.id.D3);
        offlineHint = findViewById(R.id.R);
        iconImage = findViewById(R.id.p3);
        badgeImage = findViewById(R.id.q3);

        // Only these three buttons are clickable; onClick tells them apart by view id.
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.q);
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


    /**
     * 开启倒计时
     */
    public final void startCountdown() {
        idlePanel.setVisibility(View.GONE);
        countdownPanel.setVisibility(View.VISIBLE);
        // Hiding the back arrow together with setting recordingActive keeps the user on this
        // screen until the session ends or fails.
        titleBar.setBackVisible(false);
        // This is set before the countdown, so the back key is ignored from the first tap. It is
        // cleared if the device refuses to start streaming, or once the result panel shows.
        recordingActive = true;

        // Cancels a countdown that is still running, so a second start never leaves two timers
        // driving the same panels.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Runs 3000 ms in total, ticking once every 1000 ms.
        countDownTimer = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks arrive with millisUntilFinished just under 3000, 2000 and 1000, for
                // example 2999 / 1000 = 2, plus 1 gives 3, so the text reads 3, 2, 1. The +1
                // offsets integer division rounding down.
                countdownText.setText(String.format(LocaleUtil.getDefault(), "%d", (int) (millisUntilFinished / 1000) + 1));
            }

            @Override
            public void onFinish() {
                countdownPanel.setVisibility(View.GONE);
                recordingPanel.setVisibility(View.VISIBLE);
                // Capture begins only after the countdown ends, and onDestroy cancels the timer so
                // this cannot fire after the screen is gone.
                startRawDataCapture();
            }

        };
        countDownTimer.start();
    }


    /**
     * 开始录制
     */
    public final void startRawDataCapture() {

        try {
            rawDataFile = new File(GrootLogStorageUtil.getStoragePath(AppRuntime.application) + File.separatorChar + "raw.data");
            // createNewFile returns false and changes nothing when the file already exists. The
            // FileWriter below is opened without append, so the file is emptied either way.
            rawDataFile.createNewFile();
            rawDataPath = rawDataFile.getAbsolutePath();
            // Closes any writer left from an earlier capture before the fields are replaced, so
            // its file handle is released.
            closeRawDataWriter();
            rawDataFileWriter = new FileWriter(rawDataFile);
            rawDataWriter = new BufferedWriter(rawDataFileWriter);
        } catch (IOException e) {
            Logger.logError(logTag, "BehaviorLifeActivity.startRawDataCapture onFailure:" + e);
            Toast.makeText(context, getString(R.string.u1), Toast.LENGTH_SHORT).show();
            idlePanel.setVisibility(View.VISIBLE);
            countdownPanel.setVisibility(View.GONE);
            recordingPanel.setVisibility(View.GONE);
            titleBar.setBackVisible(true);
            recordingActive = false;
            return;
        }
        if (deviceService != null) {
            deviceService.startGetRawDataOnline(new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void result) {
                    // The chronometer uses elapsedRealtime, which wall-clock changes do not
                    // affect, while startTimeSeconds uses wall-clock time because it goes to the
                    // server.
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                    startTimeSeconds = (int) (System.currentTimeMillis() / 1000);
                }

                @Override
                public void onFailure(Error e) {
                    Toast.makeText(context, getString(R.string.u1), Toast.LENGTH_SHORT).show();
                    idlePanel.setVisibility(View.VISIBLE);
                    countdownPanel.setVisibility(View.GONE);
                    recordingPanel.setVisibility(View.GONE);
                    titleBar.setBackVisible(true);
                    recordingActive = false;
                }
            });
        }


    }


    /**
     * 结束录制
     */
    public final void stopRecording() {
        // The cast applies to the long difference before the division. For example, base 10,000
        // and now 75,500 gives 65,500 / 1000 = 65 seconds, which takes the else branch.
        elapsedSeconds = (int) (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
        // A session of 60 seconds or less is not uploaded: confirming stops the stream if the
        // device is connected and closes the screen.
        if (elapsedSeconds <= 60) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder();
            builder.setContent(getString(R.string.j1)).setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceService != null && deviceService.isConnected()) {
                        deviceService.stopGetRawDataOnline(new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void result) {
                                Logger.logInfo(logTag, "BehaviorLifeActivity.stopGetRawData onSuccess");
                            }

                            @Override
                            public void onFailure(Error e) {
                                Logger.logError(logTag, "BehaviorLifeActivity.stopGetRawData onFailure:" + e);
                            }
                        });
                    }
                    // Finishes right away without waiting for the asynchronous stop result, which
                    // is only logged.
                    BehaviorLifeActivity.this.finish();
                }
            }).build().show(getSupportFragmentManager(), "confirmDialog");
        } else {
            if (deviceService != null) {
                if (deviceService.isConnected()) {
                    deviceService.stopGetRawDataOnline(new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void result) {
                            // The result panel appears only after the device confirms the stop. On
                            // failure the recording panel stays, so stop can be pressed again.
                            chronometer.stop();
                            titleBar.setBackVisible(true);
                            recordingActive = false;
                            idlePanel.setVisibility(View.GONE);
                            countdownPanel.setVisibility(View.GONE);
                            recordingPanel.setVisibility(View.GONE);
                            resultPanel.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(Error e) {
                            Logger.logError(logTag, "BehaviorLifeActivity.stopGetRawData onFailure:" + e);
                        }
                    });
                }
            } else {
                // With no device service there is no stream to stop, so confirming goes straight
                // to the result panel.
                ConfirmDialog.Builder builder = new ConfirmDialog.Builder();
                builder.setContent(getString(R.string.i1)).setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        titleBar.setBackVisible(true);
                        recordingActive = false;
                        idlePanel.setVisibility(View.GONE);
                        countdownPanel.setVisibility(View.GONE);
                        recordingPanel.setVisibility(View.GONE);
                        resultPanel.setVisibility(View.VISIBLE);
                    }
                }).build().show(getSupportFragmentManager(), "confirmDialog");
            }
        }
    }


    public final void uploadRawData() {
        String remark = remarkInput.getText().toString();
        // The device id is needed for the record, so submitting without a service only shows the
        // error toast.
        if (deviceService == null) {
            Toast.makeText(context, getString(R.string.v1), Toast.LENGTH_SHORT).show();
            return;
        }
        // Sends device id, record name, remark, start seconds and duration. The reply carries the
        // storage endpoint, temporary credentials, bucket, object name and rawDataId used below.
        UserApi.createRawData(deviceService.getDevice().getDid(), title, remark, startTimeSeconds, elapsedSeconds, new AsyncCallback<RestResult<RawDataCreateResult>, Error>() {
            @Override
            public void onSuccess(final RestResult<RawDataCreateResult> result) {

                final PendingFeedbackDialogFragment dialogFragment = new PendingFeedbackDialogFragment();
                // The progress dialog cannot be cancelled; every upload or finish outcome
                // dismisses it.
                dialogFragment.setCancelable(false);
                dialogFragment.setMessage(getString(R.string.w1));
                dialogFragment.show(getSupportFragmentManager(), null);

                new Aliyun(context).setEndpoint(result.getResult().endpoint)
                        .setCredentials(result.getResult().accessKeyId, result.getResult().accessKeySecret, result.getResult().securityToken)
                        .setBucketAndObject(result.getResult().bucket, result.getResult().filename)
                        .setFilePath(rawDataPath)
                        .startUpload(new Aliyun.OnUploadListener() {
                            @Override
                            public void onProgress(long progress, long max) {
                                // Progress is a fraction of 1. For example, 512 of 2048 bytes
                                // gives 0.25.
                                dialogFragment.setProgress((float) progress / (float) max, null);
                            }

                            @Override
                            public void onFailure(String message) {
                                Logger.logError(logTag, "BehaviorLifeActivity.Aliyun upload onFailure:" + message);
                                dialogFragment.dismissAllowingStateLoss();
                                Toast.makeText(context, getString(R.string.v1), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(String url) {
                                // The file length in bytes is narrowed to int, so lengths above
                                // Integer.MAX_VALUE would wrap.
                                int fileSize = Long.valueOf(new File(rawDataPath).length()).intValue();
                                // Tells the server the upload is complete. Only on success is the
                                // local file deleted and the screen closed.
                                UserApi.finishRawDataUpload(result.getResult().rawDataId, fileSize, new AsyncCallback<RestResult<RawDataUploadFinishResult>, Error>() {
                                    @Override
                                    public void onSuccess(final RestResult<RawDataUploadFinishResult> result) {
                                        dialogFragment.dismissAllowingStateLoss();
                                        File file = new File(GrootLogStorageUtil.getStoragePath(AppRuntime.application) + File.separatorChar + "raw.data");
                                        file.delete();
                                        BehaviorLifeActivity.this.finish();
                                    }

                                    @Override
                                    public void onFailure(Error e) {
                                        // The file and result panel stay in place, so submit can
                                        // be pressed again. That calls createRawData again and
                                        // requests a new record.
                                        dialogFragment.dismissAllowingStateLoss();
                                        Toast.makeText(context, getString(R.string.v1), Toast.LENGTH_SHORT).show();
                                        Logger.logError(logTag, "BehaviorLifeActivity.rawDataUploadFinish onFailure:" + e);
                                    }
                                });
                            }
                        });

            }

            @Override
            public void onFailure(Error e) {
                Logger.logError(logTag, "BehaviorLifeActivity.rawDataCreate onFailure:" + e);
                Toast.makeText(context, getString(R.string.v1), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 监听记录过程中返回键
     */
    @Override
    public void onBackPressed() {
        // Back works only when no session is in progress, that is before start, after a failed
        // start, or once the result panel shows.
        if (!recordingActive) {
            super.onBackPressed();
        }
    }


    public OnDeviceCommandListener commandListener = new OnDeviceCommandListener() {
        @Override
        public void onReceive(DeviceCmd cmd, Object result, final AsyncCallback callback) {
            // All other commands are ignored. Each raw-data chunk is decoded with the platform
            // default charset and appended to the file.
            if (cmd == DeviceCmd.APP_LOG_RAW_ONLINE_DATA) {
                byte[] data = (byte[]) result;
                rawDataChunk = new String(data);
                try {
                    rawDataWriter.write(rawDataChunk);
                    // Flushing after every chunk puts all received data on disk before the upload
                    // reads the file by path.
                    rawDataWriter.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    public OnGlobalStatusListener statusListener = new OnGlobalStatusListener() {
        @Override
        public void onConnected() {
            Logger.logInfo(logTag, "BehaviorLifeActivity.onConnected");
            // Resumes from the stored reading. For example, pausedElapsed 20,000 and a reconnect
            // at realtime 100,000 sets the base to 80,000, so the display shows 00:20 again and
            // the time offline is not counted.
            chronometer.setBase(SystemClock.elapsedRealtime() - pausedElapsed);
            chronometer.start();
            offlineHint.setVisibility(View.GONE);
        }

        @Override
        public void onDisconnected() {
            Logger.logInfo(logTag, "BehaviorLifeActivity.onDisconnected");
            chronometer.stop();
            // Saves the milliseconds counted so far, which onConnected uses to rebuild the base.
            pausedElapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
            offlineHint.setVisibility(View.VISIBLE);
        }
    };


    /**
     * Closing the BufferedWriter also closes the FileWriter it wraps. Close errors are only
     * logged, and the fields are not cleared.
     */
    private void closeRawDataWriter() {
        if (rawDataWriter != null) {
            try {
                rawDataWriter.close();
            } catch (IOException e) {
                Logger.logError(logTag, "BehaviorLifeActivity.closeRawDataWriter onFailure:" + e);
            }
        }
    }


    @Override
    public void onDestroy() {
        // Unregisters first so no chunk or status callback reaches this activity while it is being
        // destroyed, then stops the countdown and releases the file.
        if (deviceService != null) {
            deviceService.removeCommandListener(commandListener);
            deviceService.removeGlobalStatusListener(statusListener);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        closeRawDataWriter();
        super.onDestroy();
    }
}
