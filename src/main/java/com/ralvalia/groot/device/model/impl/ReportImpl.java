/*
 * Builds a statistics report from a device name, dial id, state and report type, wraps it with its
 * type, and uploads it through DeviceModuleApi. Nothing is returned to the caller, and the outcome
 * only reaches the log.
 */
package com.ralvalia.groot.device.model.impl;

import android.text.TextUtils;

import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.device.model.entity.ReportEntity;
import com.ralvalia.groot.device.model.entity.StatisticalReportEntity;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.model.entity.RepairFileInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;

public class ReportImpl {

    public void reportStatistics(String deviceName, String dialId, String state, String type) {
        ReportEntity requestEntity = new ReportEntity();
        // A null or empty device name or dial id is left unset on the entity rather than sent as
        // an empty string.
        if (!TextUtils.isEmpty(deviceName)) {
            requestEntity.setVersionName(deviceName);
        }
        if (!TextUtils.isEmpty(dialId)) {
            requestEntity.setDialId(dialId);
        }
        requestEntity.setAreaCode(Api.serviceName);
        // Whole seconds since the epoch, cut to int; for example, 12,345 ms gives 12.
        requestEntity.setTimestamp((int) (System.currentTimeMillis() / 1000));
        requestEntity.setState(state);
        // The entity carries the request fields, while type sits on the outer wrapper beside it.
        StatisticalReportEntity reportEntity = new StatisticalReportEntity();
        reportEntity.setType(type);
        reportEntity.setData(requestEntity);
        DeviceModuleApi.uploadStatisticData(reportEntity,
                new AsyncCallback<RestResult<RepairFileInfo>, com.ralvalia.groot.lib.common.error.Error>() {

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                // state and type are captured from the enclosing call, so each log line names the
                // report it belongs to.
                Logger.logError("statisticalReport", "statisticalReport:  state: " +
                        state + " type: " + type + " " + error.toString());
            }

            @Override
            public void onSuccess(RestResult<RepairFileInfo> data) {
                Logger.logInfo("statisticalReport", "statisticalReport:  state: " +
                        state + " type: " + type + " Success");
            }
        });
    }
}
