package com.ralvalia.groot.main.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralvalia.lib.common.Event

class EditCardViewModel : ViewModel() {
    private val mutableCardList = MutableLiveData<Event<List<String>>>(Event(mutableListOf()))
    val cardList: LiveData<Event<List<String>>> = mutableCardList
    /**
     * A null list is ignored, so observers keep the previous list rather than getting an empty
     * one.
     */
    fun setCardList(value: List<String>?) {
        if (null != value) {
            mutableCardList.value = Event(value)
        }
    }

    private val mutableSelectedList = MutableLiveData<Event<List<String>>>(Event(mutableListOf()))
    val selectedList: LiveData<Event<List<String>>> = mutableSelectedList
    fun setSelectedList(value: List<String>?) {
        if (null != value) {
            mutableSelectedList.value = Event(value)
        }
    }

    /**
     * flagEvent starts as Event(true) while flag starts false, so the two begin out of step.
     */
    private val mutableFlagEvent = MutableLiveData<Event<Boolean>>(Event(true))
    val flagEvent: LiveData<Event<Boolean>> = mutableFlagEvent
    fun setFlagEvent(value: Boolean) {
        mutableFlagEvent.value = Event(value)
    }

    private val mutableFlag = MutableLiveData<Boolean>(false)
    val flag: LiveData<Boolean> = mutableFlag
    fun setFlag(value: Boolean) {
        mutableFlag.value = value
    }

}
