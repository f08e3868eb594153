/*
 * Stand-in for the cashier SDK's constants (a payment SDK, not served): the intent key of the
 * cashier page's address, its colours and text, and the server choice.
 */
package com.norlatix.ucashier.sdk.app;

import android.graphics.Color;

public class Constants {
    public static final String KEY_URL = "url";
    public static final boolean STAGING = false;
    public static final int BACKGROUND_COLOR = Color.WHITE;
    public static final int INFO_TEXT_COLOR = Color.DKGRAY;
    public static final float INFO_TEXT_SIZE = 14f;
    public static final int ID_INFO_TEXT = 1;

    public static String getString(int id) {
        return id == ID_INFO_TEXT ? "Loading" : "";
    }
}
