package com.ralvalia.groot.base.ui.picker.common;

/**
 * Told when the user has scrolled a wheel to a new item and let go.
 */
public interface OnWheelChangeListener<T> {
    void onWheelSelected(T data, int position);
}
