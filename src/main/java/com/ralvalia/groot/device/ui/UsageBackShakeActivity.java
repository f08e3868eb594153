/*
 * Shows and edits one on/off vibration setting on the connected device through the BLE service.
 * `initData` first shows the caller's boolean from the intent, then asks the device for its value.
 * `onDeviceStateChange` reloads that value on each reconnect. `backShakeOn` holds the last value
 * the device confirmed, and the switch listener writes to the device only when the switch differs
 * from it. Pressing back returns `backShakeOn` to the caller as "result_setting".
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.MaskLayerView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class UsageBackShakeActivity extends BaseDeviceActivity implements View.OnClickListener{

    private FeatureItemSwitch backShakeSwitch;

    private MaskLayerView maskLayer;

    /**
     * Last value read from or confirmed by the device; the switch listener compares against it to
     * tell user toggles from programmatic ones.
     */
    private boolean backShakeOn;

    @Override
    public void onDeviceStateChange(Device.State state) {
        // Mask visibility follows the negated connection state, so it changes on every state
        // event, not only on connect.
        ViewUtils.setVisibleOrGoneAll(!isDeviceConnected(), new MaskLayerView[]{maskLayer});
        switch (state) {
            case CONNECTED:
                loadBackShake();
                break;
        }
    }

    /**
     * Does nothing while disconnected; the CONNECTED branch above calls it again later.
     */
    private void loadBackShake(){
        if(isDeviceConnected()){
            getBleService().getHomeVibrateSetting(new AsyncCallback<Integer, Error>() {
                @Override
                public void onSuccess(Integer result) {
                    // Only 1 counts as on; 0 or any other value shows the switch off.
                    backShakeOn = result == 1;
                    // backShakeOn is updated first, so the listener sees isChecked equal to it and
                    // does not write the value back.
                    backShakeSwitch.setChecked(backShakeOn);
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "UsageBackShakeActivity.getBackShake onFailure:" + error);
                }
            });
        }
    }

    /**
     * Encodes the flag as 1 or 0 for the device; backShakeOn changes only in onSuccess.
     */
    private void saveBackShake(final boolean on){
        if(isDeviceConnected()){
            showLoadingDialog();
            int value = on ? 1 : 0;
            getBleService().setHomeVibrateSetting(value, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void result) {
                    Logger.logError(logTag, "UsageBackShakeActivity.setBackShake onSuccess:");
                    backShakeOn = on;
                    dismissLoadingDialogOnUi();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "UsageBackShakeActivity.setBackShake onFailure:" + error);
                    dismissLoadingDialogOnUi();
                    // Restores the switch to the last confirmed value; since backShakeOn is
                    // unchanged, the listener skips another save.
                    backShakeSwitch.setChecked(backShakeOn);
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.setting_failed));
                }
            });
        }
    }

    @Override
    public void onBackPressed(){
        Intent intent = new Intent();
        // Reports the confirmed value, which after a failed save is the reverted one.
        intent.putExtra("result_setting", backShakeOn);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.title_bar_back){
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_usage_back_shake, false, true);
    }

    @Override
    public void initData() {
        // The caller's value is shown immediately and then replaced by the device's answer from
        // loadBackShake.
        if(getIntent().hasExtra("key_parcelable")){
            backShakeOn = getIntent().getBooleanExtra("key_parcelable", false);
            backShakeSwitch.setChecked(backShakeOn);
        }
        loadBackShake();
    }

    @Override
    public void initView() {
        RyImageView backIv = (RyImageView) findViewById(R.id.title_bar_back);
        RyTextView titleTv = (RyTextView) findViewById(R.id.title_bar_title);
        backShakeSwitch = (FeatureItemSwitch)findViewById(R.id.back_shake_switch);
        maskLayer = findViewById(R.id.mask_layer);

        findViewById(R.id.title_bar).setBackgroundColor(Color.TRANSPARENT);
        backIv.setImageResource(R.drawable.ic_back);
        titleTv.setText(getString(R.string.back_shake_title));
        titleTv.setTextColor(ResourceLoader.getColor(context,R.color.title_text_color));

        backIv.setOnClickListener(this);

        backShakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips echoes from setChecked calls made by the load and failure paths, so only
                // real user changes reach the device.
                if (isChecked != backShakeOn) {
                    saveBackShake(backShakeSwitch.isChecked());
                }
            }
        });
    }
}
