/*
 * A NestedScrollView that paints a vertical gradient behind its content. The gradient runs from
 * transparent at the top to a configured color gradientHeight pixels down, and keeps that color
 * below. The constructor reads the height and color from attributes, and uses a theme attribute
 * color instead when the default theme is not active. onSizeChanged builds the shader once the
 * height is known, and dispatchDraw fills the whole view with it before the children draw.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;

/**
 * ScrollView，背景自顶部透明渐变为指定颜色
 */
public class RyNestedScrollView extends NestedScrollView {
    public float gradientHeight;
    public int gradientColor;
    public Paint paint = new Paint();
    public LinearGradient gradient;

    public RyNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_NEVER);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.r1);
        // A zero or absent height leaves gradient null, so nothing is drawn behind the children.
        gradientHeight = typedArray.getDimension(R.styleable.r1_base_gradientHeight, 0);
        gradientColor = typedArray.getColor(R.styleable.r1_base_gradientColor, Color.WHITE);
        typedArray.recycle();

        if (!ThemeHelper.isDefaultTheme()) {
            gradientColor = ResourceLoader.getAttrColor(getContext(), R.attr.a);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Filling before super.dispatchDraw puts the gradient underneath the children.
        if (gradient != null) {
            paint.setShader(gradient);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (gradientHeight > 0) {
            // Worked example: a gradientHeight of 120 in a 600 px tall view gives 0.2, so the
            // color is reached 20% of the way down and CLAMP holds it to the bottom.
            float percent = gradientHeight / getHeight();
            gradient = new LinearGradient(0, 0, 0, getHeight(), new int[]{Color.TRANSPARENT, gradientColor}, new float[]{0.f, percent}, Shader.TileMode.CLAMP);
        }
    }
}
