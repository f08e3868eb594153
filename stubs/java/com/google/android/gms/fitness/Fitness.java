/*
 * Stand-in for Google Fit (play-services-fitness, which no registry serves): the calls the app
 * makes to write fitness data. Nothing leaves the phone: a write completes at once.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Fitness {
    private static final HistoryClient HISTORY = new HistoryClient();
    private static final SessionsClient SESSIONS = new SessionsClient();

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return HISTORY;
    }

    public static SessionsClient getSessionsClient(Context context, GoogleSignInAccount account) {
        return SESSIONS;
    }
}
