/*
 * Base dial model shared by the cloud, custom and module dial classes. It holds an id, a preview
 * path, a JieLi flag and directory, a static or dynamic Type, and a Resource holding a named byte
 * payload. It does no I/O: values go in through setters and come out through getters, and strings
 * default to "" when null.
 */
package com.ralvalia.groot.global.model.entity;

/**
 * 表盘
 */
public class DeviceDialInfo {

    /**
     * 表盘id
     */
    private int id;

    /**
     * 表盘预览路径
     */
    private String previewPath;

    private boolean isJieLi; // 是否是杰里的

    /**
     * Null until setType is called; there is no default STATIC or DYNAMIC.
     */
    private Type type; // 表盘类型

    /**
     * Null until set, and getResource returns it as is.
     */
    private Resource resource;

    private String dirJieLi;

    public DeviceDialInfo() {}

    public String getDirJieLi() {
        return dirJieLi == null ? "" : dirJieLi;
    }

    public int getId() {
        return id;
    }

    public String getPreviewPath() {
        return previewPath == null ? "" : previewPath;
    }

    public Resource getResource() {
        return resource;
    }

    public Type getType() {
        return type;
    }

    public boolean isJieLi() {
        return isJieLi;
    }

    public void setDirJieLi(String dirJieLi) {
        this.dirJieLi = dirJieLi;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJieLi(boolean jieLi) {
        // Sets the isJieLi field that isJieLi() returns.
        isJieLi = jieLi;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints only id, type and resource, leaving out previewPath and the JieLi fields.
        return "DeviceDialInfo{" +
                "id=" + id +
                ", type=" + type +
                ", resource=" + resource +
                '}';
    }

    public enum Type {
        STATIC, // 静态表盘
        DYNAMIC // 动态表盘
    }

    public static class Resource {
        private String name;
        private byte[] bytes;

        /**
         * Returns the stored array itself, so changes made through it alter this resource.
         */
        public byte[] getBytes() {
            return bytes;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public void setBytes(byte[] bytes) {
            this.bytes = bytes;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            // Shows the byte count rather than the contents: a 2048-byte payload prints as
            // bytes=2048, and a missing one as bytes=null.
            return "Resource{" +
                    "name='" + name + '\'' +
                    ", bytes=" + (bytes == null ? "null" : bytes.length) +
                    '}';
        }
    }
}
