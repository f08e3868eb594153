/*
 * Checks the file formats the dial code writes, working on real files in the app's cache directory
 * with native graphics, so Bitmap pixels and PNG encoding are real. The archive tests take a dial
 * archive from DialEndpoints, let DialTarAssemblyUtil rebuild or wrap it, then gunzip and untar
 * the result to read back the config and the image files. The image tests write a BMP and a GIF
 * from small bitmaps and check the raw bytes or the decoded frames directly. The helpers at the
 * end write, read, unpack and search the files for these checks.
 */
package com.ralvalia.groot.device.dial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.test.core.app.ApplicationProvider;

import com.ralvalia.ble.common.tar.RalvaliaTar;
import com.ralvalia.device.watch.utils.DialTarAssemblyUtil;
import com.ralvalia.groot.device.utils.AndroidBmpUtil;
import com.ralvalia.groot.device.utils.Gif;
import com.ralvalia.groot.device.utils.GifDecode;
import com.ralvalia.groot.device.utils.GifUtil;
import com.ralvalia.groot.global.model.entity.DeviceDialCloudInfo;
import com.ralvalia.groot.global.model.entity.DeviceDialCustomInfo;
import com.ralvalia.groot.global.model.entity.DeviceDialInfo;
import com.ralvalia.stub.server.DialEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

