/*
 * MutableLiveData that leaves setValue and postValue without effect when the new value equals the
 * current one.
 */
package com.ralvalia.lib.common

import androidx.lifecycle.MutableLiveData

/**
 * 相同数据不进行通知
 */
class DiffLiveData<T>: MutableLiveData<T>() {
    override fun setValue(value: T) {
        // The comparison uses equals, and null equals null, so setting null twice notifies
        // observers only once.
        if (this.value != value) {
            super.setValue(value)
        }
    }

    override fun postValue(value: T) {
        if (this.value != value) {
            super.postValue(value)
        }
    }
}
