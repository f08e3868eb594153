/*
 * A frame layout that inflates one fixed layout and fills itself with it; it holds no state and
 * takes no attributes beyond those its superclass reads.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvalia.groot.base.ui.R;

public class NetworkErrorView extends FrameLayout {


    public NetworkErrorView(Context context) {
        this(context, null);
    }

    public NetworkErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a root, so the MATCH_PARENT params given to addView decide its size.
        View view = LayoutInflater.from(context).inflate(R.layout.I, null);

        addView(view,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
