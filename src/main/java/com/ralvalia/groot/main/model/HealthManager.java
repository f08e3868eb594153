/*
 * Converts raw per-day health records (blood oxygen, calories, heart rate, steps) into chart
 * structures and picks display text from string-array resources. The single-day parsers put each
 * item into an hour with offset × interval / 3600 and fold consecutive items of one hour into a
 * max, min and average, or into a sum. The range parsers map records by date string, walk the
 * dates returned by DateUtil.getDays and fill missing days with zero. The static parsers share no
 * state, and most of them log their result as JSON through Logger. The instance methods choose
 * text: getSleepScopeDesc starts from a score band, then calls getSleepLevel to pick a sub-score
 * branch that may replace that text.
 */
package com.ralvalia.groot.main.model;

import android.content.Context;

import com.ralvalia.groot.global.model.entity.BloodOxygenBean;
import com.ralvalia.groot.global.model.entity.BloodOxygenDomain;
import com.ralvalia.groot.global.model.entity.CalorieDomain;
import com.ralvalia.groot.global.model.entity.DeviceHealthSleep;
import com.ralvalia.groot.global.model.entity.HealthHeartRate;
import com.ralvalia.groot.global.model.entity.HealthStep;
import com.ralvalia.groot.global.model.entity.HeartRateDomain;
import com.ralvalia.groot.global.model.entity.StepDomain;
import com.ralvalia.groot.lib.common.util.DateUtil;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.RandomUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.main.model.entity.HealthCalorieEntity;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.ui.fragment.HealthSleepFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康数据管理
 */
public class HealthManager {
    /**
     * 解析血氧数据（当天的）
     */
    public static BloodOxygenBean parseBloodOxygen(List<BloodOxygenDomain> bloodOxygenList) {
        // The bean starts empty. It is returned without avg or hours when the list is empty or its
        // first record has no readings. Only the first record of the list is read; any further
        // records are ignored.
        BloodOxygenBean bloodOxygenBean = new BloodOxygenBean();
        // The list is dereferenced without a null check, so callers must pass a non-null list.
        // parseBloodOxygenDays, by contrast, accepts null.
        if (!bloodOxygenList.isEmpty()) {
            BloodOxygenDomain bloodOxygenDomain = bloodOxygenList.get(0);
            // The amount > 0 guard keeps the division on the next line from dividing by zero. A
            // record with zero readings gets no average and no hourly list.
            if (bloodOxygenDomain != null && bloodOxygenDomain.getAmount() > 0) {
                // The daily average comes from the record's stored total and amount, not from the
                // items, and integer division floors it. For example, total 1925 over amount 20
                // gives 96.
                int avg = bloodOxygenDomain.getTotal() / bloodOxygenDomain.getAmount();
                bloodOxygenBean.setAvg(avg);

                // This is the running state of the hour group being built. hour starts at -1 so
                // the first item can never match it and always opens a new group.
                int hour = -1, min = 0, max = 0, total = 0, amount = 0;
                BloodOxygenBean.Hour hourEntry = null;
                List<BloodOxygenBean.Hour> hours = new ArrayList<>();
                for (int i = 0; i < bloodOxygenDomain.getItems().size(); i++) {
                    BloodOxygenDomain.Item item = bloodOxygenDomain.getItems().get(i);
                    // Converts the item's slot offset into an hour of the day. With a 60-second
                    // interval, offsets 0 to 59 give hour 0 and offset 60 gives 60 × 60 / 3600 =
                    // 1.
                    int time = item.getOffset() * bloodOxygenDomain.getInterval() / 3600;
                    // Only consecutive items with the same hour are merged, so items must arrive
                    // in time order. If an hour reappears after a different one, it produces a
                    // second Hour entry for that hour.
                    if (hour == time) {
                        if (max < item.getValue()) {
                            max = item.getValue();
                        }
                        if (min > item.getValue()) {
                            min = item.getValue();
                        }
                        total += item.getValue();
                        amount++;
                    } else {
                        // A new hour has started, so the finished group is closed with its max,
                        // min and average before the running state is reset. On the very first
                        // item hourEntry is still null and nothing is flushed.
                        if (hourEntry != null) {
                            hourEntry.setMax(max);
                            hourEntry.setMin(min);
                            // amount is at least 1 here because every group starts at 1. Readings
                            // 95, 97 and 96 give max 97, min 95 and avg 288 / 3 = 96.
                            hourEntry.setAvg(total / amount);
                            hours.add(hourEntry);
                        }
                        max = item.getValue();
                        min = item.getValue();
                        total = item.getValue();
                        hourEntry = new BloodOxygenBean.Hour();
                        hourEntry.setHour(time);
                        hour = time;
                        amount = 1;
                    }
                    // A group is otherwise closed only when the next hour begins, so the last
                    // group has to be flushed here. With a single item, the else branch opens the
                    // group and this check adds it straight away.
                    if ((i == bloodOxygenDomain.getItems().size() - 1) && hourEntry != null) {
                        hourEntry.setMax(max);
                        hourEntry.setMin(min);
                        hourEntry.setAvg(total / amount);
                        hours.add(hourEntry);
                    }
                }
                bloodOxygenBean.setHours(hours);
            }
        }
        Logger.logInfo("HealthManager", "parseBloodOxygen:" + GSON.toJson(bloodOxygenBean));
        return bloodOxygenBean;
    }

