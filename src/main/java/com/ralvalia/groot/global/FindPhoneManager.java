/*
 * Plays a looping alert sound at full media volume while the phone is being located. The sound
 * stops on request, after a one-minute timeout, or when the device service reports a
 * disconnection, Bluetooth closing or an unbind. startFindPhone dispatches on the alert type.
 * startMusicPlay plays the sound through playAlertSound, which saves the current media volume, and
 * schedules the timeout on the global UI handler. stopLocalPlay cancels that timeout, restores the
 * saved volume and releases the player. The single instance shares mediaPlayer and savedVolume
 * across all of these paths.
 */
package com.ralvalia.groot.global;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.DateUtil;
import com.ralvalia.groot.lib.log.Logger;

import java.io.IOException;

public class FindPhoneManager {
    public static final String TAG = "FindPhoneManager";
    public static final Object LOCK = new Object();
    public android.media.MediaPlayer mediaPlayer;
    public Runnable runnable;
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully constructed
     * object to other threads.
     */
    public static volatile FindPhoneManager instance;
    /**
     * Media volume from before the alert raised it to maximum; stopLocalPlay writes it back.
     */
    public int savedVolume;

    public static FindPhoneManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new FindPhoneManager();
                }
            }
        }
        return instance;
    }

    public static class FindPhoneAlert {
        public enum AlertType {
            START,
            RESTART,
            ABORT
        }

        public int version;
        public int timeout;
        public AlertType alertType;
    }

    public FindPhoneManager() {
        // Listeners are registered only if a device service exists at construction. Without one,
        // only the timeout and explicit aborts stop the sound.
        DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
        if (deviceService != null) {
            deviceService.addGlobalStatusListener(new OnGlobalStatusListener() {
                @Override
                public void onDisconnected() {
                    Logger.logInfo(TAG, "onDisconnected");
                    stopFromCallback(FindPhoneManager.this);
                }

                @Override
                public void onBleClose() {
                    Logger.logInfo(TAG, "onBleClose");
                    stopFromCallback(FindPhoneManager.this);
                }

                @Override
                public void onUnbind() {
                    Logger.logInfo(TAG, "onUnbind");
                    stopFromCallback(FindPhoneManager.this);
                }
            });
        }

        // Timeout task posted 60000 ms (one minute) after playback starts. stopLocalPlay removes
        // it, so an early stop leaves no pending stop behind.
        runnable = new Runnable() {
            @Override
            public void run() {
                FindPhoneManager.this.stopFromCallback(FindPhoneManager.this);
            }
        };

    }

    public static void stopFromCallback(FindPhoneManager findPhoneManager) {
        findPhoneManager.stopLocalPlay();
    }

    public void startFindPhone(FindPhoneAlert alert) {
        Logger.logInfo(TAG, "startFindPhone --version: " + alert.version
                + "timeout: " + alert.timeout + "alertType: " + alert.alertType);
        // START and RESTART are handled alike. A null alert type matches no branch and only logs.
        // A null alert throws on the first log line.
        if (alert.alertType == FindPhoneAlert.AlertType.START) {
            startMusicPlay();
        } else if (alert.alertType == FindPhoneAlert.AlertType.RESTART) {
            startMusicPlay();
        } else if (alert.alertType == FindPhoneAlert.AlertType.ABORT) {
            stopLocalPlay();
        }
        Logger.logInfo(TAG, "startFindPhone Exit");
    }

    public final void playAlertSound() {
        AssetFileDescriptor fd = null;
        try {
            Context context = AppRuntime.application;
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            savedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The current level is read before the volume is raised to maximum, so savedVolume
            // holds the level that was set beforehand.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new android.media.MediaPlayer();
            AssetManager manager = context.getAssets();
            // Which asset plays depends only on what DateUtil.isBetween returns for the two given
            // bounds.
            if (DateUtil.isBetween(1579795200L, 1581177599L)) {
                fd = manager.openFd("happyNewYear.m4a");
            } else {
                fd = manager.openFd("findPhone.m4a");
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setVolume(1.0f, 1.0f);
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            stopLocalPlay();
        } finally {
            // The asset descriptor is closed on every path, including after a successful start.
            try {
                if (fd != null) {
                    fd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void startMusicPlay() {
        Logger.logInfo(TAG, "startMusicPlat Enter");
        // With no player, any pending timeout is cancelled before playing, and a fresh one-minute
        // timeout is posted.
        if (mediaPlayer == null) {
            GlobalHandler.getGlobalUiHandler().removeCallbacks(runnable);
            playAlertSound();
            GlobalHandler.getGlobalUiHandler().postDelayed(runnable, 60000);
        } else {
            // While the sound is already playing, stopLocalPlay restores the volume and cancels
            // the old timeout before playAlertSound reads the volume again, so the maximum is
            // never saved as the earlier level. A player that exists but is not playing is left
            // untouched, and no timeout is posted.
            if (mediaPlayer.isPlaying()) {
                stopLocalPlay();
                playAlertSound();
                GlobalHandler.getGlobalUiHandler().postDelayed(runnable, 60000);
            }
        }
        Logger.logInfo(TAG, "startMusicPlat Exit");
    }

    public final void stopLocalPlay() {
        Logger.logInfo(TAG, "stopLocalPlay Enter");
        GlobalHandler.getGlobalUiHandler().removeCallbacks(runnable);
        Context context = AppRuntime.application;
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The saved volume is only valid once playback has been started
        if (mediaPlayer != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
        }
        // The player is stopped only while it is playing, and is always released and cleared.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        Logger.logInfo(TAG, "stopLocalPlay Exit");
    }
}
