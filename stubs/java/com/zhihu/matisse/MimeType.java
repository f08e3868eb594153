/*
 * Stand-in for the app's modified copy of Matisse 0.5.x (com.zhihu.matisse, not served by Maven
 * Central): the kinds of media a picker offers.
 */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), BMP("image/x-ms-bmp"), WEBP("image/webp"), GIF("image/gif"),
    MP4("video/mp4"), QUICKTIME("video/quicktime"), THREEGPP("video/3gpp"), WEBM("video/webm"), MKV("video/x-matroska");

    final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    public static Set<MimeType> ofImageWithoutGif() {
        return EnumSet.of(JPEG, PNG, BMP, WEBP);
    }

    public static Set<MimeType> ofVideoAndGif() {
        return EnumSet.of(MP4, QUICKTIME, THREEGPP, WEBM, MKV, GIF);
    }
}