    /**
     * Builds a multi-day summary: one Data entry per record plus an overall average. A null or
     * empty list returns a bean with neither set.
     */
    public static BloodOxygenBean parseBloodOxygenDays(List<BloodOxygenDomain> bloodOxygenList) {
        BloodOxygenBean bloodOxygenBean = new BloodOxygenBean();
        int total = 0, amount = 0;
        if (bloodOxygenList != null && !bloodOxygenList.isEmpty()) {
            List<BloodOxygenBean.Data> dataList = new ArrayList<>();
            for (BloodOxygenDomain domain : bloodOxygenList) {
                // The overall figures accumulate raw totals and counts, not the per-day averages,
                // so days with more readings weigh more.
                total += domain.getTotal();
                amount += domain.getAmount();
                BloodOxygenBean.Data data = new BloodOxygenBean.Data();
                data.setDay(domain.getDate());
                data.setMax(domain.getMax());
                data.setMin(domain.getMin());
                // A day with zero readings gets average 0 instead of dividing by zero.
                data.setAvg(domain.getAmount() > 0 ? (domain.getTotal() / domain.getAmount()) : 0);
                dataList.add(data);
            }
            // This is a weighted average. Day A (total 960, amount 10) and day B (total 490,
            // amount 5) give 1450 / 15 = 96. The mean of their daily averages, 96 and 98, would be
            // 97.
            bloodOxygenBean.setAvg(amount > 0 ? (total / amount) : 0);
            bloodOxygenBean.setList(dataList);
        }
        Logger.logInfo("HealthManager", "parseBloodOxygenDays:" + GSON.toJson(bloodOxygenBean));
        return bloodOxygenBean;
    }

    /**
     * 按小时汇总当天消耗，补齐24小时
     */
    public static List<HealthCalorieEntity.ExpendDay> parseExpendDay(CalorieDomain calorie) {
        // A null record is treated as an empty one, so it falls into the empty-items return below.
        if (calorie == null) {
            calorie = new CalorieDomain();
        }
        List<HealthCalorieEntity.ExpendDay> dayList = new ArrayList<>();
        Map<Integer, HealthCalorieEntity.ExpendDay> hourMap = new LinkedHashMap<>();
        // With no items the result is an empty list, not 24 zero rows. This differs from
        // parseStepDay, which always pads.
        if (calorie.getItems() == null || calorie.getItems().size() == 0) {
            return dayList;
        }
        for (CalorieDomain.Item calorieItem : calorie.getItems()) {
            // Items in the same hour are summed. With a 300-second interval, offsets 12 and 13
            // give 3600 / 3600 = 1 and 3900 / 3600 = 1, so both values go into hour 1.
            int hour = calorieItem.getOffset() * calorie.getInterval() / 3600;
            if (hourMap.containsKey(hour)) {
                HealthCalorieEntity.ExpendDay expendDay = hourMap.get(hour);
                expendDay.setExpend(expendDay.getExpend() + calorieItem.getValue());
            } else {
                HealthCalorieEntity.ExpendDay expendDay = new HealthCalorieEntity.ExpendDay();
                expendDay.setHour(hour);
                expendDay.setExpend(calorieItem.getValue());
                hourMap.put(hour, expendDay);
            }
        }
        //把日数据变成有24条的list，有值的时间段则添加进去，无值的则hour给值、expend给默认值0
        for (int i = 0; i < 24; i++) {
            // The output always has exactly 24 rows in order 0 to 23, whatever the insertion order
            // of the map. An hour computed as 24 or more is summed into the map but never emitted.
            if (hourMap.containsKey(i)) {
                dayList.add(hourMap.get(i));
            } else {
                dayList.add(new HealthCalorieEntity.ExpendDay(i, 0));
            }
        }
        Logger.logInfo("HealthManager", "parseExpendDay:" + GSON.toJson(dayList));
        return dayList;
    }

    /**
     * Returns one ExpendWeek per date between startDate and endDate, using 0 for dates without a
     * record. An empty or null input list returns an empty list rather than zero-filled days.
     * Unlike the monthly variant, this method does not log.
     */
    public static List<HealthCalorieEntity.ExpendWeek> parseExpendWeek(List<CalorieDomain> calories, String startDate, String endDate) {
        if (calories == null) {
            calories = new ArrayList<>();
        }
        List<HealthCalorieEntity.ExpendWeek> weekList = new ArrayList<>();
        Map<String, HealthCalorieEntity.ExpendWeek> dateMap = new HashMap<>();
        if (calories.size() == 0) {
            return weekList;
        }
        for (CalorieDomain calorie : calories) {
            // Records are keyed by their exact date string. If two records share a date, the later
            // one replaces the earlier.
            dateMap.put(calorie.getDate(), new HealthCalorieEntity.ExpendWeek(calorie.getDate(), calorie.getTotal()));
        }
        //作用是里面如果有星期表的日期要把它替换成前面取好的值
        List<String> days = DateUtil.getDays(startDate, endDate);
        // The length and order of the result follow DateUtil.getDays. A record whose date is
        // outside that range, or is written in a different format, is dropped.
        for (String dataWeek : days) {
            if (dateMap.containsKey(dataWeek)) {
                weekList.add(dateMap.get(dataWeek));
            } else {
                weekList.add(new HealthCalorieEntity.ExpendWeek(dataWeek, 0));
            }
        }
        return weekList;
    }

