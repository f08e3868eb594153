/*
 * Holds a read-only failed flag that starts false; markFailed sets it true for observers.
 */
package com.ralvalia.groot.device.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BtPairFailViewModel : ViewModel() {

    private val mutableFailed = MutableLiveData(false)
    val failed = mutableFailed as LiveData<Boolean>

    fun markFailed() {
        mutableFailed.value = true
    }
}
