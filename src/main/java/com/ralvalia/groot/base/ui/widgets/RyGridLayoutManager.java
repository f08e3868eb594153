/*
 * A GridLayoutManager whose vertical scrolling can be switched off. canScrollVertically ANDs
 * verticalScrollEnabled with the base result, so the flag can only block scrolling that the base
 * manager would allow.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class RyGridLayoutManager extends GridLayoutManager {

    public boolean verticalScrollEnabled = true;

    public RyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        return verticalScrollEnabled && super.canScrollVertically();
    }
}
