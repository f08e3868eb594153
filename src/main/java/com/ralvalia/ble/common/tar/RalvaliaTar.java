package com.ralvalia.ble.common.tar;

import com.ralvalia.ble.connector.log.BleLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Plain ustar archives of watch-face resources: a directory packed into one file and back.
 */
public final class RalvaliaTar {
    private static final String TAG = "ralvalia-tar";
    private static final int BLOCK = 512;

    private RalvaliaTar() {
    }

    /**
     * Packs the files under srcDir into tarPath; with includeRoot the entries start with the
     * directory's own name ("face_42/res/bg_1.ryfb"), else they are relative to it. False when
     * it can't be written.
     */
    public static boolean tar(String srcDir, String tarPath, boolean includeRoot) {
        File root = new File(srcDir);
        try (OutputStream out = new FileOutputStream(tarPath)) {
            add(out, root, includeRoot ? root.getName() : "");
            out.write(new byte[BLOCK * 2]);
            return true;
        } catch (IOException e) {
            BleLogger.e(TAG, "tar " + srcDir + " failed: " + e);
            return false;
        }
    }

    private static void add(OutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            if (!name.isEmpty()) {
                header(out, name + "/", 0, '5');
            }
            File[] children = file.listFiles();
            if (children == null) {
                return;
            }
            java.util.Arrays.sort(children);
            for (File child : children) {
                add(out, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
            }
            return;
        }
        long size = file.length();
        header(out, name, size, '0');
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        int pad = (int) ((BLOCK - size % BLOCK) % BLOCK);
        out.write(new byte[pad]);
    }

    private static void header(OutputStream out, String name, long size, char type) throws IOException {
        byte[] h = new byte[BLOCK];
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        if (nameBytes.length > 100) {
            throw new IOException("tar entry name too long: " + name);
        }
        System.arraycopy(nameBytes, 0, h, 0, nameBytes.length);
        octal(h, 100, 8, type == '5' ? 0755 : 0644);
        octal(h, 108, 8, 0);
        octal(h, 116, 8, 0);
        octal(h, 124, 12, size);
        octal(h, 136, 12, System.currentTimeMillis() / 1000);
        h[156] = (byte) type;
        System.arraycopy("ustar\u000000".getBytes(StandardCharsets.US_ASCII), 0, h, 257, 8);
        for (int i = 148; i < 156; i++) {
            h[i] = ' ';
        }
        long sum = 0;
        for (byte b : h) {
            sum += b & 0xff;
        }
        octal(h, 148, 7, sum);
        out.write(h);
    }

    private static void octal(byte[] h, int offset, int length, long value) {
        String s = Long.toOctalString(value);
        byte[] digits = s.getBytes(StandardCharsets.US_ASCII);
        int start = offset + length - 1 - digits.length;
        for (int i = offset; i < start; i++) {
            h[i] = '0';
        }
        System.arraycopy(digits, 0, h, start, digits.length);
        h[offset + length - 1] = 0;
    }

    /**
     * Unpacks tarPath into destDir; false when it can't be read or written.
     */
    public static boolean unTar(String tarPath, String destDir) {
        try {
            unTarFile(tarPath, new File(destDir));
            return true;
        } catch (IOException e) {
            BleLogger.e(TAG, "unTar " + tarPath + " failed: " + e);
            return false;
        }
    }

    private static void unTarFile(String tarPath, File dest) throws IOException {
        try (InputStream in = new FileInputStream(tarPath)) {
            byte[] h = new byte[BLOCK];
            while (readFully(in, h) && h[0] != 0) {
                int end = 0;
                while (end < 100 && h[end] != 0) {
                    end++;
                }
                String name = new String(h, 0, end, StandardCharsets.UTF_8);
                long size = Long.parseLong(new String(h, 124, 11, StandardCharsets.US_ASCII).trim(), 8);
                File target = new File(dest, name);
                String destPath = dest.getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                String prefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
                if (!targetPath.equals(destPath) && !targetPath.startsWith(prefix)) {
                    throw new IOException("tar entry outside the destination: " + name);
                }
                if (h[156] == '5') {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] block = new byte[BLOCK];
                for (long left = size; left > 0; left -= BLOCK) {
                    if (!readFully(in, block)) {
                        throw new IOException("tar truncated: " + name);
                    }
                    data.write(block, 0, (int) Math.min(BLOCK, left));
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    data.writeTo(out);
                }
            }
        }
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0) {
                return false;
            }
            read += n;
        }
        return true;
    }
}
