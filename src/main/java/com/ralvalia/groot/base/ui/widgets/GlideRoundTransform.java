/*
 * A Glide bitmap transformation that first centre-crops the source to the requested output size
 * and then rounds its corners with a fixed pixel radius. Glide matches transformations to cached
 * results through equals, hashCode and updateDiskCacheKey. All three are built from the class id
 * string and the radius alone, so two instances with the same radius share cache entries and
 * different radii do not.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that crops an image to fill its view and rounds its corners.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.ralvalia.groot.base.ui.widgets.GlideRoundTransform";
    private final int radius;

    /** @param radius corner radius in dp */
    public GlideRoundTransform(Context context, int radius) {
        // Converted from dp to pixels once, truncating: 8 dp at density 2.625 gives 21 px.
        this.radius = (int) (radius * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first means the corners are cut on the bitmap at its output size rather than on
        // the source.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(StandardCharsets.UTF_8));
    }
}
