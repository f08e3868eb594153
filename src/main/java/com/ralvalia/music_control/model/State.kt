/*
 * Playback states carried by MusicInfo, from NONE through STOPPED and PAUSED to PLAYING.
 */
package com.ralvalia.music_control.model

enum class State { NONE, STOPPED, PAUSED, PLAYING }
