/*
 * Runs the binding flow for one scanned device on a screen kept awake. The device comes from the
 * launching intent and first goes through server registration, which stores the returned did. A
 * bind-limit check follows, which can ask for location permission. Binding then runs through
 * DeviceCenter, and its listener callbacks drive a four-state UI through updateBindStatus. The
 * fields device, cancelled, resumed and the dialog references are shared by all async callbacks.
 * The views found in initView must exist before initData calls updateBindStatus.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.ConfirmSingleDialog;
import com.ralvalia.groot.base.ui.permission.RunningPermission;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.band.manager.BindManager;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.dialog.BindDialog;
import com.ralvalia.groot.device.dialog.StatusDialog;
import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.device.model.entity.CheckPermitResult;
import com.ralvalia.groot.device.model.entity.GpsInfo;
import com.ralvalia.groot.device.model.entity.RegisterDeviceResult;
import com.ralvalia.groot.device.model.entity.ScannedDevice;
import com.ralvalia.groot.device.widgets.radar.ScaleView;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.constants.DeviceModel;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.error.DeviceBindByOtherMiAccountError;
import com.ralvalia.groot.global.device.error.DeviceBindByOtherRalvaliaAccountError;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.global.permission.PermissionChecker;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ErrorCode;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.mutimap.location.LocationServices;
import com.ralvalia.mutimap.location.comm.ILocation;
import com.ralvalia.mutimap.location.comm.IOnLocationChange;

import java.util.List;

import groot.device.BindSuccessNotifier;

/**
 * 设备绑定界面
 */
