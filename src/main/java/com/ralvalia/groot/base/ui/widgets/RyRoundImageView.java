/*
 * A subclass of the RoundedImageView library view that only forwards the inflation constructor to
 * it.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

public class RyRoundImageView extends RoundedImageView {
    public RyRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
