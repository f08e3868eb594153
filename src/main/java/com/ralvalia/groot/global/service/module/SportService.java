/*
 * Sport module contract, stored by ModuleManager under SPORT, with one upload that reports success
 * or an Error through its callback.
 */
package com.ralvalia.groot.global.service.module;

import com.ralvalia.groot.global.service.IModuleService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

public interface SportService extends IModuleService {
    void uploadSportData(AsyncCallback<Void, Error> callback);
}
