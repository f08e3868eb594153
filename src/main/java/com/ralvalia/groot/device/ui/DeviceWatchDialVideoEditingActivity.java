/*
 * Lets the user pick a short window of a video, preview it on a loop, crop it, and export it as a
 * GIF whose path is handed back to the caller. initView wires the title bar, seek bar,
 * texture-backed player and thumbnail strip, and initData fills the strip on a worker thread that
 * also reads the video's duration and width. The window's absolute start is the strip's scroll
 * time plus the left thumb's offset; the seek bar listener and the scroll listener both recompute
 * startTime and endTime and seek the player. Looping works by posting message 4 after thumbSelTime
 * seconds, whose handler calls resumePlayback to seek back and post again. Saving clips an mp4,
 * samples its frames, and encodes them into a GIF.
 */
package com.ralvalia.groot.device.ui;

import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.widgets.ClipVideoLayout;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.slider.RangeSeekBar;
import com.ralvalia.groot.device.DeviceConstants;
import com.ralvalia.groot.device.R;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.utils.Gif;
import com.ralvalia.groot.device.utils.GifUtil;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.handler.WeakHandler;
import com.ralvalia.groot.lib.common.util.DigitFormater;
import com.ralvalia.groot.lib.common.util.DisplayUtil;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.log.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceWatchDialVideoEditingActivity extends BaseDeviceActivity {
    /**
     * Backing list shared with thumbAdapter; thumbnails are appended one at a time by the callback
     * in initData.
     */
    public final List<Bitmap> thumbs = new ArrayList<>();
    public ClipVideoLayout clipLayout;
    public RyRecyclerView thumbRecycler;
    public ThumbAdapter thumbAdapter;
    public RyTextView durationText;
    public RangeSeekBar rangeSeekBar;
    public String videoPath;
    /**
     * Video length in milliseconds read from metadata; stays 0 until extractFrameThumbs has run.
     */
    public int videoDuration;
    /**
     * Pixel width from metadata, passed to GifUtil.clipVideo on export.
     */
    public int videoWidth;
    public int screenWidth;
    /**
     * Seconds covered by the full seek bar span; lowered to the video length when the video is
     * shorter than 5 s.
     */
    public float maxSelectTime = 5.0F;
    /**
     * Offset in seconds of the left thumb inside the seek bar window; selectRightTime below is the
     * same for the right thumb.
     */
    public float selectLeftTime = 0.0F;
    public float selectRightTime = 5.0F;
    /**
     * Length of the selected window in seconds; also the loop delay in resumePlayback and the clip
     * duration on export.
     */
    public float thumbSelTime = 5.0F;
    /**
     * Video time in seconds at the left edge of the scrolled thumbnail strip.
     */
    public float scrollStartTime;
    /**
     * Absolute window bounds in seconds (scrollStartTime plus thumb offset); endTime starts as the
     * full video length.
     */
    public float startTime = 0.0F;
    public float endTime;

    /**
     * Set to null in onDestroy, so pausePlayback and resumePlayback expect to run before that.
     */
    public Handler handler = new MyHandler(this);

    /**
     * Keeps the activity only through WeakHandler, so a pending loop message does not hold it
     * alive.
     */
    public static class MyHandler extends WeakHandler<DeviceWatchDialVideoEditingActivity> {
        public MyHandler(DeviceWatchDialVideoEditingActivity deviceModuleBaseActivity) {
            super(deviceModuleBaseActivity);
        }

        @Override
        public void handleMessage(DeviceWatchDialVideoEditingActivity weakReference, Message msg) {
            // Message 4 is the loop tick: clearing queued copies first and calling resumePlayback,
            // which posts a new one, keeps exactly one tick pending.
            if (msg.what == 4) {
                removeMessages(4);
                weakReference.resumePlayback();
            }
        }
    }

    /**
     * Read in onSeekComplete to decide whether the player stays paused after a seek; pausePlayback
     * and resumePlayback set it.
     */
    public boolean isPlaying = true;

    /**
     * Thumb x positions stored after each range change of at least one second.
     */
    public float leftThumbX;
    public float rightThumbX;

    public MediaPlayer mediaPlayer;
    /**
     * Playback position saved only when the surface goes away while the player is playing.
     */
    public int currentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_watch_dial_video_editing);
    }

    @Override
    public void initView() {
        // Screen width in pixels, used for the strip's right padding and for thumbnail widths.
        screenWidth = DisplayUtil.getScreenW(this);
        // The video URI string comes from the "videoUrl" intent extra and is used by the player,
        // the metadata retriever and the clipper.
        videoPath = getIntent().getStringExtra("videoUrl");
        Logger.logInfo(logTag, "mInputVideoPath = " + videoPath);
        Logger.logInfo(logTag, "mScreenW = " + screenWidth);

        ((FeatureTitleBar) findViewById(R.id.titleBar))
                .setTitle(getString(R.string.video_edit_title))
                .setRightText(getString(R.string.common_save))
                .setRightTextColor(context.getResources().getColor(R.color.white))
                .setOnRightClickListener(this::onConfirmClick)
                .setLeftClickListener(this::onBackClick);

        thumbRecycler = (RyRecyclerView) findViewById(R.id.thumb_recycler);
        durationText = (RyTextView) findViewById(R.id.duration_text);
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.range_seek);
        rangeSeekBar.setRange((int) maxSelectTime, 1.0F);
        clipLayout = (ClipVideoLayout) findViewById(R.id.layout_clip);

        // Only registers the surface listener; the MediaPlayer itself is created later, when the
        // TextureView's surface becomes available.
        initVideoPlayer();
        initRangeSeekBar();

        // The adapter wraps the same thumbs list, so items appended later show up after
        // notifyItemInserted.
        thumbAdapter = new ThumbAdapter(thumbs);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbRecycler.setLayoutManager(linearLayoutManager);
        thumbRecycler.setAdapter(thumbAdapter);
    }

    @Override
    public void initData() {
        // Each decoded frame arrives separately, and only the newly added position is notified, so
        // the strip grows as frames are extracted.
        extractFrameThumbs(new AsyncCallback<Bitmap, Error>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                thumbs.add(bitmap);
                thumbAdapter.notifyItemInserted(thumbs.size() - 1);
            }

            @Override
            public void onFailure(Error error) {
            }
        });
    }

    /**
     * Ties the player's lifetime to the TextureView surface: a new player is built when the
     * surface appears and released when it is destroyed.
     */
    public final void initVideoPlayer() {
        clipLayout.getTextureView()
                .setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        // The local Surface wrapper is released right after being handed to the
                        // player.
                        Surface sfc = new Surface(surface);
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setSurface(sfc);
                        sfc.release();
                        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                            @Override
                            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                                Logger.logInfo(logTag, "mediaPlayer.onVideoSizeChanged");
                                // Keeps the crop layout sized to the video's real dimensions.
                                updateClipSize();
                            }
                        });
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                Logger.logInfo(logTag, "mediaPlayer.onPrepared");
                                // Playback begins through resumePlayback, which seeks to startTime
                                // and schedules the first loop tick.
                                resumePlayback();
                            }
                        });
                        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mediaPlayer) {
                                Logger.logInfo(logTag, "mediaPlayer.onSeekComplete isPlaying=" + isPlaying);
                                // Every finished seek starts the player; if isPlaying is false it
                                // is paused again at once, leaving it parked at the new position.
                                mediaPlayer.start();
                                if (!isPlaying) {
                                    mediaPlayer.pause();
                                }
                            }
                        });
                        try {
                            mediaPlayer.setDataSource(context, Uri.parse(videoPath));
                            mediaPlayer.prepareAsync();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        // Nulling mediaPlayer here lets onDestroy and seekPlayer tell that no
                        // player exists.
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                currentPosition = mediaPlayer.getCurrentPosition();
                                mediaPlayer.stop();
                                Logger.logInfo(logTag, "surfaceDestroyed currentPosition = " + currentPosition);
                            }
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        // Returning true lets the view release the SurfaceTexture.
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                    }
                });
    }

    /**
     * Called only from the size-change listener, so mediaPlayer is non-null here.
     */
    public void updateClipSize() {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();

        clipLayout.setVideoSize(videoWidth, videoHeight);
    }

    public final void initRangeSeekBar() {
        // Single-element array so the anonymous listener can change the flag; the padding below is
        // applied only once, on the first draw, when the seek bar's bounds are known.
        boolean[] initialized = {false};

        rangeSeekBar.getViewTreeObserver()
                .addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
                    @Override
                    public void onDraw() {
                        if (!initialized[0]) {
                            initialized[0] = true;
                            int leftLimit = rangeSeekBar.getLeft();
                            int rightLimit = rangeSeekBar.getRight();
                            int thumbWidth = rangeSeekBar.getThumbWidth();

                            Logger.logInfo(logTag, "mScreenW = " + screenWidth);
                            Logger.logInfo(logTag, "right = " + rightLimit);
                            // Pads the strip so its content lines up with the thumb centres; e.g.
                            // screen 1080, seek bar left 48, right 1032, thumb width 40 gives 68
                            // px padding on each side.
                            thumbRecycler.setPadding(leftLimit + thumbWidth / 2,
                                    0,
                                    screenWidth - rightLimit + thumbWidth / 2,
                                    0);
                        }
                    }
                });

        rangeSeekBar.setOnRangeChangeListener(new RangeSeekBar.OnRangeChangeListener() {
            @Override
            public void onRangeChange(RangeSeekBar rangeSeekBar, int type, int lThumbIndex, int rThumbIndex) {
                Logger.logDebug(logTag, "onRangeChange type = " + type + " >> lThumbIndex = " + lThumbIndex + " >> rThumbIndex = " + rThumbIndex);
                // Thumb indices run on a 0 to 100 scale of maxSelectTime; e.g. left 20, right 80
                // with maxSelectTime 5 gives (80 − 20) / 100 × 5 = 3.0 s.
                float selectDuration = (rThumbIndex - lThumbIndex) / 100f * maxSelectTime;
                thumbSelTime = DigitFormater.formatDigit(selectDuration, 2);

                // A window under 1 s keeps the previous start time, and the label and window
                // length use 1.0 instead.
                if (thumbSelTime >= 1) {
                    // Continuing the example, selectLeftTime is 1.0 and selectRightTime is 4.0.
                    selectLeftTime = DigitFormater.formatDigit(lThumbIndex * 1.0f / 100 * maxSelectTime, 2);
                    selectRightTime = DigitFormater.formatDigit(rThumbIndex * 1.0f / 100 * maxSelectTime, 2);
                    Logger.logDebug(logTag, "onRangeChange selectLeftTime=" + selectLeftTime + " selectRightTime=" + selectRightTime + " mThumbSelTime=" + thumbSelTime);

                    // With scrollStartTime 2.5 this yields startTime 3.5 and endTime 6.5.
                    startTime = scrollStartTime + selectLeftTime;
                    endTime = scrollStartTime + selectRightTime;
                    Logger.logDebug(logTag, "onRangeChange mStartTime=" + startTime + " mEndTime=" + endTime);

                    durationText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.video_select_duration), thumbSelTime));
                    leftThumbX = rangeSeekBar.leftThumb.getX();
                    rightThumbX = rangeSeekBar.rightThumb.getX();
                } else {
                    // thumbSelTime is forced to 1.0, so the loop delay and export length never go
                    // under one second even if the thumbs are closer.
                    thumbSelTime = 1.0f;
                    durationText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.video_select_duration), 1.0d));
                }

                // Type 1 previews the frame at startTime and type 2 the frame at endTime; other
                // types do not seek.
                switch (type) {
                    case 1:
                        seekPlayer((int) (startTime * 1000));
                        break;
                    case 2:
                        seekPlayer((int) (endTime * 1000));
                        break;
                }
            }

            @Override
            public void onKeyDown(int type) {
                Logger.logInfo(logTag, "onKeyDown type=" + type);
                // Pressing a thumb pauses playback and cancels the pending loop tick.
                pausePlayback();
            }

            @Override
            public void onKeyUp(int type, int lThumbIndex, int rThumbIndex) {
                Logger.logInfo(logTag, "onKeyUp type=" + type);
                // Releasing restarts the loop from the new startTime with the new thumbSelTime
                // delay.
                resumePlayback();
            }
        });

        thumbRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalWidth = thumbRecycler.computeHorizontalScrollRange();
                int scrollOffset = thumbRecycler.computeHorizontalScrollOffset();

                // The scroll fraction is mapped onto the video length; e.g. range 2000 px, offset
                // 500 px, duration 20000 ms gives 500 / 2000 × 20000 / 1000 = 5.0 s.
                scrollStartTime = DigitFormater.formatDigit(1.0f * scrollOffset / totalWidth * videoDuration / 1000, 2);
                Logger.logDebug(logTag, "onScrolled totalWidth=" + totalWidth + "  scrollOffset=" + scrollOffset + " mScrollStartTime=" + scrollStartTime);
                // Thumb offsets stay the same while scrolling, so the window moves with the strip
                // at a fixed length.
                startTime = scrollStartTime + selectLeftTime;
                endTime = scrollStartTime + selectRightTime;
                Logger.logDebug(logTag, "onScrolled mStartTime=" + startTime + "  mEndTime=" + endTime);

                seekPlayer((int) (startTime * 1000));
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging and settling keep the player paused; once the strip stops, the loop
                // restarts from the new start.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumePlayback();
                } else {
                    pausePlayback();
                }
            }
        });
    }

    /**
     * The title bar's right action (save) starts the export.
     */
    private void onConfirmClick(View view) {
        exportGif();
    }

    private void onBackClick(View view) {
        showExitDialog();
    }

    /**
     * Both the back key and the title bar's left action go through this dialog; only confirming
     * finishes the activity.
     */
    public final void showExitDialog() {
        new ConfirmDialog.Builder()
                .setContent(getString(R.string.video_edit_exit_confirm))
                .setCancel(getString(R.string.common_cancel),
                        DeviceWatchDialVideoEditingActivity::onDialogNegative)
                .setConfirm(getString(R.string.common_confirm),
                        this::onDialogPositive)
                .build()
                .show(getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Cancel has no action of its own.
     */
    public static void onDialogNegative(View widget) {
    }

    private void onDialogPositive(View widget) {
        finish();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending loop tick before the handler reference is dropped.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Stops and releases a player that onSurfaceTextureDestroyed has not already released.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    public final void pausePlayback() {
        isPlaying = false;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        // Cancels the scheduled tick, so a paused player is not restarted by the loop.
        handler.removeMessages(4);
    }


    /**
     * Every resume restarts from startTime; e.g. thumbSelTime 3.0 schedules the next tick in 3000
     * ms, which calls this again.
     */
    public final void resumePlayback() {
        isPlaying = true;
        seekPlayer((int) (startTime * 1000));
        handler.removeMessages(4);
        // Replays from the range start once the selected duration has elapsed
        handler.sendEmptyMessageDelayed(4, (int) (thumbSelTime * 1000));
    }

    /**
     * Takes a position in milliseconds and does nothing when no player exists.
     */
    public final void seekPlayer(int value) {
        if (mediaPlayer == null) {
            return;
        }
        // API 26+ seeks to the closest frame with SEEK_CLOSEST; older releases use the
        // single-argument seekTo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(value, MediaPlayer.SEEK_CLOSEST);
        } else {
            mediaPlayer.seekTo(value);
        }
    }

    /**
     * Runs on the global worker thread and, besides producing thumbnails, sets videoWidth,
     * videoDuration, endTime and possibly maxSelectTime and thumbSelTime for the rest of the
     * screen.
     */
    public final void extractFrameThumbs(AsyncCallback<Bitmap, Error> asyncCallback) {
        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // If the source cannot be opened, the error is logged, the retriever released
                    // and the task ends without calling the callback.
                    retriever.setDataSource(context, Uri.parse(videoPath));
                } catch (RuntimeException e) {
                    Logger.logError(logTag, "retriever setDataSource " + e);
                    try {
                        retriever.release();
                    } catch (java.io.IOException ex) {
                        Logger.logError(logTag, "retriever release " + ex);
                    }
                    return;
                }
                String strWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                if (!TextUtils.isEmpty(strWidth)) {
                    videoWidth = Integer.parseInt(strWidth);
                }
                String strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(strDuration)) {
                    videoDuration = Integer.parseInt(strDuration);
                }
                Logger.logInfo(logTag, "getFrameThumbs  mVideoDuration=" + videoDuration);
                endTime = DigitFormater.formatDigit(videoDuration / 1000f, 2);

                // Short videos shrink the window; e.g. a 3200 ms video gives endTime 3.2, so
                // maxSelectTime and thumbSelTime both become 3.2.
                if (endTime < maxSelectTime) {
                    maxSelectTime = endTime;
                    thumbSelTime = endTime;
                }
                // The label is a view, so its update is posted to the UI thread.
                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        durationText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.video_select_duration), thumbSelTime));
                    }
                });

                // One thumbnail per eighth of the window, in milliseconds; e.g. 5 s gives 625 ms,
                // so a 20000 ms video yields 32 frames.
                float duration = thumbSelTime * 1000 / 8;
                int frameCount = (int) (videoDuration / duration);
                Logger.logInfo(logTag, "getFrameThumbs  frameCount=" + frameCount + "  frameTime=" + duration);
                for (int i = 0; i < frameCount; i++) {
                    // Multiplying by 1000 turns milliseconds into the microseconds getFrameAtTime
                    // expects; CLOSEST_SYNC takes the nearest key frame.
                    long frameTime = (long) (duration * 1000 * i);
                    Bitmap frame = retriever.getFrameAtTime(frameTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (asyncCallback != null) {
                        asyncCallback.sendSuccessMessage(frame);
                    }
                }
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    Logger.logError(logTag, "retriever release " + e);
                }
            }
        });
    }

    /**
     * Samples outFrameCount frames per second of the given file on the worker thread and delivers
     * them as one list after the retriever is released.
     */
    public final void extractFrames(String filePath, int outFrameCount,
                               AsyncCallback<List<Bitmap>, Error> asyncCallback) {
        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, Uri.parse(filePath));
                String strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int videoDuration = 0;
                if (!TextUtils.isEmpty(strDuration)) {
                    videoDuration = Integer.parseInt(strDuration);
                }
                Logger.logInfo(logTag, "getFrames  mVideoDuration=" + videoDuration);

                // The interval is in milliseconds; e.g. 10 frames per second gives 100 ms, so a
                // 3000 ms clip yields 30 frames.
                float duration = 1000f / outFrameCount;
                int frameCount = (int) (videoDuration / duration);
                Logger.logInfo(logTag, "getFrames  frameCount=" + frameCount + "  frameTime=" + duration);
                List<Bitmap> frameList = new ArrayList();
                for (int i = 0; i < frameCount; i++) {
                    long frameTime = (long) (duration * 1000 * i);
                    // OPTION_CLOSEST picks the exact frame at each time, not the nearest key
                    // frame.
                    Bitmap frame = retriever.getFrameAtTime(frameTime, MediaMetadataRetriever.OPTION_CLOSEST);
                    frameList.add(frame);
                }
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    Logger.logError(logTag, "retriever release " + e);
                }
                if (asyncCallback != null) {
                    asyncCallback.sendSuccessMessage(frameList);
                }
            }
        });
    }

    /**
     * Chains the export: clip and crop the window to an mp4, sample its frames, encode them as a
     * GIF, then return the GIF path as the activity result.
     */
    public final void exportGif() {
        showLoadingDialog();
        // Crop values are read from the layout on the UI thread before the worker task starts.
        int[] values = clipLayout.getValues();
        Logger.logInfo(logTag, "startSave values=" + Arrays.toString(values));
        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                // Start and duration become two-decimal strings rounded half up; e.g. 3.456 s
                // becomes "3.46".
                String start = new BigDecimal(startTime).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                String duration = new BigDecimal(thumbSelTime).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                // The four crop values are joined with colons in the order clipLayout returns
                // them.
                String outSize = values[0] + ":" + values[1] + ":" + values[2] + ":" + values[3];
                Logger.logInfo(logTag, "outSize = " + outSize);

                // The cache directory is deleted and recreated, so each export starts with only
                // its own files there.
                String outputDir = DeviceConstants.getVideoEditCacheDir(context);
                FileUtil.deleteDirectory(outputDir);
                String cacheDir = DeviceConstants.getVideoEditCacheDir(context);
                FileUtil.createDirIfNotExists(cacheDir);
                // Both file names come from the current time in milliseconds.
                String mp4 = DeviceConstants.getVideoEditCacheDir(context) + System.currentTimeMillis() + ".mp4";
                String gifPath = DeviceConstants.getVideoEditCacheDir(context) + System.currentTimeMillis() + ".gif";
                GifUtil.clipVideo(videoPath, mp4, start, duration, outSize, videoWidth, new OnEditorListener() {
                    @Override
                    public void onFailure() {
                        // On a clip failure only the loading dialog is closed; the user stays on
                        // the screen and can save again.
                        Logger.logError(logTag, " execCmd onFailure : ");
                        GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialogOnUi();
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        Logger.logInfo(logTag, "execCmd onSuccess : ");
                        // Frames are sampled from the clipped mp4 at 10 per second.
                        extractFrames(mp4, 10, new AsyncCallback<List<Bitmap>, Error>() {
                            @Override
                            public void onSuccess(List<Bitmap> list) {
                                Logger.logInfo(logTag, "getFrames onSuccess sources=" + list.size());
                                // GIF encoding is posted to the worker thread rather than run
                                // inside the frame callback.
                                GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Gif.Builder()
                                                .setSources(list)
                                                .setOutputPath(gifPath)
                                                .setFrameRate(100)
                                                .start(new Gif.ResultCallback() {
                                                    @Override
                                                    public void onSuccess(String result) {
                                                        Logger.logError(logTag, "mp4 to gif onSuccess:" + result);
                                                        GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dismissLoadingDialogOnUi();
                                                                // The caller receives the GIF path in the "gifPath"
                                                                // extra with RESULT_OK, then the activity finishes.
                                                                Intent data = new Intent();
                                                                data.putExtra("gifPath", gifPath);
                                                                setResult(Activity.RESULT_OK, data);
                                                                finish();
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onError(String error) {
                                                        Logger.logError(logTag, "mp4 to gif onError:" + error);
                                                        GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dismissLoadingDialogOnUi();
                                                            }
                                                        });
                                                    }
                                                });
                                    }
                                });

                            }

                            @Override
                            public void onFailure(Error error) {
                                Logger.logError(logTag, "getFrames onFailure:" + error);
                            }
                        });
                    }

                    @Override
                    public void onProgress(float progress) {
                        Logger.logDebug(logTag, " execCmd progress : " + progress);
                    }
                });
            }
        });
    }

    /**
     * Lays out each frame as a fixed-width image in the horizontal strip.
     */
    public class ThumbAdapter extends BaseQuickAdapter<Bitmap, BaseViewHolder> {
        public ThumbAdapter(List<Bitmap> data) {
            super(R.layout.item_video_thumb, data);
        }

        @Override
        public void convert(BaseViewHolder helper, Bitmap item) {
            RyImageView imageView = helper.getView(R.id.thumb_image);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Each item is one eighth of the screen width minus two edge margins and the list
            // margin, so eight thumbnails fill the strip, matching the eight frames per window
            // taken in extractFrameThumbs.
            float v = (screenWidth - ResourceLoader.getDimension(context, R.dimen.edge_margin) * 2
                    - ResourceLoader.getDimension(context, R.dimen.thumb_list_margin)) / 8;
            layoutParams.width = (int) v;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageBitmap(item);
        }
    }

}
