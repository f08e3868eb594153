/*
 * Runs a developer screen that records raw audio from a connected device, collects the audio
 * chunks the device sends back, saves them as a WAV file and uploads that file. Start asks the BLE
 * service to begin online raw capture and starts the timer. Stop ends capture, receives the chunk
 * total and opens a 5-second receive window tied to the command listener. Each chunk is stored by
 * sequence number and re-arms the window; when the total is reached, a copy of the map goes to a
 * worker thread that orders, joins and writes the bytes. The file then passes through the create,
 * object-storage upload and finish steps in that order.
 */
package com.ralvalia.groot.device.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;

import androidx.appcompat.app.AlertDialog;

import com.ralvalia.groot.base.ui.widgets.RyChronometer;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.entity.OssToken;
import com.ralvalia.groot.device.model.entity.RawDataCreateResult;
import com.ralvalia.groot.device.utils.wav.WavFileWriter;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.device.model.DeviceLogData;
import com.ralvalia.groot.global.device.model.DeviceRawResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.storage.SDCard;
import com.ralvalia.groot.lib.common.util.ByteUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;
import com.ralvalia.groot.lib.component.oss.Aliyun;
import com.ralvalia.groot.lib.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeveloperVoiceActivity extends BaseDeviceActivity implements View.OnClickListener {
    /**
     * Message code for the receive-window timeout; the same code arms the window, tests whether it
     * is open and closes it.
     */
    private static final int TIMEOUT = 1;

    public Button startButton;
    public Button stopButton;
    public RyTextView statusView;
    /**
     * Received audio keyed by the device's sequence number. A repeated number overwrites its
     * earlier bytes and counts once toward the total. The map is cleared at each normal stop and
     * after a successful finish.
     */
    public HashMap<Integer, byte[]> audioChunks = new HashMap<>();
    /**
     * Wall-clock milliseconds recorded when the device confirms start; together with endTime it is
     * sent to the server in whole seconds.
     */
    public long startTime;
    public long endTime;
    /**
     * Reply to the create request: storage endpoint, credentials, bucket, object filename and the
     * raw data id that finishUpload reports back.
     */
    public RawDataCreateResult rawDataResult;
    /**
     * Byte count of the joined audio, sent as the length parameter of the finish request.
     */
    public long audioLength;
    public File voiceDir;
    /**
     * Set when capture starts and cleared only when the file is saved or saving throws, so Back
     * still asks for confirmation while chunks are being collected.
     */
    public boolean recording = false;
    public AlertDialog exitDialog;
    public RyTextView transcriptView;
    public RyChronometer timer;

    /**
     * Registered in initData and removed in onDestroy. The same object also serves as the token on
     * timeout messages, which is how the chunk case tests for an open window.
     */
    public OnDeviceCommandListener commandListener = new OnDeviceCommandListener() {

        @Override
        public void onReceive(DeviceCmd cmd, Object data, final AsyncCallback callback) {
            switch (cmd) {
                case APP_LOG_RAW_ONLINE_AUDIO_RAW_DATA: {
                    Logger.logInfo(logTag, "DeveloperVoiceActivity onReceive:APP_LOG_RAW_ONLINE_AUDIO_RAW_DATA");
                    // Inside this anonymous class, this is the listener that stopRecording
                    // attaches to the timeout message. The test is therefore true only while a
                    // window armed by stop, or by the previous chunk, is still pending. Removing
                    // the message first stops the countdown while the chunk is handled.
                    if (uiHandler.hasMessages(TIMEOUT, this)) {
                        uiHandler.removeMessages(TIMEOUT, this);
                        DeviceLogData deviceLogData = (DeviceLogData) data;
                        audioChunks.put(deviceLogData.getSn(), deviceLogData.getContent());
                        Logger.logInfo(logTag, "DeveloperVoiceActivity onReceive:" + audioChunks.size() + "/" + rawResult.getTotal());

                        // Acknowledges the chunk to the sender once it is stored.
                        if (callback != null) {
                            callback.sendSuccessMessage(null);
                        }
                        // The count is shown through the global UI handler so that the view is
                        // only touched on that thread.
                        GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                statusView.setText("正在获取采集音频... " + audioChunks.size() + "/" + rawResult.getTotal());
                            }
                        });
                        // With a total of 3, the upload starts as the third distinct chunk is
                        // stored. The timeout is then not re-armed, so later chunks are ignored.
                        if (audioChunks.entrySet().size() >= rawResult.getTotal()) {
                            // A copy is passed so the worker thread sorts and reads its own
                            // snapshot rather than this map.
                            uploadAudioData(new HashMap<>(audioChunks), null);
                            break;
                        }

                        // Re-arms the window, so each chunk allows another 5 seconds for the next
                        // one. If a gap is longer, the timeout consumes the message, later chunks
                        // fail the check above and no upload starts.
                        Message timeoutMessage = Message.obtain(uiHandler, TIMEOUT, this);
                        uiHandler.sendMessageDelayed(timeoutMessage, 5 * 1000);
                    }
                    break;
                }
                case APP_AUDIO_KWS_RESULT:
                    // The keyword result bytes are decoded with the platform default charset.
                    final String content = new String((byte[]) data);
                    Logger.logInfo(logTag, "DeveloperVoiceActivity onReceive APP_AUDIO_KWS_RESULT content:" + content);
                    GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            transcriptView.append("\n" + content);

                            // Keeps the newest line in view. For example, 10 lines of 40 px give
                            // an offset of 400; with a height of 300, 400 > 260, so the view
                            // scrolls to y = 105.
                            int offset = transcriptView.getLineCount() * transcriptView.getLineHeight();
                            if (offset > transcriptView.getHeight() - transcriptView.getLineHeight()) {
                                transcriptView.scrollTo(0, offset - transcriptView.getHeight() + 5);
                            }
                        }
                    });
                    break;

            }
        }
    };

    // Audio chunks are only accepted while a pending timeout message for the listener exists;
    // when it fires it is simply consumed, which ends the transfer.
    public final Handler uiHandler = new Handler(Looper.myLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // Only dispatchMessage is overridden, so a due timeout just removes any matching
            // messages still queued. Nothing else runs: the status text keeps the last count.
            if (msg.what == TIMEOUT) {
                removeMessages(TIMEOUT, msg.obj);
            }
        }
    };
    /**
     * Set by stopRecording before the window is armed, so every accepted chunk can read getTotal
     * from it.
     */
    public DeviceRawResult rawResult;

    /**
     * Depends on rawDataResult from startUpload and is reached only after the storage upload
     * succeeds. The response body is not read; only success or failure changes the status.
     */
    public final void finishUpload() {
        SendRequest finishRequest = new SendRequest.Builder().path(Api.buildApiUrl(), "stat/raw_data_upload_finish")
                .addParam("raw_data_id", Integer.toString(rawDataResult.getRawDataId()))
                .addParam("length", Long.toString(audioLength))
                .addParam("data_type", "audio")
                .buildAuth();
        ApiClient.getClient().send(finishRequest, new AsyncCallback<RestResult<OssToken>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(RestResult<OssToken> result) {
                Logger.logInfo(logTag, "DeveloperVoiceActivity.finishUpload onSuccess");
                statusView.setText("上传成功！");
                // A successful finish empties the map. After a failure the old chunks stay until
                // the next session clears them.
                if (audioChunks != null) {
                    audioChunks.clear();
                }
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                statusView.setText("上传失败！");
                Logger.logError(logTag, "DeveloperVoiceActivity.finishUpload onFailure:" + error);
            }
        });
    }

    /**
     * Ordering, joining and file writing run on the global worker handler; every UI change is
     * posted back to the global UI handler.
     */
    public final void uploadAudioData(final HashMap<Integer, byte[]> chunks, AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error> callback) {
        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                List<Map.Entry<Integer, byte[]>> list = new ArrayList<>(chunks.entrySet());
                // Orders entries by ascending sequence number; keys arriving as 2, 0, 1 are joined
                // in the order 0, 1, 2.
                Collections.sort(list, new Comparator<Map.Entry<Integer, byte[]>>() {
                    //升序排序
                    @Override
                    public int compare(Map.Entry<Integer, byte[]> o1,
                                       Map.Entry<Integer, byte[]> o2) {
                        return o1.getKey() - o2.getKey();
                    }
                });
                byte[] finalBytes = null;
                for (Map.Entry<Integer, byte[]> m : list) {
                    // While the accumulated bytes count as empty by ByteUtil, the next chunk
                    // replaces them instead of being concatenated.
                    if (!ByteUtil.isEmpty(finalBytes)) {
                        finalBytes = ByteUtil.concat(finalBytes, m.getValue());
                    } else {
                        finalBytes = m.getValue();
                    }
                }
                Logger.logInfo(logTag, "onReceive finalBytes.length:" + (finalBytes == null ? 0 : finalBytes.length));
                // With no bytes at all, nothing is written and the status stays at the chunk
                // count.
                if (!ByteUtil.isEmpty(finalBytes)) {
                    try {
                        // The name has one-second resolution, so a second save within the same
                        // second deletes and replaces the earlier file.
                        String path = voiceDir.getAbsolutePath() + File.separator + "opus-" + TimeFormat.formatTime(System.currentTimeMillis() / 1000, "yyyyMMddHHmmss") + ".wav";
                        File opusFile = new File(path);
                        if (opusFile.exists()) {
                            opusFile.delete();
                        }
                        Logger.logInfo("groot-wear", "DeveloperVoiceActivity.onDeviceReceiveDataListener path:" + path);
                        WavFileWriter writer = new WavFileWriter();
                        writer.open(path);
                        // Assigned before writing, so it holds the byte count even if writeData
                        // then fails.
                        audioLength = finalBytes.length;
                        if (writer.writeData(finalBytes, 0, finalBytes.length)) {
                            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Marks capture as over and starts the server steps, on the UI
                                    // thread.
                                    recording = false;
                                    statusView.setText("开始上传...");
                                    startUpload(path);
                                }
                            });
                        } else {
                            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    statusView.setText("保存失败");
                                }
                            });
                        }
                    } catch (IOException e) {
                        // On a write exception, capture is marked over and Start is enabled again
                        // so the user can retry.
                        Logger.logError("groot-wear", "DeveloperVoiceActivity.onDeviceReceiveDataListener fail:" + e.toString());
                        e.printStackTrace();
                        GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                recording = false;
                                statusView.setText("保存失败");
                                startButton.setEnabled(true);
                            }
                        });
                    }
                }
            }
        });
    }

    public final void startTimer() {
        // Setting the base to the current elapsed time makes the display count from zero.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
    }

    /**
     * First step of the upload: register the recording on the server, then upload the file with
     * the returned credentials, then report completion through finishUpload.
     */
    public final void startUpload(final String path) {

        Device device = getCurrentDevice();
        // With no current device, the method returns without changing the status or the buttons.
        if (device == null) {
            return;
        }
        SendRequest request = new SendRequest.Builder().path(Api.buildApiUrl(), "stat/raw_data_create")
                .addParam("did", device.getDid())
                .addParam("raw_type", "audio")
                .addParam("desc", "音频采集")
                .addParam("data_time", Integer.toString((int) (startTime / 1000)))
                .addParam("duration", Integer.toString((int) ((endTime - startTime) / 1000)))
                .buildAuth();

        ApiClient.getClient().send(request, new AsyncCallback<RestResult<RawDataCreateResult>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(RestResult<RawDataCreateResult> result) {
                Logger.logInfo(logTag, "DeveloperVoiceActivity.startUpload onSuccess");
                rawDataResult = result.getResult();
                // A missing result or an empty filename ends the flow here with no status change.
                if (rawDataResult == null || rawDataResult.getFilename().isEmpty()) {
                    return;
                }

                // The storage upload runs on the global thread pool. Its listener callbacks update
                // views through runOnUiThread.
                GlobalHandler.getGlobalThreadPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        Aliyun aliyun = new Aliyun(DeveloperVoiceActivity.this.context);
                        aliyun.setEndpoint(rawDataResult.getEndpoint())
                                .setCredentials(rawDataResult.getAccessKeyId(), rawDataResult.getAccessKeySecret(), rawDataResult.getSecurityToken())
                                .setBucketAndObject(rawDataResult.getBucket(), rawDataResult.getFilename())
                                .setFilePath(path)
                                .startUpload(new Aliyun.OnUploadListener() {
                                    @Override
                                    public void onProgress(long progress, long max) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Integer percentage; 512 of 2048 bytes shows 25%.
                                                statusView.setText("正在上传..." + (progress * 100 / max) + "%");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(String errorMessage) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                statusView.setText("上传失败！");
                                                startButton.setEnabled(true);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(String objectKey) {
                                        Logger.logInfo(logTag, "DeveloperVoiceActivity.startUpload oss upload onSuccess objectKey:" + objectKey);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Resets the buttons to idle before the final finish
                                                // request.
                                                startButton.setEnabled(true);
                                                stopButton.setEnabled(false);
                                                finishUpload();
                                            }
                                        });
                                    }
                                });
                    }
                });
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(logTag, "DeveloperVoiceActivity.startUpload onFailure:" + error);
                statusView.setText("上传失败！");
                startButton.setEnabled(true);
            }
        });
    }

    public final void startRecording() {
        if (!isDeviceConnected()) {
            startButton.setEnabled(true);
            stopButton.setEnabled(false);
            return;
        }
        // Recording starts only if the device is connected. Otherwise the buttons are restored
        // to their idle state.
        getBleService().startVoiceRawOnline(new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(Void result) {
                // The start time is taken when the device confirms, not when Start is tapped.
                startTime = System.currentTimeMillis();
                Logger.logInfo(logTag, "BleApi.startVoiceRawOnline onSuccess");
                recording = true;
                statusView.setText("正在采集音频...");
                startTimer();
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(logTag, "BleApi.startVoiceRawOnline onFailure:" + error);
                startButton.setEnabled(true);
            }
        });
    }

    public final void stopTimer() {
        timer.stop();
    }

    public final void stopRecording(final boolean exit) {
        // When disconnected, Stop is re-enabled so the user can try again.
        if (!isDeviceConnected()) {
            stopButton.setEnabled(true);
            return;
        }
        getBleService().stopVoiceRawOnline(new AsyncCallback<DeviceRawResult, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(DeviceRawResult result) {
                // The device reply carries the chunk total that the listener compares against.
                rawResult = result;
                Logger.logInfo(logTag, "stopVoiceRawOnline onSuccess:" + GSON.toJson(result));
                endTime = System.currentTimeMillis();
                stopTimer();
                // When called from the exit dialog, the device and timer are stopped but no chunks
                // are collected.
                if (exit) {
                    return;
                }
                audioChunks.clear();
                statusView.setText("正在获取采集音频...0/" + rawResult.getTotal());
                // With a total of zero or less, no window is armed, so every incoming chunk is
                // ignored.
                if (rawResult.getTotal() <= 0) {
                    Logger.logError(logTag, "BleApi.stopVoiceRawOnline total <= 0");
                    return;
                }
                // commandListener is the token; the listener checks for a pending message carrying
                // itself.
                Message timeoutMessage = Message.obtain(uiHandler, TIMEOUT, commandListener);
                uiHandler.sendMessageDelayed(timeoutMessage, 5 * 1000);
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(logTag, "stopVoiceRawOnline onFailure:" + error);
                stopButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While capture is active, leaving requires confirmation in a dialog that cannot be
        // cancelled by touching outside it.
        if (recording) {

            exitDialog = new AlertDialog.Builder(this)
                    .setTitle("退出采集？")// 设置对话框标题
                    .setCancelable(false)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitDialog.dismiss();
                        }
                    })
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {//添加退出

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks the device to stop without collecting audio, then closes the
                            // screen right away.
                            stopRecording(true);
                            exitDialog.dismiss();
                            finish();
                        }
                    })
                    .create();
            exitDialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ry_titlebar_to_left) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_start) {
            // Both buttons change before the asynchronous call to block repeated taps; the failure
            // paths re-enable them.
            startButton.setEnabled(false);
            stopButton.setEnabled(true);
            startRecording();
        } else if (v.getId() == R.id.btn_stop) {
            // Stop stays disabled until the stop request fails or the upload finishes.
            stopButton.setEnabled(false);
            stopRecording(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_voice);
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in initData so that device commands no longer reach this
        // screen.
        DeviceCenter.getInstance().removeCommandListener(commandListener);
        super.onDestroy();
    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    @Override
    public void initData() {
        statusView.setText("未开始");
        // Saved WAV files go to a voice folder under the app cache directory, which is created if
        // it does not exist.
        voiceDir = new File(SDCard.getCacheDir(this) + File.separator + "voice");
        Logger.logInfo(logTag, voiceDir.getAbsolutePath());
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }
        DeviceCenter.getInstance().addCommandListener(commandListener);
    }

    @Override
    public void initView() {
        RyImageView backView = findViewById(R.id.ry_titlebar_to_left);
        RyTextView titleView = findViewById(R.id.ry_titlebar_text);
        transcriptView = findViewById(R.id.tv_content);
        // The scrolling movement method lets the transcript view use the scrollTo calls made for
        // keyword results.
        transcriptView.setMovementMethod(new ScrollingMovementMethod());
        timer = findViewById(R.id.timer);

        String title = getString(R.string.developer_voice_title);
        titleView.setText(title);

        backView.setOnClickListener(this);

        statusView = findViewById(R.id.tv_status);
        startButton = findViewById(R.id.btn_start);
        stopButton = findViewById(R.id.btn_stop);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Replaces the default text with elapsed whole seconds formatted by TimeFormat; 75
                // seconds after the base is passed as 75.
                timer.setText(TimeFormat.formatDuration((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000));

            }
        });
    }
}
