/*
 * Turns two comma-separated attribute strings into color and position arrays once in the
 * constructor. A LinearGradient is then rebuilt for the current height on each size change. onDraw
 * paints that shader over the whole view in the dark theme, and in the light theme it sets a theme
 * background color instead. The colors field is non-null only after a list containing a comma has
 * been parsed.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;

/**
 * Fills the view with a vertical gradient built from a comma-separated color list and a position
 * list. The gradient is drawn only when ThemeHelper.isDarkTheme() is true.
 */
public class LinearGradientView extends View {

    public LinearGradient gradient;
    public int[] colors;
    public float[] positions;

    /**
     * Used when no positions attribute is given; its three entries only match a three-color list.
     */
    public String defaultPositions = "0.2,0.6,1";

    public Paint paint = new Paint();


    public LinearGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.e1);

        String colorStr = ta.getString(R.styleable.e1_base_colors);
        String positionStr = ta.getString(R.styleable.e1_base_positions);
        // A list without a comma, such as a single color, is never parsed, so colors stays null
        // and nothing is drawn.
        if (!TextUtils.isEmpty(colorStr) && colorStr.contains(",")) {

            String[] split = colorStr.split(",");
            String[] split1;
            if (!TextUtils.isEmpty(positionStr)) {
                split1 = positionStr.split(",");
            } else {
                split1 = defaultPositions.split(",");

            }

            if (split.length > 0) {

                colors = new int[split.length];

                positions = split1.length == split.length ? new float[split.length] : null;

                for (int i = 0; i < split.length; i++) {

                    // Entries are not trimmed, so in "#FF0000, #00FF00" the second entry starts
                    // with a space, is skipped, and keeps the int default 0.
                    if (split[i].startsWith("#")) {
                        colors[i] = Color.parseColor(split[i]);
                    }

                    // Positions are indexed by color index. A position list whose length differs
                    // from the color count is dropped, and the colors are spaced evenly instead.
                    if (positions != null) {
                        // A non-numeric position entry makes Float.parseFloat throw, and the
                        // exception escapes the constructor.
                        positions[i] = Float.parseFloat(split1[i]);
                    }
                }
            }
        }

        ta.recycle();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ThemeHelper.isDarkTheme()) {
            if (colors != null && colors.length > 0) {

                paint.setShader(gradient);

                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            }
        } else {
            // The light-theme branch sets the background color again on every draw and never uses
            // the gradient.
            setBackgroundColor(ResourceLoader.getAttrColor(getContext(), R.attr.a));
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (colors != null) {
            // Spans from the top edge to the current height, so the gradient always stretches to
            // fit the view as it resizes.
            gradient = new LinearGradient(0, 0, 0, getHeight(), colors, positions, Shader.TileMode.CLAMP);
        }
    }
}
