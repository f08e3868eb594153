package com.ralvalia.groot.device.model.entity;

import android.net.Uri;

/**
 * A picture style offered for an aesthetic dial: its name, the local file it was downloaded to and
 * the uri the image views load.
 */
public class ImageStyle {

    private String name;

    private String path;

    private Uri uri;

    public String getName() {
        return name == null ? "" : name;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "ImageStyle{name=" + name + ", path=" + path + ", uri=" + uri + "}";
    }
}
