/*
 * Every path starts from getDialRootPath, a "dial" folder under the base dir, and is built through
 * dir, sub or file. Nothing is cached, so each call repeats the base lookup and the mkdirs.
 * Several public names are aliases returning exactly what another getter returns, such as gifDir,
 * getGifFramesDir and zipPath. The five work files, the gif output, preview, thumbnail, background
 * and zip, share the "work" folder under fixed names, so there is one of each at a time.
 */
package com.ralvalia.groot.device;

import android.content.Context;

import java.io.File;

/**
 * Where the device screens keep their files: dial downloads, custom-dial work files, gif frames,
 * style images and tar packages, all under the app's external files dir (internal files dir when
 * there is none). Each directory getter returns a path ending in the separator, so callers append
 * file names, and creates the directory; each file getter creates the file's directory.
 */
public class DeviceConstants {

    /**
     * For a base dir B the result is B/dial/ with the trailing separator.
     */
    public static String getDialRootPath(Context context) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the same layout
        // is built under the internal files dir.
        if (base == null) {
            base = context.getFilesDir();
        }
        return dir(new File(base, "dial"));
    }

    private static String dir(File dir) {
        // An existing directory is left as it is; the path is returned whether or not it had to be
        // created.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    private static String sub(Context context, String name) {
        // Each call also recreates the root, since getDialRootPath runs mkdirs; sub(context,
        // "cache") gives B/dial/cache/.
        return dir(new File(getDialRootPath(context), name));
    }

    private static String file(Context context, String dirName, String fileName) {
        // The name is appended directly because sub ends in the separator; only the directory is
        // created, not the file.
        return sub(context, dirName) + fileName;
    }

    /** Where clock-face zips are unpacked; the same place as getDialRootPath. */
    public static String getCachePath(Context context) {
        return getDialRootPath(context);
    }

    public static String getDialCacheDir(Context context) {
        return sub(context, "cache");
    }

    public static String customDialCacheDir(Context context) {
        return sub(context, "custom");
    }

    public static String getDialDownloadDir(Context context) {
        return sub(context, "download");
    }

    public static String getDialTempDir(Context context) {
        return sub(context, "temp");
    }

    public static String getDialTempPath(Context context) {
        // Alias of getDialTempDir.
        return getDialTempDir(context);
    }

    public static String getDialWorkDir(Context context) {
        return sub(context, "work");
    }

    public static String getDialAlbumDir(Context context) {
        return sub(context, "album");
    }

    public static String getDialBackgroundDir(Context context) {
        return sub(context, "background");
    }

    public static String getImageDir(Context context) {
        return sub(context, "image");
    }

    public static String croppedImageDir(Context context) {
        return sub(context, "cropped");
    }

    public static String styleDownloadDir(Context context) {
        return sub(context, "style_download");
    }

    public static String styleImageDir(Context context) {
        return sub(context, "style_image");
    }

    public static String getVideoEditCacheDir(Context context) {
        return sub(context, "video_edit");
    }

    public static String getGifDir(Context context) {
        return sub(context, "gif");
    }

    /**
     * Alias of getGifDir.
     */
    public static String gifDir(Context context) {
        return getGifDir(context);
    }

    public static String getGifFrameDir(Context context) {
        return sub(context, "gif_frames");
    }

    /**
     * This and gifFrameDir are both aliases of getGifFrameDir.
     */
    public static String getGifFramesDir(Context context) {
        return getGifFrameDir(context);
    }

    public static String gifFrameDir(Context context) {
        return getGifFrameDir(context);
    }

    public static String getGifOutputPath(Context context) {
        // The gif output lives in the "work" folder, not in the "gif" folder.
        return file(context, "work", "output.gif");
    }

    public static String gifOutputPath(Context context) {
        return getGifOutputPath(context);
    }

    public static String getTarDir(Context context) {
        return sub(context, "tar");
    }

    /**
     * Alias of getTarDir; getTarDownloadDir is a separate folder.
     */
    public static String dialTarDir(Context context) {
        return getTarDir(context);
    }

    public static String getTarDownloadDir(Context context) {
        return sub(context, "tar_download");
    }

    public static String getPreviewPath(Context context) {
        return file(context, "work", "preview.png");
    }

    /**
     * Alias of getPreviewPath; thumbnailPath and zipPath below are aliases in the same way.
     */
    public static String previewImagePath(Context context) {
        return getPreviewPath(context);
    }

    public static String getThumbnailPath(Context context) {
        return file(context, "work", "thumbnail.png");
    }

    public static String thumbnailPath(Context context) {
        return getThumbnailPath(context);
    }

    public static String getBackgroundPath(Context context) {
        return file(context, "work", "background.png");
    }

    public static String getZipPath(Context context) {
        return file(context, "work", "custom_dial.zip");
    }

    public static String zipPath(Context context) {
        return getZipPath(context);
    }
}
