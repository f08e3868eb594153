package com.ralvalia.ble.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtil {
    private FileUtil() {
    }

    /**
     * The whole file, or null when it can't be read.
     */
    public static byte[] readBytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readFile(String path) {
        return readBytes(path);
    }
}
