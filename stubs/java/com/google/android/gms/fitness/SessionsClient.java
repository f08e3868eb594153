/*
 * Stand-in for Google Fit (play-services-fitness, which no registry serves): the calls the app
 * makes to write fitness data. Nothing leaves the phone: a write completes at once.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SessionsClient {
    public Task<Void> insertSession(SessionInsertRequest request) {
        return Tasks.forResult(null);
    }
}
