/*
 * Logs the outcome of a custom-dial delete request under the owning PhotoDialActivity's logTag.
 * Failure logs the error and success logs the value carried in the RestResult. Neither path
 * changes any state or notifies the activity.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.lib.log.Logger

class PhotoDialCustomDialCallback(private val activity: PhotoDialActivity) :
    AsyncCallback<RestResult<Int>, com.ralvalia.groot.lib.common.error.Error>() {
    override fun onFailure(error: com.ralvalia.groot.lib.common.error.Error) {
        Logger.logInfo(activity.logTag, "deleteCustomDial onFailure : $error")
    }

    override fun onSuccess(result: RestResult<Int>) {
        Logger.logInfo(activity.logTag, "deleteCustomDial onSuccess : ${result.result}")
    }
}
