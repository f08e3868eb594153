/*
 * Shows one run record: a map with the route, a bottom sheet with totals, pace, a heart-rate chart
 * and time-per-zone bars. onCreate requests the map asynchronously, initData reads the sport id
 * and calls loadDetail to fetch the record into the shared detail field, and refreshDetail turns
 * that record into views and calls drawTrack. The map callback and the network callback can arrive
 * in either order. Both call refreshDetail: drawTrack returns until map is set, and refreshDetail
 * returns until detail is set, so whichever arrives second completes the screen. Lifecycle
 * callbacks are forwarded to mapView.
 */
package com.ralvalia.groot.sport.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.utils.SportUtil;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyNestedScrollView;
import com.ralvalia.groot.base.ui.widgets.RyRoundImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.model.entity.SportRecordDomain;
import com.ralvalia.groot.global.model.entity.UnitInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.DigitFormater;
import com.ralvalia.groot.lib.common.util.DisplayUtil;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.sport.base.BaseSportActivity;
import com.ralvalia.groot.sport.model.api.SportApi;
import com.ralvalia.groot.sport.model.entity.SportHistoryDetail;
import com.ralvalia.groot.sport.utils.PathSmoothTool;
import com.ralvalia.groot.sport.widgets.HeartRateLineChart;
import com.ralvalia.groot.sport.widgets.SportRatioBar;
import com.ralvalia.mutimap.MapView;
import com.ralvalia.mutimap.map.IMap;
import com.ralvalia.mutimap.map.comm.DrawLinesConfig;
import com.ralvalia.mutimap.map.comm.IUISetting;
import com.ralvalia.mutimap.map.comm.LatLng;
import com.ralvalia.mutimap.map.comm.MarkConfig;
import com.ralvalia.mutimap.map.comm.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RunDetailActivity extends BaseSportActivity implements View.OnClickListener {
    public RyImageView backButton;
    public RyImageView actionButton;
    public MapView mapView;
    public View overlayView;

    /**
     * Null until configureMap runs; drawTrack returns early while it is null.
     */
    public IMap map;
    public BottomSheetBehavior bottomSheetBehavior;

    public RyRoundImageView avatarView;
    public RyTextView nameText;
    public RyTextView typeText;

    public RyTextView distanceText;
    public RyTextView durationText;
    public RyTextView calorieText;
    public RyTextView heartRateHint;
    public RyTextView paceText;
    public HeartRateLineChart heartRateChart;
    public RyTextView unitText;

    public SportRatioBar remainderBar;
    public SportRatioBar warmUpBar;
    public SportRatioBar hiitBar;
    public SportRatioBar aerobicBar;
    public SportRatioBar anaerobicBar;
    public SportRatioBar maximumBar;

    /**
     * Read from the "key_parcelable" intent extra; stays 0 when the extra is absent.
     */
    public int sportId;
    /**
     * Null until loadDetail succeeds; loadDetail skips the request once it is set, and
     * refreshDetail returns immediately while it is null.
     */
    public SportHistoryDetail detail;
    /**
     * Set in initView. refreshDetail reads its own local copy instead.
     */
    public int unitType;

    /**
     * Callback for getMapAsync. The map is stored before refreshDetail runs so that drawTrack can
     * draw into it; if the detail arrived before the map, this is when the route first appears.
     * Night map type is applied only when the theme is not light.
     */
    private void configureMap(IMap aMap) {
        map = aMap;
        if (detail != null) {
            refreshDetail();
        }
        IUISetting setting = aMap.getUiSettings();
        setting.setTiltGesturesEnabled(true);
        setting.setRotateGesturesEnabled(true);
        setting.setScrollGesturesEnabled(true);
        setting.setZoomGesturesEnabled(true);
        if(!ThemeHelper.isLightMode()) {
            map.setMapType(Type.NIGHT);
        }
    }

    /**
     * Requests the record only while detail is null, so repeat calls after a success do nothing.
     * On failure it only logs, leaving the views empty. On success it stores the result and
     * refreshes; if the map is not ready yet, the track is drawn later from configureMap.
     */
    public final void loadDetail() {
        if (detail == null) {
            SportApi.getSportHistoryDetail(sportId, new AsyncCallback<RestResult<SportHistoryDetail>, com.ralvalia.groot.lib.common.error.Error>() {
                @Override
                public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                    Logger.logError(logTag, "getSportHistoryDetail onFailure:" + error);
                }

                @Override
                public void onSuccess(RestResult<SportHistoryDetail> result) {
                    Logger.logInfo(logTag, "getSportHistoryDetail onSuccess:" + GSON.toJson(result));
                    detail = result.getResult();
                    refreshDetail();
                }
            });
        }

    }

    /**
     * mapView.onCreate must receive the saved state before the map is requested.
     */
    public final void initMap(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this::configureMap);
    }

    @SuppressLint("SetTextI18n")
    public final void refreshDetail() {
        // Reads the unit setting again on every refresh, so a change since initView is applied.
        // The local variable shadows the field.
        int unitType = userService.getLengthUnit();
        if (detail == null) return;
        SportHistoryDetail.Run run = detail.getRun();
        if (run == null) return;

        // Converts each track sample to a LatLng. An empty track makes drawTrack return without
        // clearing the map.
        List<LatLng> points = new ArrayList<>();
        for (SportHistoryDetail.Run.Track track : run.getTrack()) {
            points.add(new LatLng(track.getLatitude(), track.getLongitude()));
        }
        drawTrack(points);

        String type = SportUtil.getSportNameByKey(this, run.getType());
        typeText.setText(type);
        // Total distance is divided by 1000 to get kilometres; for example, 5234 becomes 5.234,
        // and it is converted to miles for non-metric users.
        float distance = run.getTotalDistance() / 1000.0f;
        if (unitType != UnitInfo.UNIT_METRIC) {
            distance = SportUtil.kilometersToMiles(distance);
        }

        durationText.setText(TimeFormat.formatDuration(run.getTotalTime()));
        distanceText.setText(SportUtil.roundToTwoDecimals(distance) + "");
        calorieText.setText(String.format(LocaleUtil.getDefault(), "%d", run.getTotalCalorie()));
        int min = 0;
        int seconds = 0;
        // Total pace is split into minutes and seconds; for example, 330 gives 5 and 30. The
        // imperial branch scales by 1.6094 first: 330 × 1.6094 = 531.102, which gives 8 minutes
        // and 51 seconds.
        if (unitType == UnitInfo.UNIT_METRIC) {
            min = run.getTotalPace() / 60;
            seconds = run.getTotalPace() % 60;
        } else {
            // Convert seconds per kilometre to seconds per mile
            double imperialPace = run.getTotalPace() * 1.6094;
            min = (int) (imperialPace / 60);
            seconds = (int) (imperialPace % 60);
        }

        // Zero-pads both parts, so 5 minutes 3 seconds shows as 05'03''.
        paceText.setText(String.format(LocaleUtil.getDefault(), "%02d%s%02d%s", min, "'", seconds, "''"));

        ViewUtils.setVisibleAll(heartRateHint);
        int heartRateMax = run.getHeartRateMax();
        List<Entry> entries = new ArrayList<>();

        // Sorts the run's own heart-rate list in place by ascending offset, so the chart's x
        // values increase and the last element holds the largest offset.
        if (!run.getHeartRates().isEmpty()) {
            Collections.sort(run.getHeartRates(), new Comparator<SportRecordDomain.HeartRate>() {
                @Override
                public int compare(SportRecordDomain.HeartRate o1, SportRecordDomain.HeartRate o2) {
                    return o1.getOffset() - o2.getOffset();
                }
            });
            for (int i = 0; i < run.getHeartRates().size(); i++) {
                SportRecordDomain.HeartRate heartRate = run.getHeartRates().get(i);
                // The first sample is also added at x = 0, so the line starts at the axis origin.
                // Each sample's x is offset × interval; for example, offset 3 with interval 5
                // gives 15.
                if (i == 0) {
                    entries.add(new Entry(0f, heartRate.getValue()));
                }
                entries.add(new Entry(heartRate.getOffset() * run.getInterval(), (float) heartRate.getValue()));
            }
            // Label count equals the last sample's x value. The formatter below blanks every label
            // except whole minutes.
            heartRateChart.getXAxis().setLabelCount(run.getHeartRates().get(run.getHeartRates().size() - 1).getOffset() * run.getInterval(), false);
            // Treats x as seconds: 120 gives "2", while 90 gives "". A value of 0 also gives ""
            // because minutes must be greater than 0.
            heartRateChart.getXAxis().setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    int sec = (int) value % 60;
                    int minutes = (int) (value / 60);
                    if (minutes > 0 && sec == 0) {
                        return String.format(LocaleUtil.getDefault(), "%d", minutes);
                    }
                    return "";
                }
            });
        }

        // The chart title is formatted from getTotalHeartRate and heartRateMax. Entries are passed
        // only when heartRateMax is non-zero; otherwise null is passed.
        heartRateChart.showEntries(String.format(LocaleUtil.getDefault(), getString(R.string.l), run.getTotalHeartRate(), heartRateMax), heartRateMax == 0 ? null : entries);

        // Without a zone range the ratio bars are left untouched.
        if (run.getHeartRateRange() == null) return;

        // Each zone value and the total time are divided by 60 and passed to formatDigitFloor with
        // one digit.
        float warmUpTime = DigitFormater.formatDigitFloor(run.getHeartRateRange().getWarmUp() / 60.0f, 1);
        float hiitTime = DigitFormater.formatDigitFloor(run.getHeartRateRange().getHiit() / 60.0f, 1);
        float aerobicTime = DigitFormater.formatDigitFloor(run.getHeartRateRange().getAerobic() / 60.0f, 1);
        float anaerobicTime = DigitFormater.formatDigitFloor(run.getHeartRateRange().getAnaerobic() / 60.0f, 1);
        float maximumTime = DigitFormater.formatDigitFloor(run.getHeartRateRange().getMaximum() / 60.0f, 1);
        float totalTime = DigitFormater.formatDigitFloor(run.getTotalTime() / 60.0f, 1);
        // Remainder is total time minus all zones, clamped at 0. For example, a total of 30.0 with
        // zones summing to 30.2 gives −0.2, which becomes 0.
        float remainderTime = totalTime - warmUpTime - hiitTime - aerobicTime - anaerobicTime - maximumTime;
        if (remainderTime < 0) {
            remainderTime = 0;
        }

        // Each bar's ratio is its share of total time as a truncated percentage; for example, 4.5
        // of 30.0 gives 15. The right-hand text shows the minutes through string R.string.v.
        remainderBar.setRatio((int) ((remainderTime * 100) / totalTime)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(context, R.string.v), remainderTime));
        warmUpBar.setRatio((int) ((warmUpTime * 100) / totalTime)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(context, R.string.v), warmUpTime));
        hiitBar.setRatio((int) ((hiitTime * 100) / totalTime)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(context, R.string.v), hiitTime));
        aerobicBar.setRatio((int) ((aerobicTime * 100) / totalTime)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(context, R.string.v), aerobicTime));
        anaerobicBar.setRatio((int) ((anaerobicTime * 100) / totalTime)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(context, R.string.v), anaerobicTime));
        maximumBar.setRatio((int) ((maximumTime * 100) / totalTime)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(context, R.string.v), maximumTime));
    }

    /**
     * Clearing the map first keeps a second refresh from stacking polylines and markers. The route
     * is smoothed before drawing, and the camera fits the smoothed points with padding 0. Start
     * and end markers go on the first and last smoothed points, centred on their anchor.
     */
    public final void drawTrack(List<LatLng> points) {
        if (points.isEmpty() || map == null) return;
        map.clear();

        List<LatLng> curPoints = new PathSmoothTool().smooth(points);
        if (curPoints.isEmpty()) return;

        // Opaque colour, line width 10.
        DrawLinesConfig config = new DrawLinesConfig(Color.argb(255, 133, 209, 21), 10f);
        map.addPolyline(curPoints, config);
        map.zoomToBounds(curPoints, 0);

        MarkConfig markStart = new MarkConfig(curPoints.get(0));
        markStart.setZIndex(R.drawable.c);
        markStart.setAnchor(0.5f, 0.5f);
        map.addMarker(markStart);

        MarkConfig markEnd = new MarkConfig(curPoints.get(curPoints.size() - 1));
        markEnd.setZIndex(R.drawable.b);
        markEnd.setAnchor(0.5f, 0.5f);
        map.addMarker(markEnd);
    }

    /**
     * Binds the views and sets the distance unit label. It also links the overlay's alpha to the
     * bottom sheet: alpha follows the slide offset while dragging and snaps to 1 when expanded and
     * 0 when collapsed. Other states keep the last alpha.
     */
    @Override
    public void initView() {
        backButton = findViewById(R.id.g);
        actionButton = findViewById(R.id.i);

        mapView = findViewById(R.id.m);

        overlayView = findViewById(R.id.i0);

        avatarView = findViewById(R.id.f);
        nameText = findViewById(R.id.N);
        typeText = findViewById(R.id.g0);
        distanceText = findViewById(R.id.K);
        durationText = findViewById(R.id.F);
        calorieText = findViewById(R.id.D);
        heartRateHint = findViewById(R.id.U);
        paceText = findViewById(R.id.T);
        heartRateChart = findViewById(R.id.j);
        remainderBar = findViewById(R.id.A);
        warmUpBar = findViewById(R.id.B);
        hiitBar = findViewById(R.id.z);
        aerobicBar = findViewById(R.id.w);
        anaerobicBar = findViewById(R.id.x);
        maximumBar = findViewById(R.id.y);
        unitText = findViewById(R.id.L);

        unitType = userService.getLengthUnit();

        if (unitType == UnitInfo.UNIT_METRIC) {
            unitText.setText(R.string.T);
        } else {
            unitText.setText(R.string.U);
        }

        RyNestedScrollView scrollView = findViewById(R.id.p);
        bottomSheetBehavior = BottomSheetBehavior.from(scrollView);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        overlayView.setAlpha(1);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        overlayView.setAlpha(0);
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                overlayView.setAlpha(slideOffset);
            }
        });

        backButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    /**
     * Only when the sport id extra exists does it configure the map area and start loading. For an
     * indoor run, the overlay is made opaque, the peek height is set to the screen height so the
     * sheet covers the screen, and the map is hidden. The avatar uses the icon URL when non-empty;
     * otherwise getSex values 0, 1 and anything else each pick a different drawable.
     */
    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            sportId = getIntent().getIntExtra("key_parcelable", 0);
            if (getIntent().getBooleanExtra("indoor", false)) {
                overlayView.setAlpha(1);
                bottomSheetBehavior.setPeekHeight(DisplayUtil.getScreenH(this));
                ViewUtils.setGoneAll(mapView);
            } else {
                ViewUtils.setVisibleAll(mapView);
            }
            loadDetail();
        }

        AccountInfo accountInfo = getAccountInfo();
        if (accountInfo != null) {
            if (TextUtils.isEmpty(accountInfo.getIcon())) {
                if (accountInfo.getSex() == 0) {
                    ImageLoader.loadImageRes(context, R.drawable.e, avatarView);
                } else if (accountInfo.getSex() == 1) {
                    ImageLoader.loadImageRes(context, R.drawable.f, avatarView);
                } else {
                    ImageLoader.loadImageRes(context, R.drawable.d, avatarView);
                }
            } else {
                ImageLoader.loadUrl(context, accountInfo.getIcon(), avatarView);
            }
            nameText.setText(accountInfo.getName());
        }
    }

    /**
     * initMap dereferences mapView, which only initView assigns, so the views must already be
     * bound by this line.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.f, false, true);

        initMap(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * The map is paused before the activity's own pause, and it is destroyed before the activity's
     * own destroy below.
     */
    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button closes the screen.
        if (id == R.id.g) {
            finish();
        } else if (id == R.id.i) {

        }
    }
}
