/*
 * Shows a device's sleep data for one day, one week or one month, chosen by the Type passed to
 * newInstance. initView binds the views and click listeners. initData sets the titles, computes
 * the first date range and calls loadDateRange, which stores the range for the current mode and
 * asks HealthDataViewModel to fetch sleeps for it. The view model's live data feeds
 * observeSleepData, which stores the payload in sleepData and calls updateSleepViews to draw the
 * stage bar or bar chart, the pie chart, the five rated items and the score. Previous and next
 * clicks shift the range, and item clicks open an analysis screen with the matching
 * HealthSleepScopeItem.
 */
package com.ralvalia.groot.main.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.HealthSleepItemView;
import com.ralvalia.groot.base.ui.widgets.RyConstaintLayout;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.entity.DeviceHealthSleep;
import com.ralvalia.groot.global.model.entity.HealthSleep;
import com.ralvalia.groot.lib.common.util.DigitFormater;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.main.base.BaseMainFragment;
import com.ralvalia.groot.main.model.HealthManager;
import com.ralvalia.groot.main.ui.HealthSleepScopeItemAnalyzeActivity;
import com.ralvalia.groot.main.ui.HealthSleepScopeTotalAnalyzeActivity;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.widgets.StageBar;
import com.ralvalia.groot.main.widgets.chart.SleepBarChart;
import com.ralvalia.groot.main.widgets.chart.SleepPieChart;
import com.ralvalia.health.model.entity.HealthSleepScopeItem;
import com.ralvalia.health.vm.HealthDataViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each mode keeps its range in its own fields: selectedDate for DAY, weekStart and weekEnd for
 * WEEK, monthStart and monthEnd for MONTH. The click handlers and updateNextButton read only the
 * fields of the current mode, so loadDateRange must have run for that mode before they are used.
 */
public class HealthSleepFragment extends BaseMainFragment implements View.OnClickListener {
    /**
     * Set in initData from AppRuntime.isChinaRegion(). It decides the first day of every week
     * range, the order of the week chart's axis labels and the day list the week chart is built
     * from.
     */
    public boolean weekStartsMonday = false;
    public StageBar stageBar;
    public SleepBarChart barChart;
    public SleepPieChart pieChart;
    public HealthSleepItemView sleepStartItem;
    public HealthSleepItemView sleepDurationItem;
    public HealthSleepItemView deepRatioItem;
    public HealthSleepItemView lightRatioItem;
    public HealthSleepItemView deepDurationItem;

    public RyTextView scoreText;
    public RyTextView insightFirstText;
    public RyTextView insightSecondText;
    public RyTextView sleepDurationText;
    public RyTextView deepDurationText;
    public RyTextView lightDurationText;
    public RyTextView wakeDurationText;

    /**
     * Built by updateSleepViews only after a payload with a positive average total arrives, and
     * handed to the item analysis screen on click. They are null before that, so item clicks do
     * nothing until then.
     */
    public HealthSleepScopeItem sleepStartScope;
    public HealthSleepScopeItem sleepDurationScope;
    public HealthSleepScopeItem deepRatioScope;
    public HealthSleepScopeItem lightRatioScope;
    public HealthSleepScopeItem deepDurationScope;

    public RyTextView dateText;
    public RyTextView summaryText;
    public RyTextView subtitleText;
    public RyTextView titleText;
    public RyTextView legendTitleLeft;
    public RyTextView legendTitleRight;
    public RyTextView deepRatioText;
    public RyTextView lightRatioText;
    public RyTextView extraLabel1;
    public RyTextView extraLabel2;
    public RyTextView extraLabel3;

    public RyConstaintLayout totalAnalyzeLayout;
    public RyConstaintLayout barChartLayout;
    public LinearLayout dataLayout;

    public RyImageView prevButton;
    public View nextButton;
    public View noDataView;
    public View themeView;

    public RyTextView startTimeText;
    public RyTextView endTimeText;

    /**
     * Read from the fragment arguments in onCreate. When it is null, initData loads no range and
     * updateNextButton changes nothing.
     */
    public Type viewType;
    /**
     * Both strings are in yyyy-MM-dd form and are equal for a single day. startDateStr also
     * anchors the list of days that the week or month chart is built from.
     */
    public String startDateStr;
    public String endDateStr;
    /**
     * Start times, in epoch seconds, of every non-null sleep in a week or month payload. The list
     * is cleared at the top of each updateSleepViews run and stays empty in DAY mode.
     */
    public List<Integer> startTimes = new ArrayList<>();
    public Date selectedDate;
    public Date weekStart;
    public Date weekEnd;
    public Date monthStart;
    public Date monthEnd;

    /**
     * Last payload delivered by the view model's live data. It is null until the first delivery.
     */
    public DeviceHealthSleep sleepData;
    public HealthDataViewModel viewModel;

    public HealthManager healthManager;


