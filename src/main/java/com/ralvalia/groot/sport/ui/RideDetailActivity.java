/*
 * Shows the detail of one ride. initData reads a record id from the launching intent,
 * loadHistoryDetail fetches the record through SportApi, and bindRunData fills the summary texts,
 * the heart rate chart, the heart rate zone bars and the map track from it. The map and the record
 * arrive through two separate asynchronous callbacks, getMapAsync and the API callback, in either
 * order. The fields map and historyDetail let whichever arrives second trigger the full drawing. A
 * bottom sheet over the map fades a masker view as it slides, and indoor rides hide the map and
 * keep the sheet fully raised.
 */
package com.ralvalia.groot.sport.ui;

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
import com.ralvalia.groot.global.AppRuntime;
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
import com.ralvalia.groot.sport.R;
import com.ralvalia.groot.sport.base.BaseSportActivity;
import com.ralvalia.groot.sport.model.api.SportApi;
import com.ralvalia.groot.sport.model.entity.SportHistoryDetail;
import com.ralvalia.groot.sport.utils.PathSmoothTool;
import com.ralvalia.groot.sport.widgets.HeartRateLineChart;
import com.ralvalia.groot.sport.widgets.SportRatioBar;
import com.ralvalia.mutimap.MapType;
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

public class RideDetailActivity extends BaseSportActivity implements View.OnClickListener {
    public HeartRateLineChart heartRateChart;
    public SportRatioBar srbInvalid;
    public SportRatioBar srbWarmUp;
    public SportRatioBar srbHiit;
    public SportRatioBar srbAerobic;
    public SportRatioBar srbAnaerobic;
    public SportRatioBar srbMaximum;
    public BottomSheetBehavior bottomSheetBehavior;
    public RyImageView ivBack;
    public RyImageView ivMenu;
    public RyRoundImageView mIvAvatar;
    public RyTextView mRySportUserName;
    public RyTextView tvSportType;
    public RyTextView tvDistance;
    public RyTextView tvDistanceUnit;
    public RyTextView tvDuration;
    public RyTextView tvCalories;
    public RyTextView tvAverageSpeedUnit;
    public RyTextView tvAverageSpeed;
    public View masker;
    public MapView mapView;
    /**
     * Null until onMapReady runs; drawTrack draws nothing while it is null.
     */
    public IMap map;
    /**
     * Read from the "key_parcelable" intent extra; stays 0 when the extra is missing, and then
     * nothing is fetched.
     */
    public int recordId;
    /**
     * Null until the API call succeeds. It serves both as the cached result that stops
     * loadHistoryDetail from fetching again and as the signal onMapReady checks before binding.
     */
    public SportHistoryDetail historyDetail;

    /**
     * If the record arrived before the map was ready, its first bindRunData drew no track because
     * map was still null, so the whole binding is repeated here to put the track on the map.
     */
    private void onMapReady(IMap iMap) {
        this.map = iMap;
        IUISetting uiSettings = iMap.getUiSettings();
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        if (!ThemeHelper.isDayTheme()) {
            this.map.setMapType(Type.NIGHT);
        }
        if (this.historyDetail != null) {
            bindRunData();
        }
    }

