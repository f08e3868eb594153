/*
 * A FrameLayout that paints a solid-filled shape with a drop shadow under its first child and
 * clips that child's drawing to the same shape. The result is a card or circle with a shadow. The
 * constructor reads the fill, shadow and corner settings, applies the shadow layer only under the
 * default theme, and enlarges the padding so the blur fits. When circular is set, onMeasure passes
 * the smaller of the two measure specs for both axes so the layout comes out square.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;

/**
 * dispatchDraw draw path clip to draw the shadow, meanwhile draw the realContent
 */
public class RyShadowLayout extends FrameLayout {
    public Paint paint;
    public Path path;
    public RectF rect;

    public RyShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // 是否是圆形
    public boolean circular;
    // 填充色
    public int fillColor;
    // 阴影色
    public int shadowColor;
    // 阴影宽度
    public float shadowSize;
    // 阴影模糊半径
    public float blurRadius;
    // y轴偏移量 x轴偏移量默认为0
    public float shadowDy;
    public float shadowDx;
    // 圆角半径
    public float cornerRadius;

    public RyShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        rect = new RectF();
        path = new Path();

        setWillNotDraw(false);
        // Shadow layers on shapes are not rendered by hardware-accelerated drawing on older
        // Android versions, so a software layer is used.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.F1);

        typedArray.getBoolean(R.styleable.F1_base_shadowEnabled, true);
        fillColor = typedArray.getColor(R.styleable.F1_base_fillColor, ResourceLoader.getAttrColor(context, R.attr.b));
        shadowColor = typedArray.getColor(R.styleable.F1_base_shadowColor, ResourceLoader.getColor(context, R.color.k));
        shadowSize = typedArray.getDimension(R.styleable.F1_base_shadowSize, getResources().getDimension(R.dimen.g));
        shadowDy = typedArray.getDimension(R.styleable.F1_base_shadowDy, getResources().getDimension(R.dimen.f));
        cornerRadius = typedArray.getDimension(R.styleable.F1_base_cornerRadius, getResources().getDimension(R.dimen.k));
        circular = typedArray.getBoolean(R.styleable.F1_base_circular, false);
        // The blur is two thirds of the shadow size; for example, a 9 px shadowSize gives a 6 px
        // blur.
        blurRadius = shadowSize * (2f / 3);
        typedArray.recycle();

        paint.setColor(fillColor);
        // Outside the default theme the paint has no shadow layer, so only the flat fill shows.
        // The padding below is still widened in either case.
        if (ThemeHelper.isDefaultTheme()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setShadowLayer(blurRadius, shadowDx, shadowDy, shadowColor);
        }

        // Left and right padding use shadowDx and top and bottom use shadowDy. Each side is raised
        // to at least blur plus that offset, so the shadow fits around the child.
        setPadding(adjustPadding(getPaddingLeft(), shadowDx), adjustPadding(getPaddingTop(), shadowDy), adjustPadding(getPaddingRight(), shadowDx), adjustPadding(getPaddingBottom(), shadowDy));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        path.reset();
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (circular) {
                // The circle is centered on the child's own bounds, so it follows the child
                // wherever the layout places it.
                float centerX = child.getLeft() + child.getWidth() / 2f;
                float centerY = child.getTop() + child.getHeight() / 2f;
                canvas.drawCircle(centerX, centerY, child.getWidth() / 2f, paint);
                path.addCircle(centerX, centerY, child.getWidth() / 2f, Path.Direction.CW);
            } else {
                rect.left = child.getLeft();
                rect.top = child.getTop();
                rect.right = child.getRight();
                rect.bottom = child.getBottom();
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);

            }
            // Saving and restoring limits the clip to the children's drawing only.
            canvas.save();
            canvas.clipPath(path);
            super.dispatchDraw(canvas);
            canvas.restore();
        }
    }

    /**
     * Compare the width and height to ensure that it is square
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (circular) {
            // Using one spec for both axes bounds width and height alike. For example, EXACTLY 300
            // wide and AT_MOST 500 tall gives EXACTLY 300 for both.
            int min = minValue(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(min, min);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    // compare the sizes of two measure specs; an unspecified one has no bound
    public final int minValue(int a, int b) {
        // When both specs are UNSPECIFIED, b is returned and the result is still unbounded. On
        // equal sizes b wins and keeps its mode: AT_MOST 200 against EXACTLY 200 gives EXACTLY
        // 200. If only b is UNSPECIFIED, a is returned.
        if (MeasureSpec.getMode(a) == MeasureSpec.UNSPECIFIED) {
            return b;
        }
        return MeasureSpec.getMode(b) != MeasureSpec.UNSPECIFIED && MeasureSpec.getSize(a) >= MeasureSpec.getSize(b) ? b : a;
    }

    /**
     * Returns the padding unchanged when it covers blurRadius + dp; otherwise it returns that sum
     * truncated to int. For example, padding 0 with a blur of 6 and an offset of 0 gives 6.
     */
    public final int adjustPadding(int padding, float dp) {
        if (padding < blurRadius + dp) {
            return (int) (blurRadius + dp);
        } else {
            return padding;
        }
    }
}
