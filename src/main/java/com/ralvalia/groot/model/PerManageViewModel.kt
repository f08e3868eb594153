/*
 * Builds the permission names to request for each feature: camera, audio, storage, location,
 * contacts, call log, phone and SMS. Each group is an array in its own LiveData, chosen once at
 * construction from the running SDK level. No member here sets these values again, so they are
 * fixed for the life of the view model.
 */
package com.ralvalia.groot.model

import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PerManageViewModel : ViewModel() {
    private val mutableCamera = MutableLiveData(arrayOf(android.Manifest.permission.CAMERA))
    val camera: LiveData<Array<String>> = mutableCamera

    private val mutableAudio = MutableLiveData(arrayOf(android.Manifest.permission.RECORD_AUDIO))
    val audio: LiveData<Array<String>> = mutableAudio

    private val mutableStorage =
        MutableLiveData(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE))
    val storage: LiveData<Array<String>> = mutableStorage

    /**
     * On API 29 (Q) and above, background location is added to the fine and coarse pair. Below 29,
     * only fine and coarse are requested.
     */
    private val mutableLocation = MutableLiveData(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        arrayOf(
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
    } else {
        arrayOf(
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
        )
    })
    val location: LiveData<Array<String>> = mutableLocation

    private val mutableContacts = MutableLiveData(arrayOf(android.Manifest.permission.READ_CONTACTS))
    val contacts: LiveData<Array<String>> = mutableContacts

    private val mutableCallLog = MutableLiveData(arrayOf(android.Manifest.permission.READ_CALL_LOG))
    val callLog: LiveData<Array<String>> = mutableCallLog

    /**
     * The function runs during property initialization but reads only Build.VERSION, so its place
     * among the fields does not matter.
     */
    private val mutablePhone: MutableLiveData<Array<String>> = createPhonePermissions()
    val phone: LiveData<Array<String>> = mutablePhone

    private val mutableSms = MutableLiveData(
        arrayOf(
            android.Manifest.permission.RECEIVE_SMS,
            android.Manifest.permission.READ_SMS,
        )
    )
    val sms: LiveData<Array<String>> = mutableSms

    /**
     * Picks phone permissions by SDK level. At API 30 and above, both checks pass and
     * READ_PHONE_NUMBERS replaces READ_PHONE_STATE. At API 29, the outer check passes but the
     * inner one fails, giving READ_PHONE_STATE, CALL_PHONE and ANSWER_PHONE_CALLS. API 28 (P)
     * yields the same three through its own branch. Below 28, READ_CALL_LOG takes the place of
     * ANSWER_PHONE_CALLS.
     */
    fun createPhonePermissions(): MutableLiveData<Array<String>> {
        return when {
            Build.VERSION.SDK_INT > Build.VERSION_CODES.P -> {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    MutableLiveData(arrayOf(
                        android.Manifest.permission.READ_PHONE_NUMBERS,
                        android.Manifest.permission.CALL_PHONE,
                        android.Manifest.permission.ANSWER_PHONE_CALLS,
                    ))
                } else {
                    MutableLiveData(arrayOf(
                        android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.CALL_PHONE,
                        android.Manifest.permission.ANSWER_PHONE_CALLS,
                    ))
                }
            }
            Build.VERSION.SDK_INT == Build.VERSION_CODES.P -> {
                MutableLiveData(arrayOf(
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.CALL_PHONE,
                    android.Manifest.permission.ANSWER_PHONE_CALLS,
                ))
            }
            else -> {
                MutableLiveData(arrayOf(
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.CALL_PHONE,
                    android.Manifest.permission.READ_CALL_LOG,
                ))
            }
        }
    }
}
