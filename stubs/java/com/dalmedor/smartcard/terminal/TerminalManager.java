/*
 * Stand-in for the smart-card SDK's terminal manager (part of the card-service SDK, not served):
 * it is initialized with the app's context and keeps it.
 */
package com.dalmedor.smartcard.terminal;

import android.content.Context;

public class TerminalManager {
    private static final TerminalManager INSTANCE = new TerminalManager();
    private Context context;

    public static TerminalManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
