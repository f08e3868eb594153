/*
 * Passes call state and call actions between callers and observers through LiveData. Answer,
 * reject, hang-up, mute and dial are published as Event-wrapped values, so each can be handled
 * once. The connected flag is a plain Boolean that starts false and can be updated from any
 * thread.
 */
package com.ralvalia.groot.device.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralvalia.lib.common.Event

class BlePhoneViewModel : ViewModel() {
    private val mutableConnected = MutableLiveData(false)
    private val connected: LiveData<Boolean> = mutableConnected

    private val mutableAnswerEvent = MutableLiveData<Event<Boolean>>()
    private val answerEvent: LiveData<Event<Boolean>> = mutableAnswerEvent

    /**
     * Muted starts with no value, so observers receive nothing until setMuted is first called.
     */
    private val mutableMuted = MutableLiveData<Event<Boolean>>()
    private val muted: LiveData<Event<Boolean>> = mutableMuted

    private val mutableRejectEvent = MutableLiveData<Event<Boolean>>()
    private val rejectEvent: LiveData<Event<Boolean>> = mutableRejectEvent

    private val mutableHangUpEvent = MutableLiveData<Event<Boolean>>()
    private val hangUpEvent: LiveData<Event<Boolean>> = mutableHangUpEvent

    private val mutableNumberEvent = MutableLiveData<Event<String>>()
    private val numberEvent: LiveData<Event<String>> = mutableNumberEvent

    fun getConnected(): LiveData<Boolean> {
        return connected
    }

    fun getHangUpEvent(): LiveData<Event<Boolean>> {
        return hangUpEvent
    }

    fun getRejectEvent(): LiveData<Event<Boolean>> {
        return rejectEvent
    }

    fun getAnswerEvent(): LiveData<Event<Boolean>> {
        return answerEvent
    }

    fun getMuted(): LiveData<Event<Boolean>> {
        return muted
    }

    fun getNumberEvent(): LiveData<Event<String>> {
        return numberEvent
    }

    fun setMuted(isMuted: Boolean) {
        // Unlike setConnected, this method and the action methods below set value synchronously,
        // so they must run on the main thread.
        mutableMuted.value = Event(isMuted)
    }

    fun setConnected(isConnected : Boolean){
        // postValue delivers on the main thread later. If several posts arrive before delivery,
        // only the last value reaches observers.
        mutableConnected.postValue(isConnected)
    }

    fun dial(number: String?) {
        // A null number is dropped, and no dial event is emitted for it.
        number?.let {
            mutableNumberEvent.value = Event(it)
        }
    }

    fun hangUp() {
        mutableHangUpEvent.value = Event(true)
    }

    fun reject() {
        mutableRejectEvent.value = Event(true)
    }

    fun answer() {
        mutableAnswerEvent.value = Event(true)
    }

}
