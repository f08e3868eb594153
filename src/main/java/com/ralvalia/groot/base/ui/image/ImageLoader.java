/*
 * Static helpers wrap Glide to put images from URLs, URIs or resource ids into ImageViews or view
 * backgrounds, optionally with rounded corners from GlideRoundTransform, placeholders or no
 * caching, plus one blocking file download. Each view loader builds a fresh request from the given
 * context and starts it asynchronously. Every loader catches any exception thrown while building
 * or starting a request and writes it to the log, so callers get no failure signal. No state is
 * shared between calls.
 */
package com.ralvalia.groot.base.ui.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.widgets.GlideRoundTransform;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.log.Logger;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class ImageLoader {

    /**
     * Blocks the calling thread on Glide's future until the image is in Glide's download cache,
     * then returns that file at original size, since SIZE_ORIGINAL means no resizing. Returns null
     * for a null or empty url, and also when the download fails or the wait is interrupted; other
     * exceptions are not caught here.
     */
    public static File download(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                return Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                Logger.logError("groot-image", "ImageLoader.download url:" + url + " ex:" + e.getLocalizedMessage());
            }
        }
        return null;
    }

    /**
     * glide加载图片前先判断context是否被回收
     */
    public static boolean isContextDestroyed(Context context) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        // Only an Activity can be judged. Any other context, such as an application or service
        // context, leaves activity null, so the method returns true for it as it does for null.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Loads a drawable resource id with default options; a null view does nothing.
     */
    public static void loadImageRes(Context context, int resId, ImageView imageView) {
        try {
            if (imageView != null) {
                RequestOptions options = new RequestOptions();
                Glide.with(context)
                        .load(resId)
                        .apply(options)
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("ImageLoader", "Exception: " + ExceptionUtils.getStackMessage(e));
        }

    }

    public static void loadUri(Context context, Uri uri, ImageView imageView) {
        try {
            // A null uri or a null view skips the load entirely, so the view keeps whatever it
            // showed before.
            if (uri != null && imageView != null) {
                RequestOptions options = new RequestOptions();
                Glide.with(context)
                        .load(uri)
                        .apply(options)
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("ImageLoader", "Exception: " + ExceptionUtils.getStackMessage(e));
        }

    }

    public static void loadRoundedUri(Context context, ImageView imageView, Uri uri, int radius) {
        try {
            // Unlike loadUri, only the view is checked; the uri is handed to Glide even when null.
            // The image is clipped by GlideRoundTransform with the given radius and faded in over
            // 200 ms.
            if (imageView != null) {
                Glide.with(context)
                        .load(uri)
                        .transform(new GlideRoundTransform(context, radius))
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("ImageLoader", "Exception: " + ExceptionUtils.getStackMessage(e));
        }

    }

    public static void loadRoundedUrl(Context context, ImageView imageView, String url, int radius) {
        try {
            // Same as loadRoundedUri but for a url string and without the cross-fade; the url is
            // not checked for empty.
            if (imageView != null) {
                Glide.with(context)
                        .load(url)
                        .transform(new GlideRoundTransform(context, radius))
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("ImageLoader", "Exception: " + ExceptionUtils.getStackMessage(e));
        }

    }

    public static void loadRoundedUrlWithPlaceholder(Context context, ImageView imageView, String url, int placeholder, int radius) {
        try {
            if (imageView != null) {
                // One resource serves both as the placeholder while loading and as the image shown
                // on error.
                Glide.with(context)
                        .load(url)
                        .error(placeholder)
                        .placeholder(placeholder)
                        .transform(new GlideRoundTransform(context, radius))
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("ImageLoader", "Exception: " + ExceptionUtils.getStackMessage(e));
        }

    }

    /**
     * 带圆角，不缓存
     */
    public static void loadRoundedUrlWithoutCache(Context context, ImageView imageView, String url, int placeholder, int radius, boolean isFitImg) {
        try {
            if (imageView != null) {
                // Both the disk cache and the memory cache are turned off, so a repeated url is
                // loaded again.
                Glide.with(context)
                        .load(url)
                        .error(placeholder)
                        .placeholder(placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .transform(new GlideRoundTransform(context, radius))
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("ImageLoader", "Exception: " + ExceptionUtils.getStackMessage(e));
        }

    }

    public static void loadUrl(Context context,String url, ImageView imageView ) {
        try {
            // A null or empty url or a null view skips the request; the RequestOptions is empty,
            // so Glide's defaults apply.
            if (!TextUtils.isEmpty(url) && imageView != null ) {
                RequestOptions options = new RequestOptions();
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("ImageLoader", "Exception: " + ExceptionUtils.getStackMessage(e));
        }

    }

    public static void loadBackground(Context context, String url, View view) {
        try {
            // The bitmap goes to a SimpleTarget rather than to the view. When it is ready, it is
            // wrapped as a BitmapDrawable with the context's resources, so it takes their display
            // density, and set as the background. The view is not null-checked, and a failed load
            // leaves the background unchanged.
            Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    view.setBackground(new BitmapDrawable(context.getResources(), resource));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("ImageLoader", "Exception: " + ExceptionUtils.getStackMessage(e));
        }
    }

    public static void loadUrlWithPlaceholder(Context context,String url, ImageView imageView ) {
        try {
            if (!TextUtils.isEmpty(url) && imageView != null ) {
                // The same resource is shown while loading, when the model is null (fallback) and
                // on error.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.a)
                        .fallback(R.mipmap.a)
                        .error(R.mipmap.a);
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("ImageLoader", "Exception: " + ExceptionUtils.getStackMessage(e));
        }

    }
}
