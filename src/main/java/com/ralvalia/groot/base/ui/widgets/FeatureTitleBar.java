package com.ralvalia.groot.base.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;

/**
 * The title bar at the top of a screen: a back button, a centred title and an optional right
 * action (text or icon). Without a listener of its own, the back button ends the activity the bar
 * sits in, as the system back key does.
 * <p>
 * Layout attributes: base_title, base_rightText, base_rightIcon, base_backVisible,
 * base_titleMode (1: light content for a dark header, -1: dark content for a light one; unset:
 * the theme's text colour).
 */
public class FeatureTitleBar extends FrameLayout {

    public View backgroundView;
    public ImageView backView;
    public TextView titleView;
    public TextView rightTextView;
    public ImageView rightIconView;

    public FeatureTitleBar(Context context) {
        this(context, null);
    }

    public FeatureTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.base_feature_title_bar, this, true);
        backgroundView = findViewById(R.id.title_bar_background);
        backView = findViewById(R.id.base_title_back);
        titleView = findViewById(R.id.base_title_text);
        rightTextView = findViewById(R.id.base_title_right_text);
        rightIconView = findViewById(R.id.base_title_right_icon);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.base_title_bar_height));
        backView.setOnClickListener(v -> {
            Activity activity = findActivity(getContext());
            if (activity != null) {
                activity.onBackPressed();
            }
        });

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FeatureTitleBar);
        CharSequence title = a.getText(R.styleable.FeatureTitleBar_base_title);
        if (title != null) {
            setTitle(title);
        }
        CharSequence rightText = a.getText(R.styleable.FeatureTitleBar_base_rightText);
        if (rightText != null) {
            setRightText(rightText);
        }
        int rightIcon = a.getResourceId(R.styleable.FeatureTitleBar_base_rightIcon, 0);
        if (rightIcon != 0) {
            setRightIcon(rightIcon);
        }
        setBackVisible(a.getBoolean(R.styleable.FeatureTitleBar_base_backVisible, true));
        int mode = a.getInt(R.styleable.FeatureTitleBar_base_titleMode, 0);
        if (mode != 0) {
            setThemeMode(mode);
        }
        a.recycle();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public FeatureTitleBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public FeatureTitleBar setTitleText(CharSequence title) {
        return setTitle(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public FeatureTitleBar setBackVisible(boolean visible) {
        backView.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public FeatureTitleBar setLeftVisible(boolean visible) {
        return setBackVisible(visible);
    }

    public FeatureTitleBar setBackEnabled(boolean enabled) {
        backView.setEnabled(enabled);
        backView.setAlpha(enabled ? 1f : 0.3f);
        return this;
    }

    public FeatureTitleBar setOnBackClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
        return this;
    }

    public FeatureTitleBar setBackClickListener(View.OnClickListener listener) {
        return setOnBackClickListener(listener);
    }

    public FeatureTitleBar setLeftClickListener(View.OnClickListener listener) {
        return setOnBackClickListener(listener);
    }

    /**
     * Shows a text action at the right end (and hides the right icon); an empty text hides it.
     */
    public FeatureTitleBar setRightText(CharSequence text) {
        rightTextView.setText(text);
        boolean show = text != null && text.length() > 0;
        rightTextView.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            rightIconView.setVisibility(GONE);
        }
        return this;
    }

    public FeatureTitleBar setRightTextColor(int color) {
        rightTextView.setTextColor(color);
        return this;
    }

    /**
     * Shows an icon action at the right end (and hides the right text); 0 hides it.
     */
    public FeatureTitleBar setRightIcon(int resId) {
        if (resId == 0) {
            rightIconView.setVisibility(GONE);
            return this;
        }
        rightIconView.setImageResource(resId);
        rightIconView.setVisibility(VISIBLE);
        rightTextView.setVisibility(GONE);
        return this;
    }

    public FeatureTitleBar setRightImage(int resId) {
        return setRightIcon(resId);
    }

    public FeatureTitleBar setActionIcon(int resId) {
        return setRightIcon(resId);
    }

    public FeatureTitleBar setRightEnabled(boolean enabled) {
        rightTextView.setEnabled(enabled);
        rightIconView.setEnabled(enabled);
        rightTextView.setAlpha(enabled ? 1f : 0.3f);
        rightIconView.setAlpha(enabled ? 1f : 0.3f);
        return this;
    }

    /**
     * The right action works only while the device is connected.
     */
    public FeatureTitleBar setConnected(boolean connected) {
        return setRightEnabled(connected);
    }

    public FeatureTitleBar setDeviceConnected(boolean connected) {
        return setConnected(connected);
    }

    /**
     * One listener for both right actions (text and icon).
     */
    public FeatureTitleBar setRightClickListener(View.OnClickListener listener) {
        rightTextView.setOnClickListener(listener);
        rightIconView.setOnClickListener(listener);
        return this;
    }

    public FeatureTitleBar setOnRightClickListener(View.OnClickListener listener) {
        return setRightClickListener(listener);
    }

    public FeatureTitleBar setBarBackground(int resId) {
        backgroundView.setBackgroundResource(resId);
        return this;
    }

    /**
     * 1: white title, back icon and right text, for a coloured header; -1 (the callers' mode for
     * the page's own background, light or dark) and any other value: the theme's text colour. A
     * right icon keeps its own colours (the callers pick a light or dark icon).
     */
    public FeatureTitleBar setThemeMode(int mode) {
        int color;
        if (mode == 1) {
            color = Color.WHITE;
        } else {
            color = ResourceLoader.getAttrColor(getContext(), R.attr.a);
        }
        titleView.setTextColor(color);
        rightTextView.setTextColor(color);
        backView.setColorFilter(color);
        return this;
    }

    public FeatureTitleBar applyThemeMode(int mode) {
        return setThemeMode(mode);
    }

    public FeatureTitleBar setStyle(int mode) {
        return setThemeMode(mode);
    }

    public FeatureTitleBar setTitleMode(int mode) {
        return setThemeMode(mode);
    }

    public FeatureTitleBar setTitleStyle(int mode) {
        return setThemeMode(mode);
    }
}
