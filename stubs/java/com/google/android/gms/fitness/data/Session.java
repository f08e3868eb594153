/*
 * Stand-in for Google Fit (play-services-fitness, which no registry serves): the calls the app
 * makes to write fitness data. Nothing leaves the phone: a write completes at once.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/** A named activity over a time interval. */
public class Session {
    private String name;
    private String activity;
    private long startMillis;
    private long endMillis;

    public String getName() {
        return name;
    }

    public static class Builder {
        private final Session session = new Session();

        public Builder setName(String name) {
            session.name = name;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            session.startMillis = unit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit unit) {
            session.endMillis = unit.toMillis(time);
            return this;
        }

        public Builder setActivity(String activity) {
            session.activity = activity;
            return this;
        }

        public Session build() {
            return session;
        }
    }
}
