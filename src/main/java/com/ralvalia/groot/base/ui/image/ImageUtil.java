package com.ralvalia.groot.base.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

import com.ralvalia.groot.lib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap work of the dial screens: decoding a picked image, scaling it to the dial's pixel size,
 * rounding its corners, drawing a view into a bitmap and saving the result as PNG.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * Decodes the image behind a content or file uri; null when it can't be read.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.logError(TAG, "decodeBitmap " + uri + ": " + e);
            return null;
        }
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        return decodeBitmap(context, uri);
    }

    /**
     * Stretches the bitmap to exactly width x height pixels.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        return resizeBitmap(bitmap, Math.round(width), Math.round(height));
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The bitmap with its four corners rounded by radius pixels, transparent outside.
     */
    public static Bitmap roundCorner(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    public static Bitmap roundBitmap(Bitmap bitmap, float radius) {
        return roundCorner(bitmap, radius);
    }

    /**
     * Draws the view, at its laid-out size, into a new bitmap.
     */
    public static Bitmap getViewBitmap(View view) {
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG to path, making its folder; true when written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Logger.logError(TAG, "saveBitmap " + path + ": " + e);
            return false;
        }
    }
}
