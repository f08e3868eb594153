/*
 * A FrameLayout that inflates a row of two labels around a progress bar. It applies the leftText,
 * rightText and barDrawable XML attributes at construction. Every setter returns this so calls can
 * be chained, and each one writes straight to a child view.
 */
package com.ralvalia.groot.sport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.sport.ui.R;

public class SportRatioBar extends FrameLayout {
    public RyTextView leftLabel;
    public RyTextView rightLabel;
    public ProgressBar progressBar;

    /**
     * The two-argument form is the one layout inflation calls; it passes a defStyleAttr of 0.
     */
    public SportRatioBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The setters use fields that are assigned only in the three-argument constructor, after
     * inflation.
     */
    public SportRatioBar setBarDrawable(Drawable drawable) {
        progressBar.setProgressDrawable(drawable);
        return this;
    }

    /**
     * Sets the raw progress value; what ratio means depends on the bar's max in the layout.
     */
    public SportRatioBar setRatio(int ratio) {
        progressBar.setProgress(ratio);
        return this;
    }

    public SportRatioBar setLeftText(String text) {
        leftLabel.setText(text);
        return this;
    }

    public SportRatioBar setRightText(String text) {
        rightLabel.setText(text);
        return this;
    }

    public SportRatioBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes are read into locals and the array recycled before inflation. Attributes
        // left out of the XML come back null and are passed through to the setters.
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.SportRatioBar);

        String leftText = types.getString(R.styleable.SportRatioBar_leftText);
        Drawable barDraw = types.getDrawable(R.styleable.SportRatioBar_barDrawable);
        String rightText = types.getString(R.styleable.SportRatioBar_rightText);

        types.recycle();

        // Inflated without a parent, then added with MATCH_PARENT both ways. The root's own
        // layout params are therefore ignored.
        View root = LayoutInflater.from(context).inflate(R.layout.sport_ratio_bar, null);
        leftLabel = root.findViewById(R.id.left_text);
        rightLabel = root.findViewById(R.id.right_text);
        progressBar = root.findViewById(R.id.progress_bar);

        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setLeftText(leftText);
        setRightText(rightText);
        setBarDrawable(barDraw);
    }
}