    /**
     * Works the same way as parseExpendWeek, using ExpendMonth entries: an empty input gives an
     * empty list, and otherwise each date from startDate to endDate gets its total or 0. This
     * method also logs the result.
     */
    public static List<HealthCalorieEntity.ExpendMonth> parseExpendMonth(List<CalorieDomain> calories, String startDate, String endDate) {
        if (calories == null) {
            calories = new ArrayList<>();
        }
        List<HealthCalorieEntity.ExpendMonth> monthList = new ArrayList<>();
        Map<String, HealthCalorieEntity.ExpendMonth> dateMap = new HashMap<>();
        if (calories.size() == 0) {
            return monthList;
        }
        for (CalorieDomain calorie : calories) {
            // A duplicate date keeps the last record's total.
            dateMap.put(calorie.getDate(), new HealthCalorieEntity.ExpendMonth(calorie.getDate(), calorie.getTotal()));
        }
        List<String> days = DateUtil.getDays(startDate, endDate);
        for (String dataWeek : days) {
            if (dateMap.containsKey(dataWeek)) {
                monthList.add(dateMap.get(dataWeek));
            } else {
                monthList.add(new HealthCalorieEntity.ExpendMonth(dataWeek, 0));
            }
        }
        Logger.logInfo("HealthManager", "parseExpendMonth:" + GSON.toJson(monthList));
        return monthList;
    }

    /**
     * 解析当天的心率
     */
    public static HealthHeartRate.Hour parseHeartRateHour(HeartRateDomain heartRateDomain) {
        // A null record becomes an empty HeartRateDomain. Its items are then iterated directly,
        // and the averages fall back to 0.
        if (heartRateDomain == null) {
            heartRateDomain = new HeartRateDomain();
        }
        // This is the same running per-hour grouping as in parseBloodOxygen. hour starts at -1 so
        // the first item always opens a group.
        int hour = -1, min = 0, max = 0, total = 0, amount = 0;
        HealthHeartRate.RateHour rateHour = null;
        int resting = 0;
        List<HealthHeartRate.RateHour> hours = new ArrayList<>();
        HealthHeartRate.Hour hrHour = new HealthHeartRate.Hour();
        for (int i = 0; i < heartRateDomain.getItems().size(); i++) {
            HeartRateDomain.Item item = heartRateDomain.getItems().get(i);
            // For example, with a 60-second interval, offset 754 gives 45240 / 3600 = hour 12.
            int timeHour = item.getOffset() * heartRateDomain.getInterval() / 3600;

            // The resting rate is taken from the first resting item. A resting value of 0 leaves
            // the slot open, so a later resting item can fill it.
            if(item.isResting() && resting == 0) {
                resting = item.getValue();
            }

            // Only consecutive items with the same hour merge, so items are expected in time
            // order.
            if (hour == timeHour) {
                if (max < item.getValue()) {
                    max = item.getValue();
                }
                if (min > item.getValue()) {
                    min = item.getValue();
                }
                total += item.getValue();
                amount++;
            } else {
                if (rateHour != null) {
                    rateHour.setMax(max);
                    rateHour.setMin(min);
                    rateHour.setAvg(total / amount);
                    hours.add(rateHour);
                }
                max = item.getValue();
                min = item.getValue();
                total = item.getValue();
                rateHour = new HealthHeartRate.RateHour();
                rateHour.setHour(timeHour);
                hour = timeHour;
                amount = 1;
            }
            // The last group is flushed here because groups otherwise close only when a new hour
            // begins.
            if ((i == heartRateDomain.getItems().size() - 1) && rateHour != null) {
                rateHour.setMax(max);
                rateHour.setMin(min);
                rateHour.setAvg(total / amount);
                hours.add(rateHour);
            }
        }
        // The day's average comes from the record's stored total and amount, not from the hourly
        // averages, and it is 0 when there are no readings.
        hrHour.setAvg(heartRateDomain.getAmount() > 0 ? (heartRateDomain.getTotal() / heartRateDomain.getAmount()) : 0);
        hrHour.setList(hours);
        hrHour.setRest(resting);
        Logger.logInfo("HealthManager", "parseHeartRateHour hrHour:" + GSON.toJson(hrHour));
        return hrHour;
    }

