/*
 * Exposes a process-wide media controller whose implementation is created once by init() and
 * handed out by getControl(). init() must run before getControl(), or getControl() throws.
 * initLog() only sets the tag and receiver on Log and does not depend on init(). The interface
 * methods cover a permission check and request, skipping tracks, play/pause, music-stream volume,
 * and a LiveData array of per-player info.
 */
package com.ralvalia.music_control

import android.annotation.SuppressLint
import android.content.Context
import android.service.notification.NotificationListenerService
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import com.ralvalia.music_control.impl.MusicControlImpl
import com.ralvalia.music_control.model.MusicInfo
import com.ralvalia.music_control.utils.Log

@Keep
interface MusicControl {

    companion object {

        @SuppressLint("StaticFieldLeak")
        private var control: MusicControl? = null

        /**
         * Throws rather than returning null, so callers can rely on a non-null instance once
         * init() has run.
         */
        fun getControl(): MusicControl {
            if (control == null)
                throw RuntimeException("must be call MusicControl.init() first!")
            return control!!
        }

        fun initLog(tag: String, receiver: Log.LogReceiver) {
            Log.tag = tag
            Log.receiver = receiver
        }

        /**
         * Only the first call creates the instance. Later calls are ignored even with a different
         * context or listener class. The application context is stored so no Activity is held by
         * the static field.
         */
        fun init(
            context: Context,
            klass: Class<out NotificationListenerService>
        ) {
            if (control == null)
                // The check is repeated inside the lock so two threads racing through the first
                // check still create only one instance.
                synchronized(MusicControl::class) {
                    if (control == null)
                        control = MusicControlImpl(context.applicationContext, klass)
                }
        }
    }


    /**
     * 检测权限
     * @return true 有权限 false 无权限
     */
    fun hasPermission(): Boolean

    /**
     * 下一首
     * @return true 操作成功  false 操作异常
     */
    fun next(): Boolean

    /**
     * 上一首
     * @return true 操作成功  false 操作异常
     */
    fun previous(): Boolean

    /**
     * 播放或暂停
     * @return true 操作成功  false 操作异常
     */
    fun playOrPause(): Boolean

    /**
     * 所有播放器的信息及实时状态
     */
    fun livePlayInfo(): LiveData<Array<MusicInfo>>

    /**
     * 刷新信息状态
     */
    fun refresh()

    /**
     * 请求权限
     */
    fun requestPermission()

    /**
     * 改变媒体音量
     */
    fun volume(level: Int)
    /**
     * 向下改变媒体音量
     */
    fun volumeDown()
    /**
     * 向上改变媒体音量
     */
    fun volumeUp()
}
