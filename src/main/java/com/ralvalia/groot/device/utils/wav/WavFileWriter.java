/*
 * Keeps only the target File between calls, and open must come first, since writeData returns
 * false while no file is set. Each writeData reopens the file, appends at the end and rewrites the
 * header at offset 0 using the file length minus 44 as the data size. Every call closes the file
 * again.
 */
package com.ralvalia.groot.device.utils.wav;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes the voice stream of the developer page as a WAV file: open writes the 44-byte RIFF header
 * (16 kHz, mono, 16-bit PCM), each writeData appends samples and brings the header's sizes up to
 * date, so the file is complete after every call.
 */
public class WavFileWriter {

    private static final int SAMPLE_RATE = 16000;
    private static final short CHANNELS = 1;
    private static final short BITS_PER_SAMPLE = 16;
    private static final int HEADER_SIZE = 44;

    private File file;

    public void open(String path) throws IOException {
        file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Truncates any file left from an earlier recording before the empty header is
            // written.
            out.setLength(0);
            out.write(header(0));
        }
    }

    public boolean writeData(byte[] buffer, int offset, int count) {
        // Rejects a range that lies outside buffer; every failure is reported as false rather than
        // thrown.
        if (file == null || buffer == null || offset < 0 || count < 0 || offset + count > buffer.length) {
            return false;
        }
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.seek(out.length());
            out.write(buffer, offset, count);
            // For example, 3200 bytes appended to a fresh file give a length of 3244 and a
            // dataSize of 3200, which is 0.1 s at 32000 bytes per second.
            long dataSize = out.length() - HEADER_SIZE;
            out.seek(0);
            out.write(header((int) dataSize));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] header(int dataSize) {
        // 16000 × 1 × 16 / 8 gives 32000 bytes per second, and blockAlign comes to 2 bytes per
        // sample frame.
        int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
        short blockAlign = (short) (CHANNELS * BITS_PER_SAMPLE / 8);
        byte[] h = new byte[HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        // The RIFF size counts everything after this field: the remaining 36 header bytes plus the
        // data.
        putInt(h, 4, 36 + dataSize);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        // Format tag 1 means uncompressed PCM.
        putShort(h, 20, (short) 1);
        putShort(h, 22, CHANNELS);
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        putShort(h, 32, blockAlign);
        putShort(h, 34, BITS_PER_SAMPLE);
        putAscii(h, 36, "data");
        putInt(h, 40, dataSize);
        return h;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Little-endian, with the lowest byte first, as RIFF requires.
     */
    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int at, short v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
