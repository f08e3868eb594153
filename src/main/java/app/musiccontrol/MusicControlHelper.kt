package app.musiccontrol

import android.content.Context
import android.service.notification.NotificationListenerService
import com.ralvalia.music_control.MusicControl
import com.ralvalia.music_control.utils.Log

object MusicControlHelper {
    /**
     * Calls MusicControl.getControl() on every access; this object caches nothing itself.
     */
    @JvmStatic
    val instance: MusicControl
        get() = MusicControl.getControl()

    /**
     * Arguments are forwarded unchanged; both must be non-null.
     */
    @JvmStatic
    fun setListenerService(context: Context?, listenerService: Class<out NotificationListenerService?>?) {
        @Suppress("UNCHECKED_CAST")
        MusicControl.init(context!!, listenerService as Class<out NotificationListenerService>)
    }

    @JvmStatic
    fun setLogReceiver(tag: String?, receiver: Log.LogReceiver?) {
        MusicControl.initLog(tag!!, receiver!!)
    }
}
