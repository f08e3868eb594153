package com.ralvalia.groot.lib.common.util;

import android.net.Uri;

public class UrlUtil {

    /**
     * The file name at the end of the URL's path ("https://h/a/b.tar?x=1" gives "b.tar").
     */
    public static String getResName(String url) {
        if (url == null) {
            return "";
        }
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? "" : name;
    }
}
