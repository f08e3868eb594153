/*
 * A logging-only callback for a custom-dial delete request, with the same behavior as
 * DeleteCustomDialCallbackFirst. The RestResult's result on success, or the error on failure, is
 * logged under GalleryActivity's log tag. The activity is kept only to read that tag.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.lib.log.Logger

class DeleteCustomDialCallbackSecond : AsyncCallback<RestResult<Int>, Error> {

    private val activity: GalleryActivity

    constructor(activity: GalleryActivity) {
        this.activity=activity
    }

    override fun onSuccess(result: RestResult<Int>) {
        Logger.logInfo(
            GalleryActivity.getLogTagOf(this@DeleteCustomDialCallbackSecond.activity),
            "deleteCustomDial onSuccess : ${result.result}"
        )

    }

    override fun onFailure(error: Error) {
        Logger.logInfo(
            GalleryActivity.getLogTagOf(this@DeleteCustomDialCallbackSecond.activity),
            "deleteCustomDial onFailure : $error"
        )

    }
}
