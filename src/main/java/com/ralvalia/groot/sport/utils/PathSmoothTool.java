/*
 * Smooths a GPS track of LatLng points in three passes run by smooth. removeJitter drops points
 * that stray too far from their neighbours. smoothPath pulls each point toward the previous
 * smoothed point with a per-axis Kalman-style filter. keepFarPoints then drops points that lie too
 * close to the line through their neighbours. The filter keeps its state in the public fields and
 * carries it from point to point, so each filterStep result depends on earlier calls. smoothPath
 * resets that state before each run.
 */
package com.ralvalia.groot.sport.utils;

import com.ralvalia.mutimap.map.comm.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PathSmoothTool {
    /**
     * Passed by smooth to smoothPath; filterPoint clamps it to the range 1 to 5.
     */
    public int iterations = 3;
    /**
     * Both thresholds are compared with LatLng.distanceTo results, minSegmentDistance in
     * keepFarPoints and maxSegmentDistance in keepNearPoints.
     */
    public float minSegmentDistance = 0.3f;
    public float maxSegmentDistance = 10;

    public double prevX, currX;            // previous and current x position values
    public double prevY, currY;            // previous and current y position values
    public double filteredX, filteredY;    // kalman output values
    public double xGain, yGain;            // Kalman Gain
    public double xError, yError;          // Kalman error values
    public double xPredictedError, yPredictedError; // Predicted error
    public double xProcessNoise, yProcessNoise; // Filter process noise

    /**
     * Both default to zero; filterStep adds distanceOffset to each predicted error and gainOffset
     * to each gain.
     */
    public double gainOffset = 0d;
    public double distanceOffset = 0d;

    /**
     * Projects p onto segment s–e in raw degree space. cross is the dot product of (p − s) and (e
     * − s), and r = cross / |e − s|² is the foot's position along the segment. For s lon 0, e lon
     * 2 and p lon 1 (equal latitudes), r = 0.5 and the foot is the midpoint.
     */
    public static double pointToSegmentDistance(LatLng p, LatLng s, LatLng e) {

        double cross = (p.getLongitude() - s.getLongitude()) * (e.getLongitude() - s.getLongitude())
                + (p.getLatitude() - s.getLatitude()) * (e.getLatitude() - s.getLatitude());
        // A negative dot product means the foot lies before s. A zero-length segment also falls
        // back to s, which keeps d2 from being zero below.
        if (cross < 0 || (s.getLongitude() == e.getLongitude() && s.getLatitude() == e.getLatitude())) {
            return p.distanceTo(new LatLng(s.getLatitude(), s.getLongitude()));
        }

        double d2 = (e.getLongitude() - s.getLongitude()) * (e.getLongitude() - s.getLongitude())
                + (e.getLatitude() - s.getLatitude()) * (e.getLatitude() - s.getLatitude());
        double r = cross / d2;
        // r > 1 means the foot lies beyond e, so the distance to e is returned.
        if (r > 1) {
            return p.distanceTo(new LatLng(e.getLatitude(), e.getLongitude()));
        }
        double px = s.getLongitude() + (e.getLongitude() - s.getLongitude()) * r;
        double py = s.getLatitude() + (e.getLatitude() - s.getLatitude()) * r;
        LatLng foot = new LatLng(py, px);
        return p.distanceTo(foot);
    }

    /**
     * Returns null for a null or empty list; the keep* methods read that as "nothing kept yet".
     */
    public static LatLng lastPoint(List<LatLng> list) {
        if (list == null || list.size() == 0) return null;
        return list.get(list.size() - 1);
    }

    public final void resetNoise() {
        xProcessNoise = 0.001;
        yProcessNoise = 0.001;
        xError = 0.0005698402909980532;
        yError = 0.0005698402909980532;
    }

    /**
     * Longitude is the x axis and latitude the y axis. Per axis, the predicted error is
     * sqrt(noise² + error²) and the gain is sqrt(P² / (P² + noise²)). The output moves from prev
     * toward curr by the gain: with a gain of 0.75, prev 10 and curr 14 give 13.
     */
    public final LatLng filterStep(double prevX, double currX, double prevY, double currY) {
        this.prevX = prevX;
        this.currX = currX;
        this.xPredictedError = Math.sqrt(xProcessNoise * xProcessNoise + xError * xError) + distanceOffset;
        this.xGain = Math.sqrt(xPredictedError * xPredictedError / (xPredictedError * xPredictedError + xProcessNoise * xProcessNoise)) + gainOffset;
        filteredX = this.prevX + xGain * (this.currX - this.prevX);
        xError = Math.sqrt((1 - xGain) * xPredictedError * xPredictedError);

        this.prevY = prevY;
        this.currY = currY;
        this.yPredictedError = Math.sqrt(yProcessNoise * yProcessNoise + yError * yError) + distanceOffset;
        this.yGain = Math.sqrt(yPredictedError * yPredictedError / (yPredictedError * yPredictedError + yProcessNoise * yProcessNoise)) + gainOffset;
        filteredY = this.prevY + yGain * (this.currY - this.prevY);
        yError = Math.sqrt((1 - yGain) * yPredictedError * yPredictedError);

        // The constructor takes latitude first, so y comes before x.
        return new LatLng(filteredY, filteredX);
    }

    /**
     * A null list or one of two or fewer points gives an empty list, not the input. The first
     * point is kept as it is. Each later point is filtered against the previous smoothed point, so
     * non-null points give one output each.
     */
    public final List<LatLng> smoothPath(List<LatLng> list, int iterations) {
        List<LatLng> smooth = new ArrayList<>();
        if (list == null || list.size() <= 2) return smooth;
        resetNoise();

        LatLng previousPoint;
        int size;
        LatLng point;
        int i;

        previousPoint = list.get(0);
        smooth.add(previousPoint);
        size = list.size();
        i = 1;

        while (i < size) {
            point = list.get(i);
            LatLng filtered = filterPoint(previousPoint, point, iterations);
            if (filtered != null) {
                smooth.add(filtered);
                previousPoint = filtered;
            }
            i++;
        }
        return smooth;
    }

    public final LatLng filterPoint(LatLng prevPoint, LatLng point, int iterations) {
        // Newly created instances have zero noise, so the filter is set up lazily here.
        if (xProcessNoise == 0 || yProcessNoise == 0) resetNoise();
        if (prevPoint == null || point == null) return null;
        if (iterations < 1) {
            iterations = 1;
        } else if (iterations > 5) {
            iterations = 5;
        }
        LatLng filtered = point;
        // Each pass feeds its result back in as the current point and moves it further toward
        // prevPoint. With a gain near 0.75, prev 0 and current 8 become 6, then 4.5.
        for (int i = 0; i < iterations; i++) {
            filtered = filterStep(prevPoint.getLongitude(), filtered.getLongitude(), prevPoint.getLatitude(), filtered.getLatitude());
        }
        return filtered;
    }

    /**
     * Order matters: outliers are removed before filtering, and thinning runs on the smoothed
     * points.
     */
    public List<LatLng> smooth(List<LatLng> input) {
        List<LatLng> path = removeJitter(input);
        List<LatLng> smooth = smoothPath(path, iterations);
        return keepFarPoints(smooth, minSegmentDistance);
    }

    /**
     * The first and last points are always kept. A middle point is kept only if it lies within
     * maxDistance of the segment from the last kept point to the next input point. Lists of two or
     * fewer points are returned as the same instance.
     */
    public final List<LatLng> keepNearPoints(List<LatLng> allPoints, float maxDistance) {
        if (allPoints == null) return null;
        if (allPoints.size() <= 2) return allPoints;
        List<LatLng> filtered = new ArrayList<>();
        LatLng p, lastP;

        for (int i = 0; i < allPoints.size(); i++) {
            lastP = lastPoint(filtered);
            p = allPoints.get(i);
            if (lastP == null || i == allPoints.size() - 1) {
                filtered.add(p);
            } else {
                double distance = pointToSegmentDistance(p, lastP, allPoints.get(i + 1));
                if (distance < maxDistance) {
                    filtered.add(p);
                }
            }
        }
        return filtered;
    }

    /**
     * Mirrors keepNearPoints with the comparison reversed. A middle point is kept only if it lies
     * strictly farther than minDistance from the segment, so a point exactly at minDistance is
     * dropped.
     */
    public final List<LatLng> keepFarPoints(List<LatLng> allPoints, float minDistance) {
        if (allPoints == null) return null;
        if (allPoints.size() <= 2) return allPoints;
        List<LatLng> filtered = new ArrayList<>();
        LatLng p, lastP;

        for (int i = 0; i < allPoints.size(); i++) {
            lastP = lastPoint(filtered);
            p = allPoints.get(i);
            if (lastP == null || i == allPoints.size() - 1) {
                filtered.add(p);
            } else {
                double distance = pointToSegmentDistance(p, lastP, allPoints.get(i + 1));
                if (distance > minDistance) {
                    filtered.add(p);
                }
            }
        }
        return filtered;
    }

    public List<LatLng> removeJitter(List<LatLng> input) {
        return keepNearPoints(input, maxSegmentDistance);
    }
}
