/*
 * Holds the gallery screen's state as LiveData pairs, each a mutable holder and a read-only view,
 * and runs the two watch calls the install needs. The activity observes ready, items, deleteResult
 * and saveResult to advance the install, and reads the rest on demand. The Event-wrapped Int
 * values store option list positions. Setters use setValue, which must be called on the main
 * thread. The exceptions are postPhoto, postErrorMessage and the dial list results, which use
 * postValue from any thread.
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
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.lib.common.Event

class GalleryViewModel : ViewModel() {

    private val readyData: MutableLiveData<Boolean> = MutableLiveData()
    val ready: LiveData<Boolean> = readyData

    /**
     * Starts as an empty list, so an observer's first call sees no dial entries.
     * loadDeviceSurfaceList later posts the server list or null.
     */
    val itemsData: MutableLiveData<Any> = MutableLiveData<Any>(ArrayList<Any>())
    val items: LiveData<Any> = itemsData

    /**
     * The activity and addSelectedPhotos change this list in place without setting a new value, so
     * observers are not notified of those changes.
     */
    val selectedPhotosData: MutableLiveData<MutableList<Uri>> =
        MutableLiveData<MutableList<Uri>>(ArrayList<Uri>())
    val selectedPhotos: LiveData<MutableList<Uri>> = selectedPhotosData

    val photoData: MutableLiveData<Event<Uri>> = MutableLiveData()
    val photo: LiveData<Event<Uri>> = photoData

    /**
     * Starts false, so the first observation does not count as a successful delete.
     */
    private val deleteResultData: MutableLiveData<Event<Boolean>> =
        MutableLiveData<Event<Boolean>>(Event<Boolean>(false))
    val deleteResult: LiveData<Event<Boolean>> = deleteResultData

    val toggleData: MutableLiveData<Event<Boolean>> = MutableLiveData<Event<Boolean>>(Event(false))

    val errorData: MutableLiveData<Event<String>> = MutableLiveData<Event<String>>()

    private val saveResultData: MutableLiveData<Event<ImgSaveOssResult>> =
        MutableLiveData<Event<ImgSaveOssResult>>()
    val saveResult: LiveData<Event<ImgSaveOssResult>> = saveResultData

    /**
     * The activity reads this as the index into the upload reply's filenameList. It starts at 0.
     */
    private val progressData: MutableLiveData<Event<Int>> =
        MutableLiveData<Event<Int>>(Event<Int>(0))
    val progress: LiveData<Event<Int>> = progressData

    val messageData: MutableLiveData<Event<String>> = MutableLiveData<Event<String>>()

    private val textData: MutableLiveData<Event<String>> = MutableLiveData<Event<String>>()
    val text: LiveData<Event<String>> = textData

    /**
     * index, count and position hold option list positions, starting at 0, 0 and 4. The activity
     * uses them for the time location, top content and bottom content choices.
     */
    private val indexData: MutableLiveData<Event<Int>> = MutableLiveData<Event<Int>>(Event<Int>(0))
    val index: LiveData<Event<Int>> = indexData

    val countData: MutableLiveData<Event<Int>> = MutableLiveData<Event<Int>>(Event<Int>(0))
    val count: LiveData<Event<Int>> = countData

    private val positionData: MutableLiveData<Event<Int>> = MutableLiveData<Event<Int>>(Event<Int>(4))
    val position: LiveData<Event<Int>> = positionData

    val sizeData: MutableLiveData<Int> = MutableLiveData()
    val size: LiveData<Int> = sizeData

    /**
     * A null message is dropped, here and in the other setters that take nullable values.
     */
    fun postMessage(message: String?) : Unit {
        if (message != null) {
            this@GalleryViewModel.messageData.setValue(Event(message))
        }
    }
    fun postPosition(position: Int) : Unit {
        this@GalleryViewModel.positionData.setValue(Event(position))
    }

    fun postCount(count: Int) : Unit {
        this@GalleryViewModel.countData.setValue(Event(count))
    }

    fun postReady() : Unit {
        this@GalleryViewModel.readyData.setValue(true)
    }

    /**
     * Deletes the watch dial with the given id through the BLE service, and posts the outcome to
     * deleteResult as true or false. Without a service nothing is posted, so no observer runs.
     */
    fun deleteSurface(index: Int, bleService: BleService<Device?>?) : Unit {
        if (bleService != null) {
            bleService.deleteDeviceSurface(index,
                object : AsyncCallback<Void?, Error>() {
                    override fun onSuccess(result: Void?) : Unit {
                        this@GalleryViewModel.deleteResultData.setValue(Event<Boolean>(true))
                    }

                    override fun onFailure(error: Error) : Unit {
                        this@GalleryViewModel.deleteResultData.setValue(Event<Boolean>(false))
                    }
                })
        }
    }

    /**
     * Posts the server's entries for the dials on the watch, as "[3,8,12]", into items; null when
     * either side fails.
     */
    fun loadDeviceSurfaceList(bleService: BleService<Device?>?, device: Device?) : Unit {
        bleService?.getDeviceWatchSurfaceList(true, object : AsyncCallback<DeviceDial, Error>() {
            override fun onSuccess(dial: DeviceDial) : Unit {
                val ids = dial.surfaceInfos.joinToString(",", "[", "]") { it.id.toString() }
                // Without a device the server is never asked, and items gets no new value.
                device?.let {
                    DeviceModuleApi.getDialList(ids, it.pid, object : AsyncCallback<RestResult<List<DeviceDial.SurfaceInfo>>, Error>() {
                        override fun onSuccess(result: RestResult<List<DeviceDial.SurfaceInfo>>) : Unit {
                            this@GalleryViewModel.itemsData.postValue(result.result)
                        }

                        override fun onFailure(error: Error) : Unit {
                            this@GalleryViewModel.itemsData.postValue(null)
                        }
                    })
                }
            }

            override fun onFailure(error: Error) : Unit {
                this@GalleryViewModel.itemsData.postValue(null)
            }
        })
    }

    fun postIndex(position: Int) : Unit {
        this@GalleryViewModel.indexData.setValue(Event(position))
    }

    /**
     * Appends to the current list in place. A null argument or a missing list leaves it unchanged.
     */
    fun addSelectedPhotos(selected: List<Uri>?) : Unit {
        if (selected != null) {
            val photos =
                this@GalleryViewModel.selectedPhotosData.getValue()
            if (photos != null) {
                photos.addAll(selected)
            }
        }
    }

    /**
     * Stores the downloaded dial package path. The activity calls it through runOnUiThread because
     * setValue is used.
     */
    fun postText(text: String?) : Unit {
        if (text != null) {
            textData.setValue(Event(text))
        }
    }

    fun postPhoto(photo: Uri?) : Unit {
        if (photo != null) {
            this@GalleryViewModel.photoData.postValue(Event(photo))
        }
    }

    fun postSaveResult(result: ImgSaveOssResult?) : Unit {
        if (result != null) {
            this@GalleryViewModel.saveResultData.setValue(Event<ImgSaveOssResult>(result))
        }
    }

    fun postErrorMessage(message: String?) : Unit {
        if (message != null) {
            this@GalleryViewModel.errorData.postValue(Event(message))
        }
    }
}
