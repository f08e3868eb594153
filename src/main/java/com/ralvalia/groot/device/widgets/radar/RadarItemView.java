/*
 * One radar marker: an icon above a short text label, inflated from a layout into this frame. The
 * full value passed to setItemValue is kept for getValue, while the label shows only its shortened
 * tail.
 */
package com.ralvalia.groot.device.widgets.radar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.ui.R;

public class RadarItemView extends FrameLayout {
    public RyImageView icon;
    public RyTextView valueText;
    public String value;

    public RadarItemView(Context context) {
        this(context, null);
    }

    public RadarItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with a null root drops the layout params of the XML root, so explicit
        // MATCH_PARENT params are given to addView below.
        View view = LayoutInflater.from(context).inflate(R.layout.item_radar, null);
        icon = view.findViewById(R.id.iv_icon);
        valueText = view.findViewById(R.id.tv_value);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public String getValue() {
        return this.value;
    }

    public void setItemIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    /**
     * The whole value is kept for getValue. Only values longer than 8 characters change the label:
     * colons are removed and the last six characters are shown, e.g. "AA:BB:CC:DD:EE:FF" becomes
     * "AABBCCDDEEFF" and shows "DDEEFF". Shorter values leave the earlier text in place, and a
     * null value throws on length().
     */
    public void setItemValue(String value) {
        this.value = value;
        if (value.length() > 8) {
            String replace = value.replaceAll(":", "");
            valueText.setText(replace.substring(replace.length() - 6));
        }
    }
}
