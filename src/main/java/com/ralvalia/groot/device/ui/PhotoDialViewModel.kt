/*
 * Holds photo-dial screen state as LiveData: loading flag, dial surfaces, surface count, picked
 * and selected image URIs, delete and save results, and title, notice and error messages. Private
 * mutable holders are exposed through read-only LiveData fields. Surfaces load in two steps. First
 * the device's watch-surface list is fetched over BleService. Then its ids go with the device pid
 * to DeviceModuleApi.getDialList, whose result fills surfaces. The BleService and Device are
 * passed into each call rather than kept.
 */
package com.ralvalia.groot.device.ui

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralvalia.groot.device.model.api.DeviceModuleApi
import com.ralvalia.groot.global.device.BleService
import com.ralvalia.groot.global.device.Device
import com.ralvalia.groot.global.device.model.DeviceDial
import com.ralvalia.groot.global.model.entity.ImgSaveOssResult
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.lib.common.Event

class PhotoDialViewModel : ViewModel() {

    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading

    /**
     * Starts as an empty list; null is posted whenever either loading step fails.
     */
    private val mutableSurfaces = MutableLiveData<MutableList<DeviceDial.SurfaceInfo>?>(mutableListOf())
    val surfaces: LiveData<MutableList<DeviceDial.SurfaceInfo>?> = mutableSurfaces

    private val mutableSelectedUris = MutableLiveData<MutableList<Uri>?>(mutableListOf())
    val selectedUris: LiveData<MutableList<Uri>?> = mutableSelectedUris

    private val mutablePickedUri = MutableLiveData<Event<Uri>>()
    val pickedUri: LiveData<Event<Uri>> = mutablePickedUri

    /**
     * Starts as Event(false), so an observer attached before any delete sees false.
     */
    private val mutableDeleteResult = MutableLiveData<Event<Boolean>>(Event(false))
    val deleteResult: LiveData<Event<Boolean>> = mutableDeleteResult

    private val mutableSaveFlag = MutableLiveData<Event<Boolean>>(Event(false))

    private val mutableTitleMessage = MutableLiveData<Event<String>>()
    val titleMessage: LiveData<Event<String>> = mutableTitleMessage

    private val mutableSaveResult = MutableLiveData<Event<ImgSaveOssResult>>()
    val saveResult: LiveData<Event<ImgSaveOssResult>> = mutableSaveResult

    private val mutableErrorCode = MutableLiveData<Event<Int>>(Event(0))
    val errorCode: LiveData<Event<Int>> = mutableErrorCode

    private val mutableErrorMessage = MutableLiveData<Event<String>>()
    val errorMessage: LiveData<Event<String>> = mutableErrorMessage

    private val mutableNoticeMessage = MutableLiveData<Event<String>>()
    val noticeMessage: LiveData<Event<String>> = mutableNoticeMessage

    private val mutableSurfaceCount = MutableLiveData<Int>()
    val surfaceCount: LiveData<Int> = mutableSurfaceCount

    /**
     * Null results are dropped. postValue makes this callable from any thread.
     */
    fun postSaveResult(result: ImgSaveOssResult?) {
        result ?: return
        mutableSaveResult.postValue(Event(result))
    }

    /**
     * Uses setValue, so unlike the postValue setters this must be called on the main thread.
     */
    fun postPickedUri(uri: Uri?) {
        uri ?: return
        mutablePickedUri.value = Event(uri)
    }

    /**
     * Like postPickedUri, this sets the value directly and needs the main thread.
     */
    fun postTitleMessage(title: String?) {
        title ?: return
        mutableTitleMessage.value = Event(title)
    }

    fun postNoticeMessage(message: String?) {
        message ?: return
        mutableNoticeMessage.postValue(Event(message))
    }

    fun postErrorMessage(message: String?) {
        message ?: return
        mutableErrorMessage.postValue(Event(message))
    }

    fun startLoading() {
        mutableLoading.postValue(true)
    }

    /**
     * A null service returns with no deleteResult posted; otherwise success posts true and failure
     * false.
     */
    fun deleteSurface(position: Int, service: BleService<com.ralvalia.groot.global.device.Device>?) {
        service ?: return
        service.deleteDeviceSurface(position, object : AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
            override fun onSuccess(result: Void?) {
                mutableDeleteResult.postValue(Event(true))
            }

            override fun onFailure(error: com.ralvalia.groot.lib.common.error.Error) {
                mutableDeleteResult.postValue(Event(false))
            }
        })
    }

    /**
     * With forceRefresh false, or a null service, nothing is fetched and no LiveData changes.
     */
    fun getDeviceSurfaceList(
        forceRefresh: Boolean,
        service: BleService<com.ralvalia.groot.global.device.Device>?,
        device: Device?
    ) {
        if (!forceRefresh) {
            return
        }
        service ?: return
        service.getDeviceWatchSurfaceList(
            true,
            object : AsyncCallback<DeviceDial, com.ralvalia.groot.lib.common.error.Error>() {
                override fun onSuccess(result: DeviceDial) {
                    // Total slots are dynamic plus static support counts, e.g. 2 + 8 posts 10.
                    mutableSurfaceCount.postValue(result.dynamicSupportCount + result.staticSupportCount)

                    // Surface ids joined as "[id1,id2,...]"
                    val sb = StringBuilder()
                    sb.append("[")
                    for ((i, surfaceInfo) in result.surfaceInfos.withIndex()) {
                        // The last id closes the bracket, e.g. ids 3 and 7 give "[3,7]".
                        if (i == result.surfaceInfos.size - 1) {
                            sb.append("${surfaceInfo.id}]")
                        } else {
                            sb.append("${surfaceInfo.id},")
                        }
                    }
                    // An empty list never enters the loop, so this yields "[]".
                    if (result.surfaceInfos.isEmpty()) sb.append("]")

                    // Without a device the count is already posted but surfaces keep their
                    // previous value.
                    if (device == null) return
                    DeviceModuleApi.getDialList(sb.toString(),
                        device.pid, object : AsyncCallback<RestResult<MutableList<DeviceDial.SurfaceInfo>>, com.ralvalia.groot.lib.common.error.Error>() {
                            override fun onSuccess(result: RestResult<MutableList<DeviceDial.SurfaceInfo>>) {
                                mutableSurfaces.postValue(result.result)
                            }

                            // A dial-list failure and a device-list failure both post null, so
                            // observers cannot tell them apart.
                            override fun onFailure(error: com.ralvalia.groot.lib.common.error.Error) {
                                mutableSurfaces.postValue(null)
                            }
                        })
                }

                override fun onFailure(error: com.ralvalia.groot.lib.common.error.Error) {
                    mutableSurfaces.postValue(null)
                }
            })
    }

    fun addSelectedUris(uris: MutableList<Uri>?) {
        uris ?: return
        // Adds to the held list in place without setting a new value, so observers are not
        // notified; nothing is added while the value is null.
        mutableSelectedUris.value?.addAll(uris)
    }
}
