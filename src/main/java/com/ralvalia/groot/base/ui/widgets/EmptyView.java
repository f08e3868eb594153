/*
 * Stacks an icon above a centred 14sp message inside 32dp of padding. Each setter returns the view
 * so calls can be chained, and the setImage and setText forms only forward to setIcon and
 * setMessage.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;

/**
 * What a list shows while it has no items: an icon over a message.
 */
public class EmptyView extends LinearLayout {

    public final ImageView iconView;
    public final TextView messageView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Truncated to whole pixels: 32dp at density 3 gives 96.
        int padding = (int) (32 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Resolved once, from the context's theme, when the view is built; a later theme switch
        // doesn't recolour an existing view.
        messageView.setTextColor(ResourceLoader.getAttrColor(context, R.attr.b));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Half the padding, 16dp, separates the icon from the message.
        params.topMargin = padding / 2;
        addView(messageView, params);
    }

    public EmptyView setIcon(int resId) {
        iconView.setImageResource(resId);
        return this;
    }

    public EmptyView setImage(int resId) {
        return setIcon(resId);
    }

    public EmptyView setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public EmptyView setText(CharSequence message) {
        return setMessage(message);
    }
}
