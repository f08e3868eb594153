/*
 * Dial (watch face) summary: supported and installed counts for static and dynamic dials, plus the
 * list of dial entries. The counts and the list are set independently, so nothing ensures the
 * installed counts match the list size. The nested SurfaceInfo is shaped for Gson, with two fields
 * mapped to snake_case JSON keys.
 */
package com.ralvalia.groot.global.device.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeviceDial {
    private int dynamicInstalledCount;
    private int dynamicSupportCount;
    private int staticInstalledCount;
    private int staticSupportCount;
    /**
     * May be null, for example when the JSON has no matching key or a null value.
     */
    private List<SurfaceInfo> surfaceInfos;

    public int getDynamicInstalledCount() {
        return dynamicInstalledCount;
    }

    public int getDynamicSupportCount() {
        return dynamicSupportCount;
    }

    public int getStaticInstalledCount() {
        return staticInstalledCount;
    }

    public int getStaticSupportCount() {
        return staticSupportCount;
    }

    /**
     * On null this returns a new empty list that is not stored, so additions to it are lost.
     */
    public List<SurfaceInfo> getSurfaceInfos() {
        return surfaceInfos == null ? new ArrayList<>() : surfaceInfos;
    }

    public void setDynamicInstalledCount(int dynamicInstalledCount) {
        this.dynamicInstalledCount = dynamicInstalledCount;
    }

    public void setDynamicSupportCount(int dynamicSupportCount) {
        this.dynamicSupportCount = dynamicSupportCount;
    }

    public void setStaticInstalledCount(int staticInstalledCount) {
        this.staticInstalledCount = staticInstalledCount;
    }

    public void setStaticSupportCount(int staticSupportCount) {
        this.staticSupportCount = staticSupportCount;
    }

    public void setSurfaceInfos(List<SurfaceInfo> surfaceInfos) {
        this.surfaceInfos = surfaceInfos;
    }

    /**
     * One dial entry. Its string getters turn null into "".
     */
    public static class SurfaceInfo {
        /**
         * Gson reads and writes this field under the JSON key app_exhibit, and dialName under
         * dial_name. The other fields use their Java names as keys.
         */
        @SerializedName("app_exhibit")
        private String appExhibit;
        @SerializedName("dial_name")
        private String dialName;
        private int id;
        private boolean selected;
        /**
         * Held as a String, so any ordering by it is textual: "10" sorts before "9".
         */
        private String sort;
        private int type;

        public String getAppExhibit() {
            return appExhibit == null ? "" : appExhibit;
        }

        public String getDialName() {
            return dialName == null ? "" : dialName;
        }

        public int getId() {
            return id;
        }

        public String getSort() {
            return sort == null ? "" : sort;
        }

        public int getType() {
            return type;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setAppExhibit(String appExhibit) {
            this.appExhibit = appExhibit;
        }

        public void setDialName(String dialName) {
            this.dialName = dialName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
