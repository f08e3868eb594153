/*
 * Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay, not served by Maven Central), a chart
 * renderer: it keeps what the app hands it and draws it plainly. Only the members the app calls.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private GradientColor gradientColor;
    private List<GradientColor> gradientColors;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setGradientColor(int startColor, int endColor) {
        gradientColor = new GradientColor(startColor, endColor);
        setColor(startColor);
    }

    /** One gradient a stack level. */
    public void setGradientColors(List<GradientColor> gradientColors) {
        this.gradientColors = gradientColors;
        if (!gradientColors.isEmpty()) {
            setColor(gradientColors.get(0).getStartColor());
        }
    }

    public GradientColor getGradientColor() {
        return gradientColor;
    }

    /** Null until setGradientColors is called, as in the library. */
    public List<GradientColor> getGradientColors() {
        return gradientColors;
    }
}
