/*
 * Shows a heart-rate bar chart for one hour, day, week or month, chosen by a serialized argument,
 * with prev/next buttons to move between ranges. onCreate reads the range type, initView binds the
 * views and click handlers, and initData subscribes to the view model, computes the current range
 * and calls loadRange, which sets the date label and requests data. Each live-data emission is
 * parsed into the shared HealthHeartRate holder and drawn by renderChart, which also fills the
 * max, min, average and resting texts. Hour mode keeps a day's parsed minutes so that moving
 * between hours of that day needs no new request.
 */
package com.ralvalia.groot.main.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.model.entity.HealthData;
import com.ralvalia.groot.global.model.entity.HealthHeartRate;
import com.ralvalia.groot.global.model.entity.HeartRateDomain;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.main.base.BaseMainFragment;
import com.ralvalia.groot.main.model.HealthManager;
import com.ralvalia.groot.main.ui.HealthHeartRateActivity;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.widgets.chart.HeartRateBarChart;
import com.ralvalia.health.vm.HealthDataViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthHeartRateFragment extends BaseMainFragment implements View.OnClickListener {

    /**
     * Read from the system setting in initView and changeable through setHour12Format; the axis
     * formatters read it when they draw, not when they are created.
     */
    private boolean is12Hour;

    private RyTextView latestText;
    private RyTextView maxText;
    private RyTextView minText;
    private RyTextView avgText;
    private RyImageView prevButton;
    private RyTextView dateText;
    private View nextButton;
    private HeartRateBarChart barChart;
    /**
     * Set only from the fragment arguments in onCreate. When it is null, no branch in initData,
     * loadRange, onClick or renderChart matches, so nothing is requested or drawn.
     */
    private Type type;

    /**
     * Holder that the live-data observer writes the parsed result into for the active type;
     * renderChart reads only the getter that matches that type.
     */
    private HealthHeartRate heartRate;
    /**
     * Two-digit 24-hour hour of the current hour window, such as "14", used as the lookup key into
     * hourMinutes.
     */
    private String hourKey;
    /**
     * Minute data for every hour of one day, keyed by the same "HH" strings as hourKey and filled
     * from a whole-day fetch.
     */
    private Map<String, HealthHeartRate.Minute> hourMinutes;
    /**
     * The yyyy-MM-dd day that hourMinutes belongs to. It is set before the fetch is sent, so a
     * later hour on the same day can reuse the result.
     */
    private String hourMinutesDay;

    private HealthDataViewModel viewModel;
    /**
     * Range bounds are kept per type. loadRange only updates the pair for the active type, and the
     * end fields stay null until that first call.
     */
    private Date hourStart, hourEnd;
    private Date dayDate;
    private Date weekStart, weekEnd;
    private Date monthStart, monthEnd;
    private View restingView;

    private View themeView;
    private RyTextView titleText;
    private RyTextView restingAvgText;


    /**
     * Chooses a Monday-to-Sunday week and its label order when true, and a Sunday-to-Saturday week
     * otherwise.
     */
    private boolean isChinaRegion = false;

    /**
     * The type is stored under the key "type", which onCreate reads back. A null type creates no
     * arguments at all.
     */
    public static BaseMainFragment newInstance(Type type) {
        HealthHeartRateFragment fragment = new HealthHeartRateFragment();
        if (type != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("type", type);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public enum Type {
        HOUR,
        DAY,
        WEEK,
        MONTH
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.n, null);
    }

    /**
     * The v0 text view is also routed to onClick, but onClick only acts on the E and F button ids.
     */
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        prevButton = view.findViewById(R.id.E);
        themeView = view.findViewById(R.id.t1);
        dateText = view.findViewById(R.id.p1);
        nextButton = view.findViewById(R.id.F);
        barChart = view.findViewById(R.id.r);
        latestText = view.findViewById(R.id.G0);
        maxText = view.findViewById(R.id.I0);
        minText = view.findViewById(R.id.J0);
        avgText = view.findViewById(R.id.H0);
        restingView = view.findViewById(R.id.U);
        titleText = view.findViewById(R.id.L0);
        restingAvgText = view.findViewById(R.id.K0);
        TextView child = (RyTextView) view.findViewById(R.id.v0);
        LinearLayout childContainer = view.findViewById(R.id.P);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        child.setOnClickListener(this);

        // Captured when the view is built, so a change to the system setting shows only after
        // setHour12Format is called or the view is rebuilt.
        this.is12Hour = is12HourFormat();
    }

    /**
     * Stores the bounds for the active type, updates the date label and asks the view model for
     * data. The result arrives later through the observer registered in observeData, which then
     * calls renderChart. Times are divided by 1000 to turn Date milliseconds into the seconds that
     * TimeFormat.formatTime is given everywhere in this class.
     */
    private void loadRange(Date start, Date end) {
        if (type == Type.HOUR) {
            this.hourStart = start;
            this.hourEnd = end;
            // The label shows whole hours even if the window does not start on the hour. For
            // example, a window from 14:37 to 15:37 gets the keys "14" and "15" and the label
            // "14:00-15:00".
            hourKey = TimeFormat.formatTime(start.getTime() / 1000, "HH");
            String endKey = TimeFormat.formatTime(end.getTime() / 1000, "HH");
            dateText.setText(String.format(LocaleUtil.getDefault(), "%s:00-%s:00", hourKey, endKey));
            String key = TimeFormat.formatTime(start.getTime() / 1000, "yyyy-MM-dd");
            Logger.logInfo(TAG, "getHealthHeartRate hour star:" + hourKey);
            // Minutes parsed from an earlier fetch of the same day are reused, so moving between
            // hours redraws without a request. The first hour load of each day fetches the whole
            // day.
            if (hourMinutes != null && key.equals(hourMinutesDay)) {
                // If the cached day has no entry for this hour, get returns null, and renderChart
                // then draws an empty chart with "--" texts.
                this.heartRate.setHour(hourMinutes.get(hourKey));
                renderChart();
            } else {
                // The cache is dropped before the request so the check above cannot match while
                // the new day's data is still pending.
                hourMinutes = null;
                hourMinutesDay = key;
                viewModel.fetchHeartRates(key, key);
            }

        } else if (type == Type.DAY) {
            // A day uses the same date as its start and end, so only that one day is requested.
            this.dayDate = start;
            dateText.setText(TimeFormat.formatTime(start.getTime() / 1000, getString(R.string.r0)));
            String key = TimeFormat.formatTime(start.getTime() / 1000, "yyyy-MM-dd");
            viewModel.fetchHeartRates(key, key);
        } else if (type == Type.WEEK) {
            this.weekStart = start;
            this.weekEnd = end;
            // The label uses the display pattern from R.string.r0, and the keys are then rebuilt
            // as yyyy-MM-dd for the request.
            String startKey = TimeFormat.formatTime(start.getTime() / 1000, getString(R.string.r0));
            String endKey = TimeFormat.formatTime(end.getTime() / 1000, getString(R.string.r0));
            dateText.setText(String.format(LocaleUtil.getDefault(), "%s-%s", startKey, endKey));
            startKey = TimeFormat.formatTime(start.getTime() / 1000, "yyyy-MM-dd");
            endKey = TimeFormat.formatTime(end.getTime() / 1000, "yyyy-MM-dd");
            viewModel.fetchHeartRates(startKey, endKey);
        } else if (type == Type.MONTH) {
            this.monthStart = start;
            this.monthEnd = end;
            dateText.setText(TimeFormat.formatTime(start.getTime() / 1000, getString(R.string.s0)));
            String startKey = TimeFormat.formatTime(start.getTime() / 1000, "yyyy-MM-dd");
            String endKey = TimeFormat.formatTime(end.getTime() / 1000, "yyyy-MM-dd");

            viewModel.fetchHeartRates(startKey, endKey);
        }
    }

    private boolean is12HourFormat() {
        // The setting can be "12", "24" or absent. Only an exact "12" returns true, so an unset
        // value falls back to 24-hour format.
        return "12".equals(Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24));
    }

    @Override
    public void initData() {
        // The view model is scoped to this fragment. It has to be assigned before any loadRange
        // call, because loadRange uses it without a null check.
        viewModel = new ViewModelProvider(this).get(HealthDataViewModel.class);
        observeData();

        isChinaRegion = AppRuntime.isChinaRegion();

        heartRate = new HealthHeartRate();
        Date date = new Date();
        // Only the start fields are seeded with the current time here. hourEnd, weekEnd and
        // monthEnd are first set by loadRange for their own type.
        monthStart = monthStart = weekStart = date;
        dayDate = date;
        hourStart = date;
        if (type == Type.HOUR) {
            updateRestingSection(false);

            // The hour window starts at the current time, not at the top of the hour. For example,
            // 14:37 gives 14:37 to 15:37.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(hourStart);
            Date hourStartTime = calendar.getTime();

            calendar.add(Calendar.HOUR_OF_DAY, 1);
            Date hourEndTime = calendar.getTime();

            loadRange(hourStartTime, hourEndTime);
        } else if (type == Type.DAY) {
            updateRestingSection(true);

            titleText.setText(getString(R.string.D));
            loadRange(dayDate, dayDate);
        } else if (type == Type.WEEK) {
            updateRestingSection(true);

            titleText.setText(getString(R.string.F));
            Calendar calendar = Calendar.getInstance();

            // The first day of the week must be set before DAY_OF_WEEK is set, so that the start
            // and end resolve inside the week as this region counts it. On a Wednesday this gives
            // the Monday before and the Sunday after when the region is China, and the Sunday
            // before and the Saturday after otherwise. The time of day is kept in both bounds.
            calendar.setFirstDayOfWeek(isChinaRegion ? Calendar.MONDAY : Calendar.SUNDAY);
            calendar.setTime(dayDate);
            calendar.set(Calendar.DAY_OF_WEEK, !isChinaRegion ? Calendar.SUNDAY : Calendar.MONDAY);
            Date start = calendar.getTime();

            calendar.set(Calendar.DAY_OF_WEEK, isChinaRegion ? Calendar.SUNDAY : Calendar.SATURDAY);
            Date end = calendar.getTime();

            loadRange(start, end);

        } else if (type == Type.MONTH) {
            updateRestingSection(true);

            titleText.setText(getString(R.string.E));

            Calendar calendar = Calendar.getInstance();

            calendar.setTime(dayDate);
            // Moves to day 1 and then to the last actual day of the same month (28 to 31), keeping
            // the current time of day.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            Date start = calendar.getTime();

            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date end = calendar.getTime();

            loadRange(start, end);
        }

        // Placeholder "--" values are shown until data arrives, formatted through the
        // single-argument pattern in R.string.G.
        this.latestText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.G), "--"));
        this.maxText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.G), "--"));
        this.minText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.G), "--"));
        this.avgText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.G), "--"));
        this.restingAvgText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.G), "--"));
        // The latest reading comes from the host activity's device property value, not from the
        // fetched range, and is shown only when it is above zero.
        if (getActivity() instanceof HealthHeartRateActivity) {
            HealthHeartRateActivity healthHeartRateActivity = (HealthHeartRateActivity) getActivity();
            DevicePropValue devicePropValue = healthHeartRateActivity.getDevicePropValue();
            if (devicePropValue != null) {
                DevicePropValue.HealthHeartRate heartRate = devicePropValue.getLastHeartRate();
                if (heartRate != null) {
                    int lastHeartRate = heartRate.getLastHeartRate();
                    this.latestText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.G), lastHeartRate > 0 ? Integer.toString(lastHeartRate) : "--"));
                }
            }
        }
        // Runs after loadRange so that the end bounds it compares are already set.
        updateNavigation();
    }

    /**
     * Every emission replaces only the active type's slot in heartRate and then redraws. getDays()
     * is called with isEmpty, so it must not be null. Week and month both go through
     * parseHeartRateWeek over all the returned days.
     */
    private void observeData() {
        if (viewModel != null) {
            viewModel.getHeartRateDataLive().observe(getViewLifecycleOwner(), new Observer<HealthData<HeartRateDomain>>() {
                @Override
                public void onChanged(HealthData<HeartRateDomain> healthDomainHealthData) {
                    if (type == Type.HOUR) {
                        HeartRateDomain domain = null;
                        if (!healthDomainHealthData.getDays().isEmpty()) {
                            domain = healthDomainHealthData.getDays().get(0);
                        }

                        // In hour mode, the whole day's minutes are parsed into the cache, and
                        // then only the current hourKey is selected for display.
                        hourMinutes = HealthManager.parseHeartRateMinute(domain);
                        heartRate.setHour(hourMinutes.get(hourKey));
                    } else if (type == Type.DAY) {
                        HeartRateDomain domain = null;
                        if (!healthDomainHealthData.getDays().isEmpty()) {
                            domain = healthDomainHealthData.getDays().get(0);
                        }
                        heartRate.setDay(HealthManager.parseHeartRateHour(domain));
                    } else if (type == Type.WEEK) {
                        heartRate.setWeek(HealthManager.parseHeartRateWeek(healthDomainHealthData.getDays()));
                    } else if (type == Type.MONTH) {
                        heartRate.setMonth(HealthManager.parseHeartRateWeek(healthDomainHealthData.getDays()));
                    }

                    renderChart();
                }
            });
        }
    }

    /**
     * Only invalidates the chart, which reruns the axis formatters. The am/pm time strings stored
     * in the hour entries are built by renderChart, so they keep the old format until the next
     * render.
     */
    public void setHour12Format(boolean is12Hour) {
        this.is12Hour = is12Hour;
        this.barChart.invalidate();
    }

    /**
     * Enables the next button only when TimeFormat.compare returns 1 for the range's last day
     * against today. Both are compared as yyyy-MM-dd strings, so the time of day is ignored. Hour
     * mode has no branch here, so this method never changes its next button.
     */
    private void updateNavigation() {
        if (type == Type.DAY) {
            Date date = new Date();
            boolean isAfter = TimeFormat.compare(TimeFormat.formatTime(dayDate.getTime() / 1000, "yyyy-MM-dd"), TimeFormat.formatTime(date.getTime() / 1000, "yyyy-MM-dd")) == 1;
            if (isAfter) {
                this.nextButton.setClickable(true);
                this.nextButton.setEnabled(true);
            } else {
                this.nextButton.setClickable(false);
                this.nextButton.setEnabled(false);
            }
        } else if (type == Type.WEEK) {
            Date date = new Date();
            boolean isAfter = TimeFormat.compare(TimeFormat.formatTime(weekEnd.getTime() / 1000, "yyyy-MM-dd"), TimeFormat.formatTime(date.getTime() / 1000, "yyyy-MM-dd")) == 1;
            if (isAfter) {
                this.nextButton.setClickable(true);
                this.nextButton.setEnabled(true);
            } else {
                this.nextButton.setClickable(false);
                this.nextButton.setEnabled(false);
            }
        } else if (type == Type.MONTH) {
            Date date = new Date();
            boolean isAfter = TimeFormat.compare(TimeFormat.formatTime(monthEnd.getTime() / 1000, "yyyy-MM-dd"), TimeFormat.formatTime(date.getTime() / 1000, "yyyy-MM-dd")) == 1;
            if (isAfter) {
                this.nextButton.setClickable(true);
                this.nextButton.setEnabled(true);
            } else {
                this.nextButton.setClickable(false);
                this.nextButton.setEnabled(false);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // E steps to the previous range and F to the next. Each step computes adjacent bounds from
        // the stored ones, reloads, and then refreshes the next button.
        if (v.getId() == R.id.E) {
            if (type == Type.HOUR) {
                Calendar calendar = Calendar.getInstance();
                // The previous hour window ends where the current one starts, so windows stay
                // contiguous. For example, 14:37 to 15:37 becomes 13:37 to 14:37.
                calendar.setTime(hourStart);
                Date hourEndTime = calendar.getTime();
                calendar.add(Calendar.HOUR_OF_DAY, -1);
                Date hourStartTime = calendar.getTime();
                loadRange(hourStartTime, hourEndTime);
            } else if (type == Type.DAY) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dayDate);
                // Calendar.DATE arithmetic rolls across month and year boundaries.
                calendar.add(Calendar.DATE, -1);
                Date start = calendar.getTime();
                Date end = calendar.getTime();
                loadRange(start, end);
            } else if (type == Type.WEEK) {
                Calendar calendar = Calendar.getInstance();

                calendar.setFirstDayOfWeek(isChinaRegion ? Calendar.MONDAY : Calendar.SUNDAY);
                calendar.setTime(weekStart);
                // Stepping one day before weekStart lands in the previous week, and DAY_OF_WEEK
                // then snaps to that week's first and last days. With a Monday start, Monday minus
                // one day is Sunday, and setting MONDAY gives the Monday six days earlier.
                calendar.add(Calendar.DATE, -1);

                calendar.set(Calendar.DAY_OF_WEEK, !isChinaRegion ? Calendar.SUNDAY : Calendar.MONDAY);
                Date start = calendar.getTime();

                calendar.set(Calendar.DAY_OF_WEEK, !isChinaRegion ? Calendar.SATURDAY : Calendar.SUNDAY);
                Date end = calendar.getTime();

                loadRange(start, end);
            } else if (type == Type.MONTH) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(monthStart);
                // One day before the first of the month lands in the previous month. The maximum
                // is read after day 1 is set, so the end matches that month's own length; stepping
                // back into a 30-day month ends on day 30.
                calendar.add(Calendar.DATE, -1);

                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                Date start = calendar.getTime();

                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date end = calendar.getTime();

                loadRange(start, end);
            }
            updateNavigation();
        } else if (v.getId() == R.id.F) {
            if (type == Type.HOUR) {
                Calendar calendar = Calendar.getInstance();
                // The next window starts at the previous hourEnd and runs one hour on.
                calendar.setTime(hourEnd);
                Date hourStartTime = calendar.getTime();
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                Date hourEndTime = calendar.getTime();

                loadRange(hourStartTime, hourEndTime);
            } else if (type == Type.DAY) {
                //单击下一天
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dayDate);
                calendar.add(Calendar.DATE, 1);
                Date start = calendar.getTime();
                Date end = calendar.getTime();
                loadRange(start, end);
            } else if (type == Type.WEEK) {
                Calendar calendar = Calendar.getInstance();

                calendar.setFirstDayOfWeek(isChinaRegion ? Calendar.MONDAY : Calendar.SUNDAY);
                calendar.setTime(weekEnd);
                // One day past weekEnd is the first day of the next week, which is then snapped to
                // that week's bounds in the same way as the previous-week step.
                calendar.add(Calendar.DATE, 1);

                calendar.set(Calendar.DAY_OF_WEEK, !isChinaRegion ? Calendar.SUNDAY : Calendar.MONDAY);
                Date start = calendar.getTime();

                calendar.set(Calendar.DAY_OF_WEEK, !isChinaRegion ? Calendar.SATURDAY : Calendar.SUNDAY);
                Date end = calendar.getTime();

                loadRange(start, end);
            } else if (type == Type.MONTH) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(monthEnd);
                // One day past monthEnd is the first day of the next month.
                calendar.add(Calendar.DATE, 1);

                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                Date start = calendar.getTime();

                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date end = calendar.getTime();

                loadRange(start, end);
            }
            updateNavigation();
        }
    }

    @Override
    public void onDeviceChange(Device.State state) {

        // A device connection is only logged; no data is reloaded here.
        switch (state) {
            case CONNECTED:
                Logger.logInfo(TAG, "HealthHeartRateFragment onConnected");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The type is read here, before initView and initData use it. It stays null when the
            // fragment was created without arguments.
            type = (Type) arguments.getSerializable("type");
        }
    }

    @Override
    public void onVisibleToUser(boolean visible) {
        super.onVisibleToUser(visible);
    }

    /**
     * Returns without changing anything when there is no current device. A device without resting
     * heart-rate capability always hides the section. Otherwise the section follows the flag,
     * which hour mode passes as false.
     */
    private void updateRestingSection(boolean visible) {
        Device currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return;
        }

        if (!currentDevice.getDeviceCapacity().isRestingHeartRate()) {
            ViewUtils.setGoneAll(restingView);
            return;
        }

        ViewUtils.setVisibleIf(visible, restingView);
    }

    /**
     * Builds one placeholder bar per slot: 60 minutes, 24 hours, 7 days, or the number of days in
     * the month. Each starts with stacked values {0,0}, and slots that have data are overwritten
     * with {min, span}, so each bar runs from the minimum to the maximum. A zero span is raised to
     * 1 in hour mode and to 2 otherwise, so a reading of min 72 and max 72 becomes {72, 2} and
     * stays visible.
     */
    private void renderChart() {
        // getString needs the fragment to be attached to a context, so rendering stops when it is
        // not added.
        if (!isAdded()) {
            return;
        }
        String timeStart = "";
        int avg = 0;
        int max = 0;
        int min = 0;
        int restingAvg = 0;

        ArrayList<BarEntry> defaultEntries = new ArrayList<>();

        AxisBase xAxis = barChart.getXAxis();
        if (type == Type.HOUR) {
            HealthHeartRate.Minute hour = heartRate.getHour();
            if (hour != null) {
                // The prefix uses "hh" or "HH" to match the chosen format, and hour12Format is the
                // 24-hour value used to pick am or pm. For example, a 14:37 start in 12-hour mode
                // labels minute 5 as "02:05pm".
                timeStart = TimeFormat.formatTime(hourStart.getTime() / 1000, is12Hour ? "hh" : "HH");
                avg = hour.getAvg();
                restingAvg = hour.getRestingAvg();
                int hour12Format = Integer.parseInt(TimeFormat.formatTime(hourStart.getTime() / 1000, "HH"));
                for (int i = 0; i < 60; i++) {
                    HealthHeartRate.RateMinute healthRateMinute = new HealthHeartRate.RateMinute();
                    String time = String.format(LocaleUtil.getDefault(), timeStart + ":%02d" + (hour12Format >= 12 ? "pm" : "am"), i);
                    healthRateMinute.setTime(time);
                    healthRateMinute.setMinute(i);
                    defaultEntries.add(new BarEntry(i, new float[]{0, 0}, healthRateMinute));
                }

                final long prefixTime = hourStart.getTime() / 1000;//时间前缀，供 X 轴格式化使用

                List<HealthHeartRate.RateMinute> hourRateList = hour.getList();

                if (hourRateList != null) {
                    for (int i = 0; i < hourRateList.size(); i++) {
                        HealthHeartRate.RateMinute healthRateHour = hourRateList.get(i);
                        if (max < healthRateHour.getMax()) {
                            max = healthRateHour.getMax();
                        }

                        // The minimum is seeded from the first item so that the initial 0 cannot
                        // win. The maximum can start at 0 because any positive reading beats it.
                        if (i == 0) {
                            min = healthRateHour.getMin();
                        } else if (min > healthRateHour.getMin()) {
                            min = healthRateHour.getMin();
                        }
                        // Minute indexes from 60 upward have no slot and are skipped.
                        if (healthRateHour.getMinute() < defaultEntries.size()) {
                            BarEntry oldEntry = defaultEntries.get(healthRateHour.getMinute());
                            if (oldEntry != null) {
                                // In hour mode the placeholder's own data object is updated in
                                // place, so it keeps the time string built above.
                                if (oldEntry.getData() != null) {
                                    HealthHeartRate.RateMinute oldRateMinute = (HealthHeartRate.RateMinute) oldEntry.getData();
                                    oldRateMinute.setAvg(healthRateHour.getAvg());
                                    oldRateMinute.setMax(healthRateHour.getMax());
                                    oldRateMinute.setMin(healthRateHour.getMin());
                                    oldRateMinute.setMinute(healthRateHour.getMinute());
                                }


                                float span = healthRateHour.getMax() - healthRateHour.getMin();
                                oldEntry.setVals(new float[]{healthRateHour.getMin(), span == 0 ? 1 : span});
                            }
                        }
                    }
                }

                xAxis.setLabelCount(6, true);
                xAxis.setAxisMinimum(1);
                barChart.setExtraRightOffset(30f);
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // The x value is the minute index, and prefixTime is the window start
                        // captured at render time. For example, value 30 in a window starting at
                        // 14:37 gives "02:30PM" in 12-hour mode and "14:30" otherwise.
                        int minute = Math.abs((int) value);
                        String timePrefix = TimeFormat.formatTime(prefixTime, is12Hour ? "hh" : "HH");
                        if (is12Hour) {
                            if (hour12Format >= 12) {
                                return String.format(LocaleUtil.getDefault(), timePrefix + ":%02d", minute) + "PM";
                            } else {
                                return String.format(LocaleUtil.getDefault(), timePrefix + ":%02d", minute) + "AM";
                            }
                        }
                        return String.format(LocaleUtil.getDefault(), timePrefix + ":%02d", minute);
                    }
                });

            }
        } else if (type == Type.DAY) {
            HealthHeartRate.Hour day = heartRate.getDay();
            if (day != null) {
                avg = day.getAvg();
                restingAvg = day.getRestingAvg();
                for (int i = 0; i < 24; i++) {
                    HealthHeartRate.RateHour healthRateHour = new HealthHeartRate.RateHour();
                    healthRateHour.setHour(i);
                    defaultEntries.add(new BarEntry(i, new float[]{0, 0}, healthRateHour));
                }

                List<HealthHeartRate.RateHour> hourRateList = day.getList();
                if (hourRateList != null) {
                    for (int i = 0; i < hourRateList.size(); i++) {
                        HealthHeartRate.RateHour healthRateHour = hourRateList.get(i);
                        if (max < healthRateHour.getMax()) {
                            max = healthRateHour.getMax();
                        }

                        if (i == 0) {
                            min = healthRateHour.getMin();
                        } else if (min > healthRateHour.getMin()) {
                            min = healthRateHour.getMin();
                        }
                        // Hours from 24 upward are skipped. Unlike hour mode, the slot's data
                        // object is replaced by the fetched hour.
                        if (healthRateHour.getHour() < defaultEntries.size()) {
                            BarEntry oldEntry = defaultEntries.get(healthRateHour.getHour());
                            if (oldEntry != null) {
                                float span = healthRateHour.getMax() - healthRateHour.getMin();
                                oldEntry.setVals(new float[]{healthRateHour.getMin(), span == 0 ? 2 : span});
                                oldEntry.setData(healthRateHour);
                            }

                        }

                    }
                }

                xAxis.setLabelCount(24, false);
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {

                        // In 12-hour mode only hours 0, 6, 12, 18 and 23 get a label. 0 becomes
                        // "12:00AM", 18 becomes " 6:00PM" (%2d pads with a space), and 23 is
                        // written as "11:59PM".
                        if (is12Hour) {
                            int hour = (int) value;
                            if (hour != 0 && hour != 6 && hour != 12 && hour != 18 && hour != 23) {
                                return "";
                            }

                            if (hour < 12) {
                                if (hour == 0) {
                                    return String.format(LocaleUtil.getDefault(), "%2d:00", 12) + "AM";
                                } else {
                                    return String.format(LocaleUtil.getDefault(), "%2d:00", hour) + "AM";
                                }
                            } else {
                                if (hour == 12) {
                                    return String.format(LocaleUtil.getDefault(), "%2d:00", hour) + "PM";
                                } else if (hour == 23) {
                                    return "11:59" + "PM";
                                }
                                return String.format(LocaleUtil.getDefault(), "%2d:00", hour - 12) + "PM";
                            }

                        }
                        // 24-hour labels are shifted by one: value 3 gives "04:00" and value 23
                        // gives "24:00". Every hour that is not a multiple of four is left blank.
                        int hour = (int) (value + 1);

                        if (hour != 4 && hour != 8 && hour != 12 && hour != 16 && hour != 20 && hour != 24) {
                            return "";
                        }
                        return String.format(LocaleUtil.getDefault(), "%02d:00", hour);
                    }
                });
            }
        } else if (type == Type.WEEK || type == Type.MONTH) {
            HealthHeartRate.Day day;
            // Week and month share the entry-building code below; only the slot count, the data
            // source and the axis labels differ.
            int size = 7;
            if (type == Type.WEEK) {
                day = heartRate.getWeek();

                xAxis.setLabelCount(7, false);
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // 1-based position of the bar within the week
                        int weekday = (int) (value + 1);
                        // The non-China order is the China order rotated by one, with N0 moved to
                        // the front. This matches the Sunday-start week that initData and onClick
                        // build when the region is not China.
                        if (isChinaRegion) {
                            switch (weekday) {
                                case 1:
                                    return getString(R.string.L0);
                                case 2:
                                    return getString(R.string.P0);
                                case 3:
                                    return getString(R.string.Q0);
                                case 4:
                                    return getString(R.string.O0);
                                case 5:
                                    return getString(R.string.K0);
                                case 6:
                                    return getString(R.string.M0);
                                case 7:
                                    return getString(R.string.N0);
                            }
                        } else {
                            switch (weekday) {
                                case 1:
                                    return getString(R.string.N0);
                                case 2:
                                    return getString(R.string.L0);
                                case 3:
                                    return getString(R.string.P0);
                                case 4:
                                    return getString(R.string.Q0);
                                case 5:
                                    return getString(R.string.O0);
                                case 6:
                                    return getString(R.string.K0);
                                case 7:
                                    return getString(R.string.M0);
                            }

                        }
                        return "";
                    }
                });

            } else {
                day = heartRate.getMonth();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(monthEnd);
                // The slot count is the length of the month that contains monthEnd, so it can be
                // 28, 29, 30 or 31.
                size = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                xAxis.setLabelCount(7, false);
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // Month labels are the 1-based day of the month, so x value 0 shows "1".
                        int weekday = (int) (value + 1);
                        return String.format(LocaleUtil.getDefault(), "%d", weekday);
                    }
                });

            }

            if (day != null) {
                avg = day.getAvg();
                restingAvg = day.getRestingAvg();
                for (int i = 0; i < size; i++) {

                    // Each slot's date is the range start plus i days, formatted as yyyy-MM-dd.
                    // That string is the key used to match fetched days below.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(type == Type.WEEK ? weekStart : monthStart);
                    calendar.add(Calendar.DATE, i);

                    HealthHeartRate.RateDay healthRateDay = new HealthHeartRate.RateDay();
                    healthRateDay.setDay(TimeFormat.formatTime(calendar.getTime().getTime() / 1000, "yyyy-MM-dd"));
                    defaultEntries.add(new BarEntry(i, new float[]{0, 0}, healthRateDay));
                }

                List<HealthHeartRate.RateDay> dayRateList = day.getList();
                if (dayRateList != null) {
                    // If a day appears more than once, the later item replaces it in the map, but
                    // every item still counts toward max and min.
                    Map<String, HealthHeartRate.RateDay> rateDayMap = new HashMap<>();
                    for (int i = 0; i < dayRateList.size(); i++) {
                        HealthHeartRate.RateDay healthRateDay = dayRateList.get(i);
                        rateDayMap.put(healthRateDay.getDay(), healthRateDay);

                        if (max < healthRateDay.getMax()) {
                            max = healthRateDay.getMax();
                        }

                        if (i == 0) {
                            min = healthRateDay.getMin();
                        } else if (min > healthRateDay.getMin()) {
                            min = healthRateDay.getMin();
                        }
                    }

                    for (BarEntry entry : defaultEntries) {
                        HealthHeartRate.RateDay rateDay = (HealthHeartRate.RateDay) entry.getData();
                        // Days with no fetched entry keep their {0,0} placeholder.
                        if (rateDayMap.containsKey(rateDay.getDay())) {
                            HealthHeartRate.RateDay dbRateDay = rateDayMap.get(rateDay.getDay());
                            if (dbRateDay != null) {
                                float span = dbRateDay.getMax() - dbRateDay.getMin();
                                entry.setVals(new float[]{dbRateDay.getMin(), span == 0 ? 2 : span});
                                entry.setData(dbRateDay);
                            }

                        }
                    }

                }
            }
        }


        // A max of 0 means no positive reading was found, so the chart is given null instead of an
        // all-empty series.
        barChart.setChartData((max == 0) ? null : defaultEntries, Color.parseColor("#FF8164"), Color.parseColor("#FF5C6C"), false);

        ViewUtils.setVisibleAll(barChart);

        // Each statistic shows "--" unless it is above zero, so missing data never appears as 0.
        this.maxText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.G), max > 0 ? Integer.toString(max) : "--"));
        this.minText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.G), min > 0 ? Integer.toString(min) : "--"));
        this.avgText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.G), avg > 0 ? Integer.toString(avg) : "--"));
        this.restingAvgText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.G), restingAvg > 0 ? Integer.toString(restingAvg) : "--"));
    }


    @Override
    public void onChangedTheme() {
        super.onChangedTheme();
        // themeView is shown only while dark mode is active.
        ViewUtils.setVisibleIf(ThemeHelper.isDarkMode(), themeView);
    }
}
