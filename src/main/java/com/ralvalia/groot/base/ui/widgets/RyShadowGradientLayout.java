/*
 * A FrameLayout that draws a shadowed shape behind its first child and then clips that child's
 * drawing to the same shape. The shape is filled with a horizontal start-to-end color gradient.
 * The constructor reads colors and shadow dimensions from attributes, puts a shadow layer on the
 * shared paint, and widens the padding so the blurred shadow fits inside the view. onSizeChanged
 * builds the gradient for the current width. setColors drops the gradient so dispatchDraw rebuilds
 * it lazily. dispatchDraw fills a circle or rounded rectangle and uses the same path as the clip.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvalia.groot.base.ui.R;

/**
 * Gradient ViewGroup layout shadow
 */
public class RyShadowGradientLayout extends FrameLayout {
    public Paint paint;
    public Path path;
    public RectF rect;
    public LinearGradient gradient;

    // 是否是圆形
    public boolean circular;
    public int startColor, endColor;
    public int shadowColor;
    public float shadowSize;
    public float shadowDx, shadowDy;
    // 阴影模糊半径
    public float blurRadius;
    // 内部View的圆角半径
    public float cornerRadius;

    public RyShadowGradientLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RyShadowGradientLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        rect = new RectF();
        path = new Path();

        // A paint shadow layer on shapes is not rendered by hardware-accelerated drawing on older
        // Android versions, so this view draws through a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.u1);

        typedArray.getBoolean(R.styleable.u1_base_shadowEnabled, true);
        startColor = typedArray.getColor(R.styleable.u1_base_startColor, getResources().getColor(R.color.o));
        endColor = typedArray.getColor(R.styleable.u1_base_endColor, getResources().getColor(R.color.o));
        shadowColor = typedArray.getColor(R.styleable.u1_base_shadowColor, getResources().getColor(R.color.k));
        typedArray.getColor(R.styleable.u1_base_fillColor, -1);
        shadowSize = typedArray.getDimension(R.styleable.u1_base_shadowSize, getResources().getDimension(R.dimen.g));
        shadowDx = typedArray.getDimension(R.styleable.u1_base_shadowDx, 0);
        shadowDy = typedArray.getDimension(R.styleable.u1_base_shadowDy, getResources().getDimension(R.dimen.j));
        cornerRadius = typedArray.getDimension(R.styleable.u1_base_cornerRadius, getResources().getDimension(R.dimen.k));
        circular = typedArray.getBoolean(R.styleable.u1_base_circular, false);
        // The blur is half the shadow size. For example, an 8 px shadowSize gives a 4 px blur,
        // which adjustPadding then uses as part of the minimum padding.
        blurRadius = shadowSize / 2;
        typedArray.recycle();

        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(blurRadius, shadowDx, shadowDy, shadowColor);
        // Left and right padding use shadowDx, while top and bottom use shadowDy. Each side is
        // raised to at least blur plus that offset, which pulls the child inward so the shadow
        // drawn around its bounds stays inside the view.
        setPadding(adjustPadding(getPaddingLeft(), shadowDx), adjustPadding(getPaddingTop(), shadowDy), adjustPadding(getPaddingRight(), shadowDx), adjustPadding(getPaddingBottom(), shadowDy));
    }

    /**
     * Returns the padding unchanged when it already covers blurRadius + dp; otherwise it returns
     * that sum truncated to int. For example, padding 2 with a blur of 4 and an offset of 3 gives
     * 7, and padding 10 stays 10. A negative offset lowers the minimum.
     */
    public final int adjustPadding(int padding, float dp) {
        if (padding < blurRadius + dp) {
            return (int) (blurRadius + dp);
        } else {
            return padding;
        }
    }

    /**
     * Replaces all three colors and returns this for chaining. The gradient is only nulled here,
     * and the next dispatchDraw rebuilds it at the current width.
     */
    public RyShadowGradientLayout setColors(int startColor, int endColor, int shadowColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.shadowColor = shadowColor;
        // 重新生成渐变与阴影，使新颜色生效
        gradient = null;
        paint.setShadowLayer(blurRadius, shadowDx, shadowDy, shadowColor);
        invalidate();
        return this;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans x from 0 to the full width at every height, so colors change left to
        // right only. It has to be rebuilt whenever the width changes.
        gradient = new LinearGradient(0, 0, getWidth(), 0, startColor, endColor, Shader.TileMode.CLAMP);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The path accumulates shapes, so it is cleared each frame. Otherwise earlier shapes would
        // stay in the clip.
        path.reset();
        // With no child, nothing is drawn: neither the shape nor any children.
        if (getChildCount() > 0) {
            if (gradient == null) {
                gradient = new LinearGradient(0, 0, getWidth(), 0, startColor, endColor, Shader.TileMode.CLAMP);
            }
            paint.setShader(gradient);
            // Only the first child defines the shape. Any further children are still drawn, but
            // they are clipped to it.
            View child = getChildAt(0);
            if (circular) {
                // The circle is centered on the layout rather than on the child, with half the
                // child's width as radius. It lines up with the child only when the child is
                // centered.
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, child.getWidth() / 2f, paint);
                path.addCircle(getWidth() / 2f, getHeight() / 2f, child.getWidth() / 2f, Path.Direction.CW);
            } else {
                rect.left = child.getLeft();
                rect.top = child.getTop();
                rect.right = child.getRight();
                rect.bottom = child.getBottom();
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            }
            // Saving and restoring limits the clip to the children's drawing, so later drawing by
            // the parent is unaffected.
            canvas.save();
            canvas.clipPath(path);
            super.dispatchDraw(canvas);
            canvas.restore();
        }
    }
}
