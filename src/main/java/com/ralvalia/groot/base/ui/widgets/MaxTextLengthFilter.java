package com.ralvalia.groot.base.ui.widgets;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 最大输入长度过滤器，超过 0xFF 的字符按 2 计算长度。
 */
public class MaxTextLengthFilter implements InputFilter {
    public OnLimitListener listener;

    public int maxLength;

    public MaxTextLengthFilter(int maxLen, OnLimitListener listener) {
        this.listener = listener;
        this.maxLength = maxLen;
    }

    /**
     * @return
     * <ul>
     * <li><code>null</code> Keep original
     * <li><code>""</code> Replace the content with empty
     * <li><code>a non-null CharSequence</code> Replace the content by it
     * </ul>
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Counts dest without the replaced range plus the whole source. For example, with max 10, "abcd" (4) plus
        // "中文" (4) is 8 and passes unchanged.
        if ((measureLength(dest) - measureLength(dest.subSequence(dstart, dend)) + measureLength(source.toString())) > maxLength) {
            if (listener != null) {
                // The listener fires whenever the limit is exceeded, even when part of the source
                // is still accepted.
                listener.onLimitReached();
            }
            if (measureLength(dest) - measureLength(dest.subSequence(dstart, dend)) >= maxLength) {
                return "";
            } else {
                // Example: max 10, dest "abcdefgh" (8) leaves 2, so source "中a" (3) is cut to "中".
                int remainLength = maxLength - (measureLength(dest) - measureLength(dest.subSequence(dstart, dend)));

                if (measureLength(source) > remainLength) {
                    source = truncate(source, remainLength);
                }
                return source;
            }
        }
        return null;
    }

    public final CharSequence truncate(CharSequence source, int remainLength) {
        int lastIndex;
        CharSequence sequence;
        StringBuilder stringBuilder = new StringBuilder();

        // Copies one char (or surrogate pair) at a time. A char that would push the total past remainLength ends the
        // copy, so a two-unit char is never counted as one.
        for (int i = 0; measureLength(stringBuilder.toString()) < remainLength && i < source.length() - 1; i = lastIndex) {
            lastIndex = Character.isHighSurrogate(source.charAt(i)) && i + 1 < source.length() ? i + 2 : i + 1;
            sequence = source.subSequence(i, lastIndex);

            if (measureLength(stringBuilder.toString()) + measureLength(sequence) > remainLength) {
                break;
            }

            stringBuilder.append(sequence);
        }
        return stringBuilder.toString();
    }

    /**
     * 用于计算各语言下不同语言的长度
     *
     * @param cs 待计算文本
     * @return 字符长度
     */
    public final int measureLength(CharSequence cs) {
        char c;
        int len = 0;
        for (int i = 0; i < cs.length(); i++) {
            c = cs.charAt(i);
            // Chars above 255 count as 2, so "a中" measures 3.
            if (c > 255) {
                len += 2;
            } else {
                len++;
            }
        }
        return len;
    }

    public interface OnLimitListener {

        void onLimitReached();
    }

}
