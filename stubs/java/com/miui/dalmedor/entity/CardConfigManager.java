/*
 * Stand-in for the card-service SDK's card configuration manager (not served): it is initialized
 * with the app's context and keeps it.
 */
package com.miui.dalmedor.entity;

import android.content.Context;

public class CardConfigManager {
    private static final CardConfigManager INSTANCE = new CardConfigManager();
    private Context context;

    public static CardConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
