/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap, not served by Maven Central), a map
 * renderer: a plain view that keeps its AMap and draws the map's lines fitted to its bounds on a
 * plain background, with no tiles. Only the members the app calls.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean resumed;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        destroyed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    public boolean isResumed() {
        return resumed && !destroyed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getMapType() == AMap.MAP_TYPE_NIGHT ? Color.rgb(40, 44, 52) : Color.rgb(232, 236, 228));
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
        for (Polyline line : map.getPolylines()) {
            for (LatLng p : line.getPoints()) {
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLon = Math.min(minLon, p.longitude);
                maxLon = Math.max(maxLon, p.longitude);
            }
        }
        if (minLat > maxLat) {
            return;
        }
        // Lines are fitted to their own bounds with a margin of a tenth of the width; camera
        // target and zoom play no part and markers are never drawn, unlike the SDK, which draws
        // what the camera shows, markers included.
        float margin = getWidth() / 10f;
        double span = Math.max(Math.max(maxLat - minLat, maxLon - minLon), 1e-6);
        double scale = Math.min(getWidth(), getHeight()) - 2 * margin;
        for (Polyline line : map.getPolylines()) {
            if (!line.isVisible()) {
                continue;
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            LatLng last = null;
            for (LatLng p : line.getPoints()) {
                if (last != null) {
                    canvas.drawLine(x(last, minLon, span, scale, margin), y(last, maxLat, span, scale, margin),
                            x(p, minLon, span, scale, margin), y(p, maxLat, span, scale, margin), paint);
                }
                last = p;
            }
        }
    }

    private static float x(LatLng p, double minLon, double span, double scale, float margin) {
        return (float) (margin + (p.longitude - minLon) / span * scale);
    }

    private static float y(LatLng p, double maxLat, double span, double scale, float margin) {
        return (float) (margin + (maxLat - p.latitude) / span * scale);
    }
}
