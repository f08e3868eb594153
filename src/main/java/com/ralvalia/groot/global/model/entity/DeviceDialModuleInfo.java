/*
 * Extends the dial model with a SparseArray that maps int keys to component strings, and a tar
 * path. getComponentArray may return null, while getTarPath returns "" when unset.
 */
package com.ralvalia.groot.global.model.entity;

import android.util.SparseArray;

public class DeviceDialModuleInfo extends DeviceDialInfo {

    private SparseArray<String> componentArray;
    private String tarPath;

    public SparseArray<String> getComponentArray() {
        return componentArray;
    }

    public String getTarPath() {
        return tarPath == null ? "" : tarPath;
    }

    public void setComponentArray(SparseArray<String> componentArray) {
        this.componentArray = componentArray;
    }

    public void setTarPath(String tarPath) {
        this.tarPath = tarPath;
    }

}
