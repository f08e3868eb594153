/*
 * ViewPager that advances one page at a time on the main thread. startLoop posts loopRunnable to
 * run after loopInterval milliseconds. Each page selection and each return to the idle state call
 * startLoop again, so the timer restarts after every move, while a drag cancels it. Attaching to
 * and detaching from the window also start and stop the timer. setAdapter reads the page count
 * once, and auto-advance runs only when that count is above 1.
 */
package com.ralvalia.groot.device.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class BannerViewPager extends ViewPager {

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    public int loopInterval = 5000;
    public int pageCount = 0;
    public Handler handler = new Handler(Looper.getMainLooper());

    public boolean loopEnabled = true;

    /**
     * This does not wrap around; ViewPager clamps at the last page, so endless advancing depends
     * on an adapter with a very large count.
     */
    public final void scrollToNextPage() {
        setCurrentItem(getCurrentItem() + 1);
    }

    public final void startLoop() {
        if (!loopEnabled) {
            return;
        }
        if (pageCount > 1) {
            // Removing first keeps at most one pending run, so repeated calls restart the delay
            // instead of stacking posts.
            handler.removeCallbacks(loopRunnable);
            handler.postDelayed(loopRunnable, loopInterval);
        }
    }

    public final void stopLoop() {
        if (!loopEnabled) {
            return;
        }
        handler.removeCallbacks(loopRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoop();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // This count is a snapshot; later changes to the adapter's item count are not seen by
        // startLoop.
        this.pageCount = adapter.getCount();
        setCurrentItem(0, false);
        startLoop();
        addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                startLoop();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stopLoop();
                } else if ((state == ViewPager.SCROLL_STATE_IDLE)) {
                    startLoop();
                }
            }
        });
    }

    public Runnable loopRunnable = new Runnable() {

        @Override
        public void run() {
            BannerViewPager.this.scrollToNextPage();
        }
    };

    public void setLoopInterval(int loopInterval) {
        // Values of 1000 or below are ignored, and the previous interval is kept (5000 by
        // default).
        if (loopInterval > 1000) {
            this.loopInterval = loopInterval;
        }
    }

    public void setLoopEnable(boolean enable) {
      // Read only by the next startLoop or stopLoop call; a run already posted is left as it is.
      loopEnabled = enable;
    }
}
