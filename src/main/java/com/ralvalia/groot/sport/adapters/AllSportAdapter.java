/*
 * Binds sport history records to rows of a multi-type list, picking the layout from each record's
 * item type: pace rows for types with distance, heart-rate rows for types without, speed rows for
 * rides, and month header rows. convert handles month headers first. Then it fills what every
 * workout row shares (sport name, icon, start time) and finally the type-specific figures, using
 * the user's length unit read from the user service on each bind.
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

public class AllSportAdapter extends BaseMultiItemQuickAdapter<SportHistory.Data, BaseViewHolder> {


    /**
     * Each registered type gets its own layout, and the view IDs that convert writes for a type
     * must exist in that type's layout.
     */
    public AllSportAdapter(List<SportHistory.Data> data) {
        super(data);
        addItemType(SportHistory.Data.TYPE_HAS_DISTANCE, R.layout.item_sport_pace);
        addItemType(SportHistory.Data.TYPE_HAS_NOT_DISTANCE, R.layout.item_sport_heart_rate);
        addItemType(SportHistory.Data.TYPE_RIDE, R.layout.item_sport_speed);
        addItemType(SportHistory.Data.TYPE_MONTH_TITLE, R.layout.item_sport_month);
    }

    @Override
    public void convert(BaseViewHolder helper, SportHistory.Data item) {
        int itemViewType = helper.getItemViewType();
        // Month headers show only the record's time as year-month and return before any unit or
        // time-of-day work.
        if (itemViewType == SportHistory.Data.TYPE_MONTH_TITLE) {
            String yearMonth = TimeFormat.formatTime(item.getTime(), "yyyy-MM");
            helper.setText(R.id.month_text, yearMonth);
            return;
        }
        // This is read on every bind, so a unit change shows on any row bound after it.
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
        // The hour is formatted again in 24-hour form only to choose the suffix. Hours 0–11 get AM
        // and 12–23 get PM, so in 12-hour mode a 13:05 start gets PM appended to the 12-hour text.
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
                // The pace fields are filled by the unit branch below, and both are split from the
                // item's total pace in seconds.
                int paceMinutes;
                int paceSeconds;
                //单位 (1 = metric)
                if (distanceUnit == UnitInfo.UNIT_METRIC) {
                    helper.setText(R.id.distance_unit_text, R.string.unit_km);
                    // In metric the stored seconds split directly: 330 gives 5 minutes and 30
                    // seconds.
                    paceMinutes = item.getTotalPace() / 60;
                    paceSeconds = item.getTotalPace() % 60;
                } else {
                    // Distance here is the stored total divided by 1000 (5230 becomes 5.23), and
                    // SportUtil converts it for display in miles.
                    distance = SportUtil.convertToImperial(distance);
                    // For miles the stored seconds are scaled by 1.6094 and then truncated to
                    // whole numbers: 330 × 1.6094 ≈ 531.1, which gives 8 minutes and 51 seconds.
                    paceMinutes = (int) (item.getTotalPace() * 1.6094 / 60);
                    paceSeconds = (int) (item.getTotalPace() * 1.6094 % 60);
                    helper.setText(R.id.distance_unit_text, R.string.unit_mile);
                }
                helper.setText(R.id.distance_text, "" + SportUtil.formatDistance(distance));
                helper.setText(R.id.sport_time_text, timeText);
                helper.setText(R.id.duration_text, TimeFormat.formatDuration(item.getTotalTime()));
                // Minutes and seconds are zero-padded to two digits and joined with ' and ''
                // marks, so 5 and 30 show as 05'30''. Calories print as a plain integer.
                helper.setText(R.id.pace_text, String.format(Locale.getDefault(), "%02d%s%02d%s", paceMinutes, "'", paceSeconds, "''"))
                        .setText(R.id.calorie_text, String.format(Locale.getDefault(), "%d", item.getTotalCalorie()));
                break;
            }
            // Rows without distance show heart rate through a format string resource instead of
            // distance and pace.
            case SportHistory.Data.TYPE_HAS_NOT_DISTANCE: {
                helper.setText(R.id.duration_text, TimeFormat.formatDuration(item.getTotalTime()));
                helper.setText(R.id.sport_time_text, timeText);
                int heart_rate = item.getTotalHeartRate();
                helper.setText(R.id.heart_rate_text, String.format(LocaleUtil.getDefault(), context.getString(R.string.heart_rate_format), heart_rate))
                        .setText(R.id.calorie_text, String.format(LocaleUtil.getDefault(), "%d", item.getTotalCalorie()));
                break;
            }
            case SportHistory.Data.TYPE_RIDE: {
                //运动距离
                float distance = (float) item.getTotalDistance() / 1000;
                // Rides show speed in the pace field, printed with two decimals. The speed goes
                // through the same imperial conversion as the distance.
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
                helper.setText(R.id.pace_text, String.format(LocaleUtil.getDefault(), "%.2f", speed))
                        .setText(R.id.calorie_text, String.format(LocaleUtil.getDefault(), "%d", item.getTotalCalorie()));
                break;
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
