/*
 * Stand-in for Google Fit (play-services-fitness, which no registry serves): the calls the app
 * makes to write fitness data. Nothing leaves the phone: a write completes at once.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;

/** A session with the data sets recorded during it. */
public class SessionInsertRequest {
    private Session session;
    private final List<DataSet> dataSets = new ArrayList<>();

    public Session getSession() {
        return session;
    }

    public List<DataSet> getDataSets() {
        return new ArrayList<>(dataSets);
    }

    public static class Builder {
        private final SessionInsertRequest request = new SessionInsertRequest();

        public Builder setSession(Session session) {
            request.session = session;
            return this;
        }

        public Builder addDataSet(DataSet dataSet) {
            request.dataSets.add(dataSet);
            return this;
        }

        public SessionInsertRequest build() {
            return request;
        }
    }
}
