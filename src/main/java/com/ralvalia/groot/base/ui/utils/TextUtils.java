/*
 * Shrinks a TextView's font one pixel at a time until the given text fits the view's maximum width
 * minus its horizontal padding.
 */
package com.ralvalia.groot.base.ui.utils;

import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

public class TextUtils {

    /**
     * 缩小字体以适配长度
     *
     * @param targetView      要调整字体的TextView
     * @param maxTextViewWidth TextView的最大宽度
     * @param text             要显示的文字
     */
    public static void shrinkTextSize(final TextView targetView, final int maxTextViewWidth, String text) {
        // Example: a maxTextViewWidth of 320 with 10 px of left and right padding leaves 300 px
        // for the text.
        final int widgetSize = maxTextViewWidth
            - targetView.getPaddingLeft()
            - targetView.getPaddingRight();

        // When no room is left after padding, no font size can fit, so the view is left unchanged.
        if (widgetSize <= 0) return;

        final int width = widgetSize;
        //拷贝原始的画笔,以保持正常字体的尺寸
        final TextPaint textViewPaint = new TextPaint(targetView.getPaint());
        //获取原始文字的尺寸
        float originalTextSize = textViewPaint.getTextSize();

        //测量长度
        while (textViewPaint.measureText(text) > width) {
            //减少字体大小
            originalTextSize -= 1;
            // Sizes are in pixels here, which is why the final value is applied with
            // COMPLEX_UNIT_PX. The loop measures with a copied paint, so the view itself changes
            // only once.
            textViewPaint.setTextSize(originalTextSize);
        }
        //应用字体大小
        targetView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
    }


}
