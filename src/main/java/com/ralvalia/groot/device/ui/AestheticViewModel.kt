/*
 * Keeps the state of an aesthetic-style screen as pairs of a private MutableLiveData and a public
 * read-only LiveData view, so only this class writes values. Screens push values in through the
 * post methods, which drop a null argument and leave the previous value in place. Three loaders
 * run asynchronous callbacks: deleteSurface reports a success flag, loadDeviceSurfaceList chains a
 * bleService query for the surface list into a server request keyed by those ids and the device
 * pid, and loadPictureStyles fetches styles for a type. Most one-shot values are wrapped in Event.
 */
package com.ralvalia.groot.device.ui

import android.graphics.Bitmap
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralvalia.groot.device.model.api.DeviceModuleApi
import com.ralvalia.groot.device.model.entity.ImageStyle
import com.ralvalia.groot.device.model.entity.PictureStyle
import com.ralvalia.groot.global.device.BleService
import com.ralvalia.groot.global.device.Device
import com.ralvalia.groot.global.device.model.DeviceDial
import com.ralvalia.groot.global.model.entity.ImgSaveOssResult
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.lib.common.Event

import java.util.ArrayList

class AestheticViewModel : ViewModel(){
    // loading
    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading
    /**
     * Starts as an empty list, not null, so addSelectedUris has a list to append into.
     */
    private val mutableSelectedUris = MutableLiveData<MutableList<Uri>>(ArrayList())
    val selectedUris: LiveData<MutableList<Uri>> = mutableSelectedUris
    private val mutableMessage = MutableLiveData<Event<String?>>()
    val message: LiveData<Event<String?>> = mutableMessage
    private val mutableDialName = MutableLiveData<Event<String?>>()
    val dialName: LiveData<Event<String?>> = mutableDialName
    private val imageUriEvent = MutableLiveData<Event<Uri>>()

    private val mutableBitmap = MutableLiveData<Event<Bitmap?>>()
    val bitmap: LiveData<Event<Bitmap?>> = mutableBitmap
    //表面信息
    private val mutableSurfaceInfos = MutableLiveData<List<DeviceDial.SurfaceInfo>?>(ArrayList())
    val surfaceInfos: LiveData<List<DeviceDial.SurfaceInfo>?> = mutableSurfaceInfos
    private val pendingFlag = MutableLiveData<Event<Boolean>>(Event(false))
    private val mutableImageStyles = MutableLiveData<Event<MutableList<ImageStyle>?>>()
    val imageStyles: LiveData<Event<MutableList<ImageStyle>?>> = mutableImageStyles
    private val mutableUri = MutableLiveData<Event<Uri?>>()
    val uri: LiveData<Event<Uri?>> = mutableUri
    /**
     * Written only by loadDeviceSurfaceList, as the sum of the dynamic and static counts the
     * device reports.
     */
    private val mutableSurfaceCount = MutableLiveData<Int>()
    val surfaceCount: LiveData<Int> = mutableSurfaceCount
    /**
     * Starts as Event(false), so an observer attached before any delete receives false at once;
     * deleteSurface later posts true or false.
     */
    private val mutableDeleteResult = MutableLiveData<Event<Boolean>>(Event(false))
    val deleteResult: LiveData<Event<Boolean>> = mutableDeleteResult
    private val mutablePictureStyles = MutableLiveData<Event<List<PictureStyle>?>>()
    val pictureStyles: LiveData<Event<List<PictureStyle>?>> = mutablePictureStyles
    private val mutableErrorMessage = MutableLiveData<Event<String?>>()
    val errorMessage: LiveData<Event<String?>> = mutableErrorMessage
    private val mutableSaveResult = MutableLiveData<Event<ImgSaveOssResult?>>()
    val saveResult: LiveData<Event<ImgSaveOssResult?>> = mutableSaveResult
    private val mutableProgress = MutableLiveData<Event<Int>>(Event(0))
    val progress: LiveData<Event<Int>> = mutableProgress

    /**
     * 添加图片uri
     * @param uris
     */
    fun addSelectedUris(uris: List<Uri>?) {
        if (uris != null) {
            // Appends in place to the list already held, without setting a new value, so the
            // LiveData keeps the same list object and sends no change notification.
            mutableSelectedUris.value?.addAll(uris)
        }
    }

    /**
     * 发布bitmap
     * @param bitmap
     */
    fun postBitmap(bitmap: Bitmap?) {
        if (bitmap != null) {
            // Assigns value directly, which LiveData requires on the main thread and delivers at
            // once; postDialName, postSaveResult, postImageStyles and postMessage use postValue
            // instead, which may be called from any thread and queues the update.
            mutableBitmap.value = Event(bitmap)
        }
    }

    /**
     * 发布表盘名字
     * @param dialName
     */
    fun postDialName(dialName: String?) {
        if (dialName != null) {
            mutableDialName.postValue(Event(dialName))
        }
    }

    /**
     * 发布保存结果
     * @param result
     */
    fun postSaveResult(result: ImgSaveOssResult?) {
        if (result != null) {
            mutableSaveResult.postValue(Event(result))
        }
    }