    /**
     * 按小时分组每分钟（当天的）
     */
    public static Map<String, HealthHeartRate.Minute> parseHeartRateMinute(HeartRateDomain heartRateDomain) {
        // A null record becomes an empty HeartRateDomain, so the result is an empty map.
        if (heartRateDomain == null) {
            heartRateDomain = new HeartRateDomain();
        }
        int hour = -1, min = 0, max = 0, total = 0, amount = 0;
        HealthHeartRate.Minute hourMinutes = null;
        // The map is keyed by a two-digit hour string such as "07". A HashMap keeps no order, so
        // consumers must look up or sort by key.
        Map<String, HealthHeartRate.Minute> mapRateMinute = new HashMap<>();
        List<HealthHeartRate.RateMinute> minutes = new ArrayList<>();
        int resting = 0;

        for (int i = 0; i < heartRateDomain.getItems().size(); i++) {
            HeartRateDomain.Item item = heartRateDomain.getItems().get(i);
            // Each item's hour is computed the same way as in parseHeartRateHour.
            int timeHour = item.getOffset() * heartRateDomain.getInterval() / 3600;

            if(item.isResting() && resting == 0) {
                resting = item.getValue();
            }

            // Every item, whether it continues a group or starts one, also becomes its own
            // RateMinute whose min, max and avg all equal its value.
            if (hour == timeHour) {//当小时相同时处理的数据
                if (max < item.getValue()) {
                    max = item.getValue();
                }
                if (min > item.getValue()) {
                    min = item.getValue();
                }
                total += item.getValue();
                amount++;

                HealthHeartRate.RateMinute rateMinute = new HealthHeartRate.RateMinute();
                // Gives the minute within the hour. With interval 60 and offset 125: 125 - 2 × 60
                // = minute 5 of hour 2.
                rateMinute.setMinute((item.getOffset() * heartRateDomain.getInterval() / 60) - (timeHour * 60));
                rateMinute.setMin(item.getValue());
                rateMinute.setMax(item.getValue());
                rateMinute.setAvg(item.getValue());
                minutes.add(rateMinute);
            } else {//当小时不同时处理的数据
                //此为下一个小时的首条数据，先把上一个小时的集合存进map中
                if (hourMinutes != null) {
                    // The finished group is keyed with hour, the previous group's hour, not
                    // timeHour. If the same hour appears again in a later run, its put replaces
                    // the earlier entry.
                    hourMinutes.setAvg(total / amount);
                    hourMinutes.setList(minutes);
                    mapRateMinute.put(String.format(LocaleUtil.getDefault(), "%02d", hour), hourMinutes);
                }
                max = item.getValue();
                min = item.getValue();
                total = item.getValue();
                hourMinutes = new HealthHeartRate.Minute();
                //此条是下一个小时的新集合，所以这里要把新的集合List创建出来
                minutes = new ArrayList<>();
                // The minute is computed as in the same-hour branch, so the first reading of each
                // hour is kept in the new list.
                HealthHeartRate.RateMinute rateMinute = new HealthHeartRate.RateMinute();
                rateMinute.setMinute((item.getOffset() * heartRateDomain.getInterval() / 60) - (timeHour * 60));
                rateMinute.setMin(item.getValue());
                rateMinute.setMax(item.getValue());
                rateMinute.setAvg(item.getValue());
                minutes.add(rateMinute);
                amount = 1;
                hour = timeHour;
            }
            //最后一条数据时，把当前小时的集合存进map中
            if ((i == heartRateDomain.getItems().size() - 1) && hourMinutes != null) {
                // At the last item timeHour equals hour, so the final group is keyed by its own
                // hour.
                hourMinutes.setAvg(total / amount);
                hourMinutes.setList(minutes);
                mapRateMinute.put(String.format(LocaleUtil.getDefault(), "%02d", timeHour), hourMinutes);
            }
        }
        Logger.logInfo("HealthManager", "parseHeartRateMinute:" + GSON.toJson(mapRateMinute));
        return mapRateMinute;
    }

    /**
     * 解析心率（多日的）
     */
    public static HealthHeartRate.Day parseHeartRateWeek(List<HeartRateDomain> heartRateDomainList) {
        // Builds a multi-day heart-rate summary: one RateDay per record, plus an overall average
        // and an average resting rate.
        List<HealthHeartRate.RateDay> days = new ArrayList<>();
        HealthHeartRate.Day week;
        int total = 0;
        int amount = 0;
        int restTotal = 0;
        int restAmount = 0;
        // The list is dereferenced without a null check, so callers must pass a non-null list.
        if (!heartRateDomainList.isEmpty()) {//当不为空时处理数据
            for (HeartRateDomain domain : heartRateDomainList) {
                total += domain.getTotal();
                amount += domain.getAmount();
                // Days without a positive resting rate are left out of the resting average. Rests
                // of 60, 0 and 64 give 124 / 2 = 62.
                if (domain.getRestingRate() > 0) {
                    restTotal += domain.getRestingRate();
                    restAmount++;
                }
                HealthHeartRate.RateDay rateDay = new HealthHeartRate.RateDay();
                rateDay.setDay(domain.getDate());
                rateDay.setMax(domain.getMax());
                rateDay.setMin(domain.getMin());
                rateDay.setAvg(domain.getAmount() > 0 ? (domain.getTotal() / domain.getAmount()) : 0);
                days.add(rateDay);
            }
        }

        // A Day object is always returned. For an empty list it has an empty list and 0 for both
        // averages.
        week = new HealthHeartRate.Day();
        week.setAvg(amount > 0 ? (total / amount) : 0);
        week.setList(days);
        week.setRest(restAmount > 0 ? (restTotal / restAmount) : 0);
        Logger.logInfo("HealthManager", "parseHeartRateWeek:" + GSON.toJson(week));
        return week;
    }


    /**
     * 按小时汇总当天步数，补齐24小时
     */
    public static List<HealthStep.StepDay> parseStepDay(StepDomain step) {
        // A null record becomes an empty StepDomain before its items are read.
        if (step == null) {
            step = new StepDomain();
        }
        List<HealthStep.StepDay> dayList = new ArrayList<>();
        Map<Integer, HealthStep.StepDay> hourMap = new LinkedHashMap<>();
        // There is no early return for empty input, so a day with no items still yields 24 zero
        // rows.
        for (StepDomain.Item stepItem : step.getItems()) {
            // Steps in the same hour are summed. With a 600-second interval, offsets 6 to 11 all
            // map to hour 1.
            int hour = stepItem.getOffset() * step.getInterval() / 3600;
            if (hourMap.containsKey(hour)) {
                HealthStep.StepDay stepDay = hourMap.get(hour);
                stepDay.setStep(stepDay.getStep() + stepItem.getValue());
            } else {
                HealthStep.StepDay stepDay = new HealthStep.StepDay();
                stepDay.setHour(hour);
                stepDay.setStep(stepItem.getValue());
                hourMap.put(hour, stepDay);
            }
        }
        //把日数据变成有24条的list，有值的时间段则添加进去，无值的则hour给值、step给默认值0
        for (int i = 0; i < 24; i++) {
            // The output is fixed at 24 rows for hours 0 to 23. A computed hour of 24 or more is
            // dropped.
            if (hourMap.containsKey(i)) {
                dayList.add(hourMap.get(i));
            } else {
                dayList.add(new HealthStep.StepDay(i, 0));
            }
        }
        Logger.logInfo("HealthManager", "parseStepDay:" + GSON.toJson(dayList));
        return dayList;
    }

