/*
 * Packs files into a zip archive and unpacks one into a folder, using java.util.zip streams. zip
 * walks a folder recursively through add. add builds slash-separated entry names from the growing
 * prefix and streams each file's bytes through copy. unzip reads entries in archive order and
 * rejects any entry that resolves outside the target folder. It then creates folders and writes
 * files through the same copy. The public unzip overloads differ only in how the target folder and
 * the overwrite choice are picked.
 */
package com.ralvalia.groot.lib.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Zips the source into dest: a file under its name, a folder as its contents.
     */
    public static void zip(File dest, File source) throws IOException {
        // The archive's central directory is written when try-with-resources closes the stream, so
        // the archive is only complete after this block ends.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest))) {
            if (source.isDirectory()) {
                // listFiles gives null for an unreadable folder, which leaves an empty archive.
                File[] children = source.listFiles();
                if (children != null) {
                    for (File child : children) {
                        add(out, child, "");
                    }
                }
            } else {
                add(out, source, "");
            }
        }
    }

    /**
     * For a folder "img" holding "a.png", the entry is "img/a.png". Folders themselves get no
     * entry, so empty folders are not stored.
     */
    private static void add(ZipOutputStream out, File file, String prefix) throws IOException {
        String name = prefix + file.getName();
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/");
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        // The source file is closed before the entry is, so the entry's data is finished when
        // closeEntry runs.
        out.closeEntry();
    }

    /**
     * Unpacks the zip into a folder beside it named after it ("a/b.zip" into "a/b/"); with
     * overwrite, files already there are replaced, else kept.
     */
    public static void unzip(File zip, boolean overwrite) throws IOException {
        String name = zip.getName();
        // dot > 0 keeps a name with no dot, or with only a leading one, whole; "b.zip" gives "b".
        int dot = name.lastIndexOf('.');
        unzip(zip, new File(zip.getParentFile(), dot > 0 ? name.substring(0, dot) : name), overwrite);
    }

    public static void unzip(File zip, File destDir) throws IOException {
        unzip(zip, destDir, true);
    }

    private static void unzip(File zip, File destDir, boolean overwrite) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            // Computed once. Each entry's canonical path is compared against it, so "..", "." and
            // symlinked parts are resolved first.
            String destPath = destDir.getCanonicalPath();
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                String outPath = out.getCanonicalPath();
                // An entry may resolve to the folder itself or to something beneath it; the
                // separator stops "/x/b2" from passing as inside "/x/b". An entry such as "../a"
                // throws. Files written before it stay on disk.
                if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
                    throw new IOException("Zip entry is outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (overwrite || !out.exists()) {
                    // Parents are created here because an archive may list a file before, or
                    // without, its folder entry.
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        // ZipInputStream reports end of stream at the end of the current entry, so
                        // copy writes just this entry's bytes.
                        copy(in, os);
                    }
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
