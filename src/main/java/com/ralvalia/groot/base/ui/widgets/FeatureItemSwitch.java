/*
 * Inflates its row layout into itself, looks up the icon, title, subtitle and switch views, then
 * applies the XML attributes. The setters hide the icon and subtitle when they are empty, and
 * every switch operation passes straight to the SwitchButton, with several alias names forwarding
 * to the same few methods.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.R;

/**
 * A settings row with an optional icon, a title, an optional subtitle under it and a switch at
 * the right end.
 * The switch is a SwitchButton with the id switch_button, the id the screens look it up by.
 * <p>
 * Layout attributes: base_title, base_subtitle, base_checked.
 */
public class FeatureItemSwitch extends LinearLayout {

    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public SwitchButton switchButton;

    public FeatureItemSwitch(Context context) {
        this(context, null);
    }

    public FeatureItemSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureItemSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.base_item_min_height));
        // The default horizontal padding is applied only when neither start nor end padding was
        // set, so padding from XML or a style is kept; top and bottom stay as given.
        if (getPaddingStart() == 0 && getPaddingEnd() == 0) {
            int padding = getResources().getDimensionPixelSize(R.dimen.base_item_padding);
            setPaddingRelative(padding, getPaddingTop(), padding, getPaddingBottom());
        }
        // Attaches the layout's views to this row; the lookups that follow depend on this having
        // run first.
        LayoutInflater.from(context).inflate(R.layout.base_feature_item_switch, this, true);
        iconView = findViewById(R.id.base_switch_icon);
        titleView = findViewById(R.id.base_switch_title);
        subtitleView = findViewById(R.id.base_switch_subtitle);
        switchButton = findViewById(R.id.switch_button);

        // Without attributes every lookup falls back to its default: no title, a hidden subtitle
        // and an unchecked switch.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FeatureItemSwitch);
        setTitle(a.getText(R.styleable.FeatureItemSwitch_base_title));
        setSubtitle(a.getText(R.styleable.FeatureItemSwitch_base_subtitle));
        // Set before any listener can be attached through this class, so this initial state
        // reaches no such listener.
        switchButton.setChecked(a.getBoolean(R.styleable.FeatureItemSwitch_base_checked, false));
        a.recycle();
    }

    public FeatureItemSwitch setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public FeatureItemSwitch setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? GONE : VISIBLE);
        return this;
    }

    public FeatureItemSwitch setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
        return this;
    }

    /**
     * Sets the switch; its listener is told when the state changes.
     */
    public FeatureItemSwitch setChecked(boolean checked) {
        switchButton.setChecked(checked);
        return this;
    }

    /**
     * @param animate the thumb slides to its place; false makes it jump there
     * @param notify  the listener is told
     */
    public void setChecked(boolean checked, boolean animate, boolean notify) {
        // Both paths change the state; only the first goes through the switch's normal setChecked.
        if (notify) {
            switchButton.setChecked(checked);
        } else {
            switchButton.setCheckedNoEvent(checked);
        }
        // Runs after the state change so the drawables jump to the new state, not the old one.
        if (!animate) {
            switchButton.jumpDrawablesToCurrentState();
        }
    }

    /**
     * Alias of the three-argument setChecked.
     */
    public void setCheckedState(boolean checked, boolean animate, boolean notify) {
        setChecked(checked, animate, notify);
    }

    public void setSwitchChecked(boolean checked) {
        setChecked(checked);
    }

    public boolean isChecked() {
        return switchButton.isChecked();
    }

    public boolean isSwitchChecked() {
        return isChecked();
    }

    public FeatureItemSwitch setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchButton.setOnCheckedChangeListener(listener);
        return this;
    }

    public void setOnSwitchChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        setOnCheckedChangeListener(listener);
    }

    /**
     * View.setEnabled doesn't pass to children, so the switch is disabled here explicitly; the
     * title and icon keep their own state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        switchButton.setEnabled(enabled);
    }
}