    /**
     * Unlike parseExpendMonth, this method always pads: even a null or empty list yields one zero
     * row per date from DateUtil.getDays.
     */
    public static List<HealthStep.StepMonth> parseStepMonth(List<StepDomain> steps, String startDate, String endDate) {
        if (steps == null) {
            steps = new ArrayList<>();
        }
        List<HealthStep.StepMonth> monthList = new ArrayList<>();
        Map<String, HealthStep.StepMonth> dateMap = new HashMap<>();
        for (StepDomain step : steps) {
            // Records are keyed by their exact date string, and a duplicate date keeps the last
            // record's total.
            dateMap.put(step.getDate(), new HealthStep.StepMonth(step.getDate(), step.getTotal()));
        }
        // The result's length and order follow the date range. A record outside the range is
        // dropped.
        List<String> days = DateUtil.getDays(startDate, endDate);
        for (String dataWeek : days) {
            if (dateMap.containsKey(dataWeek)) {
                monthList.add(dateMap.get(dataWeek));
            } else {
                //计步表
                monthList.add(new HealthStep.StepMonth(dataWeek, 0));
            }
        }
        Logger.logInfo("HealthManager", "parseStepMonth:" + GSON.toJson(monthList));
        return monthList;
    }

    /**
     * This is the weekly counterpart of parseStepMonth and is padded the same way. The row count
     * is whatever DateUtil.getDays returns for the range, and the result is not logged.
     */
    public static List<HealthStep.StepWeek> parseStepWeek(List<StepDomain> steps, String startDate, String endDate) {
        if (steps == null) {
            steps = new ArrayList<>();
        }
        List<HealthStep.StepWeek> weekList = new ArrayList<>();
        Map<String, HealthStep.StepWeek> dateMap = new HashMap<>();
        for (StepDomain step : steps) {
            dateMap.put(step.getDate(), new HealthStep.StepWeek(step.getDate(), step.getTotal()));
        }
        //作用是里面如果有星期表的日期要把它替换成前面取好的值
        List<String> days = DateUtil.getDays(startDate, endDate);
        //把日数据变成有7条的list，有值的时间段则添加进去，无值的则day给值、step给默认值0
        for (String dataWeek : days) {
            if (dateMap.containsKey(dataWeek)) {
                weekList.add(dateMap.get(dataWeek));
            } else {
                //计步表
                weekList.add(new HealthStep.StepWeek(dataWeek, 0));
            }
        }
        return weekList;
    }

    /**
     * Returns the number of the sub-score picked by scanning P1, P2, P3, P5 and P6 in that order,
     * or 0 for null. P4 is not consulted. The current candidate is replaced when it is zero or
     * when the next value is strictly lower, so ties keep the earlier one. For example, P1=20,
     * P2=15, P3=15, P5=25, P6=18 returns 2. A zero candidate always yields to the next value, and
     * P6=0 wins if the candidate is nonzero.
     */
    public final int getSleepLevel(DeviceHealthSleep.ScoreBean.PDetailBean pDetail) {
        int result = 0;
        if (pDetail != null) {
            result = 1;
            int temp = pDetail.getP1();
            // After P1=50 and P2=0, temp becomes 0 with result 2. A following nonzero P3 then
            // replaces it because temp == 0.
            if (temp == 0 || temp > pDetail.getP2()) {
                temp = pDetail.getP2();
                result = 2;
            }

            if (temp == 0 || temp > pDetail.getP3()) {
                temp = pDetail.getP3();
                result = 3;
            }

            if (temp == 0 || temp > pDetail.getP5()) {
                temp = pDetail.getP5();
                result = 5;
            }

            // P6 is the last value compared, so temp does not need updating here.
            if (temp == 0 || temp > pDetail.getP6()) {
                result = 6;
            }
        }
        return result;
    }


    /**
     * type 0 and type 1 each choose their own array, and any other type falls to the third. An
     * empty array returns "". The index comes from RandomUtil.randomInt bounded by the array
     * length, so repeated calls can return different text.
     */
    public String getRandomBloodOxygenDesc(Context context, int type) {
        String[] bloodOxygenDescs;
        String bloodOxygenDesc = "";
        if (type == 0) {
            bloodOxygenDescs = context.getResources().getStringArray(R.array.o);
        } else if (type == 1) {
            bloodOxygenDescs = context.getResources().getStringArray(R.array.q);
        } else {
            bloodOxygenDescs = context.getResources().getStringArray(R.array.p);
        }
        if (bloodOxygenDescs.length > 0) {
            int position = RandomUtil.randomInt(bloodOxygenDescs.length);
            bloodOxygenDesc = bloodOxygenDescs[position];
        }
        return bloodOxygenDesc;
    }

    /**
     * type 0 selects one array and any other value selects the other. A random entry is returned,
     * or "" when the array is empty.
     */
    public String getRandomHeartRateDesc(Context context, int type) {
        String[] heartRateDescs;
        String heartRateDesc = "";
        if (type == 0) {
            heartRateDescs = context.getResources().getStringArray(R.array.v);
        } else {
            heartRateDescs = context.getResources().getStringArray(R.array.u);
        }
        if (heartRateDescs.length > 0) {
            int position = RandomUtil.randomInt(heartRateDescs.length);
            heartRateDesc = heartRateDescs[position];
        }
        return heartRateDesc;
    }


