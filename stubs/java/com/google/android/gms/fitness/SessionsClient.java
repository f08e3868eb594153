/*
 * Stand-in for Google Fit (play-services-fitness, which no registry serves): an account's
 * sessions, as the app inserts them; their data sets go into the account's history. Nothing
 * leaves the phone: a write completes at once.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class SessionsClient {
    private final HistoryClient history;
    private final List<Session> sessions = new ArrayList<>();

    SessionsClient(HistoryClient history) {
        this.history = history;
    }

    public synchronized Task<Void> insertSession(SessionInsertRequest request) {
        sessions.add(request.getSession());
        for (DataSet set : request.getDataSets()) {
            history.insert(set);
        }
        return Tasks.forResult(null);
    }

    /** The sessions inserted, in order. */
    public synchronized List<Session> sessions() {
        return new ArrayList<>(sessions);
    }
}