    /**
     * 发布错误信息
     * @param errorMessage
     */
    fun postErrorMessage(errorMessage: String?) {
        if (errorMessage != null) {
            mutableErrorMessage.value = Event(errorMessage)
        }
    }

    /**
     * 发布图片样式
     * @param imageStyles
     */
    fun postImageStyles(imageStyles: MutableList<ImageStyle>?) {
        if (imageStyles != null) {
            mutableImageStyles.postValue(Event(imageStyles))
        }
    }

    /**
     * A null msg is dropped, so message keeps its last value.
     */
    fun postMessage(msg: String?) {
        if (msg != null) {
            mutableMessage.postValue(Event(msg))
        }
    }

    /**
     * 发布uri
     * @param uri
     */
    fun postUri(uri: Uri?) {
        if (uri != null) {
            mutableUri.value = Event(uri)
        }
    }

    fun showLoading() {
        // Uses postValue, so it may be called from a background thread.
        mutableLoading.postValue(true)
    }

    /**
     * 删除图片样式
     */
    fun clearImageStyles() {
        // Empties the list inside the current imageStyles event in place; with no event posted yet
        // the safe calls make this a no-op, and no new value is set.
        mutableImageStyles.value?.peekContent()?.clear()
    }

    /**
     * 删除表面
     * @param removeSurface
     * @param bleService
     */
    fun deleteSurface(removeSurface: Int, bleService: BleService<Device>?) {
        // With a null bleService nothing is sent and deleteResult keeps its previous value;
        // otherwise the callback posts true on success and false on any failure, without
        // forwarding the error.
        bleService?.deleteDeviceSurface(removeSurface, object : AsyncCallback<Void, Error>() {
            override fun onFailure(errorInfo: Error) {
                mutableDeleteResult.postValue(Event(false))
            }

            override fun onSuccess(result: Void?) {
                mutableDeleteResult.postValue(Event(true))
            }
        })
    }

    /**
     * 加载设备表面列表
     * @param isLoadAll
     * @param bleService
     * @param device
     */
    fun loadDeviceSurfaceList(
        isLoadAll: Boolean,
        bleService: BleService<Device>?,
        device: Device?
    ) {
        // With isLoadAll false nothing happens, and surfaceInfos and surfaceCount stay as they
        // were.
        if (!isLoadAll) {
            return
        }
        bleService?.getDeviceWatchSurfaceList(true, object : AsyncCallback<DeviceDial, Error>() {
                override fun onFailure(errorInfo: Error) {
                    // A failed surface-list query posts null rather than an empty list.
                    mutableSurfaceInfos.postValue(null)
                }

                override fun onSuccess(dial: DeviceDial) {
                    // Total count is the sum of both, e.g. 2 dynamic plus 5 static gives 7; it is
                    // posted before the server lookup, so it updates even when that lookup fails.
                    mutableSurfaceCount.postValue(dial.dynamicSupportCount + dial.staticSupportCount)
                    // Builds a bracketed id list, e.g. ids 3, 8, 12 give "[3,8,12]"; the closing
                    // bracket follows the last id, or the opening bracket when there are no ids.
                    val surfaceInfo = StringBuilder()
                    surfaceInfo.append("[")
                    for (i in dial.surfaceInfos.indices) {
                        if (i == dial.surfaceInfos.size - 1) {
                            surfaceInfo.append("${dial.surfaceInfos[i].id}]")
                        } else {
                            surfaceInfo.append("${dial.surfaceInfos[i].id},")
                        }
                    }
                    if (dial.surfaceInfos.isEmpty()) surfaceInfo.append("]")
                    // Without a device no server request is made, so surfaceInfos stays unchanged
                    // even though surfaceCount was already posted.
                    device?.let {
                        DeviceModuleApi.getDialList(surfaceInfo.toString(), it.pid ,
                            object : AsyncCallback<RestResult<List<DeviceDial.SurfaceInfo>>, Error>() {
                                override fun onFailure(error: Error) {
                                    mutableSurfaceInfos.postValue(null)
                                }

                                override fun onSuccess(result: RestResult<List<DeviceDial.SurfaceInfo>>) {
                                    // Posts result.result unchanged, replacing whatever list was
                                    // held before.
                                    mutableSurfaceInfos.postValue(result.result)
                                }
                            })
                    }
                }
            })
    }

    /**
     * 加载图片样式
     * @param aestheticsType
     */
    fun loadPictureStyles(aestheticsType: Int) {
        // Failure posts an Event holding null, while a success whose result is null posts nothing,
        // so observers get no update in that case.
        DeviceModuleApi.getComputingAesthetics(aestheticsType,object : AsyncCallback<RestResult<List<PictureStyle>>, Error>() {
            override fun onFailure(e: Error) {
                mutablePictureStyles.postValue(Event(null))
            }

            override fun onSuccess(result: RestResult<List<PictureStyle>>) {
                if (result.result != null) {
                    mutablePictureStyles.postValue(Event(result.result))
                }
            }
        })
    }
}
