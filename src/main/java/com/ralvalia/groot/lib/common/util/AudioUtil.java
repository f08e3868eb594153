/*
 * Reports whether the device ringer is set to silent.
 */
package com.ralvalia.groot.lib.common.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * 音效相关
 */
public class AudioUtil {

    /**
     * 是否是安静模式
     *
     * @param context
     * @return true 安静模式，false 非安静模式
     */
    public synchronized boolean isNotDisturbMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // Only silent mode counts; vibrate and normal ringer modes both fall through and return
        // false.
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            return true;
        }
        return false;
    }
}