    /**
     * The type travels as a Serializable under the key "type", which onCreate reads back. A null
     * type leaves the fragment without arguments.
     */
    public static BaseMainFragment newInstance(Type viewType) {
        HealthSleepFragment fragment = new HealthSleepFragment();
        if (viewType != null) {
            Bundle args = new Bundle();
            args.putSerializable("type", viewType);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            viewType = (Type) args.getSerializable("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.o, null);
    }

    @Override
    public void initData() {
        // The view model is scoped to this fragment. It must be assigned before observeSleepData,
        // which skips registration when viewModel is null.
        viewModel = new ViewModelProvider(this).get(HealthDataViewModel.class);
        observeSleepData();
        // Must be set before the WEEK branch below computes its range and before any week chart is
        // drawn.
        weekStartsMonday = AppRuntime.isChinaRegion();
        healthManager = new HealthManager();

        new HealthSleep();


        // All three start at the current moment. weekEnd and monthEnd stay null until
        // loadDateRange sets them, which is why updateNextButton runs only after the load.
        monthStart = weekStart = selectedDate = new Date();
        // Placeholder summary shown until a payload with data arrives.
        summaryText.setText(String.format("--%s--%s", this.getString(R.string.k1), this.getString(R.string.m1)));
        if (viewType == Type.DAY) {
            subtitleText.setText(this.getString(R.string.a0));
            titleText.setText(this.getString(R.string.a0));
            legendTitleLeft.setText(this.getString(R.string.T));
            legendTitleRight.setText(this.getString(R.string.I));
            sleepStartItem.setTitle(this.getString(R.string.g0));
            sleepDurationItem.setTitle(this.getString(R.string.a0));
            deepRatioItem.setTitle(this.getString(R.string.N));
            lightRatioItem.setTitle(this.getString(R.string.V));
            deepDurationItem.setTitle(this.getString(R.string.K));

            // A day range has the same date at both ends.
            loadDateRange(selectedDate, selectedDate);
        } else if (viewType == Type.WEEK) {
            subtitleText.setText(this.getString(R.string.R));
            titleText.setText(this.getString(R.string.R));
            legendTitleLeft.setText(this.getString(R.string.U));
            legendTitleRight.setText(this.getString(R.string.J));
            sleepStartItem.setTitle(this.getString(R.string.h0));
            sleepDurationItem.setTitle(this.getString(R.string.b0));
            deepRatioItem.setTitle(this.getString(R.string.O));
            lightRatioItem.setTitle(this.getString(R.string.W));
            deepDurationItem.setTitle(this.getString(R.string.L));

            // Setting the first day of the week before setTime makes the DAY_OF_WEEK sets below
            // resolve inside the week that begins on that day. With a Monday start, a Wednesday
            // moves to that week's Monday and then to the Sunday after it. With a Sunday start, it
            // moves to the Sunday before and the Saturday after.
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(weekStartsMonday ? Calendar.MONDAY : Calendar.SUNDAY);
            calendar.setTime(selectedDate);
            calendar.set(Calendar.DAY_OF_WEEK, weekStartsMonday ? Calendar.MONDAY : Calendar.SUNDAY);
            Date start = calendar.getTime();
            calendar.set(Calendar.DAY_OF_WEEK, weekStartsMonday ? Calendar.SUNDAY : Calendar.SATURDAY);
            Date end = calendar.getTime();
            loadDateRange(start, end);
        } else if (viewType == Type.MONTH) {
            subtitleText.setText(this.getString(R.string.R));
            titleText.setText(this.getString(R.string.R));
            legendTitleLeft.setText(this.getString(R.string.U));
            legendTitleRight.setText(this.getString(R.string.J));
            sleepStartItem.setTitle(this.getString(R.string.h0));
            sleepDurationItem.setTitle(this.getString(R.string.b0));
            deepRatioItem.setTitle(this.getString(R.string.O));
            lightRatioItem.setTitle(this.getString(R.string.W));
            deepDurationItem.setTitle(this.getString(R.string.L));

            // The month range runs from the first to the last day of the current month, for
            // example 1 to 30 in a 30-day month. The time of day is kept from selectedDate.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            Date start = calendar.getTime();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date end = calendar.getTime();
            loadDateRange(start, end);
        }

        updateNextButton();
    }

    /**
     * Stores the range for the current mode, shows its label in dateText and requests sleeps for
     * the yyyy-MM-dd bounds. The result arrives later through the observer, not as a return value.
     * TimeFormat.formatTime is given epoch seconds, hence each division by 1000.
     */
    public final void loadDateRange(Date start, Date end) {
        if (viewType == Type.DAY) {
            selectedDate = start;
            dateText.setText(TimeFormat.formatTime(start.getTime() / 1000, this.getString(R.string.r0)));
            startDateStr = TimeFormat.formatTime(start.getTime() / 1000, "yyyy-MM-dd");
            endDateStr = startDateStr;
        } else if (viewType == Type.WEEK) {
            weekStart = start;
            weekEnd = end;
            String startText = TimeFormat.formatTime(start.getTime() / 1000, this.getString(R.string.r0));
            String endText = TimeFormat.formatTime(end.getTime() / 1000, this.getString(R.string.r0));
            dateText.setText(String.format(LocaleUtil.getDefault(), "%s-%s", startText, endText));
            startDateStr = TimeFormat.formatTime(start.getTime() / 1000, "yyyy-MM-dd");
            endDateStr = TimeFormat.formatTime(end.getTime() / 1000, "yyyy-MM-dd");
        } else if (viewType == Type.MONTH) {
            monthStart = start;
            monthEnd = end;
            dateText.setText(TimeFormat.formatTime(start.getTime() / 1000, this.getString(R.string.s0)));
            startDateStr = TimeFormat.formatTime(start.getTime() / 1000, "yyyy-MM-dd");
            endDateStr = TimeFormat.formatTime(end.getTime() / 1000, "yyyy-MM-dd");
        }

        viewModel.fetchSleeps(startDateStr, endDateStr);
    }

    /**
     * Registers against the view lifecycle owner, so the fragment's view must already exist.
     * Delivery stops when that view is destroyed. Each change replaces sleepData and redraws every
     * data view.
     */
    public final void observeSleepData() {
        if (viewModel != null) {
            viewModel.getSleepDataLive().observe(this.getViewLifecycleOwner(), new Observer<DeviceHealthSleep>() {
                @Override
                public void onChanged(DeviceHealthSleep deviceHealthSleep) {
                    Logger.logInfo(TAG, "getSleepResult onSuccess:" + GSON.toJson(deviceHealthSleep));
                    sleepData = deviceHealthSleep;
                    updateSleepViews();
                }
            });
        }
    }

    /**
     * Formats the end of the shown range and today as yyyy-MM-dd strings and compares them with
     * TimeFormat.compare. The next button is enabled only when the result is 1; every other result
     * disables it. The range end is selectedDate for DAY, weekEnd for WEEK and monthEnd for MONTH.
     */
    public final void updateNextButton() {
        if (viewType == Type.DAY) {
            int compare = TimeFormat.compare(TimeFormat.formatTime(selectedDate.getTime() / 1000, "yyyy-MM-dd"), TimeFormat.formatTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd"));
            if (compare == 1) {
                nextButton.setClickable(true);
                nextButton.setEnabled(true);
            } else {
                nextButton.setClickable(false);
                nextButton.setEnabled(false);
            }
        } else if (viewType == Type.WEEK) {
            int compare = TimeFormat.compare(TimeFormat.formatTime(weekEnd.getTime() / 1000, "yyyy-MM-dd"), TimeFormat.formatTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd"));
            if (compare == 1) {
                nextButton.setClickable(true);
                nextButton.setEnabled(true);
            } else {
                nextButton.setClickable(false);
                nextButton.setEnabled(false);
            }
        } else if (viewType == Type.MONTH) {
            int compare = TimeFormat.compare(TimeFormat.formatTime(monthEnd.getTime() / 1000, "yyyy-MM-dd"), TimeFormat.formatTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd"));
            if (compare == 1) {
                nextButton.setClickable(true);
                nextButton.setEnabled(true);
            } else {
                nextButton.setClickable(false);
                nextButton.setEnabled(false);
            }
        }
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        themeView = rootView.findViewById(R.id.t1);
        prevButton = rootView.findViewById(R.id.E);
        dateText = rootView.findViewById(R.id.p1);
        nextButton = rootView.findViewById(R.id.F);

        startTimeText = rootView.findViewById(R.id.h1);
        endTimeText = rootView.findViewById(R.id.d1);
        stageBar = rootView.findViewById(R.id.f0);
        dataLayout = rootView.findViewById(R.id.N);

        sleepStartItem = rootView.findViewById(R.id.w);
        sleepDurationItem = rootView.findViewById(R.id.u);
        deepRatioItem = rootView.findViewById(R.id.t);
        lightRatioItem = rootView.findViewById(R.id.v);
        deepDurationItem = rootView.findViewById(R.id.s);

        summaryText = rootView.findViewById(R.id.j1);
        subtitleText = rootView.findViewById(R.id.i1);
        totalAnalyzeLayout = rootView.findViewById(R.id.e);
        scoreText = rootView.findViewById(R.id.e1);
        insightFirstText = rootView.findViewById(R.id.f1);
        insightSecondText = rootView.findViewById(R.id.g1);

        pieChart = rootView.findViewById(R.id.e0);
        sleepDurationText = rootView.findViewById(R.id.Z0);
        titleText = rootView.findViewById(R.id.a1);
        legendTitleRight = rootView.findViewById(R.id.b1);
        legendTitleLeft = rootView.findViewById(R.id.c1);
        deepRatioText = rootView.findViewById(R.id.X0);
        lightRatioText = rootView.findViewById(R.id.Y0);
        barChartLayout = rootView.findViewById(R.id.f);
        barChart = rootView.findViewById(R.id.d0);
        noDataView = rootView.findViewById(R.id.Q);
        deepDurationText = rootView.findViewById(R.id.z0);
        lightDurationText = rootView.findViewById(R.id.A0);
        wakeDurationText = rootView.findViewById(R.id.B0);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        totalAnalyzeLayout.setOnClickListener(this);

        sleepStartItem.setOnClickListener(this);
        sleepDurationItem.setOnClickListener(this);
        deepRatioItem.setOnClickListener(this);
        lightRatioItem.setOnClickListener(this);
        deepDurationItem.setOnClickListener(this);

        extraLabel1 = rootView.findViewById(R.id.w0);
        extraLabel2 = rootView.findViewById(R.id.x0);
        extraLabel3 = rootView.findViewById(R.id.y0);
    }

    /**
     * Rebuilds the data views from sleepData for the current mode. It first turns the averages
     * into minutes, then draws the mode's chart and derives the start time statistics. If the
     * average total is positive, it fills in the durations, ratios, the five rated items with
     * their scope items, the score and the insight texts. Otherwise it shows placeholders and
     * returns early.
     */
    public final void updateSleepViews() {
        // The observer can deliver while the fragment is not added, and the getString and resource
        // lookups below need an attached fragment.
        if (!isAdded()) {
            return;
        }


        startTimes.clear();

        // startTime is in epoch seconds. In DAY mode it is the first item start of the last sleep
        // with items; in WEEK and MONTH it is the averaged start time. It stays 0 when neither is
        // found.
        long startTime = 0;
        long latestStartTime = 0;
        int avgTotal = 0;
        int avgDeep = 0;
        int avgWake = 0;
        int avgLight = 0;
        int sleepTotal = 0;
        DeviceHealthSleep.ScoreBean score = null;
        int pTotal = 0;
        int deepDurationScore = 0;
        int sleepCount = 0;
        int firstOrAfterSleepHour22 = 0;

        if (sleepData != null) {
            // averages come in seconds and are rounded to minutes
            avgTotal = (sleepData.getAvgTotalTime() + 30) / 60;
            avgDeep = (sleepData.getAvgDeepTime() + 30) / 60;
            avgWake = (sleepData.getAvgWakeTime() + 30) / 60;
            // Light time is what remains of the total after deep and wake, and sleepTotal leaves
            // out the wake time. Example: 28000 s total, 6000 s deep and 1800 s wake give 467, 100
            // and 30 minutes, so light is 337 and sleepTotal is 437.
            avgLight = avgTotal - avgDeep - avgWake;
            sleepTotal = avgDeep + avgLight;
        }

        if (viewType == Type.DAY) {
            if (sleepData != null) {
                if (sleepData.getScore() != null) {
                    score = sleepData.getScore();
                    pTotal = score.getpTotal();
                }

                if (sleepData.getScore() != null && sleepData.getScore().getpDetail() != null) {
                    // getP5 of the score detail is the value the deep duration item rates and
                    // shows. It stays 0 when there is no score or no detail.
                    deepDurationScore = sleepData.getScore().getpDetail().getP5();
                }

                // Each sleep's items become stage ranges measured from that sleep's first item
                // start, so every sleep starts at 0. With an opening start of 1000, an item from
                // 1000 to 1600 becomes the range 0 to 600. The total is the span from that start
                // to the last item's end.
                StageBar.StageData data = new StageBar.StageData();
                data.setEndPadding(ResourceLoader.getDimension(context, R.dimen.i));
                List<StageBar.Range> rangeList = new ArrayList<>();
                List<DeviceHealthSleep.SleepsBean> sleeps = sleepData.getSleeps();
                if (sleeps != null) {
                    for (int i = 0; i < sleeps.size(); i++) {
                        DeviceHealthSleep.SleepsBean sleepsBean = sleeps.get(i);
                        if (sleepsBean == null) {
                            continue;
                        }

                        List<DeviceHealthSleep.SleepsBean.SleepItemsBean> sleepItems = sleepsBean.getSleepItems();
                        if (sleepItems == null) {
                            continue;
                        }

                        for (int j = 0; j < sleepItems.size(); j++) {
                            DeviceHealthSleep.SleepsBean.SleepItemsBean sleepItemsBean = sleepItems.get(j);
                            if (sleepItemsBean == null) {
                                continue;
                            }

                            // startTime is reset at the first item of each sleep, so later sleeps
                            // overwrite it and the start time shown below comes from the last
                            // sleep.
                            if (j == 0) {
                                startTime = sleepItemsBean.getStart();
                            }

                            // endTimeText is overwritten in the same way and ends up with the last
                            // sleep's end.
                            if (j == sleepItems.size() - 1) {
                                data.setTotal(sleepItemsBean.getEnd() - startTime);
                                endTimeText.setText(TimeFormat.formatTime(sleepItemsBean.getEnd(), "HH:mm"));
                            }

                            StageBar.Range range = new StageBar.Range();
                            range.withData(sleepItemsBean);
                            range.setStart(sleepItemsBean.getStart() - startTime);
                            range.setEnd(sleepItemsBean.getEnd() - startTime);
                            range.setShadowHeight((int) ResourceLoader.getDimension(context, R.dimen.b));
                            // Status 1, status 2 or 3, and status 0 each get their own bar height
                            // and gradient pair. A range with any other status is still added,
                            // with neither set.
                            switch (sleepItemsBean.getStatus()) {
                                case 1:
                                    range.setBarHeight((int) ResourceLoader.getDimension(context, R.dimen.n));
                                    range.setColors(new int[]{
                                            Color.parseColor("#00B5FF"), Color.parseColor("#0072EF")
                                    });

                                    break;
                                case 2:
                                case 3:
                                    range.setBarHeight((int) ResourceLoader.getDimension(context, R.dimen.c));
                                    range.setColors(new int[]{
                                            Color.parseColor("#FFDE50"), Color.parseColor("#FFC220")
                                    });
                                    break;
                                case 0:
                                    range.setBarHeight((int) ResourceLoader.getDimension(context, R.dimen.k));
                                    range.setColors(new int[]{
                                            Color.parseColor("#8A5CFF"), Color.parseColor("#6726FF")
                                    });
                                    break;
                            }

                            rangeList.add(range);
                        }
                    }
                }
                Logger.logInfo(TAG, "rangeList:" + GSON.toJson(rangeList));
                data.setRanges(rangeList);
                // DAY mode shows barChartLayout and hides barChart. WEEK and MONTH do the opposite
                // further down.
                ViewUtils.setVisibleAll(barChartLayout);
                ViewUtils.setGoneAll(barChart);
                stageBar.setData(data);
            }
        } else if (viewType == Type.WEEK || viewType == Type.MONTH) {
            if (viewType == Type.WEEK) {
                // The axis value is the zero-based day index, so i runs from 1 to 7. With a Monday
                // start the labels go L0, P0, Q0, O0, K0, M0, N0. With a Sunday start N0 moves to
                // the front and the others shift one place. Indices outside 1 to 7 get an empty
                // label.
                barChart.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        int i = (int) (value + 1);
                        if (weekStartsMonday) {
                            switch (i) {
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
                            switch (i) {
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
                // Month labels are one-based day numbers, so index 0 shows 1.
                barChart.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        return String.format(LocaleUtil.getDefault(), "%d", (int) value + 1);
                    }
                });
            }

            if (sleepData != null) {
                if (sleepData.getScore() != null) {
                    score = sleepData.getScore();
                    pTotal = sleepData.getScore().getpTotal();
                }

                if (sleepData.getScore() != null && sleepData.getScore().getpDetail() != null) {
                    deepDurationScore = sleepData.getScore().getpDetail().getP5();
                }

                // One stacked entry per day of the range starts with zero deep, light and wake and
                // is labelled with that day's date. Days without a sleep still keep their slot.
                List<BarEntry> entries = new ArrayList<>();
                List<DeviceHealthSleep.SleepsBean> sleeps = sleepData.getSleeps();
                Calendar calendar = Calendar.getInstance();
                List<String> weekList = viewType == Type.WEEK ? TimeFormat.getWeekDayList(weekStartsMonday, startDateStr, "yyyy-MM-dd") : TimeFormat.getMonthDayList(startDateStr, "yyyy-MM-dd");
                for (int i = 0; i < weekList.size(); i++) {
                    entries.add(new BarEntry(i, new float[]{0, 0, 0}, TimeFormat.formatTime(TimeFormat.format(weekList.get(i), "yyyy-MM-dd") / 1000, this.getString(R.string.r0))));
                }
                if (sleeps != null) {
                    for (int i = 0; i < sleeps.size(); i++) {
                        DeviceHealthSleep.SleepsBean sleepsBean = sleeps.get(i);
                        if (sleepsBean == null) {
                            continue;
                        }

                        // Every non-null sleep is counted and its start recorded, even when its
                        // date matches no day of the range.
                        sleepCount++;
                        startTimes.add(sleepsBean.getStartTime());
                        calendar.setTimeInMillis(sleepsBean.getStartTime() * 1000L);
                        Date sleepStart = calendar.getTime();
                        // 22:00 of the night the sleep belongs to
                        if (calendar.get(Calendar.HOUR_OF_DAY) < 12) {
                            calendar.add(Calendar.DAY_OF_MONTH, -1);
                        }
                        calendar.set(Calendar.HOUR_OF_DAY, 22);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        // Example: a start at 01:30 is compared with 22:00 of the previous day and
                        // counts. A start at 21:00 is compared with 22:00 of the same day and does
                        // not.
                        if (!sleepStart.before(calendar.getTime())) {
                            firstOrAfterSleepHour22++;
                        }

                        long deep = sleepsBean.getDeepDuration();
                        long light = sleepsBean.getLightDuration();
                        long wake = sleepsBean.getWakeDuration();
                        int total = 0;
                        // Sleeps are matched to chart days by comparing getDate with the
                        // yyyy-MM-dd strings. Only the first matching day is filled.
                        for (int j = 0; j < weekList.size(); j++) {
                            if (sleepsBean.getDate().equals(weekList.get(j))) {
                                entries.get(j).setVals(new float[]{(float) deep, (float) light, (float) wake});
                                // The cast applies to the sum before the integer division, which
                                // gives whole hours: 16200 s gives 4.
                                total = (int) (deep + light + wake) / 3600;
                                break;
                            }
                        }

                        // Set for every sleep, so the last sleep decides. One to four whole hours
                        // give 4 labels; anything else, including a sleep that matches no day,
                        // gives 6.
                        barChart.getAxisLeft().setLabelCount(total > 0 && total < 5 ? 4 : 6);
                    }
                }

                if (!startTimes.isEmpty()) {
                    // start times are compared as offsets from midnight, a start before noon counts as the previous night
                    Calendar startCalendar = Calendar.getInstance();
                    long sumStartTimes = 0;
                    long startTimeMax = 0;
                    // Each start becomes its offset from its own midnight, plus one day if it is
                    // before noon. Example: 23:00 gives 82800000 ms and 01:00 gives 90000000 ms.
                    // latestStartTime keeps the start with the largest offset, here 01:00, and the
                    // sum is 172800000.
                    for (int i = 0; i < startTimes.size(); i++) {
                        int sleepStartTime = startTimes.get(i);
                        if (i == 0) {
                            latestStartTime = sleepStartTime;
                            long millis = latestStartTime * 1000L;
                            startCalendar.setTimeInMillis(millis);
                            if (startCalendar.get(Calendar.HOUR_OF_DAY) < 12) {
                                startTimeMax = 24 * 60 * 60 * 1000L;
                            }
                            startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                            startCalendar.set(Calendar.SECOND, 0);
                            startCalendar.set(Calendar.MINUTE, 0);
                            startCalendar.set(Calendar.MILLISECOND, 0);
                            startTimeMax += millis - startCalendar.getTimeInMillis();
                            sumStartTimes += startTimeMax;
                        } else {
                            long millis = sleepStartTime * 1000L;
                            startCalendar.setTimeInMillis(millis);
                            long dayOffset = startCalendar.get(Calendar.HOUR_OF_DAY) < 12 ? 24 * 60 * 60 * 1000L : 0L;
                            startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                            startCalendar.set(Calendar.SECOND, 0);
                            startCalendar.set(Calendar.MINUTE, 0);
                            startCalendar.set(Calendar.MILLISECOND, 0);
                            long offset = dayOffset + (millis - startCalendar.getTimeInMillis());
                            if (offset > startTimeMax) {
                                latestStartTime = sleepStartTime;
                                startTimeMax = offset;
                            }
                            sumStartTimes += offset;
                        }
                    }

                    // The average offset is added to the midnight left in startCalendar by the
                    // last start processed, then converted to seconds. In the example above the
                    // average of 86400000 ms lands on the following midnight, shown as 00:00.
                    startTime = (startCalendar.getTimeInMillis() + sumStartTimes / startTimes.size()) / 1000L;
                }

                // The chart is filled even when sleeps is null, leaving every bar at zero.
                barChart.setData(entries);
            }

            ViewUtils.setGoneAll(barChartLayout);
            ViewUtils.setVisibleAll(barChart);
        }
        ViewUtils.setVisibleIf(avgTotal > 0, noDataView, dataLayout);
        // Without a positive average total, the chart is emptied and placeholders replace the
        // score and summary. The insight lines come from a fixed string array, and the method
        // returns before the ratio division and the ratings below.
        if (avgTotal <= 0) {
            ViewUtils.setGoneAll(barChartLayout);
            ViewUtils.setVisibleAll(barChart);
            barChart.setData(new ArrayList<>());

            summaryText.setText(String.format("--%s--%s", this.getString(R.string.k1), this.getString(R.string.m1)));
            scoreText.setText("- -");
            scoreText.setTextColor(Color.parseColor("#FF4A5C"));
            String[] texts = this.getResources().getStringArray(R.array.G);
            insightFirstText.setText(texts.length > 0 ? texts[0] : "");
            insightSecondText.setText(texts.length > 1 ? texts[1] : "");
            return;
        }

        // Minutes are split into hours and two-digit minutes, so 337 shows as 5 and 37.
        deepDurationText.setText(String.format(LocaleUtil.getDefault(), "%d" + this.getString(R.string.k1) + "%02d" + this.getString(R.string.m1), avgDeep / 60, avgDeep % 60));
        lightDurationText.setText(String.format(LocaleUtil.getDefault(), "%d" + this.getString(R.string.k1) + "%02d" + this.getString(R.string.m1), avgLight / 60, avgLight % 60));
        wakeDurationText.setText(String.format(LocaleUtil.getDefault(), "%d" + this.getString(R.string.k1) + "%02d" + this.getString(R.string.m1), avgWake / 60, avgWake % 60));

        ViewUtils.setVisibleAll(extraLabel1, extraLabel2, extraLabel3);
        // Both shares come from deep over deep plus light, without wake. Light is the remainder,
        // so the two always add up to 100. With 100 and 337 minutes the raw deep share is about
        // 22.9 before DigitFormater.formatDigit.
        int avgDeepPercent = DigitFormater.formatDigit(avgDeep * 100.f / sleepTotal);
        int avgLightPercent = 100 - avgDeepPercent;
        deepRatioText.setText(String.format(LocaleUtil.getDefault(), "%d%%", avgDeepPercent));
        lightRatioText.setText(String.format(LocaleUtil.getDefault(), "%d%%", avgLightPercent));
        List<PieEntry> pieEntries = new ArrayList<>();
        pieEntries.add(new PieEntry(avgDeepPercent));
        pieEntries.add(new PieEntry(avgLightPercent));
        pieChart.setData(pieEntries);

        String sleepStartTime = TimeFormat.formatTime(startTime, "HH:mm");
        startTimeText.setText(sleepStartTime);
        // The start is judged against 22:00 of its night, using the same rule as the week loop.
        // note is true when the start falls before that time.
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(startTime * 1000L);
        Date sleepStart = timeCalendar.getTime();
        if (timeCalendar.get(Calendar.HOUR_OF_DAY) < 12) {
            timeCalendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        timeCalendar.set(Calendar.HOUR_OF_DAY, 22);
        timeCalendar.set(Calendar.MINUTE, 0);
        timeCalendar.set(Calendar.SECOND, 0);
        timeCalendar.set(Calendar.MILLISECOND, 0);
        boolean note = sleepStart.before(timeCalendar.getTime());
        String status = this.getString(note ? R.string.Y : R.string.i0);

        // The item's value flag and the scope item's enabled flag both receive !note.
        sleepStartItem.setSubtitle(sleepStartTime)
                .setDescription(healthManager.getRandomSleepDesc(context, note))
                .setValue(status, !note);

        sleepStartScope = new HealthSleepScopeItem()
                .setDate(this.getString(R.string.g0))
                .setScopeItem(HealthSleepScopeItem.ScopeItem.SLEEP_START_TIME)
                .setStartTime(sleepStartTime)
                .setSummary(status)
                .setEnabled(!note);

        // Duration is rated on avgTotal, which includes wake, against 360 and 600 minutes. 420
        // minutes gives level 1 with a false flag. Totals below 360, or at 600 and above, get a
        // true flag.
        int level = 0;
        sleepDurationScope = new HealthSleepScopeItem();
        if (avgTotal < 360) {
            status = this.getString(R.string.c0);
            sleepDurationItem.setValue(status, true);
            sleepDurationScope.setSummary(status).setEnabled(true);
            level = 0;
        } else if (avgTotal < 600) {
            status = this.getString(R.string.e0);
            sleepDurationItem.setValue(status, false);
            sleepDurationScope.setSummary(status).setEnabled(false);
            level = 1;
        } else {
            status = this.getString(R.string.d0);
            sleepDurationItem.setValue(status, true);
            sleepDurationScope.setSummary(status).setEnabled(true);
            level = 2;
        }

        // The displayed duration is sleepTotal, which excludes wake, unlike the rating above. 437
        // minutes shows as 7 and 17.
        status = String.format(LocaleUtil.getDefault(), "%d" + this.getString(R.string.k1) + "%02d" + this.getString(R.string.m1), sleepTotal / 60, sleepTotal % 60);

        sleepDurationText.setText(status);
        summaryText.setText(status);
        sleepDurationItem.setSubtitle(status)
                .setDescription(healthManager.getRandomBloodOxygenDesc(context, level));

        sleepDurationScope.setDate(this.getString(R.string.a0))
                .setScopeItem(HealthSleepScopeItem.ScopeItem.SLEEP_DURATION)
                .setStartTime(status);

        // Deep share levels: under 20 is level 0, 20 to 59 is level 1, and 60 and above is level
        // 2. Only the middle level gets a false flag.
        deepRatioScope = new HealthSleepScopeItem();
        if (avgDeepPercent < 20) {
            level = 0;
            status = this.getString(R.string.P);
            deepRatioItem.setValue(status, true);
            deepRatioScope.setSummary(status).setEnabled(true);
        } else if (avgDeepPercent < 60) {
            level = 1;
            status = this.getString(R.string.Y);
            deepRatioItem.setValue(status, false);
            deepRatioScope.setSummary(status).setEnabled(false);
        } else {
            level = 2;
            status = this.getString(R.string.Z);
            deepRatioItem.setValue(status, true);
            deepRatioScope.setSummary(status).setEnabled(true);
        }

        status = String.format(LocaleUtil.getDefault(), "%d%%", avgDeepPercent);
        deepRatioItem.setSubtitle(status)
                .setDescription(healthManager.getRandomStepDesc(context, level));

        deepRatioScope.setDate(this.getString(R.string.N))
                .setScopeItem(HealthSleepScopeItem.ScopeItem.SLEEP_DEEP_RATIO)
                .setStartTime(status);

        // Light share has two levels split at 55, and the lower level is flagged false.
        lightRatioScope = new HealthSleepScopeItem();
        if (avgLightPercent < 55) {
            level = 0;
            status = this.getString(R.string.Y);
            lightRatioItem.setValue(status, false);
            lightRatioScope.setSummary(status).setEnabled(false);
        } else {
            level = 1;
            status = this.getString(R.string.Z);
            lightRatioItem.setValue(status, true);
            lightRatioScope.setSummary(status).setEnabled(true);
        }

        status = String.format(LocaleUtil.getDefault(), "%d%%", avgLightPercent);
        lightRatioItem.setSubtitle(status)
                .setDescription(healthManager.getRandomCalorieDesc(context, level));
        lightRatioScope.setDate(this.getString(R.string.V))
                .setScopeItem(HealthSleepScopeItem.ScopeItem.SLEEP_LIGHT_RATIO)
                .setStartTime(status);

        // Deep duration is rated on deepDurationScore. Under 70 is level 0 with a true flag; 70
        // and above is level 1 with a false flag.
        deepDurationScope = new HealthSleepScopeItem();
        if (deepDurationScore < 70) {
            level = 0;
            status = this.getString(R.string.P);
            deepDurationItem.setValue(status, true);
            deepDurationScope.setSummary(status).setEnabled(true);
        } else {
            level = 1;
            status = this.getString(R.string.Y);
            deepDurationItem.setValue(status, false);
            deepDurationScope.setSummary(status).setEnabled(false);
        }

        status = String.format(LocaleUtil.getDefault(), "%d", deepDurationScore);
        deepDurationItem.setSubtitle(status)
                .setDescription(healthManager.getRandomHeartRateDesc(context, level));
        deepDurationScope.setDate(this.getString(R.string.K))
                .setScopeItem(HealthSleepScopeItem.ScopeItem.SLEEP_DEEP_DURATION)
                .setStartTime(status);

        // pTotal stays 0 when there is no score. A score of 60 or more picks one color, and lower
        // values use the same color as the no-data placeholder.
        scoreText.setText(String.format(LocaleUtil.getDefault(), "%d", pTotal));
        scoreText.setTextColor(Color.parseColor(pTotal >= 60 ? "#00E07F" : "#FF4A5C"));

        // In DAY mode sleepCount, firstOrAfterSleepHour22 and latestStartTime are still 0 here,
        // because only the week and month loop sets them.
        String[] texts = healthManager.getSleepScopeDesc(context, viewType, sleepCount, score, avgTotal,
                avgLightPercent, avgDeepPercent, deepDurationScore, startTime, firstOrAfterSleepHour22,
                latestStartTime, sleepTotal);
        insightFirstText.setText(texts.length > 0 ? texts[0] : "");
        insightSecondText.setText(texts.length > 1 ? texts[1] : "");

    }

    @Override
    public void onChangedTheme() {
        super.onChangedTheme();
        // Ties themeView's visibility to ThemeHelper.isDarkTheme() each time the theme changes.
        ViewUtils.setVisibleIf(ThemeHelper.isDarkTheme(), themeView);
    }

    @Override
    public void onDeviceChange(Device.State state) {
    }

    @Override
    public void onVisibleToUser(boolean isVisible) {
        super.onVisibleToUser(isVisible);
    }

    /**
     * Dispatches on view id. E and F move the range back and forward, e opens the total analysis,
     * and w, u, t, v and s open the item analysis with the matching scope item.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.E) {
            if (viewType == Type.DAY) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(selectedDate);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                loadDateRange(calendar.getTime(), calendar.getTime());
            } else if (viewType == Type.WEEK) {
                // Stepping one day back from weekStart lands in the previous week, and the
                // DAY_OF_WEEK sets then give that week's bounds. With a Monday start, a
                // Monday-to-Sunday week becomes the Monday-to-Sunday week before it.
                Calendar calendar = Calendar.getInstance();
                calendar.setFirstDayOfWeek(weekStartsMonday ? Calendar.MONDAY : Calendar.SUNDAY);
                calendar.setTime(weekStart);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                calendar.set(Calendar.DAY_OF_WEEK, weekStartsMonday ? Calendar.MONDAY : Calendar.SUNDAY);
                Date start = calendar.getTime();
                calendar.set(Calendar.DAY_OF_WEEK, weekStartsMonday ? Calendar.SUNDAY : Calendar.SATURDAY);
                Date end = calendar.getTime();
                loadDateRange(start, end);
            } else if (viewType == Type.MONTH) {
                // One day before monthStart is the last day of the previous month, whose first and
                // last days then form the new range.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(monthStart);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                Date start = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date end = calendar.getTime();
                loadDateRange(start, end);
            }

            // Runs after loadDateRange so that the newly set range end is compared with today.
            updateNextButton();
        } else if (v.getId() == R.id.F) {
            if (viewType == Type.DAY) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(selectedDate);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                loadDateRange(calendar.getTime(), calendar.getTime());
            } else if (viewType == Type.WEEK) {
                // One day after weekEnd is the first day of the next week, and the DAY_OF_WEEK
                // sets keep that week.
                Calendar calendar = Calendar.getInstance();
                calendar.setFirstDayOfWeek(weekStartsMonday ? Calendar.MONDAY : Calendar.SUNDAY);
                calendar.setTime(weekEnd);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.DAY_OF_WEEK, weekStartsMonday ? Calendar.MONDAY : Calendar.SUNDAY);
                Date start = calendar.getTime();
                calendar.set(Calendar.DAY_OF_WEEK, weekStartsMonday ? Calendar.SUNDAY : Calendar.SATURDAY);
                Date end = calendar.getTime();
                loadDateRange(start, end);
            } else if (viewType == Type.MONTH) {
                // One day after monthEnd falls in the next month, whose first and last days become
                // the range.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(monthEnd);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                Date start = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date end = calendar.getTime();
                loadDateRange(start, end);
            }
            updateNextButton();
        } else if (v.getId() == R.id.e) {
            startActivity(new Intent(context, HealthSleepScopeTotalAnalyzeActivity.class));
        } else if (v.getId() == R.id.w) {
            if (sleepStartScope != null) {
                Intent intent = new Intent(context, HealthSleepScopeItemAnalyzeActivity.class);
                // The scope item goes to the analysis screen as an extra under "key_parcelable".
                // The null check keeps clicks made before the first data load from opening the
                // screen.
                intent.putExtra("key_parcelable", sleepStartScope);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.u) {
            if (sleepDurationScope != null) {
                Intent intent = new Intent(context, HealthSleepScopeItemAnalyzeActivity.class);
                intent.putExtra("key_parcelable", sleepDurationScope);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.t) {
            if (deepRatioScope != null) {
                Intent intent = new Intent(context, HealthSleepScopeItemAnalyzeActivity.class);
                intent.putExtra("key_parcelable", deepRatioScope);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.v) {
            if (lightRatioScope != null) {
                Intent intent = new Intent(context, HealthSleepScopeItemAnalyzeActivity.class);
                intent.putExtra("key_parcelable", lightRatioScope);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.s) {
            if (deepDurationScope != null) {
                Intent intent = new Intent(context, HealthSleepScopeItemAnalyzeActivity.class);
                intent.putExtra("key_parcelable", deepDurationScope);
                startActivity(intent);
            }
        }
    }

    /**
     * Carried through the fragment arguments with putSerializable, which enum types support.
     */
    public enum Type {
        DAY, WEEK, MONTH
    }
}
