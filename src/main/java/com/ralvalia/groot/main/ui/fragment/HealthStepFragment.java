/*
 * Shows step statistics for one day, week or month, chosen once through the fragment arguments, as
 * a bar chart with summary figures. It also compares the shown range with the range before it.
 * Navigation and startup both go through setDateRange, which stores the range bounds and asks the
 * view model for steps. The LiveData observer then passes the result to applyStepData, which
 * parses it into healthStep and calls updateChart. updateChart fills the chart, sets totalSteps
 * and activeDays, refreshes the summary, and starts a direct API request for the previous range;
 * its callback feeds that range's average into updateProgress. The view fields must be found in
 * initView before initData runs, because initData writes to them.
 */
package com.ralvalia.groot.main.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.utils.SportUtil;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.api.GlobalApi;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.model.entity.HealthActivity;
import com.ralvalia.groot.global.model.entity.HealthData;
import com.ralvalia.groot.global.model.entity.HealthStep;
import com.ralvalia.groot.global.model.entity.StepDomain;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.main.base.BaseMainFragment;
import com.ralvalia.groot.main.model.HealthManager;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.widgets.chart.StepBarChart;
import com.ralvalia.health.vm.HealthDataViewModel;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.Triple;

/**
 * Step details fragment supporting day, week, and month views.
 */
public class HealthStepFragment extends BaseMainFragment implements View.OnClickListener {
    /**
     * Fixes the length of the shown range and picks the branch taken in almost every method:
     * navigation step, date bounds, chart labels and comparison range.
     */
    public enum Type {
        DAY,
        WEEK,
        MONTH
    }

    /**
     * Factory that creates the fragment for the given type.
     */
    public static BaseMainFragment createInstance(Type type) {
        // The type is stored as a Serializable argument, so the fragment framework keeps it when
        // it recreates the fragment. When createInstance receives null, no arguments are set and
        // onCreate leaves the type field null.
        HealthStepFragment fragment = new HealthStepFragment();
        if (type != null) {
            Bundle args = new Bundle();
            args.putSerializable("type", type);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p, null);
    }

    @Override
    public void onVisibleToUser(boolean isVisibleToUser) {
        super.onVisibleToUser(isVisibleToUser);
    }

    /**
     * Read from the arguments in onCreate and never changed afterwards.
     */
    public Type type;

    /**
     * Set in initData from AppRuntime.isChinaRegion(). It chooses Monday–Sunday weeks when true
     * and Sunday–Saturday weeks otherwise, and it also picks the weekday label order on the week
     * chart.
     */
    public boolean weekStartsMonday = false;

    public HealthDataViewModel viewModel;
    public StepBarChart chart;

    @Override
    public void onDeviceChange(Device.State state) {

    }

    public RyTextView dateText;
    public RyImageView previousButton;
    public View nextButton;
    public FeatureItemView distanceItem;
    public FeatureItemView exerciseItem;
    public FeatureItemView calorieItem;
    public HealthActivity healthActivity;
    public HealthStep healthStep;
    public TextView summaryText;
    public ProgressBar valueProgressBar;
    public ProgressBar goalProgressBar;
    public TextView statusText;
    public TextView averageText;
    public TextView previousRangeText;
    public TextView currentRangeText;
    public RyTextView stepText;
    public View headerView;

    /**
     * Only the bounds for the current type are kept up to date. setDateRange assigns them, and
     * navigation and comparison-range helpers read them back. The end fields stay null until the
     * first setDateRange call for their type.
     */
    public Date weekStartDate;
    public Date weekEndDate;

    public Date monthStartDate;
    public Date monthEndDate;

    /**
     * Each bound keeps the time of day it was built with. That time is harmless because every
     * request formats the dates as yyyy-MM-dd.
     */
    public Date dayDate;

