/*
 * Callback for uploading a parsed health result. It logs the server reply and turns it into an
 * upload success or failure message on the sync's callback, if one was given. The Boolean inside
 * the reply is not checked, so any successful call counts as success.
 */
package com.ralvalia.groot.device;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;

public class DeviceCenter$21$2 extends AsyncCallback<RestResult<Boolean>, Error> {
    public final DeviceCenter$21 this$1;

    public DeviceCenter$21$2(DeviceCenter$21 outer) {
        this.this$1 = outer;
    }

    @Override
    public void onSuccess(RestResult<Boolean> restResult) {
        Logger.logInfo("groot-device-center", "uploadResultData onSuccess:" + restResult);
        if (this.this$1.val$callback != null) {
            this.this$1.val$callback.sendUploadSuccessMessage();
        }
    }

    @Override
    public void onFailure(Error error) {
        Logger.logError("groot-device-center", "uploadResultData onFailure:" + error);
        if (this.this$1.val$callback != null) {
            this.this$1.val$callback.sendUploadFailureMessage(error);
        }
    }
}
