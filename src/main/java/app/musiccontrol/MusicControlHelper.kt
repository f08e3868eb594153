package app.musiccontrol

import android.content.Context
import android.service.notification.NotificationListenerService
import com.ralvalia.music_control.MusicControl
import com.ralvalia.music_control.utils.Log

object MusicControlHelper {
    /**
     * Calls MusicControl.a() on every access; this object caches nothing itself.
     */
    val instance: MusicControl
        get() = MusicControl.a()

    /**
     * Arguments, including nulls, are forwarded unchanged.
     */
    fun setListenerService(context: Context?, listenerService: Class<out NotificationListenerService?>?) {
        MusicControl.b(context, listenerService)
    }

    fun setLogReceiver(tag: String?, receiver: Log.LogReceiver?) {
        MusicControl.c(tag, receiver)
    }
}
