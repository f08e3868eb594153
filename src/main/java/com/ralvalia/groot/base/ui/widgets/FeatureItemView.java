/*
 * Builds a horizontal settings row by inflating one child layout into itself, keeping its parts in
 * public fields and then applying the XML attributes through the same setters callers use later.
 * Optional texts go through showText and images through showImage, so an empty text or a zero
 * resource id both sets the content and hides the view; the title and value setters only set text.
 * Every setter returns the row for chaining, and the alias names forward to one real setter. Three
 * state methods change clickability, enabled state and alpha in different combinations.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;

/**
 * A settings row: icon, title with an optional "new" tag and a description under it, a value at
 * the right end with an optional sub value under it, a hint, a red dot, an end icon and an arrow.
 * The several names of a setter are the forms the callers use.
 * <p>
 * Layout attributes: base_title, base_value, base_description, base_icon, base_arrowVisible.
 */
public class FeatureItemView extends LinearLayout {

    /**
     * Public so screens can reach the parts directly; the constructor fills them once, after
     * inflation, and nothing here reassigns them.
     */
    public ImageView iconView;
    public TextView titleView;
    public TextView tagView;
    public TextView descView;
    public TextView valueView;
    public TextView subValueView;
    public TextView hintView;
    public View dotView;
    public ImageView endIconView;
    public ImageView arrowView;

    public FeatureItemView(Context context) {
        this(context, null);
    }

