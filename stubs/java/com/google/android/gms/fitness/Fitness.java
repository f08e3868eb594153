/*
 * Stand-in for Google Fit (play-services-fitness, which no registry serves): the calls the app
 * makes to write fitness data. It keeps what is written by Google account: each account's history
 * and sessions; nothing leaves the phone: a write completes at once.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

public class Fitness {
    private static final Map<String, HistoryClient> HISTORIES = new HashMap<>();
    private static final Map<String, SessionsClient> SESSIONS = new HashMap<>();

    /** The history of the account (by its e-mail address). */
    public static synchronized HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return HISTORIES.computeIfAbsent(account.getEmail(), k -> new HistoryClient());
    }

    /** The sessions of the account; their data sets go into its history. */
    public static synchronized SessionsClient getSessionsClient(Context context, GoogleSignInAccount account) {
        return SESSIONS.computeIfAbsent(account.getEmail(), k -> new SessionsClient(getHistoryClient(context, account)));
    }
}
