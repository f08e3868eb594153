/*
 * Shows one switch that turns the device's music control on or off. Turning it on also needs a
 * phone-side permission checked through MusicControlHelper. Each time the screen resumes with that
 * permission, the state is read from the device's switch settings. Every write sends a single
 * MUSIC_CONTROL SwitchSetting. For a device whose pid is 14, the shown state comes from the stored
 * SharedPrefsDevice flag instead of the device's value, and that flag follows each write result.
 * While disconnected, the switch is disabled and covered by the mask.
 */
package com.ralvalia.groot.device.ui;

import android.os.Bundle;
import android.widget.CompoundButton;

import app.musiccontrol.MusicControlHelper;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.MaskLayerView;
import com.ralvalia.groot.base.ui.widgets.SwitchButton;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.SharedPrefsDevice;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.SwitchSetting;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

import java.util.Collections;
import java.util.List;

/**
 * 音乐控制的开关状态状态
 */
public class MusicControlActivity extends BaseDeviceActivity {


    public MaskLayerView maskView;
    public FeatureItemSwitch musicSwitchItem;
    public SwitchButton musicSwitch;

    /**
     * True for a device whose pid is 14; it selects the stored-flag path both when loading and
     * after writes.
     */
    public boolean isSpecialDevice;

    private void onMusicSwitchChanged(CompoundButton v, boolean open) {
        // Turning on without the permission sets the switch back off, clears the stored flag and
        // asks for the permission, without sending anything to the device; onResume reloads
        // afterwards.
        if ( open) {
            if (!MusicControlHelper.getInstance().hasPermission()) {
                musicSwitch.setCheckedNoEvent(false);
                SharedPrefsDevice.setMusicControl(false);
                MusicControlHelper.getInstance().requestPermission();
                return;
            }else{
                SharedPrefsDevice.setMusicControl(true);
            }
        }
        // Turning off skips the permission check and is always sent to the device.
        setMusicControlStatus(open, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void object) {
                if(isSpecialDevice){
                    SharedPrefsDevice.setMusicControl(open);
                }
                Logger.logError(logTag, "setMusicControlStatus:success");
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "setMusicControlStatus:fail:" + error);
                // Reverts without an event so the revert does not trigger another write.
                musicSwitch.setCheckedNoEvent(!open);
                if(isSpecialDevice){
                    SharedPrefsDevice.setMusicControl(!open);
                }
            }
        });
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        // The switch is disabled and the mask shown in every state other than CONNECTED.
        musicSwitch.setEnabled(state == Device.State.CONNECTED);
        ViewUtils.setVisibleIf(state != Device.State.CONNECTED, maskView);
        switch (state) {
            case DISCONNECTED:
            case CLOSE:
                // The switch is shown off only on DISCONNECTED or CLOSE; other states that are not
                // CONNECTED keep the shown value.
                musicSwitch.setCheckedNoEvent(false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_music_control, false, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the permission nothing is loaded and no loading dialog is shown, so the switch
        // keeps its current state.
        if (MusicControlHelper.getInstance().hasPermission()) {
            showLoadingDialog();
            loadSwitchState();
        }
    }

    @Override
    public void initView() {
        Device device = getCurrentDevice();
        if(device!=null){
            isSpecialDevice = device.getPid() == 14;
        }

        FeatureTitleBar title = findViewById(R.id.music_control_title_bar);
        title.setTitle(getString(R.string.music_control_title));

        musicSwitchItem = findViewById(R.id.music_control_switch_item);

        maskView = findViewById(R.id.mask_layer);

        musicSwitch = (SwitchButton) musicSwitchItem.findViewById(R.id.switch_button);
        musicSwitch.setEnabled(isDeviceConnected());
        musicSwitch.setOnCheckedChangeListener(this::onMusicSwitchChanged);
    }

    public final void loadSwitchState() {
        BleService<Device> service = getBleService();
        service.getSwitchSetting(new AsyncCallback<List<SwitchSetting>, Error>() {
            @Override
            public void onSuccess(List<SwitchSetting> param) {
                dismissLoadingDialogOnUi();
                if(isSpecialDevice){
                    for (SwitchSetting s : param) {
                        if (s.type == SwitchSetting.Type.MUSIC_CONTROL) {
                            // The stored flag is cleared when the permission is missing, so it
                            // stays true only while the permission is held. The device's own
                            // enable value is ignored here, and this runs only if the list has a
                            // MUSIC_CONTROL entry.
                            SharedPrefsDevice.setMusicControl(SharedPrefsDevice.isMusicControl() && MusicControlHelper.getInstance().hasPermission());
                            musicSwitch.setCheckedNoEvent(SharedPrefsDevice.isMusicControl() && MusicControlHelper.getInstance().hasPermission());
                            break;
                        }
                    }
                }else{
                    for (SwitchSetting s : param) {
                        if (s.type == SwitchSetting.Type.MUSIC_CONTROL) {
                            // The switch shows on only if the device reports the setting enabled
                            // and the permission is held; with no MUSIC_CONTROL entry the switch
                            // is left as it is.
                            musicSwitch.setCheckedNoEvent(s.enable && MusicControlHelper.getInstance().hasPermission());
                            break;
                        }
                    }
                }

            }

            @Override
            public void onFailure(Error error) {
                // On failure only the dialog is dismissed; the switch keeps whatever it showed
                // before.
                dismissLoadingDialogOnUi();
            }
        });
    }

    @Override
    public void initData() {

    }

    public final void setMusicControlStatus(boolean status, AsyncCallback<Void, Error> cb) {
        SwitchSetting switchSetting = new SwitchSetting();
        switchSetting.type = SwitchSetting.Type.MUSIC_CONTROL;
        switchSetting.enable = status;
        // Only the music control entry is sent, as a one-element immutable list.
        List<SwitchSetting> args = Collections.singletonList(switchSetting);
        BleService service = getBleService();
        service.setSwitchSetting(args, cb);
    }
}
