/*
 * Holds the UI state for a screen that picks media Uris, shows a device's watch surfaces, and
 * deletes surfaces or a local directory. Each piece is read-only LiveData backed by a private
 * mutable one. Most setters take a nullable value, do nothing on null, and wrap the value in Event
 * before publishing. getDeviceSurfaceList chains two async calls: the BLE service lists the
 * watch's surfaces, then their ids go to DeviceModuleApi, whose reply fills items. The BLE service
 * and device are passed in on each call rather than held here.
 */
package com.ralvalia.groot.device.ui

import android.net.Uri
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralvalia.groot.device.model.api.DeviceModuleApi
import com.ralvalia.groot.lib.common.util.FileUtil
import com.ralvalia.groot.global.device.BleService
import com.ralvalia.groot.global.device.Device
import com.ralvalia.groot.global.device.model.DeviceDial
import com.ralvalia.groot.global.model.entity.ImgSaveOssResult
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.lib.common.Event
import java.io.File

class VideoBandViewModel : ViewModel() {
    private var mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading

    /**
     * Starts as an empty list so addSelectedUris has a list to append to.
     */
    private var mutableSelectedUris = MutableLiveData<MutableList<Uri>>(mutableListOf())
    val selectedUris: LiveData<MutableList<Uri>> = mutableSelectedUris

    private var mutableMessage = MutableLiveData<Event<String>>()
    val message: LiveData<Event<String>> = mutableMessage

    private var mutableTitle = MutableLiveData<Event<String>>()
    val title: LiveData<Event<String>> = mutableTitle

    private var mutableUri = MutableLiveData<Event<Uri>>()
    val uri: LiveData<Event<Uri>> = mutableUri

    /**
     * Typed Any; getDeviceSurfaceList stores the list from the dial reply here, or null when
     * either of its two requests fails.
     */
    private var mutableItems = MutableLiveData<Any>(ArrayList<Any>())
    val items: LiveData<Any> = mutableItems

    private var mutableVisible = MutableLiveData<Event<Boolean>>(Event(true))

     private var mutableTabIndex = MutableLiveData<Event<Int>>(Event(0))
     val tabIndex: LiveData<Event<Int>> = mutableTabIndex

     private var mutableSurfaceCount = MutableLiveData<Int>()
     val surfaceCount: LiveData<Int> = mutableSurfaceCount

     /**
      * Starts as Event(false), so an observer that attaches before any delete sees a false value.
      */
     private var mutableDeleteResult = MutableLiveData<Event<Boolean>>(Event(false))
     val deleteResult: LiveData<Event<Boolean>> = mutableDeleteResult

    private var mutableDirectory = MutableLiveData<Event<String>>()
    val directory: LiveData<Event<String>> = mutableDirectory

    private var mutableFileName = MutableLiveData<Event<String>>()
    val fileName: LiveData<Event<String>> = mutableFileName

    private var mutableImageResult = MutableLiveData<Event<ImgSaveOssResult>>()
    val imageResult: LiveData<Event<ImgSaveOssResult>> = mutableImageResult

    /**
     * postValue may be called from any thread, and observers get the value later on the main
     * thread. postDirectory works the same way, while the other post methods assign value directly
     * and so must be called on the main thread.
     */
    fun postUri(uri: Uri?){
        uri?.apply {
            mutableUri.postValue(Event(this))
        }

    }

    fun postFileName(string: String?){
        string?.apply {
            mutableFileName.value= Event(this)
        }
    }

    fun postImageResult(value: ImgSaveOssResult?){
        value?.apply {
            mutableImageResult.value = Event(this)
        }
    }

    fun postDirectory(string: String?){
        string?.apply {
            mutableDirectory.postValue(Event(this))
        }

    }

    fun postMessage(message:String?){
        message?.apply {
            mutableMessage.value = Event(this)
        }
    }

    fun showLoading(){
        mutableLoading.value = true
    }

    /**
     * With a null service no request is sent and deleteResult keeps its last value. Otherwise the
     * callback sets true on success and false on failure.
     */
    fun deleteSurface(index:Int,bleService: BleService<Device>?){
        bleService?.apply {
            deleteDeviceSurface(index, object : AsyncCallback<Void, Error>(){
                override fun onFailure(error: Error) {
                    mutableDeleteResult.value = Event(false)
                }

                override fun onSuccess(data: Void?) {
                    mutableDeleteResult.value = Event(true)
                }
            })
        }
    }

    /**
     * Nothing happens when wantLoad is false or bleService is null.
     */
    fun getDeviceSurfaceList(wantLoad:Boolean,bleService: BleService<Device>?,device: Device?){
        if(wantLoad){
            bleService?.getDeviceWatchSurfaceList(true,object : AsyncCallback<DeviceDial, Error>(){
                override fun onSuccess(result: DeviceDial) {
                    // Total surfaces the watch supports; for example, 2 dynamic plus 5 static
                    // gives 7.
                    mutableSurfaceCount.value = with(result){this.dynamicSupportCount.plus(this.staticSupportCount)}

                    // Builds the id list as "[id1,id2,...]"
                    val stringBuilder = StringBuilder()
                    stringBuilder.append("[")
                    for (index in result.surfaceInfos.indices) {
                        val surfaceInfo = result.surfaceInfos[index]
                        // The closing bracket is attached to the last id, so ids 3 and 7 give
                        // "[3,7]".
                        if(index == result.surfaceInfos.size -1){
                            stringBuilder.append(surfaceInfo.id.toString() + "]")
                        }else{
                            stringBuilder.append(surfaceInfo.id.toString()+",")
                        }
                    }
                    // With no surfaces the loop appends nothing, so this closes the string to
                    // "[]".
                    if (result.surfaceInfos.isEmpty()) stringBuilder.append("]")
                    // With a null device the dial list is not requested and items keeps its old
                    // value.
                    device?.apply {
                        DeviceModuleApi.getDialList(stringBuilder.toString(),this.pid,object :AsyncCallback<RestResult<List<DeviceDial.SurfaceInfo>>,Error>(){
                            override fun onFailure(error: Error) {
                                mutableItems.value = null
                            }

                            override fun onSuccess(result: RestResult<List<DeviceDial.SurfaceInfo>>) {
                                mutableItems.value = result.result
                            }
                        })
                    }
                }

                override fun onFailure(error: Error) {
                    // A failed surface listing clears items, the same as a failed dial request.
                    mutableItems.value= null
                }

            })
        }
    }

    /**
     * Deletion only runs when the path exists; a missing path is skipped without logging.
     */
    fun deleteDirectory(externalStoragePublicDirectory: String){
        val file = File(externalStoragePublicDirectory)
        if (file.exists()) {
            FileUtil.deleteDirectory(externalStoragePublicDirectory)
            Log.e("initDir", "删除成功")
        }
    }

    /**
     * A null list is ignored; otherwise the Uris are appended to the list held in selectedUris.
     */
    fun addSelectedUris(uris:List<Uri>?){
        uris?.run {
            mutableSelectedUris.value?.addAll(uris)
        }
    }

    fun postTitle(string: String?){
        string?.apply {
            mutableTitle.value = Event(this)
        }
    }
}
