/*
 * Stand-in for Google Fit (play-services-fitness, which no registry serves): an account's history
 * of data points, as the app writes them. Nothing leaves the phone: a write completes at once.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryClient {
    private final List<DataPoint> points = new ArrayList<>();

    HistoryClient() {
    }

    /** The request's points replace the ones of their type that the history holds in its interval. */
    public synchronized Task<Void> updateData(DataUpdateRequest request) {
        DataSet set = request.getDataSet();
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        points.removeIf(p -> p.getDataType() == set.getDataType()
                && p.getStartTime(TimeUnit.MILLISECONDS) >= start && p.getEndTime(TimeUnit.MILLISECONDS) <= end);
        points.addAll(set.getDataPoints());
        return Tasks.forResult(null);
    }

    synchronized void insert(DataSet set) {
        points.addAll(set.getDataPoints());
    }

    /** The points of one type the history holds, in the order they were written. */
    public synchronized List<DataPoint> read(DataType type) {
        List<DataPoint> out = new ArrayList<>();
        for (DataPoint point : points) {
            if (point.getDataType() == type) {
                out.add(point);
            }
        }
        return out;
    }
}
