/*
 * Binds running history records to list rows with two layouts, one for workout rows and one for
 * month headers. A month header shows only the record's time as year-month. Every other row gets
 * the sport name and icon, distance with its unit label, start time with an AM/PM suffix in
 * 12-hour mode, duration, pace and calories. Kilometres or miles follow the user's length unit,
 * read on every bind.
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

public class RunSportAdapter extends BaseMultiItemQuickAdapter<SportHistory.Data, BaseViewHolder> {

    public RunSportAdapter(List<SportHistory.Data> data) {
        super(data);
        addItemType(SportHistory.Data.TYPE_HAS_DISTANCE, R.layout.item_run_sport);
        addItemType(SportHistory.Data.TYPE_MONTH_TITLE, R.layout.item_sport_month);
    }

    @Override
    public void convert(BaseViewHolder helper, SportHistory.Data item) {
        // The holder's view type chooses the branch: a month header needs only the year-month
        // text, and everything else is filled as a workout row.
        if (helper.getItemViewType() == SportHistory.Data.TYPE_MONTH_TITLE) {
            String yearMonth = TimeFormat.formatTime(item.getTime(), "yyyy-MM");
            helper.setText(R.id.month_text, yearMonth);
        } else {
            int distanceUnit = ModuleManager.getInstance().getUserService().getLengthUnit();
            Context context = helper.itemView.getContext();
            String sportType = item.getType();
            //运动类型
            String sportName = SportUtil.getSportNameByKey(context, sportType);
            //根据不同运动类型 显示不同图标
            int iconRes = SportUtil.getSportIconRes(context, sportType);
            helper.setText(R.id.sport_name_text, sportName);
            helper.setImageResource(R.id.sport_icon_image, iconRes);
            //运动距离
            float distance = (float) item.getTotalDistance() / 1000;
            //单位 (1 = metric)
            int paceMinutes;
            int paceSeconds;
            // In metric the stored pace seconds split directly, so 330 shows as 05'30''. Otherwise
            // the distance is converted, and the pace seconds are multiplied by 1.6094 before
            // splitting: 330 becomes about 531.1, which truncates to 08'51''.
            if (distanceUnit == UnitInfo.UNIT_METRIC) {
                helper.setText(R.id.distance_unit_text, R.string.unit_km);
                paceMinutes = item.getTotalPace() / 60;
                paceSeconds = item.getTotalPace() % 60;
            } else {
                distance = SportUtil.convertToImperial(distance);
                helper.setText(R.id.distance_unit_text, R.string.unit_mile);
                paceMinutes = (int) (item.getTotalPace() * 1.6094 / 60);
                paceSeconds = (int) (item.getTotalPace() * 1.6094 % 60);
            }

            //运动时间
            boolean twelveHour = TimeUtil.is12HourFormat();
            String timePattern = twelveHour
                    ? context.getString(R.string.time_format_12h) : context.getString(R.string.time_format_24h);
            String timeText = TimeFormat.formatTime(item.getTime(), timePattern);
            String hour = TimeFormat.formatTime(item.getTime(), "HH");
            // The 24-hour hour decides the suffix: 0–11 appends AM and 12–23 appends PM, and only
            // when 12-hour display is on.
            int hours = Integer.parseInt(hour);
            if (twelveHour && hours < 12) {
                timeText = timeText + "AM";
            } else if (twelveHour) {
                timeText = timeText + "PM";
            }

            helper.setText(R.id.distance_text, "" + SportUtil.formatDistance(distance));
            helper.setText(R.id.sport_time_text, timeText);
            helper.setText(R.id.duration_text, TimeFormat.formatDuration(item.getTotalTime()));
            // Pace minutes and seconds are zero-padded to two digits with ' and '' marks, and
            // calories print as a plain integer, both with LocaleUtil's locale.
            helper.setText(R.id.pace_text, String.format(LocaleUtil.getDefault(), "%02d%s%02d%s", paceMinutes, "'", paceSeconds, "''"))
                    .setText(R.id.calorie_text, String.format(LocaleUtil.getDefault(), "%d", item.getTotalCalorie()));
        }
    }
}
