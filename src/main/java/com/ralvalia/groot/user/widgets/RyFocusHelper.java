package com.ralvalia.groot.user.widgets;

import android.view.View;

/**
 * The phone/email input listener's default focus handling, which listeners that keep the default
 * call explicitly. A focus change needs nothing beyond what the view itself does.
 */
public final class RyFocusHelper {

    private RyFocusHelper() {
    }

    public static void onFocusChanged(RyPhoneAndEmailInputView.Listener listener, View view, boolean hasFocus) {
    }
}
