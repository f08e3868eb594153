/*
 * A row of dot images that tracks a ViewPager as its OnPageChangeListener. setIndicatorCount grows
 * or shrinks the row to the number of items. onPageSelected highlights the dot at the page
 * position modulo the dot count, then passes the raw position to an optional listener. The modulo
 * lets the dots follow a pager whose positions exceed the item count, as with a looping adapter.
 */
package com.ralvalia.groot.device.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.ralvalia.groot.device.ui.R;

public class BannerPagerIndicatorForGuide extends LinearLayout implements ViewPager.OnPageChangeListener {

    public int unselectedResId = R.drawable.guide_indicator_normal;
    public int selectedResId = R.drawable.guide_indicator_selected;

    public BannerPagerIndicatorForGuide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerPagerIndicatorForGuide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With no dots the divisor is 0 and the modulo throws ArithmeticException, so
        // setIndicatorCount must run before any page is selected.
        setSelectedIndicator(position % getChildCount());
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Adds or removes dots only at the end, so existing dots keep their images, and new dots start
     * unselected. Example: going from 2 dots to a count of 5 adds 3 dots, and going from 5 to 2
     * removes the dots at indexes 4 and 3.
     */
    public void setIndicatorCount(int count) {
        int childCount = getChildCount();
        if (childCount == count) {
            return;
        }
        if (childCount < count) {
            int addCount = count - childCount;
            for (int i = 0; i < addCount; ++i) {
                ImageView iv = new ImageView(getContext());
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                iv.setPadding(10,10,10,10);
                iv.setLayoutParams(params);
                addView(iv);
                iv.setImageResource(unselectedResId);
            }
        } else {
            // Removal runs from the last index backward, so the indexes still to be removed do not
            // shift.
            for (int i = childCount - 1; i >= count; --i) {
                removeViewAt(i);
            }
        }
    }

    /**
     * Every dot is reset, so exactly one is highlighted when the position is in range and none
     * otherwise.
     */
    public void setSelectedIndicator(int position) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            ImageView iv = (ImageView) getChildAt(i);
            if (i == position) {
                iv.setImageResource(selectedResId);
            } else {
                iv.setImageResource(unselectedResId);
            }
        }
    }

    /**
     * Optional; receives the unreduced pager position after the dots are updated.
     */
    public OnPageChangeListener pageChangeListener;

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public interface OnPageChangeListener {

        void onPageSelected(int position);
    }
}
