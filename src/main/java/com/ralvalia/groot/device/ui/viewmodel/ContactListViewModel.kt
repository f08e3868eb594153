/*
 * Exposes a contact list, which starts empty, and a refreshing flag, which starts false, as
 * read-only LiveData.
 */
package com.ralvalia.groot.device.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralvalia.groot.global.model.entity.PeoPleEntity

import java.util.ArrayList

class ContactListViewModel : ViewModel() {
    private val mutableContacts = MutableLiveData<List<PeoPleEntity>>(ArrayList())
    private val contacts: LiveData<List<PeoPleEntity>> = mutableContacts

    private val mutableRefreshing = MutableLiveData(false)
    private val refreshing: LiveData<Boolean> = mutableRefreshing

    fun getContacts(): LiveData<List<PeoPleEntity>> {
        return contacts
    }

    fun getRefreshing(): LiveData<Boolean> {
        return refreshing
    }

    fun refresh() {
        // This class only ever sets the flag to true, and no method here sets it back to false.
        mutableRefreshing.value = true
    }

    fun setContacts(list: List<PeoPleEntity>) {
        // postValue lets a background thread supply the loaded list. Observers receive it later on
        // the main thread.
        mutableContacts.postValue(list)
    }
}
