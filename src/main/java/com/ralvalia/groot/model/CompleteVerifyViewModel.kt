/*
 * Holds state for a verification-complete screen: the account, a verify-done signal, an agreement
 * flag and a refresh signal, each private mutable and exposed read-only, with every value wrapped
 * in Event.
 */
package com.ralvalia.groot.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralvalia.groot.global.model.entity.AccountInfo
import com.ralvalia.groot.user.model.SharedPrefsUser
import com.ralvalia.lib.common.Event

class CompleteVerifyViewModel : ViewModel() {
    /**
     * The account is read once, when the view model is created, so a later change to stored prefs
     * shows here only through setAccount.
     */
    private val mutableAccount = MutableLiveData(Event(SharedPrefsUser.getAccountInfo()))
    val account: LiveData<Event<AccountInfo>> = mutableAccount
    fun setAccount(value: AccountInfo) {
        mutableAccount.value = Event(value)
    }

    /**
     * This has no initial value, so observers receive nothing until markVerifyDone runs; refresh
     * behaves the same way.
     */
    private val mutableVerifyDone = MutableLiveData<Event<Boolean>>()
    val verifyDone: LiveData<Event<Boolean>> = mutableVerifyDone
    fun markVerifyDone() {
        mutableVerifyDone.value = Event(true)
    }

    private val mutableAgreed = MutableLiveData(Event(true))
    val agreed: LiveData<Event<Boolean>> = mutableAgreed
    fun setAgreed(value: Boolean) {
        mutableAgreed.value = Event(value)
    }

    /**
     * Same effect as setAgreed(true).
     */
    fun markAgreed() {
        mutableAgreed.value = Event(true)
    }

    private val mutableRefresh = MutableLiveData<Event<Boolean>>()
    val refresh: LiveData<Event<Boolean>> = mutableRefresh
    fun triggerRefresh() {
        mutableRefresh.value = Event(true)
    }

}
