/*
 * Describes the watch faces on a watch: a list of Surface entries plus four counters. For dynamic
 * and for static faces there is one count of how many are supported and one of how many are
 * installed. Each Surface has two ids, a selected flag, its kind, a version and Resource entries
 * that carry a named byte payload typed TAR. No counter is worked out from the list here, and none
 * is checked against it; callers set them all.
 */
package com.ralvalia.watch.adapter.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch faces on the watch, and how many of each kind it can hold.
 */
public class DeviceSurfaceInfo {
    /**
     * Empty from the start. The getter returns this same instance, so adding to the returned list
     * changes this object.
     */
    private List<Surface> surfaceList = new ArrayList<>();
    /**
     * Nothing here keeps an installed count at or below its support count, or equal to the number
     * of surfaces of that kind in the list.
     */
    private int dynamicSupportCount;
    private int dynamicInstalledCount;
    private int staticSupportCount;
    private int staticInstalledCount;

    public List<Surface> getSurfaceList() {
        return surfaceList;
    }

    public void setSurfaceList(List<Surface> surfaceList) {
        this.surfaceList = surfaceList;
    }

    public int getDynamicSupportCount() {
        return dynamicSupportCount;
    }

    public void setDynamicSupportCount(int dynamicSupportCount) {
        this.dynamicSupportCount = dynamicSupportCount;
    }

    public int getDynamicInstalledCount() {
        return dynamicInstalledCount;
    }

    public void setDynamicInstalledCount(int dynamicInstalledCount) {
        this.dynamicInstalledCount = dynamicInstalledCount;
    }

    public int getStaticSupportCount() {
        return staticSupportCount;
    }

    public void setStaticSupportCount(int staticSupportCount) {
        this.staticSupportCount = staticSupportCount;
    }

    public int getStaticInstalledCount() {
        return staticInstalledCount;
    }

    public void setStaticInstalledCount(int staticInstalledCount) {
        this.staticInstalledCount = staticInstalledCount;
    }

    public static class Surface {
        private int id;
        private int ryId;
        /**
         * Nothing stops several surfaces in one list from all being marked selected.
         */
        private boolean selected;
        private SurfaceType surfaceType;
        private int version;
        /**
         * Follows the same rule as surfaceList: empty at first, and returned without a copy.
         */
        private List<Resource> resources = new ArrayList<>();

        public enum SurfaceType {
            STATIC,
            DYNAMIC
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getRyId() {
            return ryId;
        }

        public void setRyId(int ryId) {
            this.ryId = ryId;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public SurfaceType getSurfaceType() {
            return surfaceType;
        }

        public void setSurfaceType(SurfaceType surfaceType) {
            this.surfaceType = surfaceType;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public List<Resource> getResources() {
            return resources;
        }

        public void setResources(List<Resource> resources) {
            this.resources = resources;
        }

        public static class Resource {
            private String name;
            private Type type;
            /**
             * The array is stored and returned as given, so writes to it after setBytes show up
             * through getBytes.
             */
            private byte[] bytes;

            public enum Type {
                TAR
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public Type getType() {
                return type;
            }

            public void setType(Type type) {
                this.type = type;
            }

            public byte[] getBytes() {
                return bytes;
            }

            public void setBytes(byte[] bytes) {
                this.bytes = bytes;
            }
        }
    }
}
