/*
 * Lists the alarm clocks stored on the current device and lets the user add, open and toggle them.
 * The list is fetched through getBleService on start and each time the device reports CONNECTED.
 * It is copied into alarmClocks, the same list the adapter draws from, and then redrawn. Opening
 * an entry or adding one starts the detail screen with request code 100, and a RESULT_OK return
 * reloads the list. Toggling a row's switch writes that entry back to the device and reverts the
 * switch when the write cannot be done.
 */
package com.ralvalia.groot.device.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.EmptyView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.SwitchButton;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.utils.AlarmManager;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.AlarmClockInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeviceAlarmClockActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * Created in initData; convert uses it to turn an entry's repeat type list into the repeat
     * label.
     */
    public AlarmManager alarmManager;
    /**
     * This is the same list object the adapter was built with in initView. It is cleared and
     * refilled in place, because assigning a new list would detach it from the adapter.
     */
    public ArrayList<AlarmClockInfo> alarmClocks;
    /**
     * Largest id in the last non-empty list loaded; passed to the detail screen only when adding a
     * new alarm.
     */
    public int maxClockId;
    /**
     * True when the current device's pid is 0x0E; the add icon is then hidden.
     */
    public boolean isTargetDevice;
    public AlarmClockAdapter adapter;

    @Override
    public void onDeviceStateChange(Device.State state) {
        // Only CONNECTED triggers a reload; other states leave the shown list as it is.
        switch (state) {
            case CONNECTED:
                loadAlarmClocks();
                break;
            default:
                break;
        }
    }

    public final void loadAlarmClocks() {
        // When disconnected it returns without clearing, so the last loaded list stays on screen.
        if (!isDeviceConnected()) {
            return;
        }
        // Both onCache and onSuccess replace the shown list, so whichever arrives later is what
        // stays. A failure only logs and keeps the current rows.
        getBleService().getDeviceAlarmClockList(new AsyncCallback<List<AlarmClockInfo>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onCache(List<AlarmClockInfo> result) {
                Logger.logInfo(logTag, "DeviceAlarmClockActivity.getDeviceAlarmClockList onSuccess onCache:"+ GSON.toJson(result));
                updateAlarmClockList(result);
            }

            @Override
            public void onSuccess(List<AlarmClockInfo> result) {
                Logger.logInfo(logTag, "DeviceAlarmClockActivity.getDeviceAlarmClockList onSuccess:"+ GSON.toJson(result));
                updateAlarmClockList(result);
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error e) {
                Logger.logError(logTag, "DeviceAlarmClockActivity.getDeviceAlarmClockList onFailure:"+ e);
            }
        });
    }

    /**
     * Called after a successful save. It fetches the list again but only logs the outcome, leaving
     * alarmClocks and the rows unchanged. Unlike loadAlarmClocks, it does not check the connection
     * first.
     */
    public final void refreshAlarmCache() {
        getBleService().getDeviceAlarmClockList(new AsyncCallback<List<AlarmClockInfo>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(List<AlarmClockInfo> result) {
                Logger.logInfo(logTag, "DeviceAlarmClockActivity.getDeviceAlarmClockList refreshCache success");
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error e) {
                Logger.logInfo(logTag, "DeviceAlarmClockActivity.getDeviceAlarmClockList refreshCache fail");
            }
        });
    }

    public final void updateAlarmClockList(List<AlarmClockInfo> newAlarmClocks) {
        alarmClocks.clear();
        alarmClocks.addAll(newAlarmClocks);
        if (!alarmClocks.isEmpty()) {
            // The id comes from the largest id, as the list comes sorted by time. An empty result
            // leaves maxClockId at its previous value.
            maxClockId = alarmClocks.get(0).getId();
            for (AlarmClockInfo alarmClock : alarmClocks) {
                maxClockId = Math.max(maxClockId, alarmClock.getId());
            }
        }
        adapter.notifyDataSetChanged();
        if (alarmClocks.isEmpty()) {
            // A new EmptyView with the empty icon and message is set each time a load ends with no
            // entries.
            adapter.setEmptyView(new EmptyView(context)
                    .setIcon(R.drawable.emptyIcon)
                    .setMessage(getString(R.string.alarm_clock_empty)));
        }
    }

    /**
     * When the device is disconnected, this sends nothing. Then, as when the save fails, the
     * entry's switch goes back to the state the device still keeps.
     */
    public final void saveAlarmClock(AlarmClockInfo alarmClockInfo) {
        if (!isDeviceConnected()) {
            // Callers have already set enable to the switch's new state, so flipping it restores
            // the previous value. Example: switching on sets true, this sets it back to false, and
            // the redraw moves the switch back off.
            alarmClockInfo.setEnable(!alarmClockInfo.isEnable());
            adapter.notifyDataSetChanged();
            return;
        }
        // The loading dialog is dismissed in both callbacks through dismissLoadingDialogOnUi.
        showLoadingDialog();
        Logger.logInfo(logTag, "saveAlarmClock:"+ GSON.toJson(alarmClockInfo));
        getBleService().saveDeviceAlarmClock(alarmClockInfo, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(Void result) {
                Logger.logInfo(logTag, "saveDeviceAlarmClock: OnSuccess");
                dismissLoadingDialogOnUi();
                refreshAlarmCache();
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error e) {
                Logger.logError(logTag, "DeviceAlarmClockActivity.saveAlarmClock onFailure" + e);
                dismissLoadingDialogOnUi();
                // Same revert as the disconnected case, followed by a save-failed message.
                alarmClockInfo.setEnable(!alarmClockInfo.isEnable());
                adapter.notifyDataSetChanged();
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.save_failed));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_alarm_clock);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the one openAlarmDetail uses; other results are ignored.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == 100) {
            loadAlarmClocks();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.iv_add) {
            // At most five alarms: with five or more listed, the add icon shows a limit message
            // instead of opening the detail screen.
            if (alarmClocks.size() >= 5) {
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.alarm_clock_limit));
            } else {
                openAlarmDetail(null);
            }
        }
    }

    /**
     * A null entry means a new alarm. Only then is maxClockId sent under "maxClockId"; an existing
     * entry is sent only as the parcelable.
     */
    public final void openAlarmDetail(AlarmClockInfo ai) {
        Intent intent = new Intent(context, DeviceAlarmClockDetailActivity.class);
        intent.putExtra("key_parcelable", ai);
        if (ai == null) {
            intent.putExtra("maxClockId", maxClockId);
        }
        startActivityForResult(intent, 100);
    }

    @Override
    public void initData() {
        // convert calls alarmManager for every row, so it must exist before any row is bound.
        alarmManager = new AlarmManager(context);
        loadAlarmClocks();
    }

    @Override
    public void initView() {
        Device device = getCurrentDevice();
        if (device != null) {
            // With no current device, isTargetDevice stays false and the add icon is shown.
            isTargetDevice = device.getPid() == 0x0E;
        }
        RyImageView iconBack = findViewById(R.id.iv_back);
        RyTextView title = findViewById(R.id.tv_title);
        RyImageView iconAdd = findViewById(R.id.iv_add);
        if (ThemeHelper.isDarkTheme()) {
            iconAdd.setImageResource(R.drawable.iconOn);
        } else {
            iconAdd.setImageResource(R.drawable.iconOff);
        }
        RecyclerView rvAlarm = findViewById(R.id.rv_alarm_clock);

        title.setText(getString(R.string.alarm_clock));
        iconBack.setOnClickListener(this);
        iconAdd.setOnClickListener(this);

        if (isTargetDevice) {
            ViewUtils.setGoneAll(iconAdd);
        } else {
            ViewUtils.setVisibleAll(iconAdd);
        }

        // The list is created here, so loadAlarmClocks and updateAlarmClockList need initView to
        // have run before they touch it.
        alarmClocks = new ArrayList<>();
        rvAlarm.setLayoutManager(new LinearLayoutManager(context));
        TextView headerView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_list_header, null);
        headerView.setText(getString(R.string.alarm_clock_header));
        adapter = new AlarmClockAdapter(alarmClocks);
        // The header occupies adapter position 0, which is why convert subtracts the header count
        // when mapping positions.
        adapter.addHeaderView(headerView);
        rvAlarm.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions at or past the list size are ignored instead of indexing alarmClocks.
                if (position >= alarmClocks.size()) {
                    return;
                }
                AlarmClockInfo alarmClock = alarmClocks.get(position);
                openAlarmDetail(alarmClock);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= alarmClocks.size()) {
                    return;
                }
                // Only the enable switch is handled. Its checked state is copied into the entry
                // before saveAlarmClock sends it.
                if (view.getId() == R.id.switch_enable) {
                    SwitchButton switchButton = (SwitchButton) view;
                    AlarmClockInfo alarmClock = alarmClocks.get(position);
                    alarmClock.setEnable(switchButton.isChecked());
                    saveAlarmClock(alarmClock);
                }
            }
        });
    }

    public class AlarmClockAdapter extends BaseQuickAdapter<AlarmClockInfo, BaseViewHolder> {
        public AlarmClockAdapter(List<AlarmClockInfo> data) {
            super(R.layout.item_alarm_clock, data);
        }

        @Override
        public void convert(BaseViewHolder holder, AlarmClockInfo item) {
            // Shown in 12-hour form: hour 15 prints "03", hour 12 stays "12" and hour 0 prints
            // "00". The AM/PM label comes separately from TimeFormat.formatScope with the same
            // hour. An empty tag falls back to the alarm clock title.
            int hour = item.getHour();
            holder.setText(R.id.tv_title, String.format(LocaleUtil.getDefault(), "%02d:%02d",
                    hour > 12 ? hour - 12 : hour,
                    item.getMinute()))
                    .setText(R.id.tv_time_scope, TimeFormat.formatScope(
                            item.getHour(),
                            ResourceLoader.getString(context, R.string.time_am),
                            ResourceLoader.getString(context, R.string.time_pm)
                            ))
                    .setText(R.id.tv_tag, TextUtils.isEmpty(item.getTag()) ? context.getString(R.string.alarm_clock) : item.getTag())
                    .setText(R.id.tv_repeat, alarmManager.findRepeatItem(item.getRepeatTypeList()).getTitle());
            final SwitchButton switchButton = holder.getView(R.id.switch_enable);
            // The state is set before this binding's listener is attached, so binding a recycled
            // row does not start a save through the new listener.
            switchButton.setCheckedImmediatelyNoEvent(item.isEnable());
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Adapter positions include the header views
                    int headerCount = getHeaderLayout() != null ? getHeaderLayout().getChildCount() : 0;
                    // Example: with one header view, a row at adapter position 3 maps to
                    // alarmClocks index 2.
                    AlarmClockInfo alarmClock = alarmClocks.get(holder.getBindingAdapterPosition() - headerCount);
                    alarmClock.setEnable(switchButton.isChecked());
                    saveAlarmClock(alarmClock);
                }
            });
        }
    }

}
