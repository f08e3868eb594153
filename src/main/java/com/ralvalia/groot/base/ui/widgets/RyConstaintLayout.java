/*
 * A ConstraintLayout that can take every touch event away from its children. While interceptTouch
 * is true, all events are intercepted and go to this layout's own onTouchEvent; otherwise the
 * default interception applies.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class RyConstaintLayout extends ConstraintLayout {

    /**
     * False by default, so children get touches until setInterceptTouch(true) is called.
     */
    public boolean interceptTouch;

    public RyConstaintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouch) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }
}
