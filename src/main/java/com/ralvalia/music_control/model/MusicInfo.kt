/*
 * Immutable value for one player: its app and package, playback State, track metadata, album art,
 * volume and position.
 */
package com.ralvalia.music_control.model

import android.graphics.Bitmap

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class; only state has no default.
 */
@Keep
data class MusicInfo(
    val appName: String = "",
    val pkgName: String = "",
    val state: State,
    val duration: Long = 0,
    val album: String = "",
    val albumArt: Bitmap? = null,
    val artist: String = "",
    val title: String = "",
    val volume: Int = 0,
    val maxVolume: Int = 0,
    val position: Long = 0,
)