    /**
     * This is a three-way choice by type, like getRandomBloodOxygenDesc: 0, 1, and anything else.
     * An empty array gives "".
     */
    public String getRandomStepDesc(Context context, int type) {
        String[] arrayStepDesc;
        String stepDesc = "";
        if (type == 0) {
            arrayStepDesc = context.getResources().getStringArray(R.array.i);
        } else if (type == 1) {
            arrayStepDesc = context.getResources().getStringArray(R.array.k);
        } else {
            arrayStepDesc = context.getResources().getStringArray(R.array.j);
        }
        if (arrayStepDesc.length > 0) {
            int position = RandomUtil.randomInt(arrayStepDesc.length);
            stepDesc = arrayStepDesc[position];
        }
        return stepDesc;
    }

    /**
     * type 0 selects one array and any other value selects the other. An empty array gives "".
     */
    public String getRandomCalorieDesc(Context context, int type) {
        String[] arrayCalorieExpend;
        String calorieExpend = "";
        if (type == 0) {
            arrayCalorieExpend = context.getResources().getStringArray(R.array.d);
        } else {
            arrayCalorieExpend = context.getResources().getStringArray(R.array.e);
        }
        if (arrayCalorieExpend.length > 0) {
            int position = RandomUtil.randomInt(arrayCalorieExpend.length);
            calorieExpend = arrayCalorieExpend[position];
        }
        return calorieExpend;
    }

    /**
     * 睡眠动态随机文案
     */
    public String getRandomSleepDesc(Context context, boolean isSleepOverTen) {
        // The boolean flag picks between two arrays, and a random entry is returned, or "" when
        // the array is empty.
        String[] sleepDescs;
        String sleepRandomSituation = "";
        if (isSleepOverTen) {
            sleepDescs = context.getResources().getStringArray(R.array.h0);
        } else {
            sleepDescs = context.getResources().getStringArray(R.array.g0);
        }
        if (sleepDescs.length > 0) {
            int position = RandomUtil.randomInt(sleepDescs.length);
            sleepRandomSituation = sleepDescs[position];
        }
        return sleepRandomSituation;
    }

