/*
 * Tracks every active media session on the device and publishes a snapshot array of their state
 * through LiveData, and also sends media keys and changes music-stream volume. Session changes,
 * controller callbacks, player broadcasts, volume broadcasts and activity resumes all funnel into
 * scheduleRefresh. That call debounces onto one background handler, rebuilds the snapshot in
 * buildInfos and posts it only when it differs. Session access needs the app to be an enabled
 * notification listener. Without it, building yields an empty array and listener registration is
 * skipped until a later resume.
 */
package com.ralvalia.music_control.impl

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LiveData
import com.ralvalia.music_control.MusicControl
import com.ralvalia.music_control.lifecycle.MusicLiveData
import com.ralvalia.music_control.model.MusicInfo
import com.ralvalia.music_control.model.State
import com.ralvalia.music_control.utils.Log

/**
 * Acts both as the session-change listener and as the callback attached to every tracked
 * controller, so one object receives all change events.
 */
internal class MusicControlImpl(
    _context: Context,
    notifyKlass: Class<out NotificationListenerService>
) : MediaControllerCompat.Callback(),
    MediaSessionManager.OnActiveSessionsChangedListener,
    MusicControl {


    /**
     * Kept as the Application context because registerActivityCallbacks casts it to Application.
     */
    private val context =
        if (_context is Application) _context
        else _context.applicationContext

    /**
     * May be null. Every user checks for null and skips its work rather than failing.
     */
    private val sessionManager =
        context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager?

    private val audioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?

    private val componentName =
        ComponentName(context, notifyKlass)

    /**
     * Controllers that currently carry this callback, so they can be detached before new ones are
     * attached.
     */
    private val controllers = mutableListOf<MediaControllerCompat>()

    /**
     * The first active observer triggers a build only while nothing has been posted yet. Later
     * observers reuse the last value.
     */
    private val playInfo = object : MusicLiveData() {
        override fun onActive() {
            if (value == null)
                scheduleRefresh()
        }
    }

    /**
     * A dedicated looper thread, so debounced builds run off the main thread and one at a time.
     */
    private val handler = HandlerThread("MusicControl")
        .apply { start() }
        .let { Handler(it.looper) }

    /**
     * Runs after all property initializers, so handler and controllers already exist when
     * registration triggers callbacks that call scheduleRefresh.
     */
    init {
        registerSessionListener(context)
        registerMediaReceiver(context)
        registerVolumeReceiver(context)
        registerActivityCallbacks(context)
    }


    /**
     * A null list leaves the current controllers attached. Otherwise all are detached first so no
     * session ends up with this callback twice.
     */
    override fun onActiveSessionsChanged(list: MutableList<MediaController>?) {
        Log.info("回话发生改变")
        list?.let { releaseControllers() }
        list?.forEach {
            MediaControllerCompat(
                context,
                MediaSessionCompat.Token.fromToken(it.sessionToken)
            ).also { c -> c.registerCallback(this) }
                .let { c -> controllers.add(c) }
        }
        scheduleRefresh()
    }

    /**
     * Null metadata is ignored. A non-null change schedules a rebuild rather than reading the
     * metadata passed in.
     */
    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        Log.info("播放内容发生改变")
        metadata?.let { scheduleRefresh() }
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        Log.info("播放状态发生改变")
        scheduleRefresh()
    }

    /**
     * True only when this package appears among the enabled notification listeners, which
     * getActiveSessions requires.
     */
    override fun hasPermission(): Boolean =
        NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)


    override fun livePlayInfo(): LiveData<Array<MusicInfo>> = playInfo

    /**
     * Synchronized because it runs both on the handler thread and on the volume receiver's thread.
     * It returns an empty array when permission or either system service is missing.
     */
    @Synchronized
    private fun buildInfos(): Array<MusicInfo> {
        if (!hasPermission())
            return emptyArray()
        if (sessionManager == null)
            return emptyArray()
        if (audioManager == null)
            return emptyArray()
        val list = sessionManager.getActiveSessions(componentName)
        // Builds the index range 0 until size, so each session maps to one MusicInfo in the order
        // the system returns them.
        return Array(list.size) { it }
            .map {
                val tk = list[it].sessionToken
                val ctrl =
                    MediaControllerCompat(context, MediaSessionCompat.Token.fromToken(tk))
                val pkgName = ctrl.packageName
                //播放APP信息
                val appInfo = try {
                    context.packageManager
                        .getApplicationInfo(pkgName, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                val appName = appInfo?.loadLabel(context.packageManager)?.toString() ?: ""
                //播放信息
                val playState = ctrl.playbackState?.state
                    .let {
                        when (it) {
                            PlaybackStateCompat.STATE_PLAYING -> State.PLAYING
                            PlaybackStateCompat.STATE_STOPPED -> State.STOPPED
                            PlaybackStateCompat.STATE_PAUSED -> State.PAUSED
                            else -> State.NONE
                        }
                    }
                val duration =
                    ctrl.metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L
                val albumName =
                    ctrl.metadata?.getString(MediaMetadataCompat.METADATA_KEY_ALBUM) ?: ""
                val artistName =
                    ctrl.metadata?.getString(MediaMetadataCompat.METADATA_KEY_ARTIST) ?: ""
                val musicName =
                    ctrl.metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE) ?: ""
                val musicIcon = ctrl.metadata
                    ?.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)
                // The volume is the global music stream, so every entry in one snapshot carries
                // the same volume and maximum.
                val audioVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val audioMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                val position = (ctrl.playbackState?.position ?: 0L)
                return@map MusicInfo(
                    appName,
                    pkgName, playState, duration,
                    albumName, musicIcon, artistName,
                    musicName, audioVolume, audioMax, position
                )
            }
            .toTypedArray()
    }


    /**
     * Clearing the queue first collapses bursts. Events at 0, 10 and 20 ms produce one build at 70
     * ms and one at 570 ms. The second build catches state a player publishes after the first.
     */
    private fun scheduleRefresh() {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ postInfoUpdate() }, 50L)
        handler.postDelayed({ postInfoUpdateLate() }, 550)
    }

    private fun postInfoUpdate() {
        val infos = buildInfos()
        // Compares element by element with equals, so an unchanged snapshot is not reposted. The
        // first build is always posted because the value starts null.
        if (!infos.contentEquals(playInfo.value))
            playInfo.postValue(infos)
    }

    /**
     * The second pass of scheduleRefresh, run 500 ms after the first.
     */
    private fun postInfoUpdateLate() {
        val infos = buildInfos()
        if (!infos.contentEquals(playInfo.value))
            playInfo.postValue(infos)
    }

    /**
     * The broadcast contents are ignored. Any of these player actions just triggers a rebuild from
     * the session controllers.
     */
    private fun registerMediaReceiver(context: Context) {
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Log.info("MusicActionReceiver->收到广播:${intent?.action}")
                scheduleRefresh()
            }
        }, IntentFilter().apply {
            addAction("com.android.music.metachanged")
            addAction("com.android.music.playstatechanged")
            addAction("com.android.mediacenter.metachanged")
            addAction("com.android.mediacenter.playstatechanged")
            addAction("com.oppo.music.service.meta_changed")
            addAction("com.oppo.music.service.playstate_changed")
            addAction("com.miui.player.metachanged")
            addAction("com.miui.player.queuechanged")
        })
    }

    /**
     * Sends a down and up pair as one key press to whichever session handles media keys. It
     * returns false only if something throws, such as the service cast.
     */
    override fun next(): Boolean = try {
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).run {
            dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT))
            dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT))
        }
        true
    } catch (e: Exception) {
        false
    }

    /**
     * Play and pause is a single toggle key, so the current state is not checked.
     */
    override fun playOrPause(): Boolean = try {
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).run {
            dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
            dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
        }
        true
    } catch (e: Exception) {
        false
    }

    /**
     * Same press pattern as next(), using the previous-track key.
     */
    override fun previous(): Boolean = try {
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).run {
            dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS))
            dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS))
        }
        true
    } catch (e: Exception) {
        false
    }

    /**
     * Goes through the same debounce, so a manual refresh replaces any pending one.
     */
    override fun refresh() {
        scheduleRefresh()

    }

    /**
     * NEW_TASK is required because the context is the Application, not an Activity.
     */
    override fun requestPermission() {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
        else
            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * Clamps to the stream's range. With min 0 and max 15, a level of 20 sets 15 and -3 sets 0.
     * FLAG_PLAY_SOUND makes the system play its volume feedback tone.
     */
    override fun volume(level: Int) {
        if (!hasPermission())
            return
        val audioManager = audioManager ?: return

        // getStreamMinVolume exists only from API 28. Earlier versions assume 0.
        val min = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
        else 0

        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        audioManager.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            when {
                level < min -> min
                level > max -> max
                else -> level
            },
            AudioManager.FLAG_PLAY_SOUND
        )
    }

    /**
     * Steps one unit and never goes below the minimum. At volume 0 with min 0 it sets 0 again.
     */
    override fun volumeDown() {
        if (!hasPermission())
            return
        val audioManager = audioManager ?: return
        var volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        val min = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
        else 0

        volume--
        if (volume < min)
            volume = min
        audioManager.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            volume,
            AudioManager.FLAG_PLAY_SOUND
        )
    }

    /**
     * Steps one unit, capped at the stream maximum. At 15 of 15 it stays 15.
     */
    override fun volumeUp() {
        if (!hasPermission())
            return
        val audioManager = audioManager ?: return
        var volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        volume++
        if (volume > max)
            volume = max
        audioManager.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            volume,
            AudioManager.FLAG_PLAY_SOUND
        )
    }

    /**
     * Skipped without permission. Because it also runs on every activity resume, the listener and
     * controllers get attached once the user grants access.
     */
    private fun registerSessionListener(context: Context) {
        if (!hasPermission())
            return
        val manager = sessionManager ?: return

        manager.addOnActiveSessionsChangedListener(
            this,
            componentName
        )

        // Existing controllers are detached before the fresh list is attached, so repeated calls
        // do not stack callbacks.
        releaseControllers()
        manager.getActiveSessions(componentName)
            .forEach {
                val token = MediaSessionCompat.Token.fromToken(it.sessionToken)
                val ctrl = MediaControllerCompat(context, token)
                ctrl.registerCallback(this)
                controllers.add(ctrl)
            }
    }

    /**
     * Detaches this callback from every tracked controller and empties the list, leaving no
     * controller holding a reference here.
     */
    private fun releaseControllers() {
        controllers.forEach { it.unregisterCallback(this) }
        controllers.clear()
    }

    /**
     * Volume changes trigger a refresh only while some player is playing or paused. Deciding that
     * requires a full synchronous build on the receiver's thread.
     */
    private fun registerVolumeReceiver(context: Context) {
        context.registerReceiver(
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    Log.info("音量改变")
                    // only refresh when some player is playing or paused
                    val hasActive = buildInfos().any {
                        arrayOf(State.PLAYING, State.PAUSED)
                            .contains(it.state)
                    }
                    if (hasActive)
                        scheduleRefresh()
                }
            },
            IntentFilter().apply {
                addAction("android.media.VOLUME_CHANGED_ACTION")
            }
        )
    }

    /**
     * Only resume is handled. It re-attaches the session listener and refreshes, so state changed
     * while the app was away shows up on return.
     */
    private fun registerActivityCallbacks(context: Context) {

        val app: Application = context as Application
        app.registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {

                override fun onActivityPaused(activity: Activity) {

                }

                override fun onActivityResumed(activity: Activity) {
                    Log.info("onActivityResumed")
                    registerSessionListener(app)
                    this@MusicControlImpl.refresh()
                }

                override fun onActivityStarted(activity: Activity) {

                }

                override fun onActivityDestroyed(activity: Activity) {

                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

                }

                override fun onActivityStopped(activity: Activity) {

                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

                }

            })
    }
}
