/*
 * Clickable span that draws its text without an underline and does nothing on click unless a
 * subclass overrides onClick.
 */
package com.ralvalia.groot.base.ui.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NoUnderlineClickSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so ClickableSpan's link color is not applied either, and the text
        // keeps its normal paint color.
        ds.setUnderlineText(false);//设置无下划线
    }

    @Override
    public void onClick(View widget) {
    }
}
