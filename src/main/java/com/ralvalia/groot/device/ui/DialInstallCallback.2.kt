package com.ralvalia.groot.device.ui

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.lib.log.Logger

/**
 * Only logs the outcome; neither branch changes the activity or its UI, and success logs the
 * returned value.
 */
private class DialInstallCallback(val activity: VideoBandActivity) : AsyncCallback<RestResult<Int>, Error>() {
    override fun onFailure(error: Error) {
        Logger.logInfo(activity.logTag, "deleteCustomDial onFailure : $error")
    }

    override fun onSuccess(result: RestResult<Int>) {
        Logger.logInfo(activity.logTag, "deleteCustomDial onSuccess : ${result.result}")
    }

}
