/*
 * A CoordinatorLayout subclass that adds no behavior beyond calling the two-argument superclass
 * constructor.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class RyCoordinatorLayout extends CoordinatorLayout {


    public RyCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
