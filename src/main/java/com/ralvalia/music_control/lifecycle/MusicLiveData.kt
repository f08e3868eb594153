/*
 * Holds an observable array of MusicInfo values, and is open so it can be subclassed.
 */
package com.ralvalia.music_control.lifecycle

import androidx.lifecycle.MutableLiveData

import com.ralvalia.music_control.model.MusicInfo

open class MusicLiveData : MutableLiveData<Array<MusicInfo>>()
