/*
 * Async callback for a request returning RestResult<Int> that only logs the outcome under the
 * given activity's log tag, the error on failure and result.result on success, and changes no
 * state.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.device.base.BaseDeviceActivity
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.lib.log.Logger

/**
 * 删除自定义表盘回调
 * @param activity the dial screen (AestheticActivity, VideoBandActivity) whose log tag is used
 */
class DialInstallCallback(private val activity: BaseDeviceActivity) :
    AsyncCallback<RestResult<Int>, Error>() {
    override fun onFailure(error: Error) {
        Logger.logInfo(activity.logTag, "deleteCustomDial onFailure : $error")

    }

    override fun onSuccess(result: RestResult<Int>) {
        Logger.logInfo(activity.logTag, "deleteCustomDial onSuccess : ${result.result}")

    }
}
