/*
 * Bulk helpers that set the enabled state or visibility of several views at once, skipping a null
 * array and null entries. Most of the short-named methods at the end only delegate to the setters
 * above, so changing a setter changes its aliases too.
 */
package com.ralvalia.groot.base.ui.utils;

import android.view.View;

import androidx.annotation.Nullable;

public class ViewUtils {
    /**
     * Each non-null view gets the same enabled flag.
     */
    public static <V extends View> void setEnabledAll(boolean enabled, @Nullable V... view) {
        if (view != null) {
            for (View v : view) {
                if (v != null) {
                    v.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * true hides the view with GONE and false shows it. The view must be non-null, and it is
     * returned for chaining.
     */
    public static <V extends View> V applyGoneFlag(V view, boolean f) {
        view.setVisibility(f ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * Views that are already GONE are left as they are, so no redundant visibility change is made.
     */
    public static <V extends View> void setGoneAll(@Nullable V... view) {
        if (view != null) {
            for (V v : view) {
                if (v != null && View.GONE != v.getVisibility()) {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Views that are already INVISIBLE are skipped. Hidden views keep their layout space.
     */
    public static <V extends View> void setInvisibleAll(@Nullable V... view) {
        if (view != null) {
            for (V v : view) {
                if (v != null && View.INVISIBLE != v.getVisibility()) {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * false means GONE, not INVISIBLE, so hidden views give up their layout space.
     */
    public static <V extends View> void setVisibleOrGoneAll(boolean visible, @Nullable V... view) {
        if (view != null) {
            for (View v : view) {
                if (v != null) {
                    v.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @SafeVarargs
    public static <V extends View> void setVisibleAll(@Nullable V... view) {
        if (view != null) {
            for (View v : view) {
                if (v != null && View.VISIBLE != v.getVisibility()) {
                    v.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // The forms the callers use, each the same job as a member above.

    @SafeVarargs
    public static <V extends View> void visible(@Nullable V... view) {
        setVisibleAll(view);
    }

    /**
     * show and visible both resolve to setVisibleAll.
     */
    @SafeVarargs
    public static <V extends View> void show(@Nullable V... view) {
        setVisibleAll(view);
    }

    /**
     * gone and hide both call setGoneAll, so views that are already gone are skipped.
     */
    @SafeVarargs
    public static <V extends View> void gone(@Nullable V... view) {
        setGoneAll(view);
    }

    @SafeVarargs
    public static <V extends View> void hide(@Nullable V... view) {
        setGoneAll(view);
    }

    @SafeVarargs
    public static <V extends View> void invisible(@Nullable V... view) {
        setInvisibleAll(view);
    }

    /**
     * setVisibleIf, setVisible and setVisibleOrGone behave identically: false gives GONE.
     */
    @SafeVarargs
    public static <V extends View> void setVisibleIf(boolean visible, @Nullable V... view) {
        setVisibleOrGoneAll(visible, view);
    }

    @SafeVarargs
    public static <V extends View> void setVisible(boolean visible, @Nullable V... view) {
        setVisibleOrGoneAll(visible, view);
    }

    @SafeVarargs
    public static <V extends View> void setVisibleOrGone(boolean visible, @Nullable V... view) {
        setVisibleOrGoneAll(visible, view);
    }

    /**
     * Same rule as applyGoneFlag: hidden true means GONE.
     */
    public static <V extends View> V setHiddenIf(V view, boolean hidden) {
        return applyGoneFlag(view, hidden);
    }

    /**
     * Unlike setHiddenIf, this hides with INVISIBLE, so the view keeps its layout space. The
     * visibility is set even when the view is already in that state.
     */
    public static <V extends View> V setInvisible(V view, boolean invisible) {
        view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
