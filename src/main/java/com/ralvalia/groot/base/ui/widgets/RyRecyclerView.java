/*
 * A RecyclerView that turns off the over-scroll edge effect by setting the over-scroll mode to
 * never at construction.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView
 */
public class RyRecyclerView extends RecyclerView {

    public RyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
