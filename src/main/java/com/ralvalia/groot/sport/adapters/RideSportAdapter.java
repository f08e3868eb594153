/*
 * Binds sport history records to list rows, registering layouts for rows without distance, ride
 * rows and month headers. Month headers show the record's time as year-month. Workout rows get the
 * sport name, icon and start time, then either heart rate or distance, duration, speed and
 * calories depending on the item type. Values are converted with SportUtil whenever the user's
 * length unit is not metric.
 */
package com.ralvalia.groot.sport.adapters;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.utils.SportUtil;
import com.ralvalia.groot.global.model.entity.UnitInfo;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.util.TimeUtil;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.sport.model.entity.SportHistory;
import com.ralvalia.groot.sport.ui.R;

import java.util.List;
import java.util.Locale;

public class RideSportAdapter extends BaseMultiItemQuickAdapter<SportHistory.Data, BaseViewHolder> {


    /**
     * These three registered types decide which layout a row inflates, and the view IDs written in
     * convert must exist in the matching layout.
     */
    public RideSportAdapter(List<SportHistory.Data> data) {
        super(data);
        addItemType(SportHistory.Data.TYPE_HAS_NOT_DISTANCE, R.layout.item_sport_heart_rate);
        addItemType(SportHistory.Data.TYPE_RIDE, R.layout.item_sport_speed);
        addItemType(SportHistory.Data.TYPE_MONTH_TITLE, R.layout.item_sport_month);
    }

    @Override
    public void convert(BaseViewHolder helper, SportHistory.Data item) {
        int itemViewType = helper.getItemViewType();
        // A month header needs only year-month text, so it returns before the unit lookup and time
        // formatting.
        if (itemViewType == SportHistory.Data.TYPE_MONTH_TITLE) {
            String yearMonth = TimeFormat.formatTime(item.getTime(), "yyyy-MM");
            helper.setText(R.id.month_text, yearMonth);
            return;
        }
        // The length unit is read from the user service on every bind rather than stored in the
        // adapter.
        int distanceUnit = ModuleManager.getInstance().getUserService().getLengthUnit();
        Context context = helper.itemView.getContext();
        String sportType = item.getType();
        //运动类型
        String sportName = SportUtil.getSportNameByKey(context, sportType);
        //根据不同运动类型 显示不同图标
        int iconRes = SportUtil.getSportIconRes(context, sportType);
        helper.setText(R.id.sport_name_text, sportName);
        helper.setImageResource(R.id.sport_icon_image, iconRes);
        //运动时间
        boolean twelveHour = TimeUtil.is12HourFormat();
        String timePattern = twelveHour
                ? context.getString(R.string.time_format_12h) : context.getString(R.string.time_format_24h);
        String timeText = TimeFormat.formatTime(item.getTime(), timePattern);
        // The hour is parsed in 24-hour form only to choose the suffix: hours 0–11 append AM and
        // 12–23 append PM. With a 24-hour display no suffix is added.
        String hour = TimeFormat.formatTime(item.getTime(), "HH");
        int hours = Integer.parseInt(hour);
        if (twelveHour && hours < 12) {
            timeText = timeText + "AM";
        } else if (twelveHour) {
            timeText = timeText + "PM";
        }
        switch (itemViewType) {
            case SportHistory.Data.TYPE_HAS_DISTANCE: {
                //运动距离
                float distance = (float) item.getTotalDistance() / 1000;
                //单位 (1 = metric)
                if (distanceUnit == UnitInfo.UNIT_METRIC) {
                    helper.setText(R.id.distance_unit_text, R.string.unit_km);
                } else {
                    distance = SportUtil.convertToImperial(distance);
                    helper.setText(R.id.distance_unit_text, R.string.unit_mile);
                }
                helper.setText(R.id.distance_text, "" + SportUtil.formatDistance(distance));
                helper.setText(R.id.sport_time_text, timeText);
                helper.setText(R.id.duration_text, TimeFormat.formatDuration(item.getTotalTime()));
                helper.setText(R.id.pace_text, String.format(Locale.getDefault(), "%02d%s%02d%s", item.getTotalPace() / 60, "'", item.getTotalPace() % 60, "''"))
                        .setText(R.id.calorie_text, String.format(Locale.getDefault(), "%d", item.getTotalCalorie()));
                break;
            }
            case SportHistory.Data.TYPE_HAS_NOT_DISTANCE: {
                helper.setText(R.id.duration_text, TimeFormat.formatDuration(item.getTotalTime()));
                helper.setText(R.id.sport_time_text, timeText);
                int heart_rate = item.getTotalHeartRate();
                // Heart rate is placed into a localized format string resource, and calories print
                // as a plain integer, both with LocaleUtil's locale.
                helper.setText(R.id.heart_rate_text, String.format(LocaleUtil.getDefault(), context.getString(R.string.heart_rate_format), heart_rate))
                        .setText(R.id.calorie_text, String.format(LocaleUtil.getDefault(), "%d", item.getTotalCalorie()));
                break;
            }
            case SportHistory.Data.TYPE_RIDE: {
                //运动距离
                float distance = (float) item.getTotalDistance() / 1000;
                // Ride speed is taken as stored and is converted by SportUtil alongside the
                // distance when the unit is not metric.
                float speed = item.getSpeed();
                //单位 (1 = metric)
                if (distanceUnit == UnitInfo.UNIT_METRIC) {
                    helper.setText(R.id.distance_unit_text, R.string.unit_km);
                } else {
                    distance = SportUtil.convertToImperial(distance);
                    helper.setText(R.id.distance_unit_text, R.string.unit_mile);
                    speed = SportUtil.convertToImperial(speed);
                }
                helper.setText(R.id.distance_text, "" + SportUtil.formatDistance(distance));
                helper.setText(R.id.sport_time_text, timeText);
                helper.setText(R.id.duration_text, TimeFormat.formatDuration(item.getTotalTime()));
                // Speed is rounded to two decimals, so 23.456 shows as 23.46.
                helper.setText(R.id.pace_text, String.format(LocaleUtil.getDefault(), "%.2f", speed))
                        .setText(R.id.calorie_text, String.format(LocaleUtil.getDefault(), "%d", item.getTotalCalorie()));
                break;
            }
        }

    }

}