    /**
     * Fetches only when no record is cached, so calls after a success do nothing. A failure is
     * only logged; the views stay unfilled and nothing retries.
     */
    public final void loadHistoryDetail() {
        if (this.historyDetail == null) {
            SportApi.getSportHistoryDetail(this.recordId, new AsyncCallback<RestResult<SportHistoryDetail>, com.ralvalia.groot.lib.common.error.Error>() {
                @Override
                public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                    Logger.logError(RideDetailActivity.this.logTag, "getSportHistoryDetail onFailure:" + error);
                }

                @Override
                public void onSuccess(RestResult<SportHistoryDetail> restResult) {
                    Logger.logInfo(RideDetailActivity.this.logTag, "getSportHistoryDetail onSuccess:" + GSON.toJson(restResult));
                    // The result may be null, and bindRunData then does nothing. If the map is not
                    // ready yet, the texts and chart are filled now and the track is drawn later
                    // from onMapReady.
                    RideDetailActivity.this.historyDetail = restResult.getResult();
                    RideDetailActivity.this.bindRunData();
                }
            });
        }
    }

    /**
     * Called from onCreate with its saved-state bundle, which is handed to the map view; the
     * resume, pause and destroy overrides forward the rest of the lifecycle to it.
     */
    public final void initMapView(Bundle bundle) {
        this.mapView.onCreate(bundle);
        // AppRuntime.isInAMapRegion picks the map provider: AMAP when true, GMAP otherwise.
        this.mapView.setMapType(AppRuntime.isInAMapRegion ? MapType.AMAP : MapType.GMAP);
        this.mapView.getMapAsync(iMap -> onMapReady(iMap));
    }

    /**
     * Can run twice, once from the API callback and once from onMapReady, so every step overwrites
     * rather than appends: texts are set again and drawTrack clears the map first. The length unit
     * is read on each call.
     */
    public final void bindRunData() {
        int maxHeartRate;
        float displaySpeed;
        int unitSystem = this.userService.getLengthUnit();
        if (this.historyDetail != null) {
            SportHistoryDetail.Run run = this.historyDetail.getRun();
            if (run != null) {
                List<LatLng> trackPoints = new ArrayList<>();
                for (SportHistoryDetail.Run.Track track : run.getTrack()) {
                    trackPoints.add(new LatLng(track.getLatitude(), track.getLongitude()));
                }
                // Every track point becomes a LatLng in recorded order; an empty track draws
                // nothing.
                drawTrack(trackPoints);
                this.tvSportType.setText(SportUtil.getSportNameByKey(this, run.getType()));
                this.tvDuration.setText(TimeFormat.formatDuration(run.getTotalTime()));
                // Distance is divided by 1000 before display, e.g. 12345 becomes 12.345, then
                // converted to miles for non-metric users and rounded to two decimals.
                float totalDistance = ((float) run.getTotalDistance()) / 1000.0f;
                if (unitSystem != UnitInfo.UNIT_METRIC) {
                    totalDistance = SportUtil.kilometersToMiles(totalDistance);
                }
                this.tvDistance.setText("" + SportUtil.roundToTwoDecimals(totalDistance));
                this.tvCalories.setText(String.format(LocaleUtil.getDefault(), "%d", new Object[]{Integer.valueOf(run.getTotalCalorie())}));
                // Speed is shown as received for metric users and otherwise passed through the
                // same kilometre-to-mile conversion, always with two decimals.
                float speed = run.getSpeed();
                if (unitSystem == UnitInfo.UNIT_METRIC) {
                    displaySpeed = speed;
                } else {
                    displaySpeed = SportUtil.kilometersToMiles(speed);
                }
                this.tvAverageSpeed.setText(String.format(LocaleUtil.getDefault(), "%.2f", new Object[]{Float.valueOf(displaySpeed)}));
                ViewUtils.setVisibleAll(this.tvAverageSpeedUnit);
                ArrayList<Entry> entries = new ArrayList<>();
                // Sorting in place by ascending offset makes the line run left to right and leaves
                // the largest offset in the last sample, which the label count below relies on.
                if (!run.getHeartRates().isEmpty()) {
                    Collections.sort(run.getHeartRates(), new Comparator<SportRecordDomain.HeartRate>() {
                        @Override
                        public int compare(SportRecordDomain.HeartRate lhs, SportRecordDomain.HeartRate rhs) {
                            return lhs.getOffset() - rhs.getOffset();
                        }
                    });
                    int maxValue = 0;
                    int index = 0;
                    while (index < run.getHeartRates().size()) {
                        SportRecordDomain.HeartRate heartRate = run.getHeartRates().get(index);
                        if (maxValue < heartRate.getValue()) {
                            maxValue = heartRate.getValue();
                        }
                        // The first sample is added twice: once at x = 0 so the line starts at the
                        // beginning of the ride, and once at its own position.
                        if (index == 0) {
                            entries.add(new Entry(0.0f, (float) heartRate.getValue()));
                        }
                        // x is offset times interval, which the formatter below reads as seconds;
                        // for example, offset 12 with interval 5 gives x = 60, one minute.
                        entries.add(new Entry((float) ((int) Math.ceil((double) (heartRate.getOffset() * run.getInterval()))), (float) heartRate.getValue()));
                        index++;
                    }
                    maxHeartRate = maxValue;
                    // Requests one label per x unit up to the last sample's position, so the
                    // formatter gets a chance at every whole minute; a last offset of 120 with
                    // interval 5 requests 600.
                    this.heartRateChart.getXAxis().setLabelCount(run.getHeartRates().get(run.getHeartRates().size() - 1).getOffset() * run.getInterval(), false);
                    // Labels only whole minutes
                    this.heartRateChart.getXAxis().setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float value) {
                            // Worked values: 120 gives "2", 90 gives "" because 30 seconds are
                            // left over, and 30 gives "" because the minute is 0.
                            int seconds = ((int) value) % 60;
                            if (((int) (value / 60.0f)) <= 0 || seconds != 0) {
                                return "";
                            }
                            return String.format(LocaleUtil.getDefault(), "%d", new Object[]{Integer.valueOf((int) (value / 60.0f))});
                        }
                    });
                } else {
                    maxHeartRate = 0;
                }
                // maxHeartRate stays 0 when there are no samples or none is above zero, and the
                // chart then receives null instead of the entries. The title format gets the total
                // heart rate value and this maximum.
                this.heartRateChart.showEntries(String.format(LocaleUtil.getDefault(), getString(R.string.l), new Object[]{Integer.valueOf(run.getTotalHeartRate()), Integer.valueOf(maxHeartRate)}), maxHeartRate == 0 ? null : entries);
                if (run.getHeartRateRange() != null) {
                    // Each zone duration and the total time are divided by 60, so 150 becomes 2.5,
                    // then formatted to one decimal through DigitFormater.
                    float warmUpMinutes = DigitFormater.formatDigitFloor(((float) run.getHeartRateRange().getWarmUp()) / 60.0f, 1);
                    float hiitMinutes = DigitFormater.formatDigitFloor(((float) run.getHeartRateRange().getHiit()) / 60.0f, 1);
                    float aerobicMinutes = DigitFormater.formatDigitFloor(((float) run.getHeartRateRange().getAerobic()) / 60.0f, 1);
                    float anaerobicMinutes = DigitFormater.formatDigitFloor(((float) run.getHeartRateRange().getAnaerobic()) / 60.0f, 1);
                    float maximumMinutes = DigitFormater.formatDigitFloor(((float) run.getHeartRateRange().getMaximum()) / 60.0f, 1);
                    float totalMinutes = DigitFormater.formatDigitFloor(((float) run.getTotalTime()) / 60.0f, 1);
                    // Time outside every heart rate zone, never below zero
                    float invalidMinutes = (((((totalMinutes - warmUpMinutes) - hiitMinutes) - aerobicMinutes) - anaerobicMinutes) - maximumMinutes) < 0.0f ? 0.0f : totalMinutes - warmUpMinutes - hiitMinutes - aerobicMinutes - anaerobicMinutes - maximumMinutes;
                    // Each bar ratio is the zone's share of the total in whole percent, truncated:
                    // 2.5 of 30.0 minutes gives (int) 8.33 = 8. Every bar's right-hand text uses
                    // the same minutes format string.
                    this.srbInvalid.setRatio((int) (((invalidMinutes * 100.0f) / totalMinutes))).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(this.context, R.string.v), new Object[]{Float.valueOf(invalidMinutes)}));
                    int minutesFormatRes = R.string.v;
                    this.srbWarmUp.setRatio((int) ((warmUpMinutes * 100.0f) / totalMinutes)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(this.context, minutesFormatRes), new Object[]{Float.valueOf(warmUpMinutes)}));
                    this.srbHiit.setRatio((int) ((hiitMinutes * 100.0f) / totalMinutes)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(this.context, minutesFormatRes), new Object[]{Float.valueOf(hiitMinutes)}));
                    this.srbAerobic.setRatio((int) ((aerobicMinutes * 100.0f) / totalMinutes)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(this.context, minutesFormatRes), new Object[]{Float.valueOf(aerobicMinutes)}));
                    this.srbAnaerobic.setRatio((int) ((anaerobicMinutes * 100.0f) / totalMinutes)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(this.context, minutesFormatRes), new Object[]{Float.valueOf(anaerobicMinutes)}));
                    this.srbMaximum.setRatio((int) ((maximumMinutes * 100.0f) / totalMinutes)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(this.context, minutesFormatRes), new Object[]{Float.valueOf(maximumMinutes)}));
                }
            }
        }
    }

    /**
     * Smooths the raw points with PathSmoothTool, draws them as one opaque line of width 10, fits
     * the camera to the smoothed points with zero padding, and places centred start and end
     * markers. Nothing happens without points or before the map is ready.
     */
    public final void drawTrack(List<LatLng> list) {
        if (!list.isEmpty() && this.map != null) {
            // Clearing first stops a second bindRunData call from stacking a duplicate line and
            // markers.
            this.map.clear();
            List<LatLng> smooth = new PathSmoothTool().smooth(list);
            // An empty smoothing result leaves the map cleared and blank.
            if (!smooth.isEmpty()) {
                DrawLinesConfig drawLinesConfig = new DrawLinesConfig(Color.argb(255, 133, 209, 21), 10.0f);
                this.map.addPolyline(smooth, drawLinesConfig);
                this.map.zoomToBounds(smooth, 0);
                MarkConfig markStart = new MarkConfig(smooth.get(0));
                markStart.setZIndex(R.drawable.c);
                markStart.setAnchor(0.5f, 0.5f);
                this.map.addMarker(markStart);
                MarkConfig markEnd = new MarkConfig(smooth.get(smooth.size() - 1));
                markEnd.setZIndex(R.drawable.b);
                markEnd.setAnchor(0.5f, 0.5f);
                this.map.addMarker(markEnd);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // R.id.g is the view bound to ivBack in initView; clicking it closes the screen.
        if (view.getId() == R.id.g) {
            finish();
        } else {
            view.getId();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setLayoutWithStatusBar(R.layout.d, false, true);
        initMapView(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mapView.onResume();
    }

    @Override
    public void onPause() {
        // The map view pauses before the activity and is destroyed before it, the reverse of
        // onResume, where it resumes after the activity.
        this.mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        this.mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void initData() {
        // Without the extra, no record is loaded and only the avatar and name are filled.
        if (getIntent().hasExtra("key_parcelable")) {
            this.recordId = getIntent().getIntExtra("key_parcelable", 0);
            // Indoor rides show no map: the map view is gone, the masker is opaque, and the
            // sheet's peek height is the full screen height, so the sheet covers the screen.
            if (getIntent().getBooleanExtra("indoor", false)) {
                this.masker.setAlpha(1.0f);
                this.bottomSheetBehavior.setPeekHeight(DisplayUtil.getScreenH(this));
                ViewUtils.setGoneAll(this.mapView);
            } else {
                ViewUtils.setVisibleAll(this.mapView);
            }
            loadHistoryDetail();
        }
        // An account without an icon gets a resource avatar chosen by sex value 0, 1 or any other
        // value; otherwise the icon is loaded from its URL.
        AccountInfo accountInfo = getAccountInfo();
        if (accountInfo != null) {
            if (TextUtils.isEmpty(accountInfo.getIcon())) {
                if (accountInfo.getSex() == 0) {
                    ImageLoader.loadImageRes(this.context, R.drawable.e, this.mIvAvatar);
                } else if (accountInfo.getSex() == 1) {
                    ImageLoader.loadImageRes(this.context, R.drawable.f, this.mIvAvatar);
                } else {
                    ImageLoader.loadImageRes(this.context, R.drawable.d, this.mIvAvatar);
                }
            } else {
                ImageLoader.loadUrl(this.context, accountInfo.getIcon(), this.mIvAvatar);
            }
            this.mRySportUserName.setText(accountInfo.getName());
        }
    }

    @Override
    public void initView() {
        this.ivBack = (RyImageView) findViewById(R.id.g);
        this.ivMenu = (RyImageView) findViewById(R.id.i);
        this.mapView = (MapView) findViewById(R.id.m);
        this.masker = findViewById(R.id.i0);
        this.mIvAvatar = (RyRoundImageView) findViewById(R.id.f);
        this.mRySportUserName = (RyTextView) findViewById(R.id.N);
        this.tvSportType = (RyTextView) findViewById(R.id.g0);
        this.tvDistance = (RyTextView) findViewById(R.id.K);
        this.tvDuration = (RyTextView) findViewById(R.id.F);
        this.tvCalories = (RyTextView) findViewById(R.id.D);
        this.tvAverageSpeedUnit = (RyTextView) findViewById(R.id.U);
        this.tvAverageSpeed = (RyTextView) findViewById(R.id.T);
        this.heartRateChart = (HeartRateLineChart) findViewById(R.id.j);
        this.srbInvalid = (SportRatioBar) findViewById(R.id.A);
        this.srbWarmUp = (SportRatioBar) findViewById(R.id.B);
        this.srbHiit = (SportRatioBar) findViewById(R.id.z);
        this.srbAerobic = (SportRatioBar) findViewById(R.id.w);
        this.srbAnaerobic = (SportRatioBar) findViewById(R.id.x);
        this.srbMaximum = (SportRatioBar) findViewById(R.id.y);
        this.tvDistanceUnit = (RyTextView) findViewById(R.id.L);
        // The unit labels are chosen once here; the numbers they sit beside are converted in
        // bindRunData with the unit read at bind time.
        if (this.userService.getLengthUnit() == UnitInfo.UNIT_METRIC) {
            this.tvAverageSpeedUnit.setText(R.string.w);
            this.tvDistanceUnit.setText(R.string.T);
        } else {
            this.tvAverageSpeedUnit.setText(R.string.x);
            this.tvDistanceUnit.setText(R.string.U);
        }
        // BottomSheetBehavior.from throws unless the view's layout params carry a
        // BottomSheetBehavior, so the layout has to attach one to this scroll view.
        BottomSheetBehavior<RyNestedScrollView> behavior = BottomSheetBehavior.from((RyNestedScrollView) findViewById(R.id.p));
        this.bottomSheetBehavior = behavior;
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float slideOffset) {
                // The masker's alpha follows the slide offset, rising from 0 when collapsed to 1
                // when expanded.
                RideDetailActivity.this.masker.setAlpha(slideOffset);
            }

            @Override
            public void onStateChanged(View view, int newState) {
                // 3 and 4 are BottomSheetBehavior's expanded and collapsed states; they pin the
                // alpha to exactly 1 or 0 once the sheet settles.
                if (newState == 3) {
                    RideDetailActivity.this.masker.setAlpha(1.0f);
                } else if (newState == 4) {
                    RideDetailActivity.this.masker.setAlpha(0.0f);
                }
            }
        });
        this.ivBack.setOnClickListener(this);
        this.ivMenu.setOnClickListener(this);
    }
}