    /**
     * 睡眠评分文案头和文案尾
     * HealthSleepFragment.Type: 是当天类型还是当周类型还是当月类型
     * sleepDuration: 睡眠时长，单位是分钟
     * sleepDurationTotal ：单位分钟，格式化为小时和分钟
     */
    public String[] getSleepScopeDesc(Context context, HealthSleepFragment.Type type,
                                      int totalSleepCount, DeviceHealthSleep.ScoreBean data, int sleepDuration,
                                      int sleepDeepPercent, int awakeCount, int sleepLightPercent, long sleepStartTime,
                                      int allLaterSleepCount, long dateMillisWeek, int sleepDurationTotal) {
        // Picks a two-line text for the sleep card in two stages. First a band by total score,
        // then, when sub-scores exist, a branch by getSleepLevel that may replace the band text. A
        // branch whose conditions do not match leaves the band text in place.
        String[] sleepDescArray;
        // With no score data the lowest band's text is used, formatted the same way as for scores
        // 0 to 59.
        if (data == null) {
            sleepDescArray = context.getResources().getStringArray(R.array.A);
            // Only the first element is formatted, and only when the array has exactly two
            // elements. For week and month types a string resource is inserted; for DAY an empty
            // string is.
            if (sleepDescArray.length == 2) {
                sleepDescArray[0] = String.format(LocaleUtil.getDefault(), sleepDescArray[0],
                        (type != HealthSleepFragment.Type.DAY) ? context.getResources().getString(R.string.S) : "");
            }
        } else {
            Logger.logInfo("HealthManager", "HealthManager.getSleepScopeDesc type:" + type + " score:" + GSON.toJson(data));
            // Bands: 0–59 and 60–70 get formatted text, while 71–80, 81–90 and 91–100 use their
            // arrays unformatted. A score below 0 or above 100 falls back to the 0–59 array, but
            // unformatted.
            int score = data.getpTotal();
            if (score >= 0 && score <= 59) {//一般文案
                sleepDescArray = context.getResources().getStringArray(R.array.A);
                if (sleepDescArray.length == 2) {
                    sleepDescArray[0] = String.format(LocaleUtil.getDefault(), sleepDescArray[0],
                            (type != HealthSleepFragment.Type.DAY) ? context.getResources().getString(R.string.S) : "");
                }
            } else if (score >= 60 && score <= 70) {
                sleepDescArray = context.getResources().getStringArray(R.array.B);
                if (sleepDescArray.length == 2) {
                    sleepDescArray[0] = String.format(LocaleUtil.getDefault(), sleepDescArray[0],
                            (type != HealthSleepFragment.Type.DAY) ? context.getResources().getString(R.string.S) : "");
                }
            } else {
                if (score >= 71 && score <= 80) {//良
                    sleepDescArray = context.getResources().getStringArray(R.array.C);
                } else if (score >= 81 && score <= 90) {//更好
                    sleepDescArray = context.getResources().getStringArray(R.array.D);
                } else if (score >= 91 && score <= 100) {//最好
                    sleepDescArray = context.getResources().getStringArray(R.array.E);
                } else {//超出范围时使用一般文案
                    sleepDescArray = context.getResources().getStringArray(R.array.A);
                }
            }
            //根据分项评分选择文案
            DeviceHealthSleep.ScoreBean.PDetailBean pDetail = data.getpDetail();
            // Without sub-scores the band text is final.
            if (pDetail != null) {
                // getSleepLevel returns 1, 2, 3, 5 or 6 for a non-null pDetail, so each level has
                // a case below.
                int index = getSleepLevel(pDetail);
                Logger.logInfo("HealthManager", "HealthManager.getSleepScopeDesc index:" + index + " sleepStartTime:" + sleepStartTime + " countLater10:" + allLaterSleepCount);
                switch (index) {
                    case 6:
                        // For DAY, text Z is chosen when sleep started at or after 22:00 of the
                        // night it belongs to. Starts before noon are measured against 22:00 of
                        // the previous day. For example, 23:30 and 01:15 both count as late, but
                        // 21:00 does not.
                        if (type == HealthSleepFragment.Type.DAY) {
                            Calendar c = Calendar.getInstance();
                            // sleepStartTime is in seconds, and the calendar uses the device's
                            // default time zone.
                            c.setTimeInMillis(sleepStartTime * 1000L);
                            Date sleepStartTimeDate = c.getTime();
                            if (c.get(Calendar.HOUR_OF_DAY) < 12) {
                                c.add(Calendar.DATE, -1);
                            }
                            c.set(Calendar.HOUR_OF_DAY, 22);
                            c.set(Calendar.MINUTE, 0);
                            c.set(Calendar.SECOND, 0);
                            c.set(Calendar.MILLISECOND, 0);
                            if (!sleepStartTimeDate.before(c.getTime())) {
                                sleepDescArray = context.getResources().getStringArray(R.array.Z);
                                if (sleepDescArray.length == 2) {
                                    sleepDescArray[0] = String.format(LocaleUtil.getDefault(), sleepDescArray[0],
                                            TimeFormat.formatTime(sleepStartTime, "HH:mm"));
                                }
                            }
                        } else if (type == HealthSleepFragment.Type.WEEK) {
                            // For WEEK and MONTH, a single night of data selects a fixed array.
                            // More nights format the count of late nights and the clock time of
                            // dateMillisWeek, which is also in seconds. A totalSleepCount of 0 or
                            // less keeps the band text.
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(dateMillisWeek * 1000L);
                            Date sleepStartTimeDate = c.getTime();
                            if (totalSleepCount == 1) {
                                sleepDescArray = context.getResources().getStringArray(R.array.c0);
                            } else if (totalSleepCount > 1) {
                                sleepDescArray = context.getResources().getStringArray(R.array.b0);
                                if (sleepDescArray.length == 2) {
                                    // The first argument fills the count slot and the second fills
                                    // the time slot formatted as HH:mm.
                                    sleepDescArray[0] = String.format(LocaleUtil.getDefault(), sleepDescArray[0],
                                            allLaterSleepCount,
                                            TimeFormat.formatTime(sleepStartTimeDate.getTime() / 1000, "HH:mm"));
                                }
                            }
                        } else if (type == HealthSleepFragment.Type.MONTH) {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(dateMillisWeek * 1000L);
                            Date sleepStartTimeDate = c.getTime();
                            if (totalSleepCount == 1) {
                                sleepDescArray = context.getResources().getStringArray(R.array.F);
                            } else if (totalSleepCount > 1) {
                                sleepDescArray = context.getResources().getStringArray(R.array.a0);
                                if (sleepDescArray.length == 2) {
                                    sleepDescArray[0] = String.format(LocaleUtil.getDefault(), sleepDescArray[0],
                                            allLaterSleepCount,
                                            TimeFormat.formatTime(sleepStartTimeDate.getTime() / 1000, "HH:mm"));
                                }
                            }
                        }
                        break;
                    case 5:
                        if (type == HealthSleepFragment.Type.DAY) {
                            // Light-sleep text replaces the band only when the light percentage is
                            // below 70.
                            if (sleepLightPercent < 70) {
                                sleepDescArray = context.getResources().getStringArray(R.array.W);
                            }
                        } else if (type == HealthSleepFragment.Type.WEEK) {
                            if (totalSleepCount == 1) {
                                sleepDescArray = context.getResources().getStringArray(R.array.c0);
                            } else if (totalSleepCount > 1) {
                                if (sleepLightPercent < 70) {
                                    sleepDescArray = context.getResources().getStringArray(R.array.Y);
                                }
                            }
                        } else if (type == HealthSleepFragment.Type.MONTH) {
                            if (totalSleepCount == 1) {
                                sleepDescArray = context.getResources().getStringArray(R.array.F);
                            } else if (totalSleepCount > 1) {
                                if (sleepLightPercent < 70) {
                                    sleepDescArray = context.getResources().getStringArray(R.array.X);
                                }
                            }
                        }
                        break;
                    case 3:
                        if (type == HealthSleepFragment.Type.DAY) {
                            // Awake text is used when awakeCount is below 20 or above 60. For
                            // example, 45 keeps the band text. The DAY variants format awakeCount
                            // into the first line.
                            if (awakeCount < 20) {
                                sleepDescArray = context.getResources().getStringArray(R.array.Q);
                                if (sleepDescArray.length == 2) {
                                    sleepDescArray[0] = String.format(LocaleUtil.getDefault(), sleepDescArray[0], awakeCount);
                                }
                            } else if (awakeCount > 60) {
                                sleepDescArray = context.getResources().getStringArray(R.array.R);
                                if (sleepDescArray.length == 2) {
                                    sleepDescArray[0] = String.format(LocaleUtil.getDefault(), sleepDescArray[0], awakeCount);
                                }
                            }
                        } else if (type == HealthSleepFragment.Type.WEEK) {
                            if (totalSleepCount == 1) {
                                sleepDescArray = context.getResources().getStringArray(R.array.c0);
                            } else if (totalSleepCount > 1) {
                                if (awakeCount < 20) {
                                    sleepDescArray = context.getResources().getStringArray(R.array.U);
                                    if (sleepDescArray.length == 2) {
                                        sleepDescArray[0] = String.format(LocaleUtil.getDefault(), sleepDescArray[0], awakeCount);
                                    }
                                } else if (awakeCount > 60) {
                                    sleepDescArray = context.getResources().getStringArray(R.array.V);
                                }
                            }
                        } else if (type == HealthSleepFragment.Type.MONTH) {
                            if (totalSleepCount == 1) {
                                sleepDescArray = context.getResources().getStringArray(R.array.F);
                            } else if (totalSleepCount > 1) {
                                if (awakeCount < 20) {
                                    sleepDescArray = context.getResources().getStringArray(R.array.S);
                                    if (sleepDescArray.length == 2) {
                                        sleepDescArray[0] = String.format(LocaleUtil.getDefault(), sleepDescArray[0], awakeCount);
                                    }
                                } else if (awakeCount > 60) {
                                    sleepDescArray = context.getResources().getStringArray(R.array.T);
                                }
                            }
                        }
                        break;
                    case 2:
                        if (type == HealthSleepFragment.Type.DAY) {
                            // Deep-sleep text is used only when the deep percentage is at least
                            // 55, and that percentage is formatted into the first line.
                            if (sleepDeepPercent >= 55) {
                                sleepDescArray = context.getResources().getStringArray(R.array.N);
                                if (sleepDescArray.length == 2) {
                                    sleepDescArray[0] = String.format(LocaleUtil.getDefault(), sleepDescArray[0], sleepDeepPercent);
                                }
                            }
                        } else if (type == HealthSleepFragment.Type.WEEK) {
                            if (totalSleepCount == 1) {
                                sleepDescArray = context.getResources().getStringArray(R.array.c0);
                            } else if (totalSleepCount > 1) {
                                if (sleepDeepPercent >= 55) {
                                    sleepDescArray = context.getResources().getStringArray(R.array.P);
                                    if (sleepDescArray.length == 2) {
                                        sleepDescArray[0] = String.format(LocaleUtil.getDefault(), sleepDescArray[0], sleepDeepPercent);
                                    }
                                }
                            }
                        } else if (type == HealthSleepFragment.Type.MONTH) {
                            if (totalSleepCount == 1) {
                                sleepDescArray = context.getResources().getStringArray(R.array.F);
                            } else if (totalSleepCount > 1) {
                                if (sleepDeepPercent >= 55) {
                                    sleepDescArray = context.getResources().getStringArray(R.array.O);
                                    if (sleepDescArray.length == 2) {
                                        sleepDescArray[0] = String.format(LocaleUtil.getDefault(), sleepDescArray[0], sleepDeepPercent);
                                    }
                                }
                            }
                        }
                        break;
                    case 1:
                        if (type == HealthSleepFragment.Type.DAY) {
                            // Duration is checked against 360 minutes (6 h) and 600 minutes (10
                            // h). Between the two, the band text stays.
                            if (sleepDuration < 360) {
                                sleepDescArray = context.getResources().getStringArray(R.array.H);
                                if (sleepDescArray.length == 2) {
                                    // The text shows sleepDurationTotal split into hours and
                                    // minutes, while the test above uses sleepDuration. For
                                    // example, 335 is formatted as 5 and 35.
                                    sleepDescArray[0] = String.format(LocaleUtil.getDefault(), sleepDescArray[0],
                                            sleepDurationTotal / 60, (sleepDurationTotal % 60));
                                }
                            } else if (sleepDuration > 600) {
                                sleepDescArray = context.getResources().getStringArray(R.array.I);
                            }
                        } else if (type == HealthSleepFragment.Type.WEEK) {
                            if (totalSleepCount == 1) {
                                sleepDescArray = context.getResources().getStringArray(R.array.c0);
                            } else if (totalSleepCount > 1) {
                                if (sleepDuration < 360) {
                                    sleepDescArray = context.getResources().getStringArray(R.array.L);
                                    if (sleepDescArray.length == 2) {
                                        sleepDescArray[0] = String.format(LocaleUtil.getDefault(), sleepDescArray[0],
                                                sleepDurationTotal / 60, (sleepDurationTotal % 60));
                                    }
                                } else if (sleepDuration > 600) {
                                    sleepDescArray = context.getResources().getStringArray(R.array.M);
                                    if (sleepDescArray.length == 2) {
                                        sleepDescArray[0] = String.format(LocaleUtil.getDefault(), sleepDescArray[0],
                                                sleepDurationTotal / 60, (sleepDurationTotal % 60));
                                    }
                                }
                            }
                        } else if (type == HealthSleepFragment.Type.MONTH) {
                            if (totalSleepCount == 1) {
                                sleepDescArray = context.getResources().getStringArray(R.array.F);
                            } else if (totalSleepCount > 1) {
                                if (sleepDuration < 360) {
                                    sleepDescArray = context.getResources().getStringArray(R.array.J);
                                } else if (sleepDuration > 600) {
                                    sleepDescArray = context.getResources().getStringArray(R.array.K);
                                }
                            }
                        }
                        break;
                }
            }
        }
        // The result is the resource array as selected, possibly with its first element replaced
        // by formatted text. Its length is whatever that resource defines.
        return sleepDescArray;
    }
}
