/*
 * Receives each DataDomain passed up for upload, one call per item.
 */
package com.ralvalia.groot.global.device.listener;

import com.ralvalia.groot.global.model.entity.DataDomain;
import com.ralvalia.groot.lib.common.listener.IListener;

public interface OnDeviceDataUploadListener extends IListener {
    void onUpload(DataDomain data);
}
