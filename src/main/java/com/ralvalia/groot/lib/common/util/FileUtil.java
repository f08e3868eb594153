/*
 * Reads and writes whole files by path. Every write first goes through createFileIfNotExists,
 * which makes the missing folders and the file, and then opens a stream that either truncates or
 * appends. Text is UTF-8 both ways, copying is a full read followed by a full write, and folder
 * deletion recurses depth first.
 */
package com.ralvalia.groot.lib.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * Files by path. Failures are not thrown: reads give null, writes false.
 */
public class FileUtil {

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean createDirIfNotExists(String path) {
        File dir = new File(path);
        // isDirectory is checked first so that an existing folder counts as success, since mkdirs
        // returns false when the folder is already there.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The file at the path, created (with its folders) if it was not there; null if it can't be.
     */
    public static File createFileIfNotExists(String path) {
        File file = new File(path);
        try {
            // A bare name such as "a.txt" has no parent, so getParentFile is null and no folders
            // are made.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // isFile keeps this from removing a folder, and a missing path gives false.
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the folder with all it holds.
     */
    public static boolean deleteDirectory(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion
        // there. Children go first because a folder deletes only when empty, and only the top
        // entry's result is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static byte[] readBytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static byte[] readFile(String path) {
        return readBytes(path);
    }

    public static String readTxtFromFile(String path) {
        byte[] bytes = readBytes(path);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static boolean writeBytes(String path, byte[] data) {
        return write(path, data, false);
    }

    public static boolean appendString(String path, String text) {
        return write(path, text.getBytes(StandardCharsets.UTF_8), true);
    }

    private static boolean write(String path, byte[] data, boolean append) {
        File file = createFileIfNotExists(path);
        if (file == null) {
            return false;
        }
        // With append false the existing content is truncated, and the stream is closed on every
        // path out.
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFileToFile(String from, String to) {
        byte[] data = readBytes(from);
        // The whole source is held in memory, and an unreadable source gives false without
        // touching the target.
        return data != null && writeBytes(to, data);
    }

    /**
     * The file's MD5 as 32 lower-case hex digits; null if it can't be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // read gives -1 at the end, and each chunk feeds only its n filled bytes into the
            // digest.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any exception lands here, from a missing file to a read error.
            return null;
        }
    }
}
