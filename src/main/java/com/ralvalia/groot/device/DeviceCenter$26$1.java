/*
 * Handles the server reply to a repair file request. A non-null result with code 0 stores the
 * current time as the device's repair time and hands the RepairFileInfo to the caller. Any other
 * reply becomes a failure message that names the reply code. Transport failures are passed on
 * unchanged. The caller's callback is optional in every branch.
 */
package com.ralvalia.groot.device;

import com.ralvalia.groot.device.model.SharedPrefsDevice;
import com.ralvalia.groot.global.model.entity.RepairFileInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;

public class DeviceCenter$26$1 extends AsyncCallback<RestResult<RepairFileInfo>, Error> {
    public final DeviceCenter$26 this$0;

    public DeviceCenter$26$1(DeviceCenter$26 outer) {
        this.this$0 = outer;
    }

    @Override
    public void onSuccess(RestResult<RepairFileInfo> restResult) {
        Logger.logInfo("groot-device-center", "DeviceCenter.checkRepair DeviceApi.getResRepairFile " + GSON.toJson(restResult));
        // A missing result counts as failure. Only a result code of 0 counts as success, and only then
        // is the repair time for this did saved, in epoch milliseconds.
        if (restResult.getResult() != null && restResult.getResult().getCode() == 0) {
            // Stored under the device's did. Only this success branch writes it, so a failed
            // request leaves any earlier repair time as it was.
            SharedPrefsDevice.putRepairTime(this.this$0.val$device.getDid(), System.currentTimeMillis());
            if (this.this$0.val$callback != null) {
                this.this$0.val$callback.sendSuccessMessage((RepairFileInfo) restResult.getResult());
                return;
            }
            return;
        }
        if (this.this$0.val$callback != null) {
            this.this$0.val$callback.sendFailureMessage(new Error("RepairFileInfo.code:" + restResult.getCode()));
        }
    }

    @Override
    public void onFailure(Error error) {
        Logger.logError("groot-device-center", "DeviceCenter.checkRepair DeviceApi.getResRepairFile fail:" + error);
        if (this.this$0.val$callback != null) {
            this.this$0.val$callback.sendFailureMessage(error);
        }
    }
}
