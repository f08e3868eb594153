/*
 * Streams a file through gzip into another file in 8 KB chunks. Both streams close on exit, and
 * any I/O error reaches the caller.
 */
package com.ralvalia.groot.lib.common.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {

    /**
     * Gzips the file at source into target.
     */
    public static void compressFile(String source, String target) throws IOException {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new GZIPOutputStream(new FileOutputStream(target))) {
            byte[] buffer = new byte[8192];
            int n;
            // -1 marks the end of the input.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
