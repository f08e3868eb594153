/*
 * Extends the dial model with a local tar file path and a resource name; both getters return empty
 * strings when the fields are unset.
 */
package com.ralvalia.groot.global.model.entity;

/**
 * @desc 云函数相关数据类
 **/
public class DeviceDialCloudInfo extends DeviceDialInfo {

    private String localTarPath;
    private String resourceName;

    public String getLocalTarPath() {
        return localTarPath == null ? "" : localTarPath;
    }

    public String getResourceName() {
        return resourceName == null ? "" : resourceName;
    }

    public void setLocalTarPath(String localTarPath) {
        this.localTarPath = localTarPath;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

}
