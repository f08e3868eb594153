/*
 * Shows a video in a TextureView under a rectangular ClipView frame, lets the user drag and pinch
 * the video behind that frame, and maps the frame back to video pixel coordinates. init builds the
 * two children and installs the touch listener. setVideoSize must then run once the views are laid
 * out: it sizes the video to cover the frame and records the frame's edge offsets. Both gesture
 * handlers edit one shared matrix, clamping translation to those offsets and zoom to
 * minScale..maxScale, and push it to the TextureView. getValues reads the same matrix to give the
 * crop width, height, left and top in video pixels.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.lib.common.util.DigitFormater;
import com.ralvalia.groot.lib.log.Logger;

import java.util.Arrays;

public class ClipVideoLayout extends RelativeLayout {

    public final String tag = getClass().getSimpleName();

    public TextureView textureView;
    public ClipView clipView;
    public Context context;
    /**
     * Source video width in pixels, stored by setVideoSize; getValues uses it to turn screen
     * pixels back into video pixels.
     */
    public float videoWidth;//实际视频宽带
    /**
     * Frame size read from dimension resources in init and passed to the ClipView; setVideoSize
     * and getValues read the frame from clipView.getClipRect() instead.
     */
    public int clipWidth;//裁剪宽带
    public int clipHeight;//裁剪高带
    /**
     * The one transform shared by setVideoSize, both gesture handlers and getValues; it maps the
     * stretched TextureView content to its on-screen size and position.
     */
    public Matrix matrix = new Matrix();
    /**
     * Scratch array refilled by getMinTranslateX/Y and after each drag step.
     */
    public final float[] matrixValues = new float[9];
    //图片最小缩放倍数
    public float minScale = 1f;
    //图片最大缩放倍数
    public float maxScale = 5f;
    /**
     * Zoom relative to the size setVideoSize picked, which resets it to 1; onScale keeps it within
     * minScale and maxScale, so with minScale 1 the video can't shrink below that fitted size.
     */
    public float currentScale = 1f;
    /**
     * Scratch array created by the touch listener's constructor and used to read the current
     * translation.
     */
    public float[] tempValues;
    /**
     * Distances from the frame to the left, top, right and bottom edges of the ClipView, set by
     * setVideoSize; they bound translation so the video keeps covering the frame.
     */
    public float leftOffset = 0f;
    public float topOffset = 0f;
    public float rightOffset = 0f;
    public float bottomOffset = 0f;

    public TextureView getTextureView() {
        return textureView;
    }

    //定义3个状态(拖动、缩放、初始)
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_NONE = 0;
    public ScaleGestureDetector scaleGestureDetector;


    /**
     * MODE_DRAG after one finger goes down, MODE_ZOOM once a second finger or a pinch starts,
     * MODE_NONE after any finger lifts; ACTION_MOVE only moves the video in the first two.
     */
    public int touchMode = MODE_NONE;
    /**
     * Last pointer position seen, so each ACTION_MOVE moves the video by the change since the
     * previous event.
     */
    public final PointF lastPoint = new PointF();
    public final PointF startPoint = new PointF();

    /**
     * Passes 0 as the default style and lets the three-argument constructor run init.
     */
    public ClipVideoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the border width (default 1dp), builds the frame and the texture view, and installs
     * the touch listener. context must be stored before the listener is made, because its
     * constructor builds the ScaleGestureDetector from it.
     */
    public void init(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClipVideoLayout);
        int mClipBorderWidth = typedArray.getDimensionPixelSize(R.styleable.ClipVideoLayout_clipBorderWidth, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        clipWidth = (int) ResourceLoader.getDimension(context, R.dimen.clip_video_width);
        clipHeight = (int) ResourceLoader.getDimension(context, R.dimen.clip_video_height);
        // Recycled only after the border width has been read from it.
        typedArray.recycle();
        clipView = new ClipView(context);
        clipView.setClipType(ClipView.ClipType.RECTANGLE);
        clipView.setClipBorderWidth(mClipBorderWidth);
        clipView.setmHorizontalPadding(0f);
        clipView.setClipSize(clipWidth, clipHeight);
        textureView = new TextureView(context);
        LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The texture view is added first so the frame, added next, is drawn over it; both fill
        // the layout.
        addView(textureView, layoutParam);
        addView(clipView, layoutParam);

        setOnTouchListener(new ZoomOnTouchListeners());

    }

    /**
     * Saves only the zoom limits beside the parent state; the matrix and video size are not kept,
     * so setVideoSize has to run again after a restore.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putFloat("minScale", minScale);
        bundle.putFloat("maxScale", maxScale);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Anything other than a Bundle goes straight to the parent unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            minScale = bundle.getFloat("minScale");
            maxScale = bundle.getFloat("maxScale");
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * 最大缩放倍数
     */
    public void setMaxScale(float maxScale) {
        // Rejects values under 1 or under minScale with an unchecked exception; to raise minScale
        // above 5, raise maxScale first, since minScale may not exceed it.
        if (maxScale < 1 || maxScale < minScale) {
            throw new RuntimeException("maxScale can't be lower than 1 or minScale(" + minScale + ")");
        }
        this.maxScale = maxScale;
    }

    /**
     * 最小缩放倍数
     */
    public void setMinScale(float minScale) {
        if (minScale < 1 || minScale > maxScale) {
            throw new RuntimeException("minScale can't be lower than 1 or larger than maxScale(" + maxScale + ")");
        }
        this.minScale = minScale;
    }

    /**
     * Sizes the video to cover the frame while keeping its aspect ratio, resets zoom and records
     * the frame offsets. Call it after layout: the scale divides by the texture view's width and
     * height, which are 0 before then.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        int cWidth = clipView.getClipRect().width();
        int cHeight = clipView.getClipRect().height();
        //缩放
        int zoomWidth;
        int zoomHeight;

        Logger.logInfo(tag, "changeVideoSize videoWidth=" + videoWidth + "  videoHeight=" + videoHeight);
        Logger.logInfo(tag, "changeVideoSize getWidth=" + getWidth() + "  getHeight=" + getHeight());
        Logger.logInfo(tag, "changeVideoSize clipWidth=" + cWidth + "  clipHeight=" + cHeight);

        /***宽高等比计算***/
        if (videoWidth >= videoHeight) {
            if (videoHeight < cHeight) {
                zoomHeight = cHeight;
                zoomWidth = DigitFormater.formatDigit((zoomHeight * 1f / videoHeight) * videoWidth);
            } else {
                zoomWidth = videoWidth;
                zoomHeight = videoHeight;
                if (videoWidth < cWidth) {
                    zoomWidth = cWidth;
                    zoomHeight = DigitFormater.formatDigit((zoomWidth * 1f / videoWidth) * videoHeight);
                }
            }
        } else {
            if (videoWidth < cWidth) {
                zoomWidth = cWidth;
                zoomHeight = DigitFormater.formatDigit((zoomWidth * 1f / videoWidth) * videoHeight);
            } else {
                zoomHeight = videoHeight;
                zoomWidth = videoWidth;
                if (videoHeight < cHeight) {
                    zoomHeight = cHeight;
                    zoomWidth = DigitFormater.formatDigit((zoomHeight * 1f / videoHeight) * videoWidth);
                }
            }
        }

        // TextureView stretches the video to fill itself, so dividing by the view size gives the
        // scale that shows it at zoomWidth by zoomHeight; the pivot at the layout centre keeps it
        // centred.
        float scaleX = zoomWidth * 1f / textureView.getWidth();
        float scaleY = zoomHeight * 1f / textureView.getHeight();
        matrix.setScale(scaleX, scaleY, getWidth() / 2f, getHeight() / 2f);
        currentScale = 1f;

        textureView.setTransform(matrix);

        // These offsets are the translation bounds the touch handlers clamp to.
        Rect rect = clipView.getClipRect();
        Logger.logDebug(tag, "changeVideoSize zoomWidth=" + zoomWidth + " zoomHeight=" + zoomHeight);
        leftOffset = rect.left;
        topOffset = rect.top;
        rightOffset = clipView.getWidth() - rect.right;
        bottomOffset = clipView.getHeight() - rect.bottom;
        Logger.logDebug(tag, "changeVideoSize leftOffset=" + leftOffset + " topOffset=" + topOffset + " rightOffset=" + rightOffset + " bottomOffset=" + bottomOffset);
    }

    /**
     * 获取裁剪后实际宽高 与 起始坐标
     */
    public int[] getValues() {
        // Returns crop width, height, left and top in video pixels, in that order; the array stays
        // all zeros if matrix is null.
        Rect rect = clipView.getClipRect();
        int[] result = new int[4];

        if (matrix != null) {
            //左移位置
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            // Indices 0 and 4 are the x and y scales, so these are the shown video size;
            // scaleValue is screen pixels per video pixel, taken from the width only, and relies
            // on setVideoSize having stored videoWidth.
            int zoomWidth = DigitFormater.formatDigit(textureView.getWidth() * matrixValues[0]);
            int zoomHeight = DigitFormater.formatDigit(textureView.getHeight() * matrixValues[4]);
            float scaleValue = zoomWidth / videoWidth;
            Logger.logDebug(tag, "getValues zoomWidth=" + zoomWidth + "  zoomHeight=" + zoomHeight + " scale=" + scaleValue);

            float moveLeft = matrixValues[Matrix.MTRANS_X];
            float moveTop = matrixValues[Matrix.MTRANS_Y];

            int cLeft = rect.left;
            int cTop = rect.top;
            int cRight = rect.right;
            int cBottom = rect.bottom;


            // Frame position minus the video's translation, divided by the scale, gives the frame
            // corner inside the video. E.g. frame left 100, translation -200 and scale 2 give left
            // 150.
            int left = (int) ((cLeft - moveLeft) / scaleValue);
            int top = (int) ((cTop - moveTop) / scaleValue);

            // Despite the names these hold the frame width and height in video pixels, not the
            // right and bottom edges.
            int right = (int) ((cRight - cLeft) / scaleValue);
            int bottom = (int) ((cBottom - cTop) / scaleValue);

            result[0] = right;
            result[1] = bottom;

            result[2] = left;
            result[3] = top;

            Logger.logInfo(tag, "getValues result=" + Arrays.toString(result));
        }
        return result;
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Feeds every event to the pinch detector, then applies pointer drags; both write the outer
     * matrix, which is then pushed to the TextureView.
     */
    public class ZoomOnTouchListeners implements OnTouchListener {

        public float focusX;
        public float focusY;

        /**
         * Creates the outer scratch array and detector, so they exist only after init installs
         * this listener.
         */
        public ZoomOnTouchListeners() {
            tempValues = new float[9];
            scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        }

        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            private ScaleListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                //检测到捏合手势
                float scaleFactor = detector.getScaleFactor();
                //scaleFactor=当前两点距离/上次两点距离
                float nowScale = currentScale;
                // If the new zoom passes a limit, the factor is recomputed so zoom lands exactly
                // on it: at 4 with a factor of 1.5, 6 exceeds 5, so the factor becomes 1.25.
                currentScale *= scaleFactor;
                if (currentScale > maxScale) {
                    currentScale = maxScale;
                    scaleFactor = maxScale / nowScale;
                } else if (currentScale < minScale) {
                    currentScale = minScale;
                    scaleFactor = minScale / nowScale;
                }
                matrix.getValues(tempValues);
                float moveLeft = tempValues[Matrix.MTRANS_X];
                float moveTop = tempValues[Matrix.MTRANS_Y];

                // When the video already sits past an edge bound, scaling about that frame edge
                // keeps it from moving further; otherwise the pinch focus is used.
                if (moveTop > topOffset) {
                    focusY = getOuter().topOffset;
                } else if (moveTop < getMinTranslateY()) {
                    focusY = getOuter().getHeight() - bottomOffset;
                } else {
                    focusY = detector.getFocusY();
                }
                if (moveLeft > leftOffset) {
                    focusX = getOuter().leftOffset;
                } else if (moveLeft < getMinTranslateX()) {
                    focusX = getOuter().getWidth() - rightOffset;
                } else {
                    focusX = detector.getFocusX();
                }
                //相对于捏合中心点的缩放
                matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                //检测到捏合手势
                touchMode = MODE_ZOOM;
                // Returning true lets the detector deliver onScale calls for this gesture.
                return true;
            }
        }

        /**
         * 获取视图的最大偏移量.
         */
        public final float getMinTranslateX() {
            matrix.getValues(matrixValues);
            // Lowest x translation at which the scaled video's right edge, translation plus width
            // times scale, still reaches the frame's right edge; it uses the layout width, which
            // the texture view matches.
            return getWidth() - rightOffset - getWidth() * matrixValues[0];
        }

        /**
         * 获取视图的最大偏移量.
         */
        public final float getMinTranslateY() {
            matrix.getValues(matrixValues);
            // The same bound for y, using the frame's bottom edge.
            return getHeight() - bottomOffset - getHeight() * matrixValues[4];
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector runs first so any pinch scale is already in the matrix when the
            // translation is read below.
            scaleGestureDetector.onTouchEvent(event);
            matrix.getValues(tempValues);

            float moveLeft = tempValues[Matrix.MTRANS_X];
            float moveTop = tempValues[Matrix.MTRANS_Y];

            PointF currentPoint = new PointF(event.getX(), event.getY());
            float dx;
            float dy;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastPoint.set(event.getX(), event.getY());
                    startPoint.set(lastPoint);
                    touchMode = MODE_DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    //多点触摸检测
                    lastPoint.set(event.getX(), event.getY());
                    startPoint.set(lastPoint);
                    touchMode = MODE_ZOOM;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // && binds tighter than ||, so zoom mode always pans and drag mode pans only
                    // while currentScale is at least minScale.
                    if (touchMode == MODE_ZOOM || touchMode == MODE_DRAG && currentScale >= minScale) {
                        dx = currentPoint.x - lastPoint.x;
                        dy = currentPoint.y - lastPoint.y;

                        float moveTopLimit = getMinTranslateY();
                        float newMoveTop = moveTop + dy;
                        // Clamps the step so the translation ends exactly on the bound: at top 40
                        // with topOffset 50, a step of 30 would reach 70, so dy becomes 10.
                        if (newMoveTop > topOffset) {
                            dy = -(moveTop - topOffset);
                        } else if (newMoveTop < moveTopLimit) {
                            dy = -(moveTop - moveTopLimit);
                        }

                        // The same clamp for x, between getMinTranslateX and leftOffset.
                        float moveLeftLimit = getMinTranslateX();
                        float newMoveLeft = moveLeft + dx;
                        if (newMoveLeft > leftOffset) {
                            dx = -(moveLeft - leftOffset);
                        } else if (newMoveLeft < moveLeftLimit) {
                            dx = -(moveLeft - moveLeftLimit);
                        }

                        matrix.postTranslate(dx, dy);
                        lastPoint.set(currentPoint.x, currentPoint.y);
                        matrix.getValues(matrixValues);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting either finger stops panning until the next ACTION_DOWN.
                    touchMode = MODE_NONE;
                    break;
                case MotionEvent.ACTION_UP:
                    //所有手指抬起
                    touchMode = MODE_NONE;
                    break;
                default:
                    break;
            }
            // The matrix is pushed on every event, including those that changed nothing.
            textureView.setTransform(matrix);
            textureView.invalidate();
            // Consuming every event keeps the rest of the gesture coming to this listener.
            return true;
        }

        /**
         * Lets the nested listener reach the outer layout's fields and size.
         */
        final ClipVideoLayout getOuter() {
            return ClipVideoLayout.this;
        }
    }

    /**
     * Runs init after the parent is built, so the children and the listener exist whichever
     * constructor is used.
     */
    public ClipVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
}
