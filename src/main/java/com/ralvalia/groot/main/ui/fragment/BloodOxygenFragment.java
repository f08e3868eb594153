/*
 * Shows blood-oxygen readings for one day, week or month as a range bar chart with latest,
 * maximum, minimum and average labels, plus previous and next buttons to move between periods. The
 * period kind comes from the fragment arguments. initData computes the current range, and
 * setDateRange stores its bounds in the fields for that kind, updates the date label and asks
 * HealthDataViewModel to fetch that range. The observer registered in observeBloodOxygen parses
 * each result into bloodOxygenBean through HealthManager and calls updateBarChartData, which
 * rebuilds the chart entries, axis labels and summary texts from that bean. onClick shifts the
 * stored range by one period and re-evaluates whether the next button is enabled.
 */
package com.ralvalia.groot.main.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import com.ralvalia.groot.global.model.entity.BloodOxygenBean;
import com.ralvalia.groot.global.model.entity.BloodOxygenDomain;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.model.entity.HealthData;
import com.ralvalia.groot.global.model.entity.HealthHeartRate;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.main.base.BaseMainFragment;
import com.ralvalia.groot.main.model.HealthManager;
import com.ralvalia.groot.main.ui.BloodOxygenActivity;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.widgets.chart.BloodOxygenBarChart;
import com.ralvalia.health.vm.HealthDataViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodOxygenFragment extends BaseMainFragment implements View.OnClickListener {
    /**
     * Chooses Monday or Sunday as the first day of the week. initData sets it from
     * AppRuntime.isChinaRegion, and it decides both the week ranges and the order of the weekday
     * labels.
     */
    public boolean weekStartsOnMonday = false;
    /**
     * Period kind read from the arguments in onCreate. It stays null when newInstance got null;
     * then no branch of initData, setDateRange, onClick or the chart update matches, and nothing
     * is fetched.
     */
    public Type type;
    public RyImageView previousButton;
    public View themeView;
    public RyTextView dateText;
    public View nextButton;
    public BloodOxygenBarChart barChart;

    public RyTextView latestText;
    public RyTextView maxText;
    public RyTextView avgText;
    public RyTextView minText;
    /**
     * Read by the day-chart axis formatter each time a label is drawn, so changing it only needs a
     * redraw.
     */
    public boolean is12HourFormat;
    public HealthDataViewModel viewModel;
    /**
     * Range bounds per period kind: startDate for DAY, the week pair for WEEK and the month pair
     * for MONTH. Only the fields of the current kind are kept up to date, and weekEndDate and
     * monthEndDate stay null until setDateRange runs for that kind.
     */
    public Date startDate, weekStartDate, weekEndDate, monthStartDate, monthEndDate;
    /**
     * Parsed result of the latest fetch; the LiveData observer replaces it and updateBarChartData
     * reads it.
     */
    public BloodOxygenBean bloodOxygenBean;

    public enum Type {
        DAY,
        WEEK,
        MONTH
    }

    /**
     * The observer in observeBloodOxygen reads type through this static helper instead of through
     * the field.
     */
    public static Type getType(BloodOxygenFragment bloodOxygenFragment) {
        return bloodOxygenFragment.type;
    }

    /**
     * Assigns bloodOxygenBean and returns the same value; the observer ignores the return value
     * and calls refreshBarChart next.
     */
    public static BloodOxygenBean setBloodOxygenBean(BloodOxygenFragment bloodOxygenFragment, BloodOxygenBean parseHeartRate) {
        bloodOxygenFragment.bloodOxygenBean = parseHeartRate;
        return bloodOxygenFragment.bloodOxygenBean;
    }

    public static void refreshBarChart(BloodOxygenFragment bloodOxygenFragment) {
        bloodOxygenFragment.updateBarChartData();
    }

    public static boolean getIs12HourFormat(BloodOxygenFragment bloodOxygenFragment) {
        return bloodOxygenFragment.is12HourFormat;
    }

    public static boolean getWeekStartsOnMonday(BloodOxygenFragment bloodOxygenFragment) {
        return bloodOxygenFragment.weekStartsOnMonday;
    }

    /**
     * Puts the type under the key "type" as a Serializable so that onCreate can read it back. A
     * null type leaves the fragment with no arguments.
     */
    public static BaseMainFragment newInstance(Type type) {
        BloodOxygenFragment bloodOxygenFragment = new BloodOxygenFragment();
        if (type != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("type", type);
            bloodOxygenFragment.setArguments(bundle);
        }
        return bloodOxygenFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Restores the period kind. With no arguments, type stays null.
            type = (Type) bundle.getSerializable("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.j, null);
    }

    @Override
    public void onChangedTheme() {
        super.onChangedTheme();
        // themeView is shown only while dark mode is active and hidden otherwise.
        ViewUtils.setVisibleIf(ThemeHelper.isDarkMode(), themeView);
    }

    @Override
    public void initData() {
        // The view model is scoped to this fragment, so each fragment instance fetches and
        // observes its own data.
        viewModel = new ViewModelProvider(this).get(HealthDataViewModel.class);
        // Registers with the view lifecycle owner, so the fragment's view must already exist when
        // initData runs.
        observeBloodOxygen();
        weekStartsOnMonday = AppRuntime.isChinaRegion();
        bloodOxygenBean = new BloodOxygenBean();
        // All three start fields point at the same current Date. The branches below use it only as
        // the reference day for the current period.
        startDate = weekStartDate = monthStartDate = new Date();

        Date start = null;
        Date end = null;
        if (type == Type.DAY) {
            // A day range has the same start and end.
            setDateRange(startDate, startDate);
        } else if (type == Type.WEEK) {
            Calendar calendar = Calendar.getInstance();
            int firstDayOfWeek = weekStartsOnMonday ? Calendar.MONDAY : Calendar.SUNDAY;
            // Setting firstDayOfWeek before the two DAY_OF_WEEK sets makes them resolve inside the
            // week that begins on that day. Example: with weekStartsOnMonday true and today a
            // Wednesday, the range runs from that Monday to the following Sunday; with it false,
            // the range runs from Sunday to Saturday. The time of day stays that of now.
            calendar.setFirstDayOfWeek(firstDayOfWeek);
            calendar.setTime(startDate);

            // Set the first day of the week
            calendar.set(Calendar.DAY_OF_WEEK, weekStartsOnMonday ? Calendar.MONDAY : Calendar.SUNDAY);
            start = calendar.getTime();

            // Set the last day of the week
            calendar.set(Calendar.DAY_OF_WEEK, weekStartsOnMonday ? Calendar.SUNDAY : Calendar.SATURDAY);
            end = calendar.getTime();
            setDateRange(start, end);
        } else if (type == Type.MONTH) {
            Calendar calendar = Calendar.getInstance();
            // Snapping DAY_OF_MONTH to its actual minimum and maximum gives the first and last day
            // of the current month, for example day 1 and day 30 for a 30-day month.
            calendar.setTime(startDate);

            // Set the first day of the month
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            start = calendar.getTime();

            // Set the last day of the month
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            end = calendar.getTime();
            setDateRange(start, end);
        }
        //初始化
        latestText.setText(String.format(LocaleUtil.getDefault(), "%s%%", "--"));
        maxText.setText(String.format(LocaleUtil.getDefault(), "%s%%", "--"));
        minText.setText(String.format(LocaleUtil.getDefault(), "%s%%", "--"));
        avgText.setText(String.format(LocaleUtil.getDefault(), "%s%%", "--"));

        // The latest value comes from the host activity, not from the fetched range. A value of 0
        // or below still shows "--".
        if (getActivity() instanceof BloodOxygenActivity) {
            DevicePropValue devicePropValue = ((BloodOxygenActivity) getActivity()).getDevicePropValue();
            if (devicePropValue != null) {
                DevicePropValue.HealthBloodOxygen healthLastBloodOxygen = devicePropValue.getLastBloodOxygen();
                if (healthLastBloodOxygen != null) {
                    int value = healthLastBloodOxygen.getValue();
                    latestText.setText(String.format(LocaleUtil.getDefault(), "%s%%", value > 0 ? Integer.toString(value) : "--"));
                }
            }
        }
        //点击 下一个按钮 是否要变灰色
        updateNextButtonEnabled();
    }

    /**
     * Enables the next button only when TimeFormat.compare returns 1 for the current period's end
     * date against today's date, both formatted as yyyy-MM-dd; for DAY the day itself is the end.
     * Any other result turns off both clickability and the enabled state.
     */
    public final void updateNextButtonEnabled() {
        if (type == Type.DAY) {
            int status = TimeFormat.compare(TimeFormat.formatTime(startDate.getTime() / 1000, "yyyy-MM-dd"), TimeFormat.formatTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd"));
            if (status == 1) {
                nextButton.setClickable(true);
                nextButton.setEnabled(true);
            } else {
                nextButton.setClickable(false);
                nextButton.setEnabled(false);
            }
        } else if (type == Type.WEEK) {
            int status = TimeFormat.compare(TimeFormat.formatTime(weekEndDate.getTime() / 1000, "yyyy-MM-dd"), TimeFormat.formatTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd"));
            if (status == 1) {
                nextButton.setClickable(true);
                nextButton.setEnabled(true);
            } else {
                nextButton.setClickable(false);
                nextButton.setEnabled(false);
            }
        } else if (type == Type.MONTH) {
            int status = TimeFormat.compare(TimeFormat.formatTime(monthEndDate.getTime() / 1000, "yyyy-MM-dd"), TimeFormat.formatTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd"));
            if (status == 1) {
                nextButton.setClickable(true);
                nextButton.setEnabled(true);
            } else {
                nextButton.setClickable(false);
                nextButton.setEnabled(false);
            }
        }
    }

    /**
     * Stores the range in the fields of the current kind, writes the header label and starts a
     * fetch for the range as yyyy-MM-dd strings. Dates are passed to TimeFormat.formatTime in
     * seconds, that is milliseconds divided by 1000. The chart is not touched here; it updates
     * when the observer receives the fetch result.
     */
    public final void setDateRange(Date start, Date end) {
        if (type == Type.DAY) {
            startDate = start;
            // The DAY header uses the pattern from R.string.r0. WEEK joins two dates in that
            // pattern with a hyphen, and MONTH uses R.string.s0.
            dateText.setText(TimeFormat.formatTime(start.getTime() / 1000, getString(R.string.r0)));
            String startTime = TimeFormat.formatTime(start.getTime() / 1000, "yyyy-MM-dd");
            String endTime = TimeFormat.formatTime(end.getTime() / 1000, "yyyy-MM-dd");
            viewModel.fetchBloodOxygens(startTime, endTime);
        } else if (type == Type.WEEK) {
            weekStartDate = start;
            weekEndDate = end;
            String startTime = TimeFormat.formatTime(start.getTime() / 1000, getString(R.string.r0));
            String endTime = TimeFormat.formatTime(end.getTime() / 1000, getString(R.string.r0));
            dateText.setText(String.format(LocaleUtil.getDefault(), "%s-%s", startTime, endTime));
            String startDay = TimeFormat.formatTime(start.getTime() / 1000, "yyyy-MM-dd");
            String endDay = TimeFormat.formatTime(end.getTime() / 1000, "yyyy-MM-dd");
            viewModel.fetchBloodOxygens(startDay, endDay);
        } else if (type == Type.MONTH) {
            monthStartDate = start;
            monthEndDate = end;

            dateText.setText(TimeFormat.formatTime(start.getTime() / 1000, getString(R.string.s0)));
            String startTime = TimeFormat.formatTime(start.getTime() / 1000, "yyyy-MM-dd");
            String endTime = TimeFormat.formatTime(end.getTime() / 1000, "yyyy-MM-dd");
            viewModel.fetchBloodOxygens(startTime, endTime);
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // initData writes to these views, so it depends on initView having assigned them first.
        previousButton = view.findViewById(R.id.E);
        themeView = view.findViewById(R.id.t1);
        dateText = view.findViewById(R.id.p1);
        nextButton = view.findViewById(R.id.F);
        barChart = view.findViewById(R.id.r);
        latestText = view.findViewById(R.id.G0);
        maxText = view.findViewById(R.id.I0);
        minText = view.findViewById(R.id.J0);
        avgText = view.findViewById(R.id.H0);
        RyTextView alertText = view.findViewById(R.id.v0);
        LinearLayout errorView = view.findViewById(R.id.P);

        barChart.setYValueSuffix("%");

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The alert text shares this listener, but onClick only acts on the ids of the previous
        // and next buttons.
        alertText.setOnClickListener(this);

        // Captured once here. A later change to the setting takes effect only through
        // setIs12HourFormat.
        is12HourFormat = isSystem12HourFormat();
    }

    public final boolean isSystem12HourFormat() {
        // Reads the system 12/24-hour setting. Only the exact string "12" gives true, so a missing
        // setting counts as 24-hour.
        String setting = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        return "12".equals(setting);
    }

    public final void observeBloodOxygen() {
        if (viewModel != null) {
            // DAY results are parsed per hour with parseBloodOxygen, and WEEK and MONTH results
            // per day with parseBloodOxygenDays, each from o.getDays(). The chart is rebuilt
            // afterwards for every kind.
            viewModel.getBloodOxygenDataLive().observe(getViewLifecycleOwner(), new Observer<HealthData<BloodOxygenDomain>>() {
                @Override
                public void onChanged(HealthData<BloodOxygenDomain> o) {
                    if (getType(BloodOxygenFragment.this) == Type.DAY) {
                        setBloodOxygenBean(BloodOxygenFragment.this, HealthManager.parseBloodOxygen(o.getDays()));
                    } else if (getType(BloodOxygenFragment.this) == Type.WEEK) {
                        setBloodOxygenBean(BloodOxygenFragment.this, HealthManager.parseBloodOxygenDays(o.getDays()));
                    } else if (getType(BloodOxygenFragment.this) == Type.MONTH) {
                        setBloodOxygenBean(BloodOxygenFragment.this, HealthManager.parseBloodOxygenDays(o.getDays()));
                    }
                    refreshBarChart(BloodOxygenFragment.this);
                }
            });
        }
    }

    public void setIs12HourFormat(boolean is12HourFormat) {
        this.is12HourFormat = is12HourFormat;
        // The axis formatter reads is12HourFormat when labels are drawn, so a redraw is enough to
        // apply the new value.
        barChart.invalidate();
    }

    @Override
    public void onDeviceChange(Device.State state) {
        // Only a connection is logged; every other state is ignored.
        switch (state) {
            case CONNECTED:
                Logger.logInfo(TAG, "BloodOxygenFragment onConnected");
                break;
            default:
                break;
        }
    }

    @Override
    public void onVisibleToUser(boolean visibleToUser) {
        super.onVisibleToUser(visibleToUser);
    }

    /**
     * Rebuilds the chart entries and the max, min and avg labels from bloodOxygenBean. Each bar is
     * a stacked entry {min, max - min}, whose second segment spans the range of readings. Slots
     * with no data keep {0, 0} and a placeholder data object, so the day view has one entry per
     * hour and, when a day list exists, the week or month view has one entry per day.
     */
    public final void updateBarChartData() {
        // Skips the update when the fragment is not attached to an activity; the axis formatters
        // call getString.
        if (!this.isAdded()) {
            return;
        }
        ArrayList<BarEntry> heartRateEntries = new ArrayList<>();
        AxisBase xAxis = barChart.getXAxis();
        Logger.logInfo(TAG, "updateBarChartData bloodOxygenBean:" + GSON.toJson(bloodOxygenBean));
        // Zero means no data. The labels below show "--" for any value that is not positive, and a
        // max of 0 clears the chart.
        int avg = 0, max = 0, min = 0;
        if (bloodOxygenBean != null) {
            if (type == Type.DAY) {
                avg = bloodOxygenBean.getAvg();
                // Adds one placeholder for each hour from 0 to 23, so an entry's x value equals
                // its hour.
                for (int i = 0; i < 24; i++) {
                    HealthHeartRate.RateHour rateHour = new HealthHeartRate.RateHour();
                    rateHour.setHour(i);
                    heartRateEntries.add(new BarEntry(i, new float[]{0, 0}, rateHour));
                }
                if (!bloodOxygenBean.getHours().isEmpty()) {
                    List<BloodOxygenBean.Hour> hours = bloodOxygenBean.getHours();
                    for (int i = 0; i < hours.size(); i++) {
                        BloodOxygenBean.Hour rateHour = hours.get(i);
                        // max becomes the largest hourly max. min starts from the first hour's min
                        // and only goes down, so in the day view a zero min from the first hour is
                        // kept.
                        if (max < rateHour.getMax()) {
                            max = rateHour.getMax();
                        }
                        if (i == 0) {
                            min = rateHour.getMin();
                        } else {
                            if (min > rateHour.getMin()) {
                                min = rateHour.getMin();
                            }
                        }
                        //检查一下 hour 的范围
                        if (rateHour.getHour() < heartRateEntries.size()) {
                            BarEntry barEntry = heartRateEntries.get(rateHour.getHour());
                            if (barEntry != null) {
                                // Example: min 94 and max 98 give {94, 4}. Equal min and max of 96
                                // give {96, 2}, so a single reading still has a non-zero segment.
                                float base = rateHour.getMax() - rateHour.getMin();
                                barEntry.setVals(new float[]{rateHour.getMin(), base == 0 ? 2 : base});
                                barEntry.setData(rateHour);
                            }
                        }
                    }
                }
                // Requests 24 labels without forcing them; the formatter returns an empty string
                // for all but a few hours.
                xAxis.setLabelCount(24, false);
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // 12-hour labels appear only at x 0, 6, 12, 18 and 23: 0 gives "12:00AM",
                        // 6 gives " 6:00AM" (%2d pads with a space), 12 gives "12:00PM", 18 gives
                        // " 6:00PM", and 23 is the fixed text "11:59PM".
                        if (is12HourFormat) {
                            int i = (int) value;
                            if (i == 0 || i == 6 || i == 12 || i == 18 || i == 23) {
                                if (i < 12) {
                                    if (i == 0) {
                                        return String.format(LocaleUtil.getDefault(),
                                                "%2d:00", 12) + "AM";
                                    }
                                    return String.format(LocaleUtil.getDefault(),
                                            "%2d:00", i) + "AM";
                                } else {
                                    if (i == 12) {
                                        return String.format(LocaleUtil.getDefault(),
                                                "%2d:00", i) + "PM";
                                    } else if (i == 23) {
                                        return "11:59PM";
                                    } else {
                                        return String.format(LocaleUtil.getDefault(),
                                                "%2d:00", i - 12) + "PM";
                                    }
                                }
                            }
                            return "";
                        } else {
                            // 24-hour labels show the hour after the slot. x is shifted by one and
                            // labelled only at 1, 4, 8, 12, 16, 20 and 24, so x 0 reads "01:00"
                            // and x 23 reads "24:00".
                            int i = (int) (value + 1);
                            if (i == 1 || i == 4 || i == 8 || i == 12 || i == 16 || i == 20 || i == 24) {
                                return String.format(LocaleUtil.getDefault(), "%02d:00", i);
                            }
                            return "";
                        }
                    }
                });

            } else if (type == Type.WEEK || type == Type.MONTH) {
                int day = 0;
                // For WEEK and MONTH, day is the number of slots: 7 for a week, or the day count
                // of monthEndDate's month.
                List<BloodOxygenBean.Data> heartRateDays = bloodOxygenBean.getList();
                if (type == Type.WEEK) {
                    day = 7;
                    xAxis.setLabelCount(day, false);
                    xAxis.setValueFormatter(new ValueFormatter() {
                        public String getFormattedValue(float value) {
                            // value + 1 turns x 0 to 6 into cases 1 to 7. The Sunday-first order
                            // moves N0 from last to first and keeps the other six in the same
                            // sequence.
                            if (weekStartsOnMonday) {
                                switch ((int) (value + 1)) {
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
                                switch ((int) (value + 1)) {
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
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(monthEndDate);
                    // The month length comes from monthEndDate, for example 31 slots for a 31-day
                    // month. Only 7 labels are requested, and each shows its day number x + 1.
                    day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    xAxis.setLabelCount(7, false);
                    xAxis.setValueFormatter(new ValueFormatter() {
                        public String getFormattedValue(float value) {
                            return String.format(LocaleUtil.getDefault(), "%d", (int) (value + 1));
                        }
                    });
                }
                // With a null list no entries are built, so heartRateEntries stays empty and max
                // stays 0.
                if (heartRateDays != null) {
                    avg = bloodOxygenBean.getAvg();
                    for (int i = 0; i < day; i++) {
                        // Each slot's day string is the period start plus i days in yyyy-MM-dd
                        // form. A fetched day fills a slot only when its getDay value has that
                        // same form.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(type == Type.WEEK ? weekStartDate : monthStartDate);
                        calendar.add(Calendar.DATE, i);
                        BloodOxygenBean.Data oxygenDay = new BloodOxygenBean.Data();
                        oxygenDay.setDay(TimeFormat.formatTime(calendar.getTime().getTime() / 1000, "yyyy-MM-dd"));
                        heartRateEntries.add(new BarEntry(i, new float[]{0, 0}, oxygenDay));
                    }

                    // Fetched days are keyed by their day string. A later entry for the same day
                    // replaces an earlier one in the map, but both still count toward max and min.
                    Map<String, BloodOxygenBean.Data> heartMap = new HashMap<>();
                    for (int i = 0; i < heartRateDays.size(); i++) {
                        BloodOxygenBean.Data oxygenDay = heartRateDays.get(i);
                        heartMap.put(oxygenDay.getDay(), oxygenDay);
                        if (max < oxygenDay.getMax()) {
                            max = oxygenDay.getMax();
                        }
                        // min skips zero readings: a zero min is replaced by the next day's min,
                        // and later zeros are ignored. Example: mins 0, 95 and 93 give 0, then 95,
                        // then 93.
                        if (i == 0 || min == 0) {
                            min = oxygenDay.getMin();
                        } else {
                            if (oxygenDay.getMin() != 0 && min > oxygenDay.getMin()) {
                                min = oxygenDay.getMin();
                            }
                        }
                    }
                    // Slots whose day has no fetched entry, or whose max is 0 or below, keep their
                    // {0, 0} placeholder. The others get {min, max - min}, as in the day view.
                    for (BarEntry barEntry : heartRateEntries) {
                        BloodOxygenBean.Data oxygenDay = (BloodOxygenBean.Data) barEntry.getData();
                        if (heartMap.containsKey(oxygenDay.getDay())) {
                            BloodOxygenBean.Data rateDay = heartMap.get(oxygenDay.getDay());
                            if (rateDay != null) {
                                if (rateDay.getMax() > 0) {
                                    float base = rateDay.getMax() - rateDay.getMin();
                                    barEntry.setVals(new float[]{rateDay.getMin(), base == 0 ? 2 : base});
                                    barEntry.setData(rateDay);
                                }
                            }
                        }
                    }
                }
            }
        }
        // When no positive max was found, null is passed instead of the entries. The two colours
        // are the pair passed for the gradient bars.
        barChart.setGradientBars(max == 0 ? null : heartRateEntries,
                Color.parseColor("#F3814E"), Color.parseColor("#F15C3C"));
        ViewUtils.setVisibleAll(barChart);
        // Each summary shows the number with a percent sign, or "--%" when the value is 0 or
        // below.
        maxText.setText(String.format(LocaleUtil.getDefault(), "%s%%", max > 0 ? Integer.toString(max) : "--"));
        minText.setText(String.format(LocaleUtil.getDefault(), "%s%%", min > 0 ? Integer.toString(min) : "--"));
        avgText.setText(String.format(LocaleUtil.getDefault(), "%s%%", avg > 0 ? Integer.toString(avg) : "--"));
    }

    @Override
    public void onClick(View v) {
        // Previous steps back one period. A day subtracts one day. A week moves to the day before
        // weekStartDate and snaps to the week containing it. A month moves to the day before
        // monthStartDate, the last day of the previous month, then snaps to that month's first and
        // last day.
        if (v.getId() == R.id.E) {
            if (type == Type.DAY) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate);
                calendar.add(Calendar.DATE, -1);
                setDateRange(calendar.getTime(), calendar.getTime());
            } else if (type == Type.WEEK) {
                Calendar calendar = Calendar.getInstance();
                int firstDayOfWeek = weekStartsOnMonday ? Calendar.MONDAY : Calendar.SUNDAY;
                // A new Calendar needs the first day of the week set again so that the DAY_OF_WEEK
                // sets below stay within the target week.
                calendar.setFirstDayOfWeek(firstDayOfWeek);
                calendar.setTime(weekStartDate);
                calendar.add(Calendar.DATE, -1);

                // Set the first day of the week
                calendar.set(Calendar.DAY_OF_WEEK, weekStartsOnMonday ? Calendar.MONDAY : Calendar.SUNDAY);
                Date start = calendar.getTime();

                // Set the last day of the week
                calendar.set(Calendar.DAY_OF_WEEK, weekStartsOnMonday ? Calendar.SUNDAY : Calendar.SATURDAY);
                Date end = calendar.getTime();
                setDateRange(start, end);
            } else if (type == Type.MONTH) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(monthStartDate);
                calendar.add(Calendar.DATE, -1);
                // Set the first day of the month
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                Date start = calendar.getTime();

                // Set the last day of the month
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date end = calendar.getTime();
                setDateRange(start, end);
            }
            // Re-evaluated after each move, because the new end date may now be on or before
            // today.
            updateNextButtonEnabled();
        } else if (v.getId() == R.id.F) {
            // Next mirrors previous from the end side: the day after weekEndDate or monthEndDate
            // lies in the following period, which is then snapped to its bounds. Example: with a
            // Sunday-first week ending on Saturday, adding one day lands on the next Sunday,
            // giving Sunday to Saturday of the next week.
            if (type == Type.DAY) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate);
                calendar.add(Calendar.DATE, 1);
                setDateRange(calendar.getTime(), calendar.getTime());
            } else if (type == Type.WEEK) {
                Calendar calendar = Calendar.getInstance();
                int firstDayOfWeek = weekStartsOnMonday ? Calendar.MONDAY : Calendar.SUNDAY;
                calendar.setFirstDayOfWeek(firstDayOfWeek);
                calendar.setTime(weekEndDate);
                calendar.add(Calendar.DATE, 1);

                // Set the first day of the week
                calendar.set(Calendar.DAY_OF_WEEK, weekStartsOnMonday ? Calendar.MONDAY : Calendar.SUNDAY);
                Date start = calendar.getTime();

                // Set the last day of the week
                calendar.set(Calendar.DAY_OF_WEEK, weekStartsOnMonday ? Calendar.SUNDAY : Calendar.SATURDAY);
                Date end = calendar.getTime();
                setDateRange(start, end);
            } else if (type == Type.MONTH) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(monthEndDate);
                calendar.add(Calendar.DATE, 1);
                // Set the first day of the month
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                Date start = calendar.getTime();

                // Set the last day of the month
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date end = calendar.getTime();
                setDateRange(start, end);
            }
            // Re-evaluated after moving forward, so the button turns off once the new end no
            // longer gives a compare result of 1 against today.
            updateNextButtonEnabled();
        }
    }
}
