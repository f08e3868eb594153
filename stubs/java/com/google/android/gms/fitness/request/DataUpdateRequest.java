/*
 * Stand-in for Google Fit (play-services-fitness, which no registry serves): the calls the app
 * makes to write fitness data. Nothing leaves the phone: a write completes at once.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;

import java.util.concurrent.TimeUnit;

/** A data set that replaces what the history holds over its time interval. */
public class DataUpdateRequest {
    private DataSet dataSet;
    private long startMillis;
    private long endMillis;

    public DataSet getDataSet() {
        return dataSet;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static class Builder {
        private final DataUpdateRequest request = new DataUpdateRequest();

        public Builder setDataSet(DataSet dataSet) {
            request.dataSet = dataSet;
            return this;
        }

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            request.startMillis = unit.toMillis(start);
            request.endMillis = unit.toMillis(end);
            return this;
        }

        public DataUpdateRequest build() {
            return request;
        }
    }
}