public class DeviceBindActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * Failure dialog with retry, help and cancel. It is dismissed and nulled both in startBind and
     * before a new failure dialog is built, so at most one stays open.
     */
    public BindDialog bindDialog;
    /**
     * Created lazily on the first SUCCESS and reused afterwards. isVisible is checked before
     * showing it so the same fragment is not shown twice.
     */
    public StatusDialog statusDialog;
    /**
     * One-button dialog shared by the "not permitted" and "no network" cases. Each use dismisses
     * the previous instance, and its button finishes the activity.
     */
    public ConfirmSingleDialog confirmSingleDialog;

    /**
     * Shown only in the CONFIRM state, and only for compact devices. Other devices show
     * deviceImageView and hintText instead.
     */
    public RyImageView compactDeviceImageView;
    public RyImageView deviceImageView;
    /**
     * Visible only while the state is CONNECTING.
     */
    public View loadingView;
    public RyTextView hintText;
    public RyTextView titleText;
    public RyTextView subtitleText;
    public ScaleView radarView;

    /**
     * Read from the intent in initData and reused unchanged for every restart: the failure
     * dialog's retry and the OPEN state change.
     */
    public ScannedDevice scannedDevice;
    /**
     * Rebuilt from scannedDevice on every startBind, and its did is filled in by registerDevice.
     * While it is still null, the cancel button does nothing.
     */
    public Device device;

    /**
     * Set once in initData from the product id. It chooses which image views appear in CONFIRM and
     * which title and subtitle strings are used.
     */
    public boolean isCompactDevice; // 是否为特殊型号设备
    /**
     * Set only by the cancel button and never reset. Every async callback checks it and drops its
     * UI update once the user has cancelled.
     */
    public boolean cancelled; // 是否被主动取消，如点击取消按钮

    /**
     * Tracks whether the activity is in the foreground. It is flipped in onResume and onPause, and
     * an OPEN state change restarts binding only while it is true.
     */
    public boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen from sleeping while this window is visible, so a long bind is not
        // interrupted by the display turning off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setLayoutWithStatusBar(R.layout.activity_device_bind, false, true);
    }

    /**
     * Left empty so the back key cannot leave mid-bind. The back image, hidden in initView, also
     * routes its clicks here. Leaving is possible only through cancel or a dialog button.
     */
    @Override
    public void onBackPressed() {
        // 绑定过程中不处理返回
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * 绑定状态
     */
    public enum BindStatus {
        CONNECTING, // 绑定中
        CONFIRM, // 绑定确认
        SUCCESS, // 绑定成功
        FAILURE // 绑定失败
    }

    @Override
    public void initData() {
        // Shows the connecting state before any network work. This relies on initView having
        // already looked up the views.
        updateBindStatus(BindStatus.CONNECTING, null);
        // Without this extra no binding starts, and the screen stays in the connecting state.
        if (getIntent().hasExtra("key_parcelable")) {
            scannedDevice = getIntent().getParcelableExtra("key_parcelable");
            // A missing parcelable closes the screen at once, because every later step reads from
            // scannedDevice.
            if (scannedDevice == null) {
                finish();
                return;
            }
            // The product id used here is the same one later stored as the device pid in
            // startBind.
            isCompactDevice = DeviceModel.isSpecialModel(scannedDevice.getRalvaliaProductId());
            Logger.logInfo(logTag, "DeviceBindActivity.initData:" + GSON.toJson(scannedDevice));
            startBind(scannedDevice);
        }
    }

    @Override
    public void initView() {
        RyImageView backImageView = findViewById(R.id.iv_back);
        // The back image is hidden, so its listener set below never becomes reachable by the user.
        ViewUtils.setGoneAll(backImageView);
        RyTextView skipText = findViewById(R.id.tv_title);
        ConstraintLayout backgroundLayout = findViewById(R.id.cl_root);
        View cancelBindButton = findViewById(R.id.btn_cancel_bind);
        titleText = findViewById(R.id.tv_bind_title);
        subtitleText = findViewById(R.id.tv_bind_subtitle);
        radarView = findViewById(R.id.scale_view);
        loadingView = findViewById(R.id.loading_view);
        compactDeviceImageView = findViewById(R.id.iv_compact_device);
        deviceImageView = findViewById(R.id.iv_device);
        hintText = findViewById(R.id.tv_hint);

        skipText.setText(getString(R.string.device_bind_title));
        // Clears the root background so whatever the base layout shows behind it stays visible.
        backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
        backImageView.setOnClickListener(this);
        cancelBindButton.setOnClickListener(this);
    }

    /**
     * 检测设备使用许可
     *
     * @param gpsInfo  经纬度信息
     * @param mac      设备mac
     * @param pid      设备pid
     * @param callback 结果回调
     */
    public final void checkUsePermit(GpsInfo gpsInfo, String mac, int pid,
                                     AsyncCallback<Boolean, Error> callback) {
        // Asks the server whether this mac and pid may be bound. On success the callback receives
        // the result's isBind flag, which startBind treats as canBind. Errors are forwarded
        // unchanged, and a null callback is simply skipped. gpsInfo is null whenever no location
        // was obtained.
        Logger.logInfo(logTag, "checkUsePermit gps=" + GSON.toJson(gpsInfo) + " mac=" + mac + " pid=" + pid);
        DeviceModuleApi.checkUsePermit(gpsInfo, mac, pid, new AsyncCallback<RestResult<CheckPermitResult>, Error>() {
            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }

            @Override
            public void onSuccess(RestResult<CheckPermitResult> result) {
                if (callback != null) {
                    callback.sendSuccessMessage(result.getResult().getIsBind());
                }
            }
        });
    }

    /**
     * 检查绑定限制，有定位权限时带上经纬度
     *
     * @param mac      设备mac
     * @param pid      设备pid
     * @param callback 结果回调
     */
    public final void checkBindLimit(String mac, int pid, AsyncCallback<Boolean, Error> callback) {
        // Every path ends in checkUsePermit, with coordinates only when a location fix arrives. If
        // permission is already held, the location is requested directly.
        if (PermissionChecker.hasPermissions(context, PermissionChecker.getLocationPermissions(false))) {
            LocationServices.requestLocation(context, new IOnLocationChange() {
                @Override
                public void onLocationChanged(ILocation location) {
                    if (location != null) {
                        GpsInfo gpsInfo = new GpsInfo();
                        gpsInfo.setLat(location.getLatLng().getLatitude());
                        gpsInfo.setLng(location.getLatLng().getLongitude());
                        checkUsePermit(gpsInfo, mac, pid, callback);
                    } else {
                        checkUsePermit(null, mac, pid, callback);
                    }
                }
            });
        } else {
            // Without location permission, a dialog explains the request first. Confirming it
            // triggers the runtime permission request, while cancelling it proceeds without
            // location instead of failing the bind.
            ConfirmDialog dialog = new ConfirmDialog.Builder()
                    .setContent(getString(R.string.location_permission_tip))
                    .setConfirm(getString(R.string.location_permission_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.logInfo(logTag, "checkBindLimit onConfirm");
                            new RunningPermission(context)
                                    .permissions(PermissionChecker.getLocationPermissions(false))
                                    .requestPermissions(new RunningPermission.OnRequestPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions) {
                                            Logger.logInfo(logTag, "checkBindLimit location onGranted");
                                            // Same handling as the already-permitted branch:
                                            // coordinates when a location is delivered, null
                                            // gpsInfo otherwise.
                                            LocationServices.requestLocation(context, new IOnLocationChange() {
                                                @Override
                                                public void onLocationChanged(ILocation location) {
                                                    if (location != null) {
                                                        GpsInfo gpsInfo = new GpsInfo();
                                                        gpsInfo.setLat(location.getLatLng().getLatitude());
                                                        gpsInfo.setLng(location.getLatLng().getLongitude());
                                                        checkUsePermit(gpsInfo, mac, pid, callback);
                                                    } else {
                                                        checkUsePermit(null, mac, pid, callback);
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions) {
                                            // A denied permission still lets the check run, just
                                            // without coordinates.
                                            Logger.logError(logTag, "checkBindLimit location onDenied");
                                            checkUsePermit(null, mac, pid, callback);
                                        }
                                    });
                        }
                    }).setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.logError(logTag, "checkBindLimit onCancel");
                            checkUsePermit(null, mac, pid, callback);
                        }
                    }).build();
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    /**
     * 注册设备
     */
    public final void registerDevice(AsyncCallback<Boolean, Error> callback) {
        // Builds the registration body from the device's pid and mac and sends it as a JSON
        // string. On success the returned did is written into device before the callback fires, so
        // every later step sees it. The success value passed on is null; only the fact of success
        // matters.
        com.ralvalia.groot.device.model.entity.RegisterDevice request = new com.ralvalia.groot.device.model.entity.RegisterDevice();
        request.setVersion("1");
        request.setPid(device.getPid());
        com.ralvalia.groot.device.model.entity.RegisterDevice.Device requestDevice = new com.ralvalia.groot.device.model.entity.RegisterDevice.Device();
        requestDevice.setMac(device.getMac());
        request.setDevice(requestDevice);
        Logger.logInfo(logTag, "registerDevice:" + GSON.toJson(request));
        DeviceModuleApi.registerDevice(GSON.toJson(request), new AsyncCallback<RestResult<RegisterDeviceResult>, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "registerDevice onFailure:" + error);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }

            @Override
            public void onSuccess(RestResult<RegisterDeviceResult> result) {
                Logger.logInfo(logTag, "registerDevice onSuccess:" + GSON.toJson(result));
                // A successful response with no result or no device is turned into a failure,
                // because there would be no did to store.
                if (result.getResult() == null || result.getResult().getDevice() == null) {
                    if (callback != null) {
                        callback.sendFailureMessage(new Error("register device result is null"));
                    }
                } else {
                    device.setDid(result.getResult().getDevice().getDid());
                    if (callback != null) {
                        callback.sendSuccessMessage(null);
                    }
                }
            }
        });
    }

    /**
     * 开始绑定
     *
     * @param scannedDevice 扫描的设备
     */
    public final void startBind(ScannedDevice scannedDevice) {
        // Retry is launched from the failure dialog, so that dialog is closed before the flow
        // restarts.
        if (bindDialog != null) {
            bindDialog.dismiss();
            bindDialog = null;
        }
        // A fresh Device on each attempt keeps a retry from reusing the did of an earlier
        // registration.
        device = new Device();
        device.setMiPid(scannedDevice.getProductId());
        device.setPid(scannedDevice.getRalvaliaProductId());
        device.setMac(scannedDevice.getMac());
        // Chains the steps: register, then checkBindLimit, then realBind if allowed. Any failure
        // ends in the FAILURE state, and each callback first checks cancelled so that nothing
        // changes after a cancel.
        registerDevice(new AsyncCallback<Boolean, Error>() {
            @Override
            public void onFailure(Error error) {
                if (cancelled) {
                    return;
                }
                updateBindStatus(BindStatus.FAILURE, getString(R.string.bind_fail_common));
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                if (cancelled) {
                    return;
                }
                checkBindLimit(device.getMac(), device.getPid(), new AsyncCallback<Boolean, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(logTag, "checkBindLimit onFailure:" + error);
                        if (cancelled) {
                            return;
                        }
                        updateBindStatus(BindStatus.FAILURE, getString(R.string.bind_fail_common));
                    }

                    @Override
                    public void onSuccess(Boolean canBind) {
                        Logger.logInfo(logTag, "checkBindLimit onSuccess:" + canBind);
                        if (cancelled) {
                            return;
                        }
                        // If binding is not permitted, no FAILURE state is set. Instead a
                        // single-button dialog tells the user, and the screen closes when it is
                        // dismissed.
                        if (canBind) {
                            realBind();
                        } else {
                            if (confirmSingleDialog != null) {
                                confirmSingleDialog.dismiss();
                                confirmSingleDialog = null;
                            }
                            confirmSingleDialog = new ConfirmSingleDialog.Builder()
                                    .setContent(getString(R.string.bind_fail_not_permitted))
                                    .setListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }).build();
                            confirmSingleDialog.show(getSupportFragmentManager(), null);
                        }
                    }
                });
            }
        });
    }

    /**
     * 真实绑定
     */
    public final void realBind() {
        // Hands the prepared device, did included, to DeviceCenter. Its listener callbacks are
        // wrapped in runOnUiThread before updateBindStatus touches views. Besides startBind,
        // onActivityResult also calls this after an unbind by code succeeds, skipping registration
        // and the limit check.
        Logger.logInfo(logTag, "realBind:" + GSON.toJson(device));
        DeviceCenter.getInstance().bindDevice(device, new OnDeviceBindListener() {
            // 等待用户确认
            @Override
            public void onConfirm() {
                if (cancelled) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateBindStatus(BindStatus.CONFIRM, null);
                    }
                });
            }

            // 开始绑定，连接设备
            @Override
            public void onConnect() {
                if (cancelled) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateBindStatus(BindStatus.CONNECTING, null);
                    }
                });
            }

            // 绑定异常
            @Override
            public void onFailure(Error error) {
                // Unlike the other callbacks, the cancelled check happens inside the posted
                // runnable, so a cancel that lands between posting and running still suppresses
                // the failure UI.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logError(logTag, "DeviceBindActivity.startBind onFailure:" + error);
                        if (cancelled) {
                            return;
                        }
                        String bindFailureText;
                        // Both bound-by-another-account error types show the same text.
                        if (error instanceof DeviceBindByOtherRalvaliaAccountError) {
                            bindFailureText = getString(R.string.bind_fail_bound_by_other);
                        } else if (error instanceof DeviceBindByOtherMiAccountError) {
                            bindFailureText = getString(R.string.bind_fail_bound_by_other);
                        } else {
                            // Server errors and client errors are mapped from separate code sets,
                            // so the same number can mean different text depending on the error
                            // type.
                            if (error instanceof ServerError) {
                                switch (error.getCode()) {
                                    // This server code does not enter the FAILURE state. Instead
                                    // it offers to unbind by code, passing the username and token
                                    // carried in the error's bundle. The outcome comes back
                                    // through onActivityResult.
                                    case 10:
                                        ServerError serverError = (ServerError) error;
                                        new ConfirmDialog.Builder()
                                                .setContent(getString(R.string.bind_unbind_by_code_tip))
                                                .setCancelListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        finish();
                                                    }
                                                })
                                                .setConfirm(getString(R.string.bind_unbind_by_code_confirm), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(DeviceBindActivity.this, UnBindForCodeActivity.class);
                                                        intent.putExtra("username", (String) serverError.getBundle().get("username"));
                                                        intent.putExtra("token", (String) serverError.getBundle().get("token"));
                                                        // The request code 100 must match the case handled
                                                        // in onActivityResult.
                                                        startActivityForResult(intent, 100);
                                                    }
                                                }).build().show(getSupportFragmentManager(), "confirmDialog");
                                        return;
                                    case 3:
                                        bindFailureText = getString(R.string.bind_fail_bound_by_other);
                                        break;
                                    case 5:
                                        bindFailureText = getString(R.string.bind_fail_server_rejected);
                                        break;
                                    case 7:
                                        bindFailureText = getString(R.string.bind_fail_not_permitted);
                                        break;
                                    default:
                                        bindFailureText = getString(R.string.bind_fail_common);
                                }
                            } else {
                                switch (error.getCode()) {
                                    case 33:
                                        bindFailureText = getString(R.string.bind_fail_code_33);
                                        break;
                                    case 45:
                                        bindFailureText = getString(R.string.bind_fail_code_45);
                                        break;
                                    case 47:
                                        bindFailureText = getString(R.string.bind_fail_code_47);
                                        break;
                                    // The network-failure client code gets the network text.
                                    // Still, updateBindStatus shows its own no-network dialog if
                                    // the connection is actually down.
                                    case ErrorCode.CLIENT_OK_HTTP_ON_FAILURE:
                                        bindFailureText = getString(R.string.network_unavailable);
                                        break;
                                    default:
                                        bindFailureText = getString(R.string.bind_fail_common);
                                        break;
                                }
                            }
                        }
                        // Every branch except the unbind-by-code case ends here with the chosen
                        // text.
                        updateBindStatus(BindStatus.FAILURE, bindFailureText);
                    }
                });
            }

            // 绑定成功
            @Override
            public void onSuccess() {
                if (cancelled) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logInfo(logTag, "DeviceBindActivity.startBind onSuccess");
                        updateBindStatus(BindStatus.SUCCESS, null);
                    }
                });
            }

            // 绑定结果通知服务端
            @Override
            public void onBindServer(BindInfo bindInfo, AsyncCallback callback) {
                // Reporting the bind result to the server is delegated to BindSuccessNotifier,
                // which receives this listener, the bind info and the callback supplied by the
                // bind flow.
                BindSuccessNotifier.notifyBindSuccess(this, bindInfo, callback);
            }
        });
    }

    /**
     * 更新绑定状态
     *
     * @param bindStatus        绑定状态
     * @param bindFailureReason 绑定错误原因
     */
    public final void updateBindStatus(BindStatus bindStatus, String bindFailureReason) {
        // Visibility is set before the per-state switch, so each call shows only the views of the
        // new state. For example, moving from CONFIRM to FAILURE hides the device image and the
        // loading view together.
        Logger.logInfo(logTag, "bindStatus:" + bindStatus);
        ViewUtils.setVisibleIf(bindStatus == BindStatus.CONNECTING, loadingView);
        if (isCompactDevice) {
            ViewUtils.setVisibleIf(bindStatus == BindStatus.CONFIRM, compactDeviceImageView);
        } else {
            ViewUtils.setVisibleIf(bindStatus == BindStatus.CONFIRM, deviceImageView, hintText);
        }
        switch (bindStatus) {
            case CONNECTING:
                titleText.setText(getString(R.string.bind_connecting_title));
                subtitleText.setText(getString(R.string.bind_connecting_subtitle));
                radarView.show();
                break;

            case CONFIRM:
                if (isCompactDevice) {
                    titleText.setText(getString(R.string.bind_confirm_compact_title));
                    subtitleText.setText(getString(R.string.bind_confirm_compact_subtitle));
                } else {
                    titleText.setText(getString(R.string.bind_confirm_title));
                    subtitleText.setText(getString(R.string.bind_confirm_subtitle));
                }
                break;

            case SUCCESS:
                // Shows the success dialog, then waits 2000 ms before leaving, so the user has
                // time to see it.
                if (statusDialog == null) {
                    statusDialog = new StatusDialog.Builder().build();
                }
                if (!statusDialog.isVisible()) {
                    statusDialog.show(getSupportFragmentManager(), null);
                }
                GlobalHandler.getGlobalUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logInfo(logTag, "DeviceBindActivity.startBind onSuccess pid = " + device.getPid());
                        Device d = getCurrentDevice();
                        // If the current device asks for a guide, a watch opens the operation
                        // guide screen. Other devices open the shell route with fragment 0 and the
                        // guide flag. Without a guide, or with no current device, only fragment 0
                        // is passed. The bind screen finishes in every case.
                        if (d != null && d.getDeviceCapacity().isGuide()) {
                            if (isWatch()) {
                                startActivity(new Intent(context, DeviceOperationGuideActivity.class));
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("key_fragment", 0);
                                bundle.putBoolean("key_guide", true);
                                gotoActivity("/app/shell", bundle);
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("key_fragment", 0);
                            gotoActivity("/app/shell", bundle);
                        }
                        finish();
                    }
                }, 2000L);
                break;

            case FAILURE:
                if (bindDialog != null) {
                    bindDialog.dismiss();
                    bindDialog = null;
                }
                // When the network is down, a single-button network dialog replaces the failure
                // dialog, whatever failure text was passed in. Otherwise the failure dialog shows
                // that text along with retry, help and cancel.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    if (confirmSingleDialog != null) {
                        confirmSingleDialog.dismiss();
                        confirmSingleDialog = null;
                    }
                    confirmSingleDialog = new ConfirmSingleDialog.Builder()
                            .setContent(getString(R.string.network_unavailable))
                            .setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }).build();
                    confirmSingleDialog.show(getSupportFragmentManager(), null);
                } else {
                    bindDialog = BindDialog.newInstance(bindFailureReason);
                    bindDialog.setCallback(new BindDialog.BindFailActionCallback() {
                        @Override
                        public void onRetry() {
                            // Retry reruns the whole chain from registration, using the same
                            // scanned device.
                            startBind(scannedDevice);
                        }

                        @Override
                        public void onHelp() {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            // The help URL is built by plain concatenation: the web base URL,
                            // then AppRuntime.webPagePath, then the FAQ path.
                            intent.putExtra("url", Api.getWebBaseUrl(isWatch()) + AppRuntime.webPagePath + "faq#/question/bind/all");
                            startActivity(intent);
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                    bindDialog.show(getSupportFragmentManager(), "deviceBindFailure");
                }
                // The radar is hidden in both failure branches and shown again only when the state
                // returns to CONNECTING.
                radarView.hide();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        switch (state) {
            case OPEN:
                if (resumed) {
                    startBind(scannedDevice);
                }
                break;

            case CLOSE: {
                BindManager.getInstance().cancelBind(new AsyncCallback<Void, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(logTag, "DeviceBindActivity.onDeviceChange CLOSE cancelBind onFailure:" + error);
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        Logger.logInfo(logTag, "DeviceBindActivity.onDeviceChange CLOSE cancelBind onSuccess");
                    }
                });
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                Logger.logInfo(logTag, "onActivityResult resultCode=" + resultCode);
                if (resultCode == RESULT_OK) {
                    realBind();
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The back image is hidden, so this branch reaches only the empty onBackPressed.
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_cancel_bind) {
            Logger.logInfo(logTag, "DeviceBindActivity.cancelBind");
            // Before startBind has created a device, the cancel button does nothing. Otherwise
            // cancelled is set before the async cancel so that late bind callbacks are suppressed.
            // The screen closes whether the cancel succeeds or fails.
            if (device != null) {
                cancelled = true;
                DeviceCenter.getInstance().cancelBind(new AsyncCallback<Void, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(logTag, "DeviceBindActivity.cancelBind onFailure:" + error);
                        finish();
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        Logger.logInfo(logTag, "DeviceBindActivity.cancelBind onSuccess");
                        finish();
                    }
                });
            }
        }
    }
}