/**
 * The rules the dial jobs rest on: a dial archive rebuilt for the watch under the new id, the
 * images written for the band (BMP) and for dynamic dials (GIF).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialRulesTest {

    /**
     * Robolectric's application, used only for its cache directory.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void customDialArchiveTakesTheNewIdPositionColourAndImages() throws Exception {
        File dir = new File(context.getCacheDir(), "rules-custom");
        // The archive holds dial 104 and the file name carries the same id, which the refusal test
        // shows is required.
        File tar = write(new File(dir, "face_104.tar"), DialEndpoints.dialArchive(104));
        DeviceDialCustomInfo info = new DeviceDialCustomInfo();
        info.setId(9001);
        info.setType(DeviceDialInfo.Type.STATIC);
        info.setFaceType(1);
        info.setLocal(2);
        info.setColor("#FF0000");
        info.setTarOutputPath(tar.getPath());
        // A 30x36 blue preview and a 40x48 green thumbnail; the checks below find these sizes and
        // the green again in the rebuilt images.
        info.setPreviewPath(png(new File(dir, "preview.png"), 30, 36, Color.BLUE));
        info.setThumbnail(png(new File(dir, "background.png"), 40, 48, Color.GREEN));

        // On success the rebuilt archive is stored on info as its resource, gzip-compressed, as
        // the gunzip below requires.
        assertTrue(DialTarAssemblyUtil.pushCustomDialPlate(info));

        assertEquals("watchface_9001", info.getResource().getName());
        // Unpacked under dir/sent, where the config and resources now sit under face_9001, the new
        // id, rather than 104.
        File out = unpack(gunzip(info.getResource().getBytes()), new File(dir, "sent"));
        JSONObject config = new JSONObject(read(new File(out, "face_9001/9001.json")));
        assertEquals(9001, config.getJSONObject("basic").getInt("id"));
        assertEquals("ralvalia.watchface.9001", config.getJSONObject("basic").getString("name"));
        assertEquals("photo", config.getJSONObject("basic").getString("face_type"));
        // The time item is found by its description field; the colour it carries is the one set on
        // info.
        JSONObject time = item(config.getJSONObject("layout").getJSONArray("items"), "time");
        assertEquals(40, time.getInt("x"));
        assertEquals(60, time.getInt("y"));
        assertEquals("#FF0000", time.getJSONObject("font").getString("color"));
        // the background the watch draws is the thumbnail, as RGB565 of its own size
        ByteBuffer bg = ByteBuffer.wrap(Files.readAllBytes(new File(out, "face_9001/res/bg_1.ryfb").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // The RYFB file is read little-endian: the magic in its first four bytes, then the width
        // at byte 8 and the height at byte 12, matching the 40x48 thumbnail.
        assertEquals("RYFB", new String(Arrays.copyOf(bg.array(), 4), StandardCharsets.US_ASCII));
        assertEquals(40, bg.getInt(8));
        assertEquals(48, bg.getInt(12));
        // The first pixel, at byte 20, is green in RGB565, where all six green bits set give
        // 0x07E0.
        assertEquals((short) 0x07E0, bg.getShort(20));
        // The preview keeps its own width, 30, in the same header slot.
        assertEquals(30, ByteBuffer.wrap(Files.readAllBytes(new File(out, "face_9001/preview/dev.ryfb").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN).getInt(8));
    }

    @Test
    public void archivesWithoutAnIdOrConfigAreRefused() throws Exception {
        File dir = new File(context.getCacheDir(), "rules-refused");
        DeviceDialCustomInfo info = new DeviceDialCustomInfo();
        info.setId(9002);
        info.setType(DeviceDialInfo.Type.STATIC);
        // A file name with no id after face_ is refused even though the archive inside is valid.
        info.setTarOutputPath(write(new File(dir, "face_.tar"), DialEndpoints.dialArchive(104)).getPath());
        assertFalse(DialTarAssemblyUtil.pushCustomDialPlate(info));
        // the config inside is named after the id the file name carries
        info.setTarOutputPath(write(new File(dir, "face_105.tar"), DialEndpoints.dialArchive(104)).getPath());
        assertFalse(DialTarAssemblyUtil.pushCustomDialPlate(info));
        // Neither refusal set a resource on info.
        assertNull(info.getResource());
    }

    @Test
    public void cloudDialIsSentGzipped() throws Exception {
        byte[] archive = DialEndpoints.dialArchive(101);
        DeviceDialCloudInfo info = new DeviceDialCloudInfo();
        info.setLocalTarPath(write(new File(context.getCacheDir(), "rules-cloud/dial_101.tar"), archive).getPath());
        info.setResourceName("dial_101");
        // The cloud path only compresses: the resource takes the given name and unzips back to
        // exactly the archive's bytes.
        DialTarAssemblyUtil.generateCloudDialResource(info);
        assertEquals("dial_101", info.getResource().getName());
        assertArrayEquals(archive, gunzip(info.getResource().getBytes()));
    }

    @Test
    public void bandBackgroundIsA24BitBottomUpBgrBmp() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.rgb(1, 2, 3));
        bitmap.setPixel(2, 0, Color.rgb(10, 20, 30));
        bitmap.setPixel(0, 1, Color.rgb(100, 110, 120));
        File file = new File(context.getCacheDir(), "rules-bmp/board.bmp");
        assertTrue(new AndroidBmpUtil().saveAsBmp(bitmap, file.getPath()));

        ByteBuffer bmp = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int rowSize = 12; // 3 pixels of 3 bytes, padded to 4
        // 54 header bytes plus two padded rows of 12 give 78 bytes, which the file size field at
        // offset 2 must also hold.
        assertEquals(54 + rowSize * 2, bmp.capacity());
        assertEquals('B', bmp.get(0));
        assertEquals('M', bmp.get(1));
        assertEquals(bmp.capacity(), bmp.getInt(2));
        // Pixel data starts at offset 54; the width at 18 and height at 22 are 3 and 2, a positive
        // height meaning the rows run bottom-up, and 24 bits per pixel sits at 28.
        assertEquals(54, bmp.getInt(10));
        assertEquals(3, bmp.getInt(18));
        assertEquals(2, bmp.getInt(22));
        assertEquals(24, bmp.getShort(28));
        // the bottom row comes first, each pixel blue, green, red
        assertEquals(120, bmp.get(54) & 0xff);
        assertEquals(110, bmp.get(55) & 0xff);
        assertEquals(100, bmp.get(56) & 0xff);
        // The top row starts one padded row later, at 66: pixel (0,0) gives blue 3 at 66 and red 1
        // at 68, and pixel (2,0) starts 6 bytes in, with blue 30 at 72 and red 10 at 74.
        int top = 54 + rowSize;
        assertEquals(3, bmp.get(top) & 0xff);
        assertEquals(1, bmp.get(top + 2) & 0xff);
        assertEquals(30, bmp.get(top + 6) & 0xff);
        assertEquals(10, bmp.get(top + 8) & 0xff);
    }

    @Test
    public void gifKeepsItsFramesInOrderAtOneSize() throws Exception {
        Bitmap red = solid(20, 24, Color.RED);
        Bitmap blue = solid(40, 48, Color.BLUE);
        String path = new File(context.getCacheDir(), "rules-gif/dial.gif").getPath();
        AtomicReference<String> result = new AtomicReference<>();
        // Two frames of different sizes with a 200 ms delay; the result is read right after start
        // with no wait, so start must call onSuccess before it returns.
        new Gif.Builder().setBitmaps(Arrays.asList(red, blue)).setOutputPath(path).setDelay(200)
                .start(new Gif.ResultCallback() {
                    @Override
                    public void onSuccess(String p) {
                        result.set(p);
                    }
                });
        assertEquals(path, result.get());

        GifDecode decode = GifUtil.decodeGif(path);
        assertNotNull(decode);
        // Both frames come back in order, and the second, drawn at 40x48, is decoded at the first
        // frame's 20x24.
        assertEquals(2, decode.getFrames().size());
        assertEquals(200, (int) decode.getDelays().get(0));
        Bitmap second = decode.getFrames().get(1);
        assertEquals(20, second.getWidth());
        assertEquals(24, second.getHeight());
        // getFrame with no index is read here as the first, red frame.
        assertEquals(Color.RED, decode.getFrame().getPixel(5, 5));
        assertEquals(Color.BLUE, second.getPixel(5, 5));
        // A PNG file is not a GIF, so decodeGif answers null for it rather than throwing.
        assertNull(GifUtil.decodeGif(png(new File(context.getCacheDir(), "rules-gif/not.png"), 4, 4, Color.RED)));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject item(JSONArray items, String description) throws Exception {
        // Returns the first item whose description matches, and fails the test with an
        // AssertionError when none does.
        for (int i = 0; i < items.length(); i++) {
            if (description.equals(items.getJSONObject(i).optString("description"))) {
                return items.getJSONObject(i);
            }
        }
        throw new AssertionError("no item " + description);
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Makes the parent folders, writes a solid PNG and returns its path; PNG is lossless, so the
     * quality of 100 has no effect.
     */
    private static String png(File file, int w, int h, int color) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            solid(w, h, color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Creates any missing parent folders first, since each test writes into its own subfolder of
     * the cache.
     */
    private static File write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Reads the whole decompressed stream into memory and returns it as one array.
     */
    private static byte[] gunzip(byte[] data) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /**
     * Writes the tar into the target folder and extracts it there too, so the returned folder
     * holds in.tar beside the unpacked files.
     */
    private static File unpack(byte[] tar, File dir) throws Exception {
        File file = write(new File(dir, "in.tar"), tar);
        assertTrue(RalvaliaTar.unTar(file.getPath(), dir.getPath()));
        return dir;
    }
}
