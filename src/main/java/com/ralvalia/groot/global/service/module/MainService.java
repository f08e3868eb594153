/*
 * Main-screen module contract, stored by ModuleManager under MAIN; it starts a sync and uploads
 * DataUploadDomain records.
 */
package com.ralvalia.groot.global.service.module;

import com.ralvalia.groot.global.model.entity.DataUploadDomain;
import com.ralvalia.groot.global.service.IModuleService;

public interface MainService extends IModuleService {

    void startSyncGoogleFit();

    void uploadDomainData(DataUploadDomain domain);
}
