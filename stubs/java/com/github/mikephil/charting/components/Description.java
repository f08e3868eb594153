/*
 * Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay, not served by Maven Central), a chart
 * renderer: it keeps what the app hands it and draws it plainly. Only the members the app calls.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.MPPointF;

/** A text drawn on the chart, at its bottom right unless placed. */
public class Description extends ComponentBase {
    private String text = "Description Label";
    private MPPointF position;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setPosition(float x, float y) {
        position = new MPPointF(x, y);
    }

    public MPPointF getPosition() {
        return position;
    }
}
