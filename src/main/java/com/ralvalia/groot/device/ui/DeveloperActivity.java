/*
 * Screen of developer options reached through the "/device/developer" route. initView finds the
 * views and makes the activity the click listener for the back button and the five feature items,
 * and initData fills the environment label from GlobalSharedPrefs. onClick routes each tap. Config
 * opens DeveloperConfigActivity, version opens a dialog whose input goes to
 * DeviceCenter.checkFirmware, voice and log open their screens, and delete account asks for
 * confirmation before removing the user through userService. The version, voice and log items need
 * a connected device and otherwise only show a toast.
 */
package com.ralvalia.groot.device.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

@Route(path = "/device/developer")
public class DeveloperActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * Assigned in initView; initData writes to it, so initView must have run before initData or
     * the setText call fails on null.
     */
    public TextView environmentText;
    public FeatureItemView deleteAccountItem;
    public FeatureItemView versionItem;
    public FeatureItemView configItem;
    public FeatureItemView voiceItem;
    public FeatureItemView logItem;

    /**
     * Current version-input dialog, kept in a field so its button listeners can dismiss it; each
     * call to showVersionInputDialog replaces it.
     */
    public AlertDialog dialog;
    /**
     * Last result from the success callback of checkFirmwareUpdateDebug, possibly null; it is also
     * the Parcelable handed to DeviceCheckUpdateActivity.
     */
    public FirmwareUpdateInfo firmwareUpdateInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_activity_developer);
    }

    @Override
    public void initData() {
        String envString;
        // The stored env is read only in a debug runtime. "1" gives the production label, "0" and
        // "2" the test label, and any other value the development label. getEnv must not return
        // null here, since a switch on a null String throws NullPointerException.
        if (AppRuntime.isDebug) {
            String env = GlobalSharedPrefs.getEnv();
            switch (env) {
                case "1":
                    envString = "生产环境";
                    break;

                case "0":
                case "2":
                    envString = "测试环境";
                    break;

                default :
                    envString = "开发环境";
                    break;
            }
        } else {

            // Outside a debuggable build, the environment label is left blank.
            envString = "";
        }
        environmentText.setText(envString);
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
    }

    @Override
    public void initView() {
        ImageView ivBack = (RyImageView) findViewById(R.id.iv_back);
        TextView title = (RyTextView) findViewById(R.id.title);
        configItem = findViewById(R.id.fiv_config);
        versionItem = findViewById(R.id.fiv_version);
        voiceItem = findViewById(R.id.fiv_voice);
        environmentText = findViewById(R.id.tv_environment);
        deleteAccountItem =  findViewById(R.id.fiv_delete_account);
        logItem  = findViewById(R.id.fiv_log);

        title.setText(getString(R.string.developer_option));

        ivBack.setOnClickListener(this);
        configItem.setOnClickListener(this);
        versionItem.setOnClickListener(this);
        voiceItem.setOnClickListener(this);
        deleteAccountItem.setOnClickListener(this);
        logItem.setOnClickListener(this);
    }


    /**
     * Asks DeviceCenter whether the typed version fwVer has an update; fwVer is not the device's
     * own version. The method stops silently when there is no current device or fwVer is empty. It
     * stops with an error log when the device lacks a did or its own fwVer, even though only the
     * typed version is passed on.
     */
    public final void checkFirmwareUpdateDebug(String fwVer) {
        if (getCurrentDevice() == null || TextUtils.isEmpty(fwVer)){
            return;
        }

        Device device = getCurrentDevice();
        if (TextUtils.isEmpty(device.getDid())|| TextUtils.isEmpty(device.getFwVer())){
            Logger.logError(logTag,"DeveloperActivity.checkFirmwareUpdate did or fwVer is null");
            return;
        }

        Logger.logInfo(logTag,"DeveloperActivity.checkFirmwareUpdateDebug");
        DeviceCenter.getInstance().checkFirmware(fwVer, new AsyncCallback<FirmwareUpdateInfo, Error>() {

            @Override
            public void onSuccess(FirmwareUpdateInfo info) {
                Logger.logInfo(logTag,"DeveloperActivity.checkFirmwareUpdateDebug onSuccess:"+ GSON.toJson(info));

                // Set before the check, so a null or "no new" result still overwrites any earlier
                // one.
                firmwareUpdateInfo = info;


                // Only a result whose isHasNew() is true opens DeviceCheckUpdateActivity, carrying
                // the info under the "key_parcelable" extra; a null result or no update shows a
                // toast instead.
                if (firmwareUpdateInfo != null && firmwareUpdateInfo.isHasNew()){
                    Intent intent = new Intent(context, DeviceCheckUpdateActivity.class);
                    intent.putExtra("key_parcelable",firmwareUpdateInfo);
                    startActivity(intent);
                }else{
                    ToastDialog.showMessage(getSupportFragmentManager(), "无新版本");
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logInfo(logTag,"DeveloperActivity.checkFirmwareUpdateDebug onFailure:"+error);
                ToastDialog.showMessage(getSupportFragmentManager(), error.getDetail());
            }
        });
    }



    public final void showVersionInputDialog(){
        View v = LayoutInflater.from(context).inflate(R.layout.device_dialog_input_version, null);
        EditText editText = v.findViewById(R.id.et_version);

        dialog = new AlertDialog.Builder(context)
                .setTitle("输入指定版本号")
                .setView(v)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener's parameter is also named dialog, so the field is reached
                        // through DeveloperActivity.this.dialog.
                        DeveloperActivity.this.dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Input is trimmed, so whitespace alone counts as empty and skips the
                        // check; the dialog is dismissed either way.
                        String version = editText.getText().toString().trim();
                        if (!TextUtils.isEmpty(version)){
                            checkFirmwareUpdateDebug(version);
                        }

                        DeveloperActivity.this.dialog.dismiss();
                    }
                }).create();

        dialog.show();
    }

    /**
     * On confirm nothing happens when userService is null.
     */
    public final void showDeleteAccountDialog() {
        new ConfirmDialog.Builder().setContent("是否删除当前账号？")
                .setConfirmListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (userService != null){
                            userService.removeUser(new AsyncCallback<Boolean, Error>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    if (aBoolean){
                                        ToastDialog.showMessage(getSupportFragmentManager(),"清除成功");
                                    }else{
                                        ToastDialog.showMessage(getSupportFragmentManager(),"清除失败");
                                    }

                                    // Logout follows any completed removeUser call, whether it
                                    // reported true or false; on onFailure the user stays logged
                                    // in.
                                    userService.logout();
                                }

                                @Override
                                public void onFailure(Error error) {
                                    ToastDialog.showMessage(getSupportFragmentManager(),"清除失败");

                                }
                            });
                        }
                    }
                }).build().show(getSupportFragmentManager(), null);

    }

    /**
     * Dispatches on view id. Config and delete account work without a device; version, voice and
     * log first check isDeviceConnected and, when it is false, return after a toast.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.fiv_config) {
            startActivity(new Intent(context, DeveloperConfigActivity.class));

        } else if (v.getId() == R.id.fiv_version) {
            if (!isDeviceConnected()) {
                ToastDialog.showMessage(getSupportFragmentManager(), "设备未连接");

                return;
            }

            showVersionInputDialog();

        } else if (v.getId() == R.id.fiv_voice) {
            if (!isDeviceConnected()) {
                ToastDialog.showMessage(getSupportFragmentManager(), "设备未连接");

                return;
            }

            startActivity(new Intent(context, DeveloperVoiceActivity.class));

        }else if( v.getId() == R.id.fiv_delete_account){
            showDeleteAccountDialog();
        }else if (v.getId() == R.id.fiv_log){
            if (!isDeviceConnected()) {
                ToastDialog.showMessage(getSupportFragmentManager(), "设备未连接");

                return;
            }
            startActivity(new Intent(context, DeveloperLogActivity.class));
        }
    }
}
