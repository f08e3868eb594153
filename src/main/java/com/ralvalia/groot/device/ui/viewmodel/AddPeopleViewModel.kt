/*
 * Holds the state of a screen for adding people as LiveData: a one-shot submit event, a
 * button-enabled flag wrapped in Event that starts as true, and an integer count that starts at 0.
 * Each mutable holder stays private, and callers get a read-only view through its getter.
 */
package com.ralvalia.groot.device.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralvalia.lib.common.Event

class AddPeopleViewModel : ViewModel() {
    private val mutableSubmitEvent = MutableLiveData<Event<Boolean>>()
    private val submitEvent: LiveData<Event<Boolean>> = mutableSubmitEvent

    private val mutableButtonEnabled = MutableLiveData(Event(true))
    private val buttonEnabled: LiveData<Event<Boolean>> = mutableButtonEnabled

    private val mutableCount = MutableLiveData(0)
    private val count: LiveData<Int> = mutableCount

    fun getButtonEnabled(): LiveData<Event<Boolean>> {
        return buttonEnabled
    }

    fun getSubmitEvent(): LiveData<Event<Boolean>> {
        return submitEvent
    }

    fun getCount() : LiveData<Int>{
        return count
    }

    fun submit() {
        // This and the other setters assign value directly, so they must be called on the main
        // thread.
        mutableSubmitEvent.value = Event(true)
    }

    fun setCount(count : Int){
        mutableCount.value = count
    }

    /**
     * 设置按钮是否可点击
     */
    fun setButtonEnabled(enabled: Boolean) {
        mutableButtonEnabled.value = Event(enabled)
    }
}
