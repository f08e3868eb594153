/*
 * Holds UI state for a card-editing screen: a list of card strings, a list of selected strings, a
 * show-add flag and an edited flag, each kept in a private MutableLiveData and exposed as
 * read-only LiveData. Both lists start as empty lists wrapped in Event, and only the setters here
 * change them.
 */
package com.ralvalia.groot.main.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralvalia.lib.common.Event

class EditCardViewModel : ViewModel() {
    private val mutableCardList = MutableLiveData<Event<List<String>>>(Event(mutableListOf()))
    val cardList: LiveData<Event<List<String>>> = mutableCardList
    /**
     * A null argument is dropped, so observers keep the previous list and get no new emission. Any
     * non-null list is wrapped in a fresh Event, even one equal to the current list;
     * setSelectedList below follows the same rule.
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
     * showAddEvent starts as Event(true) while edited starts false, so the two begin out of step.
     */
    private val mutableShowAddEvent = MutableLiveData<Event<Boolean>>(Event(true))
    val showAddEvent: LiveData<Event<Boolean>> = mutableShowAddEvent
    fun setShowAddEvent(value: Boolean) {
        mutableShowAddEvent.value = Event(value)
    }

    /**
     * Unlike the other three fields, edited holds a bare Boolean with no Event wrapper. Its
     * setter, like the others, assigns value, so it must run on the main thread.
     */
    private val mutableEdited = MutableLiveData<Boolean>(false)
    val edited: LiveData<Boolean> = mutableEdited
    fun setEdited(value: Boolean) {
        mutableEdited.value = value
    }

}
