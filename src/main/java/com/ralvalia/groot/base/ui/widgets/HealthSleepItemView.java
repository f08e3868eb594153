/*
 * A list row that inflates one child layout holding an icon, a title, a subtitle, a description, a
 * radio-button value and a trailing icon, and exposes each as a public field. The three-argument
 * constructor reads the styled attributes, inflates the layout, and then feeds every attribute
 * through the same fluent setters that callers use later, each of which returns this for chaining.
 * The setters for the subtitle, description and value only ever make a view visible; null or empty
 * text leaves that view's current text and visibility as they were.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;

public class HealthSleepItemView extends FrameLayout {

    public AppCompatImageView icon;
    public TextView title;
    public TextView subtitle;
    public TextView description;
    public RyRadioButton radioButton;
    public AppCompatImageView trailingIcon;


    public HealthSleepItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // true hides the trailing icon, false shows it
    public HealthSleepItemView setTrailingVisible(boolean b) {
        trailingIcon.setVisibility(b ? GONE : VISIBLE);
        return this;
    }

    public HealthSleepItemView setSubtitle(String text) {
        // Null or empty text is ignored rather than clearing the subtitle, so an earlier text
        // stays shown.
        if (!TextUtils.isEmpty(text)) {
            subtitle.setText(text);
            subtitle.setVisibility(VISIBLE);
        }
        return this;
    }

    public HealthSleepItemView setDescription(String text) {
        if (!TextUtils.isEmpty(text)) {
            description.setText(text);
            description.setVisibility(VISIBLE);
        }
        return this;
    }

    public HealthSleepItemView setIcon(Drawable icon) {
        // A null drawable hides the icon view entirely instead of showing an empty image.
        if (icon == null) {
            this.icon.setVisibility(GONE);
        } else {
            this.icon.setVisibility(VISIBLE);
            this.icon.setImageDrawable(icon);
        }
        return this;
    }

    public HealthSleepItemView setIconHeight(float height) {
        // Non-positive heights are ignored, so the attribute default of 0 keeps the layout's own
        // size; the float is truncated by the cast, for example 24.7 becomes 24.
        if (height > 0) {
            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
            layoutParams.height = (int) height;
        }
        return this;
    }

    public HealthSleepItemView setIconWidth(float width) {
        // The width is written into the icon's existing layout params object the same way, and is
        // skipped for 0 or below.
        if (width > 0) {
            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
            layoutParams.width = (int) width;
        }
        return this;
    }

    public HealthSleepItemView setTitle(String title) {
        this.title.setText(title);
        return this;
    }

    /**
     * Reads the radio button's current text, which setValue writes only when given non-empty text.
     */
    public String getItemValue() {
        return radioButton.getText().toString();
    }

    public HealthSleepItemView setTitleColor(int color) {
        this.title.setTextColor(color);
        return this;
    }


    /**
     * The checked flag is applied only together with a non-empty value; an empty value leaves both
     * text and checked state untouched.
     */
    public HealthSleepItemView setValue(String value, boolean checked) {
        if (!TextUtils.isEmpty(value)) {
            radioButton.setText(value);
            radioButton.setChecked(checked);
            radioButton.setVisibility(VISIBLE);
        }
        return this;
    }

    public HealthSleepItemView setValueTextSize(float textSize) {
        if (textSize > 0) {
            radioButton.setTextSize(textSize);
        }
        return this;
    }

    /**
     * Only this view, the title and the radio button change enabled state; the subtitle,
     * description and icons keep theirs.
     */
    public void setEnable(boolean enable) {
        setClickable(enable);
        super.setEnabled(enable);
        title.setEnabled(enable);
        radioButton.setEnabled(enable);
    }

    public HealthSleepItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.T0);
        Drawable icon = ta.getDrawable(R.styleable.T0_base_icon);
        // Dimension attributes default to 0 so the size setters skip them when they are absent.
        float widthIcon = ta.getDimension(R.styleable.T0_base_iconWidth, 0);
        float heightIcon = ta.getDimension(R.styleable.T0_base_iconHeight, 0);
        String title = ta.getString(R.styleable.T0_base_title);
        String description = ta.getString(R.styleable.T0_base_description);

        // With no titleColor attribute, the title falls back to a color read from the current
        // theme attribute.
        int titleColor = ta.getColor(R.styleable.T0_base_titleColor, ResourceLoader.getAttrColor(context, R.attr.e));
        String value = ta.getString(R.styleable.T0_base_value);
        String subtitle = ta.getString(R.styleable.T0_base_subtitle);


        float textSize = ta.getDimension(R.styleable.T0_base_textSize, 0);
        // This boolean is passed to setTrailingVisible, where true hides the trailing icon.
        boolean b = ta.getBoolean(R.styleable.T0_base_checked, false);

        ta.recycle();

        // Inflated without a parent, so the root's XML layout params are dropped and replaced by
        // the MATCH_PARENT params added below.
        View contentView = LayoutInflater.from(context).inflate(R.layout.H, null);
        this.icon = contentView.findViewById(R.id.M);
        this.title = contentView.findViewById(R.id.v0);
        this.subtitle = contentView.findViewById(R.id.t0);
        this.description = contentView.findViewById(R.id.u0);
        radioButton = contentView.findViewById(R.id.Z);
        trailingIcon = contentView.findViewById(R.id.L);

        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The setters must run after the child views are found, because each one dereferences
        // those fields.
        setIcon(icon);
        setIconWidth(widthIcon);
        setIconHeight(heightIcon);
        setTitle(title);
        setSubtitle(subtitle);
        setDescription(description);
        setTitleColor(titleColor);
        // The radio button is always set unchecked here, whatever the attributes hold.
        setValue(value, false);
        setValueTextSize(textSize);
        setTrailingVisible(b);
    }


}
