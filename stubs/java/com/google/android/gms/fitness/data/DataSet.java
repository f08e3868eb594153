/*
 * Stand-in for Google Fit (play-services-fitness, which no registry serves): the calls the app
 * makes to write fitness data. Nothing leaves the phone: a write completes at once.
 */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

/** Data points of one source. */
public class DataSet {
    private final DataSource dataSource;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource);
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public List<DataPoint> getDataPoints() {
        return new ArrayList<>(dataPoints);
    }

    public DataPoint createDataPoint() {
        return new DataPoint(dataSource);
    }

    /** A point of another source is refused, as the service refuses it. */
    public void add(DataPoint dataPoint) {
        if (dataPoint.dataSource != dataSource) {
            throw new IllegalArgumentException("data point of another data source");
        }
        dataPoints.add(dataPoint);
    }

    public static class Builder {
        private final DataSet dataSet;

        private Builder(DataSource dataSource) {
            dataSet = new DataSet(dataSource);
        }

        public Builder addAll(List<DataPoint> dataPoints) {
            for (DataPoint point : dataPoints) {
                dataSet.add(point);
            }
            return this;
        }

        public DataSet build() {
            return dataSet;
        }
    }
}