    public FeatureItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.base_item_min_height));
        // Default horizontal padding is applied only when the layout gave neither start nor end
        // padding, so padding from XML or a style is kept.
        if (getPaddingStart() == 0 && getPaddingEnd() == 0) {
            int padding = getResources().getDimensionPixelSize(R.dimen.base_item_padding);
            setPaddingRelative(padding, getPaddingTop(), padding, getPaddingBottom());
        }
        // Inflating with attachToRoot true adds the layout's views as children of this row, which
        // is why the findViewById calls must come after it.
        LayoutInflater.from(context).inflate(R.layout.base_feature_item_view, this, true);
        iconView = findViewById(R.id.base_item_icon);
        titleView = findViewById(R.id.base_item_title);
        tagView = findViewById(R.id.base_item_tag);
        descView = findViewById(R.id.base_item_desc);
        valueView = findViewById(R.id.base_item_value);
        subValueView = findViewById(R.id.base_item_sub_value);
        hintView = findViewById(R.id.base_item_hint);
        dotView = findViewById(R.id.base_item_dot);
        endIconView = findViewById(R.id.base_item_end_icon);
        arrowView = findViewById(R.id.base_item_arrow);

        // Attributes pass through the public setters so that XML and code share one path: an unset
        // description stays hidden, an unset icon (id 0) hides the icon, and the arrow defaults to
        // visible.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FeatureItemView);
        setTitle(a.getText(R.styleable.FeatureItemView_base_title));
        setValue(a.getText(R.styleable.FeatureItemView_base_value));
        setDescription(a.getText(R.styleable.FeatureItemView_base_description));
        setIcon(a.getResourceId(R.styleable.FeatureItemView_base_icon, 0));
        setArrowVisible(a.getBoolean(R.styleable.FeatureItemView_base_arrowVisible, true));
        // The TypedArray must be recycled once read and must not be used afterwards.
        a.recycle();
    }

    private static void showText(TextView view, CharSequence text) {
        view.setText(text);
        // Null and empty text both hide the view, and any non-empty text shows it, so a later call
        // can reveal a view an earlier call hid.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private static void showImage(ImageView view, int resId) {
        // Zero means no resource. The old drawable is cleared as well as hidden, so it does not
        // reappear if another call makes the view visible.
        if (resId == 0) {
            view.setImageDrawable(null);
            view.setVisibility(GONE);
        } else {
            view.setImageResource(resId);
            view.setVisibility(VISIBLE);
        }
    }

    // title and icon

    public FeatureItemView setTitle(CharSequence title) {
        // Unlike the description, the title keeps its visibility even when the text is empty.
        titleView.setText(title);
        return this;
    }

    public FeatureItemView setItemName(CharSequence title) {
        return setTitle(title);
    }

    public FeatureItemView setIcon(int resId) {
        showImage(iconView, resId);
        return this;
    }

    public FeatureItemView setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
        // Mirrors showImage for drawables: null hides the icon.
        iconView.setVisibility(drawable == null ? GONE : VISIBLE);
        return this;
    }

    public FeatureItemView setTagVisible(boolean visible) {
        tagView.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public FeatureItemView setNewTagVisible(boolean visible) {
        return setTagVisible(visible);
    }

    // description (under the title)

    public FeatureItemView setDescription(CharSequence text) {
        showText(descView, text);
        return this;
    }

    public FeatureItemView setDesc(CharSequence text) {
        return setDescription(text);
    }

    public FeatureItemView setSubText(CharSequence text) {
        return setDescription(text);
    }

    public FeatureItemView setDescVisible(boolean visible) {
        // This overrides the visibility that setDescription chose, and the next setDescription
        // call sets it again from its text.
        descView.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public FeatureItemView setDescriptionVisible(boolean visible) {
        return setDescVisible(visible);
    }

    // value (right end)

    public FeatureItemView setValue(CharSequence value) {
        // Visibility is left alone, so an empty value leaves an empty view that still takes its
        // space.
        valueView.setText(value);
        return this;
    }

    public FeatureItemView setValueText(CharSequence value) {
        return setValue(value);
    }

    public FeatureItemView setRightText(CharSequence value) {
        return setValue(value);
    }

    public FeatureItemView setItemValue(CharSequence value) {
        return setValue(value);
    }

    public String getItemValue() {
        // Returns the text as shown, so after setRightTextLimited the result includes the
        // ellipsis.
        return valueView.getText().toString();
    }

    /**
     * Shows at most maxLength characters of the value, then an ellipsis.
     */
    public FeatureItemView setRightTextLimited(String value, int maxLength) {
        // "Living room lamp" (16 characters) with maxLength 10 becomes "Living roo…". A value of
        // maxLength characters or fewer, or null, reaches setValue unchanged.
        if (value != null && value.length() > maxLength) {
            value = value.substring(0, maxLength) + "…";
        }
        return setValue(value);
    }

    public FeatureItemView setRightTextColor(int color) {
        valueView.setTextColor(color);
        return this;
    }

    /**
     * A grayed value is drawn in the hint colour instead of the secondary text colour.
     */
    public FeatureItemView setValueGrayed(boolean grayed) {
        valueView.setTextColor(ResourceLoader.getAttrColor(getContext(), grayed ? R.attr.c : R.attr.b));
        return this;
    }

    public FeatureItemView setRightTextDimmed(boolean dimmed) {
        return setValueGrayed(dimmed);
    }

    // sub value (under the value)

    public FeatureItemView setSubValue(CharSequence text) {
        showText(subValueView, text);
        return this;
    }

    public String getSvTextValue() {
        return subValueView.getText().toString();
    }

    /**
     * @param size in pixels
     */
    public FeatureItemView setSubValueTextSize(float size) {
        // COMPLEX_UNIT_PX stops the size from being scaled again by density or font scale.
        subValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    // hint, dot, end icon, arrow

    public FeatureItemView setHint(CharSequence hint) {
        showText(hintView, hint);
        return this;
    }

    public FeatureItemView setHintVisible(boolean visible) {
        hintView.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public FeatureItemView setDotVisible(boolean visible) {
        dotView.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public FeatureItemView showRedDot(boolean visible) {
        return setDotVisible(visible);
    }

    /**
     * An icon before the arrow; 0 hides it.
     */
    public FeatureItemView setEndIcon(int resId) {
        showImage(endIconView, resId);
        return this;
    }

    public FeatureItemView setStatusIcon(int resId) {
        return setEndIcon(resId);
    }

    public FeatureItemView setIconRes(int resId) {
        return setEndIcon(resId);
    }

    public FeatureItemView setArrowVisible(boolean visible) {
        arrowView.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    // state

    /**
     * A disabled row takes no clicks and is drawn faded.
     */
    public FeatureItemView setItemEnabled(boolean enabled) {
        setEnabled(enabled);
        setClickable(enabled);
        // The 0.4 alpha fades the whole row, children included.
        setAlpha(enabled ? 1f : 0.4f);
        return this;
    }

    /**
     * A dimmed row is drawn faded but keeps taking clicks.
     */
    public FeatureItemView setDimmed(boolean dimmed) {
        // Only the title and value fade; the row's enabled and clickable state stay as they were.
        titleView.setAlpha(dimmed ? 0.4f : 1f);
        valueView.setAlpha(dimmed ? 0.4f : 1f);
        return this;
    }

    /**
     * A locked row shows its value but takes no clicks.
     */
    public FeatureItemView setLocked(boolean locked) {
        // Alpha is untouched, so a locked row looks normal. Calling setLocked(false) after
        // setItemEnabled(false) makes the row clickable again, but it stays at 0.4 alpha.
        setClickable(!locked);
        setEnabled(!locked);
        return this;
    }
}
