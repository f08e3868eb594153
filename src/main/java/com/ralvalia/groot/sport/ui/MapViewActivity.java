/*
 * Shows a live map during a sport session and draws the route as the location changes. Location
 * fixes go through locationListener, which forwards each fix to SportManager. Once the map is
 * ready, it centres the camera and draws a red segment from the previous fix to the new one.
 * Device commands toggle the shared paused flag and stop or restart location updates, and a stop
 * command or a device disconnect closes the screen. SportManager's running flag is set in initData
 * and cleared in onDestroy, and the map's lifecycle events are passed on to the MapView.
 */
package com.ralvalia.groot.sport.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalia.groot.base.ui.abs.BaseCommonActivity;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.global.service.sport.INotifySportService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.DisplayUtil;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.sport.map.SportManager;
import com.ralvalia.mutimap.MapType;
import com.ralvalia.mutimap.MapView;
import com.ralvalia.mutimap.location.LocationServices;
import com.ralvalia.mutimap.location.comm.ILocation;
import com.ralvalia.mutimap.location.comm.IOnLocationChange;
import com.ralvalia.mutimap.map.IMap;
import com.ralvalia.mutimap.map.comm.DrawLinesConfig;
import com.ralvalia.mutimap.map.comm.LatLng;

import java.util.Arrays;

@Route(path = "/sport/map_view")
public class MapViewActivity extends BaseCommonActivity {

    public LocationServices locationServices = null;
    public MapView mapView;
    /**
     * Previous fix drawn on the map; null until the first fix, so the first fix draws no segment.
     */
    public LatLng lastLatLng = null;
    /**
     * Set by pause and resume device commands; while true, fixes are logged but neither sent to
     * SportManager nor drawn.
     */
    public boolean paused = false;

    public IOnLocationChange locationListener = new IOnLocationChange() {
        @Override
        public void onLocationChanged(ILocation currentLocation) {
            if (currentLocation == null) {
                return;
            }
            Logger.logInfo(logTag, "addOnLocationChange location lat="
                    + currentLocation.getLatLng().getLatitude() + " lon="
                    + currentLocation.getLatLng().getLongitude() + " SPORT_PAUSE="
                    + paused);
            // Checked after logging, so a fix that arrives during a pause still shows in the log.
            if (paused) {
                return;
            }
            SportManager.getInstance().updateLocation(currentLocation);
            final LatLng latLng = currentLocation.getLatLng();
            // lastLatLng is only updated inside the map callback, after drawRoute has read the old
            // value, so each segment joins the previously drawn point to this one.
            mapView.getMapAsync(map -> {
                drawRoute(latLng, map);
                lastLatLng = latLng;
            });
        }

        // Re-applies the map settings and camera on every fix, then appends at most one segment.
        private void drawRoute(final LatLng latLng, IMap map) {
            // 不在地图上显示缩放、缩小按钮
            map.getUiSettings().setZoomControlsEnabled(false);
            // 不允许双指缩放
            map.getUiSettings().setZoomGesturesEnabled(false);
            // 不允许双指旋转
            map.getUiSettings().setRotateGesturesEnabled(false);
            // 打开地图实时定位
            map.getUiSettings().setMyLocationButtonEnabled(true);
            // 设置当前位置为地图的中央
            map.animateCamera(latLng, 90);
            // 打开实时路况
            map.setTrafficEnabled(true);
            // 设置标尺为17
            map.setZoom(17.0f);

            LatLng last = lastLatLng;
            if (last != null) {
                //绘制运动路线，红色宽度为10dp
                DrawLinesConfig destConfig = new DrawLinesConfig(Color.RED, DisplayUtil.dip2px(context, 10f));
                map.addPolyline(Arrays.asList(last, latLng), destConfig);
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate because registerDeviceListener, reached from initView,
        // uses it without a null check. The map provider is AMap inside the AMap region and Google
        // Maps otherwise.
        locationServices =
                LocationServices.getInstance(this, AppRuntime.isInAMapRegion ? MapType.AMAP : MapType.GMAP);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        mapView = findViewById(R.id.map_view);
        // MapView needs each lifecycle event forwarded, starting with onCreate here and continuing
        // in the overrides below, each guarded against mapView being unassigned.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (null != locationServices) {
            locationServices.removeListener(locationListener);
            locationServices.stop();
            // Nulling it after stopping makes the pause and resume handlers skip it if a device
            // command still arrives.
            locationServices = null;
        }
        if (null != mapView) {
            mapView.onDestroy();
        }
        super.onDestroy();
        // Clears the running flag set in initData.
        SportManager.getInstance().setRunning(false);
    }

    @Override
    public void onLowMemory() {
        if (null != mapView) {
            mapView.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        if (null != mapView) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (null != mapView) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (null != mapView) {
            mapView.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        if (null != mapView) {
            mapView.onStop();
        }
        super.onStop();
    }

    @Override
    public void initData() {
        // A missing or disconnected device closes the screen.
        Device device = getCurrentDevice();
        if (device == null || !device.isConnected()) {
            finish();
        }
        SportManager.getInstance().setRunning(true);
    }

    @Override
    public void initView() {
        View placeholder = findViewById(R.id.placeholder_view);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("运动地图");
        placeholder.setVisibility(View.GONE);
        registerDeviceListener();

        // On disconnect, the handler closes this screen and dismisses everything shown by the
        // float-map sport service, looked up through ARouter by its route path.
        deviceService.addGlobalStatusListener(new OnGlobalStatusListener() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onDisconnected() {
                INotifySportService service = (INotifySportService) ARouter.getInstance()
                        .build("/sport/service/float_map").navigation();
                MapViewActivity.this.finish();
                service.dismissAll();
            }
        });
    }

    /**
     * Starts location updates and subscribes to device commands; locationServices must already be
     * set, as done at the start of onCreate.
     */
    public final void registerDeviceListener() {

        locationServices.addListener(locationListener);
        locationServices.start();
        deviceService.addCommandListener(new OnDeviceCommandListener() {
            @Override
            public void onReceive(DeviceCmd deviceCmd, Object obj, AsyncCallback asyncCallback) {
                switch (deviceCmd) {
                    // Pausing stops location updates as well as setting the flag, so no fixes are
                    // produced until a resume restarts them.
                    case APP_SPORT_PAUSE:
                        // 运动暂停
                        paused = true;
                        // 停止定位
                        if (null != locationServices) {
                            locationServices.stop();
                        }
                        break;
                    case APP_SPORT_RESUME:
                        // 运动继续
                        paused = false;
                        // 恢复定位
                        if (null != locationServices) {
                            locationServices.start();
                        }
                        break;
                    // finish leads to onDestroy, which stops location and clears the running flag.
                    case APP_SPORT_STOP:
                        //运动停止 , 退出此页面
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

    }

}