    /**
     * Set again by updateChart on every data delivery. updateSummary can replace it with the live
     * device count, and updateProgress reads it later through calculateAverage when the comparison
     * request returns.
     */
    public int totalSteps;
    /**
     * Number of days with a non-zero step count in the shown week or month. It divides totalSteps
     * to get the per-day average. updateChart recomputes it only when the range has entries.
     */
    public int activeDays;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The cast holds because createInstance is the only writer of the type key shown here.
            type = (Type) args.getSerializable("type");
        }
    }

    @Override
    public void initData() {
        //请求服务器步数数据
        viewModel = new ViewModelProvider(this).get(HealthDataViewModel.class);
        // Registering the observer needs getViewLifecycleOwner(), so this must run after the view
        // exists. It must also run after the view model is created just above, or observeStepData
        // returns without registering.
        observeStepData();
        // Must be set before any week calculation below, because setFirstDayOfWeek and the chosen
        // weekdays depend on it.
        weekStartsMonday = AppRuntime.isChinaRegion();
        healthActivity = new HealthActivity();
        healthStep = new HealthStep();
        // All three fields start as today, so each type has a starting anchor. Later code replaces
        // these Date objects instead of changing them, so sharing one object here causes no
        // interference.
        monthStartDate = weekStartDate = dayDate = new Date();
        if (type == Type.DAY) {
            distanceItem.setTitle(getString(R.string.q0));
            calorieItem.setTitle(getString(R.string.o0));
            currentRangeText.setText(getString(R.string.x));
            previousRangeText.setText(getString(R.string.S));

            // In day mode both arguments are the same date; setDateRange uses only the first.
            setDateRange(dayDate, dayDate);

        } else if (type == Type.WEEK) {
            currentRangeText.setText(getString(R.string.z));
            previousRangeText.setText(getString(R.string.w));
            distanceItem.setTitle(getString(R.string.p0));
            calorieItem.setTitle(getString(R.string.n0));
            // setFirstDayOfWeek comes before setting DAY_OF_WEEK, so the weekday is resolved
            // within the week as this setting defines it. For example, a Wednesday in Monday-start
            // mode gives that week's Monday as start and the following Sunday as end.
            Calendar cal = Calendar.getInstance();
            cal.setFirstDayOfWeek(weekStartsMonday ? Calendar.MONDAY : Calendar.SUNDAY);
            cal.setTime(dayDate);
            cal.set(Calendar.DAY_OF_WEEK, weekStartsMonday ? Calendar.MONDAY : Calendar.SUNDAY);
            Date start = cal.getTime();
            cal.set(Calendar.DAY_OF_WEEK, weekStartsMonday ? Calendar.SUNDAY : Calendar.SATURDAY);
            Date end = cal.getTime();
            setDateRange(start, end);
        } else if (type == Type.MONTH) {
            distanceItem.setTitle(getString(R.string.p0));
            calorieItem.setTitle(getString(R.string.n0));
            Calendar cal = Calendar.getInstance();
            cal.setTime(dayDate);
            // Moving to the actual minimum and maximum day of the month gives the whole calendar
            // month. For example, any date in February of a non-leap year gives 1 to 28.
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
            Date start = cal.getTime();
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date end = cal.getTime();
            // The current label comes from the month start, and the previous label from
            // getMonthStartDay. At this point monthStartDate still holds today, but that is in the
            // same month, so the previous month comes out the same.
            currentRangeText.setText(TimeFormat.formatTime(start.getTime() / 1000, getString(R.string.H0))
                    + getString(R.string.n1));
            previousRangeText.setText(TimeFormat.formatTime(getMonthStartDay().getTime() / 1000, getString(R.string.H0))
                    + getString(R.string.n1));
            setDateRange(start, end);
        }
        // Must follow setDateRange, because it reads the end date that setDateRange has just
        // stored for the current type.
        updateNextButtonEnabled();
    }

    @Override
    public void initView(View rootView, @Nullable Bundle savedInstanceState) {
        // Looks up every view that initData and the update methods later write to; those methods
        // would fail on a null field if this had not run first.
        headerView = rootView.findViewById(R.id.t1);
        previousButton = rootView.findViewById(R.id.E);
        dateText = rootView.findViewById(R.id.p1);
        nextButton = rootView.findViewById(R.id.F);
        chart = rootView.findViewById(R.id.h0);
        stepText = rootView.findViewById(R.id.k1);
        distanceItem = rootView.findViewById(R.id.l);
        exerciseItem = rootView.findViewById(R.id.k);
        calorieItem = rootView.findViewById(R.id.j);
        summaryText = rootView.findViewById(R.id.o1);
        averageText = rootView.findViewById(R.id.l1);
        valueProgressBar = rootView.findViewById(R.id.R);
        goalProgressBar = rootView.findViewById(R.id.a);
        statusText = rootView.findViewById(R.id.m1);
        currentRangeText = rootView.findViewById(R.id.r1);
        previousRangeText = rootView.findViewById(R.id.q0);

        // The fragment is the single click listener for both buttons, and onClick tells them apart
        // by view id.
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        isTwelveHourClock();
    }

    @Override
    public void onClick(View v) {
        // Each previous or next step builds new bounds and passes them to setDateRange, which
        // fetches data. The button state is then refreshed, because the new end date may now reach
        // today.
        if (v.getId() == R.id.E) {
            if (type == Type.DAY) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dayDate);
                // Moves exactly one calendar day. Calendar.add carries over month and year
                // changes, so 1 March goes back to the last day of February.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                setDateRange(cal.getTime(), cal.getTime());
            } else if (type == Type.WEEK) {
                Calendar cal = Calendar.getInstance();
                cal.setFirstDayOfWeek(weekStartsMonday ? Calendar.MONDAY : Calendar.SUNDAY);
                cal.setTime(weekStartDate);
                // Stepping one day back from the week's first day lands in the previous week.
                // Setting both weekdays then yields that whole week.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                cal.set(Calendar.DAY_OF_WEEK, weekStartsMonday ? Calendar.MONDAY : Calendar.SUNDAY);
                Date start = cal.getTime();
                cal.set(Calendar.DAY_OF_WEEK, weekStartsMonday ? Calendar.SUNDAY : Calendar.SATURDAY);
                Date end = cal.getTime();
                setDateRange(start, end);
            } else if (type == Type.MONTH) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(monthStartDate);
                // The day before the month start is the last day of the previous month. The actual
                // minimum and maximum of that month give its bounds, for example 1 to 29 February
                // in a leap year.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
                Date start = cal.getTime();
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date end = cal.getTime();
                setDateRange(start, end);
            }
            updateNextButtonEnabled();
        } else if (v.getId() == R.id.F) {
            if (type == Type.DAY) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dayDate);
                cal.add(Calendar.DAY_OF_MONTH, 1);
                setDateRange(cal.getTime(), cal.getTime());
            } else if (type == Type.WEEK) {
                Calendar cal = Calendar.getInstance();
                cal.setFirstDayOfWeek(weekStartsMonday ? Calendar.MONDAY : Calendar.SUNDAY);
                cal.setTime(weekEndDate);
                // The day after the week's last day is the first day of the next week. It is then
                // snapped to that week's first and last weekday.
                cal.add(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.DAY_OF_WEEK, weekStartsMonday ? Calendar.MONDAY : Calendar.SUNDAY);
                Date start = cal.getTime();
                cal.set(Calendar.DAY_OF_WEEK, weekStartsMonday ? Calendar.SUNDAY : Calendar.SATURDAY);
                Date end = cal.getTime();
                setDateRange(start, end);
            } else if (type == Type.MONTH) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(monthEndDate);
                // The day after the month end is the 1st of the next month. Its actual day range
                // then gives the whole month, however many days it has.
                cal.add(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
                Date start = cal.getTime();
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date end = cal.getTime();
                setDateRange(start, end);
            }
            updateNextButtonEnabled();
        }
    }

    /**
     * Enable the next button depending on how the end of the selected range
     * compares with today.
     */
    public final void updateNextButtonEnabled() {
        // Today is converted to epoch seconds, the unit the code passes to TimeFormat.formatTime
        // everywhere in this file.
        long today = System.currentTimeMillis() / 1000;
        // For every type, both dates become yyyy-MM-dd strings. The button is enabled and
        // clickable only when TimeFormat.compare returns exactly 1 for the range end against
        // today; any other result disables it. updateSummary reads the disabled state in day mode
        // to decide whether to use live device values.
        if (type == Type.DAY) {
            // compare chosen day to today
            if (TimeFormat.compare(TimeFormat.formatTime(dayDate.getTime() / 1000, "yyyy-MM-dd"), TimeFormat.formatTime(today, "yyyy-MM-dd")) == 1) {
                nextButton.setClickable(true);
                nextButton.setEnabled(true);
            } else {
                nextButton.setClickable(false);
                nextButton.setEnabled(false);
            }
        } else if (type == Type.WEEK) {
            if (TimeFormat.compare(TimeFormat.formatTime(weekEndDate.getTime() / 1000, "yyyy-MM-dd"), TimeFormat.formatTime(today, "yyyy-MM-dd")) == 1) {
                nextButton.setClickable(true);
                nextButton.setEnabled(true);
            } else {
                nextButton.setClickable(false);
                nextButton.setEnabled(false);
            }
        } else if (type == Type.MONTH) {
            if (TimeFormat.compare(TimeFormat.formatTime(monthEndDate.getTime() / 1000, "yyyy-MM-dd"), TimeFormat.formatTime(today, "yyyy-MM-dd")) == 1) {
                nextButton.setClickable(true);
                nextButton.setEnabled(true);
            } else {
                nextButton.setClickable(false);
                nextButton.setEnabled(false);
            }
        }
    }

    /**
     * Set the status text for the given comparison result.
     */
    public final void updateStatusText(String status) {
        // status: "greater" | "less_than" | "equal"
        switch (type) {
            // The status argument is one of the three keys passed by updateProgress, and each type
            // has its own set of three string resources. Any other status string leaves the text
            // unchanged.
            case DAY:
                switch (status) {
                    case "greater":
                        statusText.setText(getString(R.string.X0));
                        break;
                    case "less_than":
                        statusText.setText(getString(R.string.Y0));
                        break;
                    case "equal":
                        statusText.setText(getString(R.string.W0));
                        break;
                }
                break;
            case WEEK:
                switch (status) {
                    case "greater":
                        statusText.setText(getString(R.string.d1));
                        break;
                    case "less_than":
                        statusText.setText(getString(R.string.e1));
                        break;
                    case "equal":
                        statusText.setText(getString(R.string.c1));
                        break;
                }
                break;
            case MONTH:
                switch (status) {
                    case "greater":
                        statusText.setText(getString(R.string.a1));
                        break;
                    case "less_than":
                        statusText.setText(getString(R.string.b1));
                        break;
                    case "equal":
                        statusText.setText(getString(R.string.Z0));
                        break;
                }
                break;
        }
    }

    /**
     * Refresh summary values (steps, distance, calories, exercise) for display.
     */
    public final void updateSummary() {
        // Returns early when the fragment is detached, because both getString and the views need
        // an attached fragment.
        if (!isAdded()) return;
        if (healthActivity != null) {
            // The length unit also controls the conversion further down: 1 picks one distance
            // label, any other value picks the other, and 2 additionally passes the distance
            // through SportUtil.convertDistance.
            int unit = userService.getLengthUnit();
            String distanceUnit;
            if (unit == 1) {
                distanceUnit = getString(R.string.l1);
            } else {
                distanceUnit = getString(R.string.V0);
            }

            // A range with no steps shows dashes with each unit label instead of zeros, even if
            // healthActivity holds other values.
            if (totalSteps == 0) {
                stepText.setText(String.format("--%s", getString(R.string.t0)));
                distanceItem.setValue("--" + distanceUnit);
                exerciseItem.setValue("--" + getString(R.string.g1));
                calorieItem.setValue("--" + getString(R.string.i1));
            } else {
                // The stored distance and calorie values are divided by 1000. Calories use integer
                // division, so 5432 becomes 5; the exercise value further down is divided by 60 in
                // the same way.
                float distanceKm = healthActivity.getDistance() / 1000f;
                int calorieKcal = healthActivity.getCalorie() / 1000;
                // Live device values are read only in day mode while the next button is disabled.
                // They replace the server figures only when they are positive, so a zero live
                // reading keeps the server value.
                if (type == Type.DAY && !nextButton.isEnabled()) {
                    //获取实时的数据
                    DevicePropValue devicePropValue = AppRuntime.devicePropValue;
                    if (devicePropValue != null) {
                        // Overwriting totalSteps here also changes the value updateProgress later
                        // compares with the previous range.
                        totalSteps = devicePropValue.getStep() > 0 ? devicePropValue.getStep() : totalSteps;
                        distanceKm = devicePropValue.getDistance() / 1000f > 0 ? devicePropValue.getDistance() / 1000f : distanceKm;
                        calorieKcal = devicePropValue.getCalories() / 1000 > 0 ? devicePropValue.getCalories() / 1000 : calorieKcal;
                    }
                }
                // Conversion happens after any live override, so the device distance is converted
                // the same way as the server distance.
                if (unit == 2) {
                    distanceKm = SportUtil.convertDistance(distanceKm);
                }
                // The number is formatted with LocaleUtil.getDefault(), and the unit string is
                // appended to the format pattern itself.
                stepText.setText(String.format(LocaleUtil.getDefault(), "%d" + getString(R.string.t0), totalSteps));
                distanceItem.setValue(String.format(LocaleUtil.getDefault(), "%.2f" + distanceUnit, distanceKm));
                calorieItem.setValue(String.format(LocaleUtil.getDefault(), "%d" + getString(R.string.i1), calorieKcal));
                exerciseItem.setValue(String.format(LocaleUtil.getDefault(), "%d" + getString(R.string.g1), healthActivity.getExercise() / 60));
            }
        }
    }


    private void applyStepData(Triple<HealthData<StepDomain>, Float, Integer> results) {
        // The triple carries the parsed health data first, a distance second and a calorie value
        // third, as the setters below use them.
        HealthData<StepDomain> healthData = results.getFirst();
        if (type == Type.DAY) {
            // Day mode uses only the first returned day, and passes null to the parser when the
            // list is empty.
            StepDomain stepDomain = healthData.getDays().isEmpty() ? null : healthData.getDays().get(0);
            healthStep.setDay(HealthManager.parseStepDay(stepDomain));
        } else if (type == Type.WEEK) {
            healthStep.setWeek(HealthManager.parseStepWeek(healthData.getDays(), healthData.getStart(), healthData.getEnd()));
        } else if (type == Type.MONTH) {
            healthStep.setMonth(HealthManager.parseStepMonth(healthData.getDays(), healthData.getStart(), healthData.getEnd()));
        }
        // Distance and calorie must be stored before updateChart, because updateChart ends by
        // calling updateSummary, which reads them.
        healthActivity.setDistance(results.getSecond());
        healthActivity.setCalorie(results.getThird());
        updateChart();
    }

    /**
     * Format a number with leading zeros to a given width.
     */
    public String padWithZeros(int num, int width) {
        // Builds a pattern such as %02d from the width, so padWithZeros(5, 2) gives 05. A number
        // already wider than the width is returned unchanged.
        String format = "%0" + width + "d";
        return String.format(format, num);
    }

    /**
     * Update chart data and the related summary after data changes, then
     * request the previous range for comparison.
     */
    public final void updateChart() {
        // Returns early when detached, because the LiveData or network result can arrive after the
        // fragment is removed.
        if(!isAdded())return;
        List<BarEntry> entities = new ArrayList<>();
        // Reset before summing, because each delivery recomputes the total from the parsed list
        // rather than adding to the earlier value.
        totalSteps = 0;

        AxisBase axis = chart.getXAxis();

        if (type == Type.DAY) {
            // An empty or missing list skips the chart entries and labels, but the comparison
            // fetch below still runs.
            if (healthStep.getDay() != null && !healthStep.getDay().isEmpty()) {
                boolean twelveHourClock = isTwelveHourClock(getContext());
                // Each bar's x value is its list index, and its data object is the two-line
                // tooltip text of time span and steps.
                for (int i = 0; i < healthStep.getDay().size(); i++) {
                    totalSteps += healthStep.getDay().get(i).getStep();

                    String formattedText;

                    if (twelveHourClock) {
                        //用户设置了12小时制
                        if (healthStep.getDay().get(i).getHour() > 12) {

                            // Hours after noon subtract 12 and pad to two digits. For example,
                            // hour 17 gives 05:00pm-06:00pm.
                            String hour = padWithZeros(Math.abs(healthStep.getDay().get(i).getHour() - 12), 2);
                            String hourNext = padWithZeros(Math.abs(healthStep.getDay().get(i).getHour() + 1 - 12), 2);
                            //24时制17:00  = 12时制 5:00PM

                            hour = hour + ":00pm";
                            hourNext = hourNext + ":00pm";
                            formattedText = hour + "-" + hourNext + "\n" + String.format(LocaleUtil.getDefault(), "%d" + getString(R.string.t0), healthStep.getDay().get(i).getStep());
                        } else if (healthStep.getDay().get(i).getHour() == 12) {
                            // Noon is handled on its own because subtracting 12 would give 00. It
                            // yields 12:00pm-01:00pm.
                            String hour = healthStep.getDay().get(i).getHour() + ":00pm";
                            String hourNext = padWithZeros(1, 2) + ":00pm";
                            formattedText = hour + "-" + hourNext + "\n" + String.format(LocaleUtil.getDefault(), "%d" + getString(R.string.t0), healthStep.getDay().get(i).getStep());

                        } else {
                            // Morning hours show midnight as 12. The next-hour number is computed
                            // as dayHour + 1 before any text is joined, so hour 11 gives
                            // 11:00am-12:00pm and hour 0 gives 12:00am-1:00am.
                            int dayHour = healthStep.getDay().get(i).getHour();
                            String hour = (dayHour == 0 ? 12 : dayHour) + ":00am";
                            String hourNext = dayHour + 1 + (dayHour == 11 ? ":00pm" : ":00am");
                            formattedText = hour + "-" + hourNext + "\n" + String.format(LocaleUtil.getDefault(), "%d" + getString(R.string.t0), healthStep.getDay().get(i).getStep());

                        }

                    } else {
                        //用户设置了24小时制
                        formattedText = String.format(LocaleUtil.getDefault(), "%02d:00-%02d:00", healthStep.getDay().get(i).getHour(),
                                healthStep.getDay().get(i).getHour() + 1) + "\n" + String.format(LocaleUtil.getDefault(), "%d" + getString(R.string.t0), healthStep.getDay().get(i).getStep());
                    }
                    // In 24-hour mode the tooltip reads, for example, 09:00-10:00, a line break,
                    // then 1234 followed by the step unit string.
                    BarEntry barEntry = new BarEntry(i, healthStep.getDay().get(i).getStep(), formattedText);
                    entities.add(barEntry);
                }
                // Dividing by 1 at scale 0 leaves the integer total unchanged. For a day, the
                // summary shows the total.
                BigDecimal totalDay = BigDecimal.valueOf(totalSteps).divide(BigDecimal.valueOf(1), 0, BigDecimal.ROUND_HALF_UP);
                summaryText.setText(String.format(LocaleUtil.getDefault(), "%d" + getString(R.string.p1), totalDay.intValue()));
                // One label slot per bar. The formatter below then leaves most slots blank, so
                // only a few hours are labelled.
                axis.setLabelCount(entities.size(), false);
                axis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // The x value is the bar index, and the formatter reads it as the hour of
                        // the day.
                        int utcHour = (int) value;
                        String time = "";
                        if (twelveHourClock) {
                            // In 12-hour mode only indexes 0, 6, 12, 18 and 23 get labels:
                            // 12:00AM, 6:00AM, 12:00PM, 6:00PM, and 11:59PM for the last bar.
                            // Every other index returns an empty string.
                            if (utcHour == 0 || utcHour == 6 || utcHour == 12 || utcHour == 18 || utcHour == 23) {
                                if (utcHour < 12) {
                                    if (utcHour == 0) {
                                        time = String.format(LocaleUtil.getDefault(), "%2d:00", 12) + "AM";
                                    } else {
                                        time = String.format(LocaleUtil.getDefault(), "%2d:00", utcHour) + "AM";
                                    }
                                } else {
                                    if (utcHour == 12) {
                                        time = String.format(LocaleUtil.getDefault(), "%2d:00", utcHour) + "PM";
                                    } else {
                                        if (utcHour == 23) {
                                            time = "11:59PM";
                                        } else {
                                            time = String.format(LocaleUtil.getDefault(), "%2d:00", utcHour - 12) + "PM";
                                        }
                                    }

                                }
                            }
                        } else {
                            // In 24-hour mode the labels fall every four hours. Index 23 is raised
                            // to 24 so the last label reads 24:00.
                            if (utcHour == 0 || utcHour == 4 || utcHour == 8 || utcHour == 12 || utcHour == 16 || utcHour == 20 || utcHour == 23) {
                                if (utcHour == 23) {
                                    utcHour = utcHour + 1;
                                }
                                time = String.format(LocaleUtil.getDefault(), "%02d:00", utcHour);
                            }

                        }
                        return time;
                    }
                });
            }
            // The comparison range for a day is the seven days before it, from dayDate minus 7 to
            // dayDate minus 1. fetchStepData turns them into a per-active-day average.
            fetchStepData(getBeforeDay(-7), getBeforeDay(-1));
        } else if (type == Type.WEEK) {
            if (healthStep.getWeek() != null && !healthStep.getWeek().isEmpty()) {
                for (int i = 0; i < healthStep.getWeek().size(); i++) {
                    totalSteps += healthStep.getWeek().get(i).getStep();
                    // The day string is parsed with the yyyy-MM-dd pattern and then shown with a
                    // resource date pattern above that day's step count.
                    String formattedText = TimeFormat.formatTime(TimeFormat.format(healthStep.getWeek().get(i).getDay(), "yyyy-MM-dd") / 1000, getString(R.string.r0))
                            + "\n" + String.format(LocaleUtil.getDefault(), "%d" + getString(R.string.t0), healthStep.getWeek().get(i).getStep());
                    BarEntry barEntry = new BarEntry(i, healthStep.getWeek().get(i).getStep(),
                            formattedText);
                    entities.add(barEntry);
                }

                List<HealthStep.StepWeek> stepWeekList = healthStep.getWeek();
                // 这周中除去步数为 0 的天数
                activeDays = 0;
                // Only days with a non-zero count are counted, so a week of 7000, 8000 and five
                // zeros has 2 active days.
                for (int i = 0; i < stepWeekList.size(); i++) {
                    if (stepWeekList.get(i).getStep() != 0) {
                        activeDays += 1;
                    }
                }

                // The summary average rounds half up over active days, falling back to 1 when
                // there are none. The example above gives 15000 / 2 = 7500, and an all-zero week
                // shows 0.
                summaryText.setText(String.format(LocaleUtil.getDefault(), "%d" + getString(R.string.y), BigDecimal.valueOf(totalSteps).divide(BigDecimal.valueOf(activeDays == 0 ? 1 : activeDays), 0, BigDecimal.ROUND_HALF_UP).intValue()));
                axis.setLabelCount(entities.size(), false);
                axis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        if (weekStartsMonday) {

                            // Index 0 to 6 is shifted to 1 to 7, and each maps to a weekday string
                            // resource. Any other value returns an empty label.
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

                            // The Sunday-start order is the Monday-start order rotated by one: the
                            // resource shown last in Monday-start mode comes first here.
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
            }
            // The comparison range for a week is the whole previous week, from getWeekStartDay to
            // getWeekEndDay.
            fetchStepData(getWeekStartDay(), getWeekEndDay());
        } else if (type == Type.MONTH) {
            if (healthStep.getMonth() != null && !healthStep.getMonth().isEmpty()) {
                for (int i = 0; i < healthStep.getMonth().size(); i++) {
                    totalSteps += healthStep.getMonth().get(i).getStep();
                    String formattedText = TimeFormat.formatTime(TimeFormat.format(healthStep.getMonth().get(i).getDay(), "yyyy-MM-dd") / 1000, getString(R.string.r0))
                            + "\n" + String.format(LocaleUtil.getDefault(), "%d" + getString(R.string.t0), healthStep.getMonth().get(i).getStep());
                    BarEntry barEntry = new BarEntry(i, healthStep.getMonth().get(i).getStep(), formattedText);
                    entities.add(barEntry);
                }

                List<HealthStep.StepMonth> stepMonthList = healthStep.getMonth();
                activeDays = 0;
                for (int i = 0; i < stepMonthList.size(); i++) {
                    if (stepMonthList.get(i).getStep() != 0) {
                        activeDays += 1;
                    }
                }

                summaryText.setText(String.format(LocaleUtil.getDefault(), "%d" + getString(R.string.y), BigDecimal.valueOf(totalSteps).divide(BigDecimal.valueOf(activeDays == 0 ? 1 : activeDays), 0, BigDecimal.ROUND_HALF_UP).intValue()));
                axis.setLabelCount(entities.size(), false);
                axis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // Month bars are labelled only at day numbers 1, 7, 14, 21 and 28, counted
                        // as index plus one.
                        int i = (int) value + 1;
                        if (i == 1 || i == 7 || i == 14 || i == 21 || i == 28) {
                            return String.format(LocaleUtil.getDefault(), "%d", i);
                        }
                        return "";
                    }
                });
            }
            // The comparison range for a month is the whole previous calendar month.
            fetchStepData(getMonthStartDay(), getMonthEndDay());
        }
        // Runs after totalSteps is final for this delivery, so the zero check inside updateSummary
        // matches the chart.
        updateSummary();
        // A zero total passes null instead of the entries, so an all-zero range draws no bars. The
        // check reads totalSteps after updateSummary, which can only have replaced an already
        // positive total.
        chart.setGradientBars(totalSteps == 0 ? null : entities, ResourceLoader.getColor(context, R.color.f), ResourceLoader.getColor(context, R.color.d));
        // Makes the chart visible after its data is set.
        ViewUtils.setVisibleAll(chart);
    }

    public void invalidateChart(boolean is12HourFormat) {
        // Redraws the chart without changing its data.
        chart.invalidate();
    }

    public final void setDateRange(Date start, Date anchor) {
        // The second parameter is the range end and is ignored in day mode. Every branch stores
        // the bounds, updates the date text, and requests yyyy-MM-dd bounds from the view model.
        // The result returns through the observer to applyStepData, not from this call.
        if (type == Type.DAY) {
            dayDate = start;
            dateText.setText(TimeFormat.formatTime(start.getTime() / 1000, getString(R.string.r0)));
            String startStr = TimeFormat.formatTime(start.getTime() / 1000, "yyyy-MM-dd");
            viewModel.fetchSteps(startStr, startStr);
        } else if (type == Type.WEEK) {
            weekStartDate = start;
            // Week and month end dates are stored here, and the next-button check and the
            // comparison helpers both read them.
            weekEndDate = anchor;
            String startText = TimeFormat.formatTime(start.getTime() / 1000, getString(R.string.r0));
            String endText = TimeFormat.formatTime(anchor.getTime() / 1000, getString(R.string.r0));
            dateText.setText(String.format(LocaleUtil.getDefault(), "%s-%s", startText, endText));
            String startStr = TimeFormat.formatTime(start.getTime() / 1000, "yyyy-MM-dd");
            String endStr = TimeFormat.formatTime(anchor.getTime() / 1000, "yyyy-MM-dd");
            viewModel.fetchSteps(startStr, endStr);
        } else if (type == Type.MONTH) {
            monthStartDate = start;
            monthEndDate = anchor;
            // Month mode shows only the start date with its own resource pattern, unlike the
            // start–end text used for weeks.
            dateText.setText(TimeFormat.formatTime(start.getTime() / 1000, getString(R.string.s0)));
            String startStr = TimeFormat.formatTime(start.getTime() / 1000, "yyyy-MM-dd");
            String endStr = TimeFormat.formatTime(anchor.getTime() / 1000, "yyyy-MM-dd");
            viewModel.fetchSteps(startStr, endStr);
        }
    }

    /**
     * Update the comparison bars for the given average against the average of
     * the shown range.
     */
    public final void updateProgress(int weekAverage) {
        // rangeValue is the shown range's own figure (the day total, or the per-active-day average
        // from calculateAverage); weekAverage is the previous range's average from fetchStepData.
        // The larger of the two fills its bar to 100 and the smaller is drawn as a ratio: 6000
        // against 8000 gives 0.75, so 75. The divisor is always the larger value, so it is
        // non-zero whenever both are non-negative.
        int rangeValue = calculateAverage(totalSteps);
        // The divisor here is weekAverage, which is greater than a non-negative range value and
        // therefore positive.
        if (weekAverage > rangeValue) {
            BigDecimal value = BigDecimal.valueOf(rangeValue).divide(BigDecimal.valueOf(weekAverage), 2, BigDecimal.ROUND_HALF_UP);
            valueProgressBar.setProgress((int) (value.floatValue() * 100));
            goalProgressBar.setProgress(100);
            // A zero ratio picks a different drawable for the smaller bar, so an empty range is
            // drawn differently from a small one.
            goalProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.k));
            valueProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), value.floatValue() == 0 ?
                    R.drawable.m : R.drawable.o));
            updateStatusText("less_than");
        } else if (weekAverage < rangeValue) {
            BigDecimal value = BigDecimal.valueOf(weekAverage).divide(BigDecimal.valueOf(rangeValue), 2, BigDecimal.ROUND_HALF_UP);
            goalProgressBar.setProgress((int) (value.floatValue() * 100));
            valueProgressBar.setProgress(100);
            goalProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), value.floatValue() == 0 ?
                    R.drawable.m : R.drawable.k));
            valueProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.o));
            updateStatusText("greater");
        } else {
            // Equal values of zero mean neither range has data: both bars are cleared and drawn
            // with the drawable used for zero. The status still reads as equal.
            if (rangeValue == 0 || weekAverage == 0) {
                goalProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.m));
                valueProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.m));
                goalProgressBar.setProgress(0);
                valueProgressBar.setProgress(0);
            } else {
                goalProgressBar.setProgress(100);
                valueProgressBar.setProgress(100);
                goalProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.k));
                valueProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.o));
            }
            updateStatusText("equal");
        }
    }

    public final void fetchStepData(final Date beginTime, Date endTime) {
        // Both bounds are sent as yyyy-MM-dd strings. The same strings are passed to the parsers,
        // so parsing covers exactly the requested span.
        String startTime = TimeFormat.formatTime(beginTime.getTime() / 1000, "yyyy-MM-dd");
        String finalEndTime = TimeFormat.formatTime(endTime.getTime() / 1000, "yyyy-MM-dd");
        GlobalApi.requestHealths("STEP_RESULT_DATA", startTime, finalEndTime, new AsyncCallback<RestResult<HealthData<StepDomain>>, com.ralvalia.groot.lib.common.error.Error>() {

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {

                Logger.logInfo(TAG, "getHealthStep day onFailure:" + error);
            }

            @Override
            public void onSuccess(RestResult<HealthData<StepDomain>> healthDataObjectRestResult) {
                Logger.logInfo(TAG, "getStepForUi onSuccess:" + GSON.toJson(healthDataObjectRestResult));
                if (!isAdded()) {
                    return;
                }
                int dayStep = 0;
                long averageStepTime = 0;
                // Day and week comparisons both go through parseStepWeek, because both compare
                // against a span of daily values.
                switch (type) {
                    case DAY:
                    case WEEK:
                        // An empty day list skips parsing, so the average below becomes 0 and the
                        // bars show the current range ahead.
                        if (!healthDataObjectRestResult.getResult().getDays().isEmpty()) {
                            List<HealthStep.StepWeek> stepWeeks =
                                    HealthManager.parseStepWeek
                                            (healthDataObjectRestResult.getResult().getDays(),
                                                    startTime, finalEndTime);
                            // An empty parse result returns without touching the progress bars or
                            // average text, so they keep their earlier values.
                            if (stepWeeks.size() == 0) return;
                            for (int i = 0; i < stepWeeks.size(); i++) {
                                HealthStep.StepWeek result = stepWeeks.get(i);
                                int week = result.getStep();
                                if (week != 0) {
                                    averageStepTime += 1;
                                }
                                dayStep = dayStep + result.getStep();
                            }
                        }
                        break;
                    case MONTH:
                        if (!healthDataObjectRestResult.getResult().getDays().isEmpty()) {
                            List<HealthStep.StepMonth> stepMonthList = HealthManager.parseStepMonth
                                    (healthDataObjectRestResult.getResult().getDays(),
                                            startTime, finalEndTime);
                            if (stepMonthList.size() == 0) return;
                            //本月的总步数
                            //本月的总天数
                            //本月的平均步数
                            for (int i = 0; i < stepMonthList.size(); i++) {
                                HealthStep.StepMonth result = stepMonthList.get(i);
                                int month = result.getStep();
                                if (month != 0) {
                                    ++averageStepTime;
                                }
                                dayStep = dayStep + result.getStep();
                            }
                        }
                        // The range labels are refreshed on every month comparison. Failures while
                        // formatting them are logged and do not stop the progress update.
                        try {
                            previousRangeText.setText(TimeFormat.formatTime(getMonthStartDay().getTime() / 1000, getString(R.string.H0))
                                    + getString(R.string.n1));
                            currentRangeText.setText(TimeFormat.formatTime(monthStartDate.getTime() / 1000, getString(R.string.H0))
                                    + getString(R.string.n1));
                        } catch (Exception e) {
                            Logger.logError(TAG, e.toString());
                        }
                        break;
                }
                // A zero active-day count becomes 1 so the division cannot fail. A range with no
                // active days then averages its total, which is 0.
                averageStepTime = averageStepTime == 0 ? 1 : averageStepTime;

                // Rounds half up to a whole number. For example, 22501 steps over 3 active days
                // gives 7500.
                int average = BigDecimal.valueOf(dayStep)
                        .divide(BigDecimal.valueOf(averageStepTime), 0, BigDecimal.ROUND_HALF_UP)
                        .intValue();

                updateProgress(average);
                averageText.setText(average + getString(R.string.y));
            }
        });
    }

    /**
     * Compute the integer step value of the shown range: the total for a day,
     * the average per active day for a week or month.
     */
    public final int calculateAverage(int steps) {
        BigDecimal totalSteps = BigDecimal.valueOf(Long.parseLong(String.valueOf(steps)));
        // Day mode returns the step count unchanged. Week and month divide it by activeDays, which
        // updateChart computes.
        switch (type) {
            case DAY:
                return totalSteps.setScale(0, BigDecimal.ROUND_HALF_UP).toBigInteger().intValue();
            case WEEK:
            case MONTH:
                // Returns 0 when no day was active, matching the zero case that updateProgress
                // treats specially.
                if (activeDays == 0) return 0;
                return totalSteps.divide(BigDecimal.valueOf(activeDays), 0, BigDecimal.ROUND_HALF_UP).toBigInteger().intValue();
        }
        return 0;
    }

    public Date getWeekEndDay() {
        Calendar cal = Calendar.getInstance();
        // Starting from weekStartDate set to the configured first weekday, one day back is the
        // last day of the week before.
        cal.setTime(weekStartDate);
        cal.set(Calendar.DAY_OF_WEEK, weekStartsMonday ? Calendar.MONDAY : Calendar.SUNDAY);
        cal.add(Calendar.DATE, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Logger.logInfo(TAG, "getWeekEndDay: " + sdf.format(cal.getTime()));
        return cal.getTime();
    }

    public Date getWeekStartDay() {
        Calendar cal = Calendar.getInstance();
        // Seven days back from the configured first weekday gives the first day of the week
        // before. It pairs with getWeekEndDay as the previous-week range.
        cal.setTime(weekStartDate);
        cal.set(Calendar.DAY_OF_WEEK, weekStartsMonday ? Calendar.MONDAY : Calendar.SUNDAY);
        cal.add(Calendar.DATE, -7);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Logger.logInfo(TAG, "getWeekStartDay: " + sdf.format(cal.getTime()));
        return cal.getTime();
    }

    public Date getMonthEndDay() {
        Calendar cal = Calendar.getInstance();
        // Calendar.add clamps the day when the earlier month is shorter. For example, 31 March
        // becomes 28 or 29 February before the day is set to that month's maximum.
        cal.setTime(monthEndDate);
        cal.add(Calendar.MONTH, -1);
        // The time is set to 23:59:59 on the last day. Only the yyyy-MM-dd part is used when the
        // date is sent.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Logger.logInfo(TAG, "getMonthEndDay: " + sdf.format(cal.getTime()));
        return cal.getTime();
    }

    public Date getMonthStartDay() {
        Calendar cal = Calendar.getInstance();
        // The 1st of the month before monthStartDate. For a January start, Calendar.add also moves
        // back to December of the year before.
        cal.setTime(monthStartDate);
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Logger.logInfo(TAG, "getMonthStartDay: " + sdf.format(cal.getTime()));
        return cal.getTime();
    }

    public Date getBeforeDay(int DaySize) {
        Calendar instance = Calendar.getInstance();
        // A negative argument moves into the past. updateChart uses -7 and -1 to frame the seven
        // days before the shown day.
        instance.setTime(dayDate);
        instance.add(Calendar.DAY_OF_MONTH, DaySize);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Logger.logInfo(TAG, "getBeforeDayStr: " + sdf.format(instance.getTime()));
        return instance.getTime();
    }

    public final boolean isTwelveHourClock() {
        // Only the exact value 12 for TIME_12_24 means a 12-hour clock. Null and every other value
        // give false.
        String timeSetting = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        // 获取12小时制或24小时制字符串
        if ("12".equals(timeSetting)) {
            return true;
        }
        return false;
    }

    /**
     * Return true when the device user-setting indicates a 12-hour clock.
     */
    public boolean isTwelveHourClock(Context context) {
        // Same check as the method without parameters, but it uses the Context passed in rather
        // than the fragment's context field.
        String timeSetting = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        // 获取12小时制或24小时制字符串
        if ("12".equals(timeSetting)) {
            return true;
        }
        return false;
    }

    /**
     * Apply theme changes to this fragment's views
     */
    @Override
    public void onChangedTheme() {
        super.onChangedTheme();
        // The header view is visible only in dark mode and hidden otherwise.
        ViewUtils.setVisibleIf(ThemeHelper.isDarkMode(), headerView);
    }


    public final void observeStepData() {
        // Does nothing when no view model exists yet. That is why initData creates the view model
        // before calling this method.
        if (viewModel == null) {
            return;
        }
        // Bound to the view lifecycle, so deliveries stop when the view is destroyed. Each
        // delivered triple is passed to applyStepData.
        viewModel.getStepResultsLive().observe(getViewLifecycleOwner(), this::applyStepData);
    }
}
