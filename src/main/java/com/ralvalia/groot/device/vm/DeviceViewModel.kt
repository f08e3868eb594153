/*
 * Loads bind entries off the main thread: fetchProductList calls the repository on the IO
 * dispatcher inside viewModelScope and posts the result to the private holder behind read-only
 * productList.
 */
package com.ralvalia.groot.device.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralvalia.groot.device.model.Repository
import com.ralvalia.groot.global.model.entity.BindEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeviceViewModel: ViewModel() {

    private val mutableProductList: MutableLiveData<List<BindEntry>> = MutableLiveData()
    val productList: LiveData<List<BindEntry>> = mutableProductList

    fun fetchProductList(forceUpdate: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val list = Repository.fetchBindEntry(forceUpdate)
            // postValue, not setValue, because this runs on an IO thread; observers get the list
            // on the main thread.
            mutableProductList.postValue(list)
        }
    }
}
