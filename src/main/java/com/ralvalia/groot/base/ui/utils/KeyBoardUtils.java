/*
 * Keeps an input view visible above the soft keyboard by scrolling an enclosing view whenever the
 * window layout changes.
 */
package com.ralvalia.groot.base.ui.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.widget.NestedScrollView;

public class KeyBoardUtils {
    /**
     * 处理软键盘遮挡住输入区域问题
     * @param scrollView 外层可滚动的View
     * @param inputView 输入控件
     */
    public static void scrollToShowInput(final View scrollView, final View inputView) {
        // When either view is missing there is nothing to register, so no listener is added.
        if (scrollView == null || inputView == null)
            return;
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                scrollView.getWindowVisibleDisplayFrame(r);
                int screenHeight = scrollView.getRootView().getHeight();
                int heightDiff = scrollView.getRootView().getHeight() - r.bottom;
                // Treats the layout as keyboard-open when more than a quarter of the root height
                // lies below the visible frame. Example: a root height of 2000 and a visible
                // bottom of 1200 give a difference of 800, which is above the 500 threshold.
                if (heightDiff > screenHeight / 4) {
                    int[] position = new int[2];
                    inputView.getLocationInWindow(position);
                    // The scroll target puts the input's bottom 5 px above the visible bottom.
                    // Example: with scrollY 0, input top 1300 and height 100, y = 0 + 1300 + 100 +
                    // 5 - 1200 = 205.
                    int y = scrollView.getScrollY() + position[1] + inputView.getHeight() + 5 - r.bottom;
                    if (scrollView instanceof NestedScrollView) {
                        ((NestedScrollView) scrollView).smoothScrollTo(0, y);

                    } else {
                        scrollView.scrollTo(0, y);
                    }
                } else {
                    // While the keyboard is judged closed, every layout pass returns the scroll
                    // position to the top.
                    if (scrollView instanceof NestedScrollView) {
                        ((NestedScrollView) scrollView).smoothScrollTo(0, 0);

                    } else {
                        scrollView.scrollTo(0, 0);
                    }
                }

            }
        });
    }
}
