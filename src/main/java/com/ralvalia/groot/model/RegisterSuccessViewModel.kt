/*
 * Holds signals for a registration-success screen. The success and next-step signals start empty
 * and are set to Event(true) by their fire methods, while registered is fixed at creation.
 */
package com.ralvalia.groot.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralvalia.groot.global.AppRuntime
import com.ralvalia.lib.common.Event

class RegisterSuccessViewModel : ViewModel() {
    private val mutableSuccess = MutableLiveData<Event<Boolean>>()
    val success: LiveData<Event<Boolean>> = mutableSuccess
    fun fireSuccess() {
        mutableSuccess.value = Event(true)
    }

    /**
     * This value comes from AppRuntime.isChinaRegion() when the view model is created, and there
     * is no setter, so it never changes afterward.
     */
    private val mutableRegistered = MutableLiveData<Event<Boolean>>(Event(AppRuntime.isChinaRegion()))
    val registered: LiveData<Event<Boolean>> = mutableRegistered

    private val mutableNextStep = MutableLiveData<Event<Boolean>>()
    val nextStep: LiveData<Event<Boolean>> = mutableNextStep
    fun fireNextStep() {
        mutableNextStep.value = Event(true)
    }

}
