package com.ralvalia.groot.device.utils;

import android.content.Context;

import com.ralvalia.groot.device.model.entity.AlarmClockRepeatItem;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.global.device.model.AlarmClockInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The repeat choices of the alarm screens, in menu order: never, every day, workdays and custom
 * days (AlarmClockRepeatItem.NEVER..CUSTOM are their positions), and the item that describes an
 * alarm's repeat list.
 */
public class AlarmManager {

    private final Context context;

    private final List<AlarmClockRepeatItem> repeatItems = new ArrayList<>();

    public AlarmManager(Context context) {
        this.context = context;
        repeatItems.add(new AlarmClockRepeatItem().setPosition(AlarmClockRepeatItem.NEVER)
                .setTitle(context.getString(R.string.device_alarm_repeat_never))
                .setRepeatTypeList(Collections.singletonList(AlarmClockInfo.RepeatType.NEVER)));
        repeatItems.add(new AlarmClockRepeatItem().setPosition(AlarmClockRepeatItem.EVERYDAY)
                .setTitle(context.getString(R.string.device_alarm_repeat_everyday))
                .setRepeatTypeList(Collections.singletonList(AlarmClockInfo.RepeatType.EVERYDAY)));
        repeatItems.add(new AlarmClockRepeatItem().setPosition(AlarmClockRepeatItem.WORKDAY)
                .setTitle(context.getString(R.string.device_alarm_repeat_workday))
                .setRepeatTypeList(Collections.singletonList(AlarmClockInfo.RepeatType.WORKDAY)));
        repeatItems.add(new AlarmClockRepeatItem().setPosition(AlarmClockRepeatItem.CUSTOM)
                .setTitle(context.getString(R.string.device_alarm_repeat_custom)));
    }

    /** The four preset items, in the order of getTitles. */
    public List<AlarmClockRepeatItem> getRepeatItems() {
        return repeatItems;
    }

    public List<String> getTitles() {
        List<String> titles = new ArrayList<>();
        for (AlarmClockRepeatItem item : repeatItems) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /**
     * The preset whose single repeat type is the alarm's (an empty list counts as never); any
     * other list is custom days, titled with the days it holds, Monday first.
     */
    public AlarmClockRepeatItem findRepeatItem(List<AlarmClockInfo.RepeatType> repeatTypes) {
        if (repeatTypes == null || repeatTypes.isEmpty()) {
            return repeatItems.get(AlarmClockRepeatItem.NEVER);
        }
        if (repeatTypes.size() == 1) {
            for (int i = 0; i < AlarmClockRepeatItem.CUSTOM; i++) {
                if (repeatItems.get(i).getRepeatTypeList().get(0) == repeatTypes.get(0)) {
                    return repeatItems.get(i);
                }
            }
        }
        int[] dayNames = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
                R.string.friday, R.string.saturday, R.string.sunday};
        StringBuilder title = new StringBuilder();
        for (int day = 1; day <= 7; day++) {
            if (repeatTypes.contains(AlarmClockInfo.RepeatType.from(day))) {
                if (title.length() > 0) {
                    title.append(' ');
                }
                title.append(context.getString(dayNames[day - 1]));
            }
        }
        return new AlarmClockRepeatItem().setPosition(AlarmClockRepeatItem.CUSTOM)
                .setTitle(title.toString())
                .setRepeatTypeList(new ArrayList<>(repeatTypes));
    }
}
