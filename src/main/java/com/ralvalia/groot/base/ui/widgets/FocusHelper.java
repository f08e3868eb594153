package com.ralvalia.groot.base.ui.widgets;

import android.view.View;

/**
 * The code input listener's default focus handling, which listeners that keep the default call
 * explicitly. A focus change needs nothing beyond what the view itself does.
 */
public final class FocusHelper {

    private FocusHelper() {
    }

    public static void onFocusChanged(VerifiCodeInputView.Listener listener, View view, boolean hasFocus) {
    }

    public static void handleFocusChange(VerifiCodeInputView.Listener listener, View view, boolean hasFocus) {
        onFocusChanged(listener, view, hasFocus);
    }
}
