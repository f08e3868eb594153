/*
 * A callback for a custom-dial delete request that only writes logs. On success it logs the result
 * value of the RestResult, and on failure it logs the error. Both go under GalleryActivity's log
 * tag, read through getLogTagOf. It changes no state and shows nothing to the user.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.lib.log.Logger

class DeleteCustomDialCallbackFirst : AsyncCallback<RestResult<Int>, Error> {

    private val activity: GalleryActivity

    constructor(activity: GalleryActivity) {
        this.activity=activity
    }

    override fun onSuccess(result: RestResult<Int>) {
        Logger.logInfo(
            GalleryActivity.getLogTagOf(this@DeleteCustomDialCallbackFirst.activity),
            "deleteCustomDial onSuccess : ${result.result}"
        )

    }

    override fun onFailure(error: Error) {
        Logger.logInfo(
            GalleryActivity.getLogTagOf(this@DeleteCustomDialCallbackFirst.activity),
            "deleteCustomDial onFailure : $error"
        )

    }
}
