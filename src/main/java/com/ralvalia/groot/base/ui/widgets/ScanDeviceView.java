/*
 * A LinearLayout that draws three concentric circles filled with one diagonal linear gradient at
 * rising opacity, from the faintest outer circle to the strongest inner one. The gradient's colors
 * and stop positions come from two comma-separated string attributes parsed in the constructor.
 * onSizeChanged turns them into a shader for the current size, and onDraw paints the circles only
 * once that shader exists.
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
import android.widget.LinearLayout;

import com.ralvalia.groot.base.ui.R;

/**
 * The gradient circles, each inner circle is smaller than the outer circle
 */
public class ScanDeviceView extends LinearLayout {
    public Paint paint;
    public LinearGradient gradient;
    public int[] colors;
    public float[] positions;

    public ScanDeviceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setAntiAlias(true);

        // ViewGroups skip onDraw by default, and this flag is needed for the circles to appear.
        setWillNotDraw(false);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.N1);
        String stringColors = typedArray.getString(R.styleable.N1_base_colors);
        String stringPositions = typedArray.getString(R.styleable.N1_base_positions);
        // Both strings must contain a comma, so a single color with no separator leaves colors
        // null and nothing is drawn. Lists of unequal length are ignored the same way.
        if (stringColors != null && stringPositions != null && stringColors.contains(",") && stringPositions.contains(",")) {
            String[] stringColorArr = stringColors.split(",");
            String[] stringPositionArr = stringPositions.split(",");
            if (stringColorArr.length == stringPositionArr.length) {
                colors = new int[stringColorArr.length];
                positions = new float[stringPositionArr.length];
                for (int i = 0; i < stringColorArr.length; i++) {
                    // An entry without a leading # is not parsed and keeps the default 0, a fully
                    // transparent color, while its position is still read. A position that is not
                    // a number makes Float.parseFloat throw NumberFormatException during
                    // construction.
                    if (stringColorArr[i].startsWith("#")) {
                        colors[i] = Color.parseColor(stringColorArr[i]);
                    }
                    positions[i] = Float.parseFloat(stringPositionArr[i]);
                }
            }
        }
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (gradient != null) {
            paint.setShader(gradient);
            // The transparency of the outer circle
            paint.setAlpha(25);
            // The paint alpha scales the shader's colors: 25, 76 and 204 out of 255 come to about
            // 10%, 30% and 80% opacity.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, paint);
            // The transparency of the middle circle
            paint.setAlpha(76);
            // With a 200 px width the three radii are 100, 89 and 78 px, so each circle shrinks by
            // 5.5% of the width. The height is not used for the radii.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - (float) (getWidth() * 0.11) / 2, paint);
            // The transparency of the inner circle
            paint.setAlpha(204);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - (float) (getWidth() * 0.11), paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without configured colors no gradient is drawn
        if (colors != null) {
            // The gradient runs from the bottom-left corner to the top-right, so the colors shift
            // diagonally across the circles.
            gradient = new LinearGradient(0, h, w, 0, colors, positions, Shader.TileMode.CLAMP);
        }
    }
}
