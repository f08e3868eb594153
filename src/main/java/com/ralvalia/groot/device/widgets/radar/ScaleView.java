/*
 * A view that plays an endless ripple: it grows from nothing to full size around its center while
 * fading from opaque to transparent. The animation starts as soon as the view is constructed. show
 * and hide restart or stop it while toggling visibility.
 */
package com.ralvalia.groot.device.widgets.radar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class ScaleView extends View {
    /**
     * With false, each child animation keeps its own interpolator instead of sharing one from the
     * set.
     */
    public AnimationSet animationSet = new AnimationSet(false);

    public ScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Scale and fade share a 2000 ms duration and repeat the same way, so each cycle grows and
        // fades together.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0,
                1, 0, 1,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setDuration(2000);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        animationSet.addAnimation(alphaAnimation);
        startAnimation(animationSet);
    }

    public void show() {
        if (animationSet != null){
            // hide resets the set first, so show always starts the ripple from its beginning
            // instead of resuming mid-cycle.
            hide();
            setVisibility(VISIBLE);
            startAnimation(animationSet);
        }
    }

    public void hide() {
        if (animationSet != null) {
            setVisibility(View.INVISIBLE);
            // clearAnimation stops the running set, and reset puts it back to its start for the
            // next show.
            clearAnimation();
            animationSet.reset();
        }
    }
}
