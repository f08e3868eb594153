/*
 * Stacks a full-size ImageView under a ClipView so both share one coordinate space, and keeps a
 * single Matrix that maps bitmap pixels into that space. Pinches scale the matrix around the
 * fingers, one-finger drags translate it, and setImage resets it after layout. clip() replays the
 * same matrix onto a bitmap offset by the window's corner, so the crop matches what is on screen.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvalia.groot.base.ui.image.ImageUtil;

/**
 * A picture under a ClipView: the picture is fitted to cover the clip window, then dragged and
 * pinched by the user; clip() gives the part of it inside the window.
 */
public class ClipViewLayout extends RelativeLayout {

    private final ImageView imageView;
    private final ClipView clipView;
    /**
     * Owned here and handed to the ImageView after every change; clip() reads it too, so any
     * transform of the picture must go through it.
     */
    private final Matrix matrix = new Matrix();
    private final PointF lastPoint = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;

    public ClipViewLayout(Context context) {
        this(context, null);
    }

    public ClipViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        clipView = new ClipView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added second so the dimmed cover draws above the picture.
        addView(clipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    public ClipView getClipView() {
        return clipView;
    }

    /**
     * Shows the picture behind uri, fitted to the window once laid out, and then tells onLoaded.
     */
    public void setImage(Uri uri, Runnable onLoaded) {
        bitmap = ImageUtil.decodeBitmap(getContext(), uri);
        imageView.setImageBitmap(bitmap);
        // Posted so the fit runs after layout; before layout the view has zero size and
        // getClipRect would give an empty window.
        post(() -> {
            fitToClip();
            if (onLoaded != null) {
                onLoaded.run();
            }
        });
    }

    private void fitToClip() {
        matrix.reset();
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            Rect rect = clipView.getClipRect();
            // The larger ratio makes the picture cover the window on both axes: a 600x600 window
            // and a 1200x800 bitmap give max(0.5, 0.75) = 0.75, a 900x600 picture centred on the
            // window.
            float scale = Math.max(rect.width() * 1f / bitmap.getWidth(), rect.height() * 1f / bitmap.getHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate(rect.exactCenterX() - bitmap.getWidth() * scale / 2f,
                    rect.exactCenterY() - bitmap.getHeight() * scale / 2f);
        }
        imageView.setImageMatrix(matrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed every event first so that isInProgress already reflects this one.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(event.getX(), event.getY());
                // Stops ancestors from intercepting the gesture once it starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                    imageView.setImageMatrix(matrix);
                }
                // Updated even while pinching, so the first drag step after a pinch starts from
                // the current finger position without a jump.
                lastPoint.set(event.getX(), event.getY());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The picture as shown inside the clip window, at the window's size.
     */
    public Bitmap clip() {
        Rect rect = clipView.getClipRect();
        // At least 1x1, since Bitmap.createBitmap throws for a zero width or height.
        Bitmap out = Bitmap.createBitmap(Math.max(rect.width(), 1), Math.max(rect.height(), 1), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            Canvas canvas = new Canvas(out);
            // Moves the window's top-left corner to the output's origin.
            canvas.translate(-rect.left, -rect.top);
            canvas.drawBitmap(bitmap, matrix, null);
        }
        return out;
    }
}
