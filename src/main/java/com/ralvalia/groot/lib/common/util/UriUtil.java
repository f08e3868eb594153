/*
 * Wraps a file in a file-scheme Uri, and the context is not used.
 */
package com.ralvalia.groot.lib.common.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UriUtil {

    public static Uri getUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
