/*
 * Shows a vertical list of Schedule rows through ScheduleAdapter. newInstance stores a string
 * under the "tag" argument. initView finds the list view and ties a new, empty schedules list to
 * the adapter, and initData fills that list and notifies the adapter. initView must run before
 * initData, since schedules and adapter are null until it does.
 */
package com.ralvalia.groot.main.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.main.base.BaseMainFragment;
import com.ralvalia.groot.main.model.entity.Schedule;
import com.ralvalia.groot.main.ui.R;

import java.util.ArrayList;
import java.util.List;

public class TodayFragment extends BaseMainFragment {

    /**
     * Packs val into the arguments Bundle, so the value survives fragment recreation, which a
     * constructor parameter would not.
     */
    public static BaseMainFragment newInstance(String val) {

        Bundle args = new Bundle();
        args.putString("tag", val);
        TodayFragment fragment = new TodayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDeviceChange(Device.State connected) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates layout r with no parent, so the root is not attached here.
        return inflater.inflate(R.layout.r, null);
    }

    /**
     * Backing list for adapter; it is created in initView and filled in initData.
     */
    public List<Schedule> schedules;
    public ScheduleAdapter adapter;

    @Override
    public void initView(View root, Bundle savedInstanceState) {
        // The view with id b0 is cast to RyRecyclerView and used as a RecyclerView, so the cast
        // fails if that id belongs to another view type.
        RecyclerView scheduleList = (RyRecyclerView) root.findViewById(R.id.b0);
        schedules = new ArrayList<>();
        // Created over the schedules list. initData adds to that list and relies on
        // notifyDataSetChanged to have the rows redrawn.
        adapter = new ScheduleAdapter(schedules);
        // A LinearLayoutManager given only a context lays the rows out vertically.
        scheduleList.setLayoutManager(new LinearLayoutManager(context));
        scheduleList.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Adds eighteen Schedule entries, each with the same title, then calls
        // notifyDataSetChanged once for the whole batch rather than once per insert.
        Schedule schedule = new Schedule();
        schedule.setTitle("222222");
        schedules.add(schedule);
        Schedule schedule1 = new Schedule();
        schedule1.setTitle("222222");
        schedules.add(schedule1);
        Schedule schedule2 = new Schedule();
        schedule2.setTitle("222222");
        schedules.add(schedule2);
        Schedule schedule3 = new Schedule();
        schedule3.setTitle("222222");
        schedules.add(schedule3);
        Schedule schedule4 = new Schedule();
        schedule4.setTitle("222222");
        schedules.add(schedule4);
        Schedule schedule5 = new Schedule();
        schedule5.setTitle("222222");
        schedules.add(schedule5);
        Schedule schedule6 = new Schedule();
        schedule6.setTitle("222222");
        schedules.add(schedule6);
        Schedule schedule7 = new Schedule();
        schedule7.setTitle("222222");
        schedules.add(schedule7);
        Schedule schedule8 = new Schedule();
        schedule8.setTitle("222222");
        schedules.add(schedule8);
        Schedule schedule9 = new Schedule();
        schedule9.setTitle("222222");
        schedules.add(schedule9);
        Schedule schedule10 = new Schedule();
        schedule10.setTitle("222222");
        schedules.add(schedule10);
        Schedule schedule11 = new Schedule();
        schedule11.setTitle("222222");
        schedules.add(schedule11);
        Schedule schedule12 = new Schedule();
        schedule12.setTitle("222222");
        schedules.add(schedule12);
        Schedule schedule13 = new Schedule();
        schedule13.setTitle("222222");
        schedules.add(schedule13);
        Schedule schedule14 = new Schedule();
        schedule14.setTitle("222222");
        schedules.add(schedule14);
        Schedule schedule15 = new Schedule();
        schedule15.setTitle("222222");
        schedules.add(schedule15);
        Schedule schedule16 = new Schedule();
        schedule16.setTitle("222222");
        schedules.add(schedule16);
        Schedule schedule17 = new Schedule();
        schedule17.setTitle("222222");
        schedules.add(schedule17);
        adapter.notifyDataSetChanged();
    }


    /**
     * Non-static inner adapter for Schedule items. BaseQuickAdapter inflates each row from layout
     * F and passes it to convert together with its item.
     */
    public class ScheduleAdapter extends BaseQuickAdapter<Schedule, BaseViewHolder> {

        public ScheduleAdapter(@Nullable List<Schedule> data) {
            super(R.layout.F, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, Schedule item) {

        }
    }
}
