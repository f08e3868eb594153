/*
 * Reconciles the Mi and Ralvalia binding state that a connected band reports in a DeviceStatus
 * with the server records for the current account, and runs the band's token-validation handshake
 * over BLE. startSync loads the server device list, then chains startSyncMi into
 * startSyncRalvalia. Each step hands a rebuilt DeviceStatus to the next step, or one Error to the
 * caller's callback, which ends the chain. Both steps mix BLE calls (BleApi, BleManager) with
 * server calls (DeviceHeyApi and the WearDevice's bind-sync listener), and the Mi step's server
 * calls wait on startAssociateDid first. validateRalvaliaDeviceToken runs
 * startRalvaliaValidateSession before sendRalvaliaValidateDeviceTokenEncrypt, because the second
 * round needs the session bytes and the notification subscription from the first.
 */
package com.ralvalia.groot.device.band.manager.policy;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ralvalia.common.ble.stack.BleCipher;
import com.ralvalia.groot.device.band.ble.stack.app.BleApi;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.ralvalia.groot.device.band.device.WearDevice;
import com.ralvalia.groot.device.band.manager.ConnectManager;
import com.ralvalia.groot.device.band.model.api.DeviceHeyApi;
import com.ralvalia.groot.device.band.model.entity.GetServerMiUnbindTokenResult;
import com.ralvalia.groot.device.band.model.entity.ServerMijiaDevice;
import com.ralvalia.groot.device.band.utils.DeviceStatusUtil;
import com.ralvalia.groot.global.compat.Compat;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.error.DeviceBindByOtherMiAccountError;
import com.ralvalia.groot.global.device.error.DeviceBindByOtherRalvaliaAccountError;
import com.ralvalia.groot.global.device.error.DeviceBindByUnknownMiAccountError;
import com.ralvalia.groot.global.device.model.GetServerRalvaliaUnbindTokenResult;
import com.ralvalia.groot.global.device.model.RalvaliaBindToken;
import com.ralvalia.groot.global.device.model.UnBindDeviceResult;
import com.ralvalia.groot.lib.ble.BleManager;
import com.ralvalia.groot.lib.ble.BleSetting;
import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.ble.requestresult.WriteResult;
import com.ralvalia.groot.lib.ble.stack.crypto.BleByteUtils;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.ByteUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;

import java.util.Arrays;

/**
 * 手表已经连接，准备同步的Policy
 * 包括 Mi, Ralvalia 两套的绑定状态 绑定账号 同步过程
 */
public class SyncPolicy {

    /**
     * Runs the whole bind sync after a connect. It loads the server device list, reconciles the Mi
     * binding, then reconciles the Ralvalia binding. The Ralvalia step is given the status produced by
     * the Mi step, so it sees a Mi flag cleared there. finish gets the final status or the first
     * error.
     */
    public static void startSync(final WearDevice device, final PBDevice.DeviceStatus status, final AsyncCallback<PBDevice.DeviceStatus, Error> finish) {
        Logger.logInfo("groot-wear", "SyncPolicy.startSync");
        if (device.getBindSyncListener() == null) {
            return;
        }
        // The false argument goes to getServerDeviceList here, while startSyncMi passes true when
        // it reloads after associating. Only a successful load moves on to the Mi step, so every
        // getSyncRalvaliaDevice lookup in both steps comes after this call has finished.
        device.getBindSyncListener().getServerDeviceList(false, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void entity) {
                startSyncMi(device, status, new AsyncCallback<PBDevice.DeviceStatus, Error>() {
                    @Override
                    public void onSuccess(PBDevice.DeviceStatus entity) {
                        startSyncRalvalia(device, entity, new AsyncCallback<PBDevice.DeviceStatus, Error>() {
                            @Override
                            public void onSuccess(PBDevice.DeviceStatus entity) {
                                if (finish != null) {
                                    finish.sendSuccessMessage(entity);
                                }
                            }

                            @Override
                            public void onFailure(Error entity) {
                                // Failures from either step are logged and forwarded as the same
                                // Error object. Nothing is wrapped or recoded at this level.
                                Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia fail " + entity);
                                if (finish != null) {
                                    finish.sendFailureMessage(entity);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error entity) {
                        Logger.logError("groot-ble", "SyncPolicy startSyncMi fail " + entity);
                        if (finish != null) {
                            finish.sendFailureMessage(entity);
                        }
                    }
                });
            }

            // A failed device-list load skips both steps and passes its error on unchanged,
            // without a log line.
            @Override
            public void onFailure(Error entity) {
                if (finish != null) {
                    finish.sendFailureMessage(entity);
                }
            }
        });
    }

    /**
     * Reconciles the Mi binding. It first gates on Compat mijia support for the device's pid and
     * firmware. If the band reports MiBindStatus true, it needs MiDid and Did and picks one of
     * three branches from the server record and the mijia lookup. If the band reports false, a
     * non-empty MiDid leads to a server-side unbind with a token read from the band. Each success
     * hands on a DeviceStatus rebuilt from status, and MiBindStatus is cleared only after a
     * completed unbind.
     */
    public static void startSyncMi(final WearDevice device, final PBDevice.DeviceStatus status, final AsyncCallback<PBDevice.DeviceStatus, Error> finish) {
        Logger.logInfo("groot-ble", "SyncPolicy.startSyncMi");
        // fwVer from the status is read only for the log message. The Compat check below uses the
        // WearDevice's own pid and firmware version.
        String fwVer = status.getFwVer();
        if (!Compat.isSupported("mijia", device.getPid(), device.getFwVer())) {
            Logger.logInfo("groot-ble", "SyncPolicy.startSyncMi fwVer is too low (" + fwVer + "), stop startSyncMi and step out");

            // Unsupported firmware ends the Mi step as a success. startSync therefore still runs
            // the Ralvalia step, with a status rebuilt from the input and no flag changed here.
            PBDevice.DeviceStatus deviceStatus = DeviceStatusUtil.copyStatusToBuilder(status).build();
            if (finish != null) {
                finish.sendSuccessMessage(deviceStatus);
            }

            return;
        }
        if (status.getMiBindStatus()) {
            // MiDid is checked before Did. Both must be non-empty for any branch below, and a
            // missing one ends the step with a -1 Error carrying the same text as the log.
            final String miDid = status.getMiDid();
            if (TextUtils.isEmpty(miDid)) {
                Logger.logError("groot-ble", "SyncPolicy startSyncMi DeviceStatus.MiBindStatus(true), but DeviceStatus.MiDid(null)");
                if (finish != null) {
                    finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncMi DeviceStatus.MiBindStatus(true), but DeviceStatus.MiDid(null)"));
                }
                return;
            }

            final String did = status.getDid();
            if (TextUtils.isEmpty(did)) {
                Logger.logError("groot-ble", "SyncPolicy startSyncMi DeviceStatus.MiBindStatus(true), but DeviceStatus.Did(null)");
                if (finish != null) {
                    finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncMi DeviceStatus.MiBindStatus(true), but DeviceStatus.Did(null)"));
                }
                return;
            }

            if (device.getBindSyncListener() == null) {
                return;
            }

            // Two lookups by device DID: a Ralvalia record for this account, and whether the device
            // is bound in mijia. The empty ServerMijiaDevice is only a marker, and only whether it
            // is null matters below.
            Device ralvaliaDevice = device.getBindSyncListener().getSyncRalvaliaDevice(did);
            ServerMijiaDevice miPendingDevice = null;
            if (device.getBindSyncListener().isBindMijia(did)) {
                miPendingDevice = new ServerMijiaDevice();
            }
            // Neither the account's record nor the mijia lookup knows this DID, yet the band says
            // it is Mi-bound. The band's DID token is associated first, then the server is asked
            // for a token that unbinds Mi on the band.
            if (ralvaliaDevice == null && miPendingDevice == null) {
                Logger.logInfo("groot-ble", "SyncPolicy startSyncMi DeviceStatus.MiBindStatus(true) ralvaliaDevice(null) MiPendingDevice(null)");

                // startAssociateDid must succeed before getMiUnbindToken is sent. Its failure is
                // logged and handed on unchanged, without the -1 wrapping used for the token
                // request.
                startAssociateDid(device.getBleManager(), new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void entity) {
                        //从服务器拿掉绑定关系
                        Logger.logInfo("groot-ble", "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken");
                        // did, miDid and the status's accepted security suite list are sent. The
                        // reply's result carries a code, and on code 0 a Base64 token.
                        DeviceHeyApi.getMiUnbindToken(did, miDid, status.getAcceptSecSuiteList(),
                                new AsyncCallback<RestResult<GetServerMiUnbindTokenResult>, Error>() {
                                    @Override
                                    public void onSuccess(RestResult<GetServerMiUnbindTokenResult> entity) {
                                        // Result codes: 0 means a token was issued. 1 means bound
                                        // to another Ralvalia account, 2 bound to another Mi account,
                                        // and 3 bound to an unknown Mi account, whose display uid
                                        // goes into the error. Any other code is a -1 error.
                                        int code = entity.getResult().getCode();
                                        if (code == 0) {
                                            Logger.logInfo("groot-ble", "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken onSuccess, code:" + code);
                                            try {
                                                // The token arrives Base64-encoded and is decoded,
                                                // then parsed as a ServerMiUnBindToken protobuf. A
                                                // parse failure is caught below as a -1 Error, so
                                                // the band is never sent an unparsed token.
                                                PBDevice.ServerMiUnBindToken serverMiUnBindToken = PBDevice.ServerMiUnBindToken.parseFrom(Base64Coder.decode(entity.getResult().getServerMiUnBindToken()));
                                                // The parsed token is written to the band.
                                                // MiBindStatus is cleared in the status handed on
                                                // only when the band accepts it.
                                                BleApi.unbindMiByServerMiUnbindToken(device.getBleManager(), serverMiUnBindToken, new AsyncCallback<Void, Error>() {
                                                    @Override
                                                    public void onSuccess(Void entity) {
                                                        // status is the method's input, captured by these
                                                        // callbacks. The rebuilt status reflects the band as
                                                        // read before the sync, with only MiBindStatus
                                                        // changed.
                                                        PBDevice.DeviceStatus.Builder statusBuilder = DeviceStatusUtil.copyStatusToBuilder(status);
                                                        statusBuilder.setMiBindStatus(false);
                                                        PBDevice.DeviceStatus deviceStatus = statusBuilder.build();
                                                        if (finish != null) {
                                                            finish.sendSuccessMessage(deviceStatus);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Error entity) {
                                                        // A BLE failure is wrapped in a new -1 Error whose
                                                        // message embeds the original, so the original error
                                                        // code does not reach the caller.
                                                        Logger.logError("groot-ble", "SyncPolicy BleApi.unbindMiByServerMiUnbindToken fail:" + entity);
                                                        if (finish != null) {
                                                            finish.sendFailureMessage(new Error(-1, "SyncPolicy BleApi.unbindMiByServerMiUnbindToken fail:" + entity));
                                                        }
                                                    }
                                                });
                                            } catch (InvalidProtocolBufferException e) {
                                                Logger.logError("groot-ble", "SyncPolicy BleApi.unbindMiByServerMiUnbindToken fail:" + e.toString());
                                                if (finish != null) {
                                                    finish.sendFailureMessage(new Error(-1, "SyncPolicy BleApi.unbindMiByServerMiUnbindToken fail:" + e.getLocalizedMessage()));
                                                }
                                            }
                                        } else if (code == 1) {
                                            Logger.logError("groot-ble", "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken onSuccess, but code:" + code + "(bind by other ralvalia)");
                                            // 绑定的是别的瑞鄂账号
                                            if (finish != null) {
                                                finish.sendFailureMessage(new DeviceBindByOtherRalvaliaAccountError());
                                            }
                                        } else if (code == 2) {
                                            Logger.logError("groot-ble", "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken onSuccess, but code:" + code + "(bind by other mi)");
                                            // 绑定的是别的小米账号
                                            if (finish != null) {
                                                finish.sendFailureMessage(new DeviceBindByOtherMiAccountError());
                                            }
                                        } else if (code == 3) {
                                            Logger.logError("groot-ble", "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken onSuccess, but code:" + code + "(bind by unknown mi)");
                                            // 绑定的是其它第三方
                                            if (finish != null) {
                                                finish.sendFailureMessage(new DeviceBindByUnknownMiAccountError(entity.getResult().getDisplayMiUid()));
                                            }
                                        } else {
                                            Logger.logError("groot-ble", "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken onSuccess, but unknown code:" + code);
                                            if (finish != null) {
                                                finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken onSuccess, but unknown code:" + code));
                                            }
                                        }
                                    }

                                    // A failed token request is also re-wrapped as -1. The
                                    // associate failure below is passed on as is.
                                    @Override
                                    public void onFailure(Error entity) {
                                        Logger.logError("groot-ble", "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken fail:" + entity);
                                        if (finish != null) {
                                            finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken fail:" + entity));
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Error entity) {
                        Logger.logError("groot-ble", "SyncPolicy startAssociateDid fail:" + entity);
                        if (finish != null) {
                            finish.sendFailureMessage(entity);
                        }
                    }
                });
            } else if (ralvaliaDevice != null && miPendingDevice == null) {
                // The Ralvalia record already shows the Mi binding, so nothing is sent to the band or
                // the server.
                if (ralvaliaDevice.isDeviceBindMi()) {
                    Logger.logInfo("groot-ble", "SyncPolicy startSyncMi DeviceStatus.MiBindStatus(true) ralvaliaDevice(exist) MiPendingDevice(null) ralvaliaDevice.IsMiBind(true)");
                    PBDevice.DeviceStatus deviceStatus = DeviceStatusUtil.copyStatusToBuilder(status).build();
                    if (finish != null) {
                        finish.sendSuccessMessage(deviceStatus);
                    }
                } else {
                    // A record exists but says there is no Mi binding while the band says there is
                    // one. This takes the same associate, server token and band unbind path as the
                    // first branch, with the same code handling.
                    Logger.logInfo("groot-ble", "SyncPolicy startSyncMi DeviceStatus.MiBindStatus(true) ralvaliaDevice(exist) MiPendingDevice(null) ralvaliaDevice.IsMiBind(false)");

                    startAssociateDid(device.getBleManager(), new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void entity) {
                            //从服务器拿掉绑定关系
                            Logger.logInfo("groot-ble", "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken");
                            DeviceHeyApi.getMiUnbindToken(did, miDid, status.getAcceptSecSuiteList(),
                                    new AsyncCallback<RestResult<GetServerMiUnbindTokenResult>, Error>() {
                                        @Override
                                        public void onSuccess(RestResult<GetServerMiUnbindTokenResult> entity) {
                                            // The codes map as in the first branch: 0 unbinds on
                                            // the band and clears MiBindStatus, 1 to 3 become the
                                            // bind-by errors, and any other code is a -1 error.
                                            int code = entity.getResult().getCode();
                                            if (code == 0) {
                                                Logger.logInfo("groot-ble", "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken onSuccess, code:" + code);
                                                try {
                                                    PBDevice.ServerMiUnBindToken serverMiUnBindToken = PBDevice.ServerMiUnBindToken.parseFrom(Base64Coder.decode(entity.getResult().getServerMiUnBindToken()));
                                                    BleApi.unbindMiByServerMiUnbindToken(device.getBleManager(), serverMiUnBindToken, new AsyncCallback<Void, Error>() {
                                                        @Override
                                                        public void onSuccess(Void entity) {
                                                            PBDevice.DeviceStatus.Builder statusBuilder = DeviceStatusUtil.copyStatusToBuilder(status);
                                                            statusBuilder.setMiBindStatus(false);
                                                            PBDevice.DeviceStatus deviceStatus = statusBuilder.build();
                                                            if (finish != null) {
                                                                finish.sendSuccessMessage(deviceStatus);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Error entity) {
                                                            Logger.logError("groot-ble", "SyncPolicy BleApi.unbindMiByServerMiUnbindToken fail:" + entity);
                                                            if (finish != null) {
                                                                finish.sendFailureMessage(new Error(-1, "SyncPolicy BleApi.unbindMiByServerMiUnbindToken fail:" + entity));
                                                            }
                                                        }
                                                    });
                                                } catch (InvalidProtocolBufferException e) {
                                                    Logger.logError("groot-ble", "SyncPolicy BleApi.unbindMiByServerMiUnbindToken fail:" + e.toString());
                                                    if (finish != null) {
                                                        finish.sendFailureMessage(new Error(-1, "SyncPolicy BleApi.unbindMiByServerMiUnbindToken fail:" + e.getLocalizedMessage()));
                                                    }
                                                }
                                            } else if (code == 1) {
                                                Logger.logError("groot-ble", "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken onSuccess, but code:" + code + "(bind by other ralvalia)");
                                                // 绑定的是别的瑞鄂账号
                                                if (finish != null) {
                                                    finish.sendFailureMessage(new DeviceBindByOtherRalvaliaAccountError());
                                                }
                                            } else if (code == 2) {
                                                Logger.logError("groot-ble", "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken onSuccess, but code:" + code + "(bind by other mi)");
                                                // 绑定的是别的小米账号
                                                if (finish != null) {
                                                    finish.sendFailureMessage(new DeviceBindByOtherMiAccountError());
                                                }
                                            } else if (code == 3) {
                                                Logger.logError("groot-ble", "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken onSuccess, but code:" + code + "(bind by unknown mi)");
                                                // 绑定的是其它第三方
                                                if (finish != null) {
                                                    finish.sendFailureMessage(new DeviceBindByUnknownMiAccountError(entity.getResult().getDisplayMiUid()));
                                                }
                                            } else {
                                                Logger.logError("groot-ble", "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken onSuccess, but unknown code:" + code);
                                                if (finish != null) {
                                                    finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken onSuccess, but unknown code:" + code));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Error entity) {
                                            Logger.logError("groot-ble", "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken fail:" + entity);
                                            if (finish != null) {
                                                finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncMi DeviceHeyApi.getServerMiUnbindToken fail:" + entity));
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(Error entity) {
                            Logger.logError("groot-ble", "SyncPolicy startAssociateDid fail:" + entity);
                            if (finish != null) {
                                finish.sendFailureMessage(entity);
                            }
                        }
                    });
                }
            } else if ((ralvaliaDevice == null && miPendingDevice != null) ||
                    (ralvaliaDevice != null && miPendingDevice != null)) {
                // Taken whenever the mijia lookup matched, with or without a Ralvalia record. After
                // associating, the device list is reloaded with true, and the Ralvalia record must
                // then exist. On success the status passes on unchanged.
                Logger.logInfo("groot-ble", "SyncPolicy startSyncMi DeviceStatus.MiBindStatus(true) ralvaliaDevice(null) MiPendingDevice(exist)");

                // The DID is associated first. Only its success leads to the device-list reload,
                // and any associate failure is forwarded unchanged.
                startAssociateDid(device.getBleManager(), new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void entity) {
                        //更新ryeexDevice
                        Logger.logInfo("groot-ble", "SyncPolicy startSyncMi DeviceManager.updateDevice");

                        if (device.getBindSyncListener() == null) {
                            return;
                        }
                        device.getBindSyncListener().getServerDeviceList(true, new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void entity) {
                                // This new local lookup shadows the outer ralvaliaDevice. The
                                // check therefore reads the list loaded by the reload with true,
                                // not the one loaded by startSync.
                                Device ralvaliaDevice = device.getBindSyncListener().getSyncRalvaliaDevice(did);
                                if (ralvaliaDevice == null) {
                                    Logger.logError("groot-ble", "SyncPolicy startSyncMi DeviceManager.updateDevice onSuccess, but not found newRalvaliaDevice");
                                    if (finish != null) {
                                        finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncMi DeviceManager.updateDevice onSuccess, but not found newRalvaliaDevice"));
                                    }
                                } else {
                                    Logger.logInfo("groot-ble", "SyncPolicy startSyncMi DeviceManager.updateDevice onSuccess, found newRalvaliaDevice");
                                    // MiBindStatus stays as the band reported it, because this
                                    // branch records the binding on the server side rather than
                                    // removing it from the band.
                                    PBDevice.DeviceStatus deviceStatus = DeviceStatusUtil.copyStatusToBuilder(status).build();
                                    if (finish != null) {
                                        finish.sendSuccessMessage(deviceStatus);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Error entity) {
                                Logger.logError("groot-ble", "SyncPolicy startSyncMi DeviceManager.updateDevice fail:" + entity);
                                if (finish != null) {
                                    // A reload failure is re-wrapped as -1 with the original in
                                    // its message.
                                    finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncMi DeviceManager.updateDevice fail:" + entity));
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error entity) {
                        Logger.logError("groot-ble", "SyncPolicy startAssociateDid fail:" + entity);
                        if (finish != null) {
                            finish.sendFailureMessage(entity);
                        }
                    }
                });
            }
        } else {
            // The band reports no Mi binding. An empty MiDid leaves nothing to clean up, so the
            // step succeeds. A non-empty MiDid leads to a server-side unbind using a token the
            // band produces.
            final String miDid = status.getMiDid();
            if (TextUtils.isEmpty(miDid)) {
                Logger.logInfo("groot-ble", "SyncPolicy startSyncMi DeviceStatus.MiBindStatus(false), but DeviceStatus.MiDid(null)");
                PBDevice.DeviceStatus deviceStatus = DeviceStatusUtil.copyStatusToBuilder(status).build();
                if (finish != null) {
                    finish.sendSuccessMessage(deviceStatus);
                }
            } else {
                Logger.logInfo("groot-ble", "SyncPolicy startSyncMi DeviceStatus.MiBindStatus(false), but DeviceStatus.MiDid(exist)");

                // The order is associate, then BleApi.getMiUnbindToken reads a DeviceMiUnBindToken
                // from the band, then DeviceHeyApi.unbindMiDeviceByToken sends it with miDid.
                // Tokens flow the other way in the MiBindStatus true branches, where the server
                // makes the token and the band consumes it.
                startAssociateDid(device.getBleManager(), new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void entity) {
                        //从设备上拿到Token，用以去服务器解绑
                        BleApi.getMiUnbindToken(device.getBleManager(), new AsyncCallback<PBDevice.DeviceMiUnBindToken, Error>() {
                            @Override
                            public void onSuccess(PBDevice.DeviceMiUnBindToken entity) {
                                Logger.logInfo("groot-ble", "SyncPolicy startSyncMi DeviceHeyApi.unbindMiByDeviceMiUnbindToken");
                                DeviceHeyApi.unbindMiDeviceByToken(miDid, entity, new AsyncCallback<RestResult<Boolean>, Error>() {
                                    @Override
                                    public void onSuccess(RestResult<Boolean> entity) {
                                        // A successful call whose Boolean result is false still
                                        // fails, with a plain Error and no log line. Only true
                                        // yields a status.
                                        if (entity.getResult()) {
                                            PBDevice.DeviceStatus.Builder statusBuilder = DeviceStatusUtil.copyStatusToBuilder(status);
                                            statusBuilder.setMiBindStatus(false);
                                            PBDevice.DeviceStatus deviceStatus = statusBuilder.build();
                                            if (finish != null) {
                                                finish.sendSuccessMessage(deviceStatus);
                                            }
                                        } else {
                                            if (finish != null) {
                                                finish.sendFailureMessage(new Error("DeviceHeyApi.unbindMiByDeviceMiUnbindToken fail"));
                                            }
                                        }
                                    }


                                    @Override
                                    public void onFailure(Error entity) {
                                        Logger.logError("groot-ble", "SyncPolicy startSyncMi DeviceHeyApi.unbindMiByDeviceMiUnbindToken fail:" + entity);
                                        if (finish != null) {
                                            // Failures of the server call and of the band read
                                            // pass the original Error through unchanged, unlike
                                            // the -1 wrapping in the MiBindStatus true branches.
                                            finish.sendFailureMessage(entity);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Error entity) {
                                Logger.logError("groot-ble", "SyncPolicy startSyncMi BleApi.getMiUnbindToken fail:" + entity);
                                if (finish != null) {
                                    finish.sendFailureMessage(entity);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error entity) {
                        Logger.logError("groot-ble", "SyncPolicy startAssociateDid fail:" + entity);
                        if (finish != null) {
                            finish.sendFailureMessage(entity);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reconciles the Ralvalia binding, and a device DID is required before any branch. With mijia
     * support, the band's Ralvalia uid is compared with this account and the stored token is checked.
     * Without it (compat), the presence of a server record alone decides.
     */
    public static void startSyncRalvalia(final WearDevice device, final PBDevice.DeviceStatus status, final AsyncCallback<PBDevice.DeviceStatus, Error> finish) {
        Logger.logInfo("groot-ble", "SyncPolicy.startSyncRalvalia");
        final String did = status.getDid();
        // Required whether or not the band reports a Ralvalia binding.
        if (TextUtils.isEmpty(did)) {
            Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(true) DeviceStatus.Did(null)");
            if (finish != null) {
                finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(true), DeviceStatus.Did(null)"));
            }
            return;
        }
        if (status.getRalvaliaBindStatus()) {
            // This is the same Compat mijia query as in startSyncMi. It chooses between the full
            // handling here and the compat branch further down, which never compares uids or
            // validates tokens.
            if (Compat.isSupported("mijia", device.getPid(), device.getFwVer())) {
                final String ralvaliaUid = status.getRalvaliaUid();
                // A Ralvalia-bound band must report the uid it is bound to. An empty uid is a -1
                // error.
                if (TextUtils.isEmpty(ralvaliaUid)) {
                    Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(true) DeviceStatus.RalvaliaUid(null)");
                    if (finish != null) {
                        finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(true) DeviceStatus.RalvaliaUid(null)"));
                    }
                    return;
                }

                if (device.getBindSyncListener() == null) {
                    return;
                }

                Device ralvaliaDevice = device.getBindSyncListener().getSyncRalvaliaDevice(did);
                // Bound on the band but this account has no record, so a server unbind token is
                // requested. Code 0 unbinds on the band and clears RalvaliaBindStatus. Code 1 means
                // another Ralvalia account holds it, and any other code is a -1 error.
                if (ralvaliaDevice == null) {
                    Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(true) ralvaliaDevice(null)");
                    Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaUnbindToken");
                    // The request goes through the bind-sync listener rather than DeviceHeyApi.
                    // The callback gets a GetServerRalvaliaUnbindTokenResult with no RestResult
                    // wrapper, so code and token are read straight off it.
                    device.getBindSyncListener().getServerRalvaliaUnbindToken(did, status.getAcceptSecSuiteList(), new AsyncCallback<GetServerRalvaliaUnbindTokenResult, Error>() {
                        @Override
                        public void onSuccess(GetServerRalvaliaUnbindTokenResult entity) {
                            int code = entity.getCode();
                            Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaUnbindToken code:" + code);
                            if (code == 0) {
                                PBDevice.ServerUnBindToken serverUnBindToken;
                                try {
                                    // A parse failure returns right after reporting, so the band
                                    // is not called. The variable is declared before the try so
                                    // that it can be used after it.
                                    serverUnBindToken = PBDevice.ServerUnBindToken.parseFrom(Base64Coder.decode(entity.getServerUnBindToken()));
                                } catch (InvalidProtocolBufferException e) {
                                    if (finish != null) {
                                        finish.sendFailureMessage(new Error("PBDevice.ServerUnBindToken.parseFrom fail"));
                                    }
                                    return;
                                }
                                // Success on the band clears RalvaliaBindStatus in the status
                                // handed on. Failure is re-wrapped as -1 with the original in its
                                // message.
                                BleApi.unbindRalvaliaByServerRalvaliaUnbindToken(device.getBleManager(), serverUnBindToken, new AsyncCallback<Void, Error>() {
                                    @Override
                                    public void onSuccess(Void entity) {
                                        PBDevice.DeviceStatus.Builder statusBuilder = DeviceStatusUtil.copyStatusToBuilder(status);
                                        statusBuilder.setRalvaliaBindStatus(false);
                                        PBDevice.DeviceStatus deviceStatus = statusBuilder.build();
                                        if (finish != null) {
                                            finish.sendSuccessMessage(deviceStatus);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Error entity) {
                                        Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia BleApi.unbindRalvaliaByServerRalvaliaUnbindToken fail:" + entity);
                                        if (finish != null) {
                                            finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncRalvalia BleApi.unbindRalvaliaByServerRalvaliaUnbindToken fail:" + entity));
                                        }
                                    }
                                });
                            } else if (code == 1) {
                                Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaUnbindToken onSuccess, but code:" + code + "(bind by other ralvalia)");
                                if (finish != null) {
                                    finish.sendFailureMessage(new DeviceBindByOtherRalvaliaAccountError());
                                }
                            } else {
                                Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaUnbindToken onSuccess, but wrong code");
                                if (finish != null) {
                                    finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaUnbindToken onSuccess, but wrong code"));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Error entity) {
                            // A failed token request is forwarded unchanged.
                            Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaUnbindToken fail:" + entity);
                            if (finish != null) {
                                finish.sendFailureMessage(entity);
                            }
                        }
                    });
                } else {
                    // The WearDevice's uid is compared with the uid the band reports. ralvaliaUid
                    // is non-empty by the earlier check, so equals cannot throw here. A null
                    // account uid compares false and takes the rebind branch.
                    final String uid = device.getUid();
                    Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(true) ralvaliaDevice(exist) DeviceStatus.RalvaliaUid(" + ralvaliaUid + ") Account.RalvaliaUid(" + uid + ")");
                    if (ralvaliaUid.equals(uid)) {
                        //检测Token是否吻合
                        Logger.logInfo("groot-ble", "SyncPolicy startRalvaliaValidateDeviceToken WearDevice.DeviceToken:" + ralvaliaDevice.getToken());

                        // The record's stored token is Base64-decoded to raw bytes and checked by
                        // the BLE handshake in validateRalvaliaDeviceToken. A match ends the step
                        // with the status rebuilt unchanged.
                        validateRalvaliaDeviceToken(device.getBleManager(), Base64Coder.decode(ralvaliaDevice.getToken()), new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void entity) {
                                PBDevice.DeviceStatus deviceStatus = DeviceStatusUtil.copyStatusToBuilder(status).build();
                                if (finish != null) {
                                    finish.sendSuccessMessage(deviceStatus);
                                }
                            }

                            // Any validation failure leads to a rebind with a fresh server bind
                            // token, not to an error. That includes timeout, disconnect, cancel or
                            // a wrong ack, since the error is only logged.
                            @Override
                            public void onFailure(Error entity) {
                                Logger.logInfo("groot-ble", "SyncPolicy startRalvaliaValidateDeviceToken fail:" + entity);
                                //Token不吻合，重新生成Token
                                Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaBindToken RalvaliaDid:" + did);
                                // Errors after this point, from the server or from the band, are
                                // passed on unchanged. A parse failure of the bind token yields a
                                // plain Error.
                                device.getBindSyncListener().getServerRalvaliaBindToken(did, status.getAcceptSecSuiteList(), new AsyncCallback<RalvaliaBindToken, Error>() {
                                    @Override
                                    public void onSuccess(RalvaliaBindToken entity) {
                                        Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaBindToken onSuccess ralvaliaBindToken:" + entity);
                                        try {
                                            PBDevice.ServerRalvaliaBindToken serverRalvaliaBindToken = PBDevice.ServerRalvaliaBindToken.parseFrom(Base64Coder.decode(entity.getRalvaliaBindToken()));
                                            BleApi.bindRalvaliaByServerRalvaliaBindToken(device.getBleManager(), serverRalvaliaBindToken, new AsyncCallback<Void, Error>() {
                                                @Override
                                                public void onSuccess(Void entity) {
                                                    PBDevice.DeviceStatus.Builder statusBuilder = DeviceStatusUtil.copyStatusToBuilder(status);
                                                    // A successful rebind reports RalvaliaBindStatus true.
                                                    statusBuilder.setRalvaliaBindStatus(true);
                                                    PBDevice.DeviceStatus deviceStatus = statusBuilder.build();
                                                    if (finish != null) {
                                                        finish.sendSuccessMessage(deviceStatus);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Error entity) {
                                                    Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia BleApi.bindRalvaliaByServerRalvaliaBindToken fail:" + entity);
                                                    if (finish != null) {
                                                        finish.sendFailureMessage(entity);
                                                    }
                                                }
                                            });
                                        } catch (InvalidProtocolBufferException e) {
                                            if (finish != null) {
                                                finish.sendFailureMessage(new Error("BDevice.ServerRalvaliaBindToken.parseFrom fail"));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Error entity) {
                                        Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaBindToken fail:" + entity);
                                        if (finish != null) {
                                            finish.sendFailureMessage(entity);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // The band carries another Ralvalia uid, so it is bound to this account with
                        // a fresh server bind token.
                        Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaBindToken RalvaliaDid:" + did);
                        device.getBindSyncListener().getServerRalvaliaBindToken(did, status.getAcceptSecSuiteList(), new AsyncCallback<RalvaliaBindToken, Error>() {
                            @Override
                            public void onSuccess(RalvaliaBindToken entity) {
                                // The Base64 token string itself is logged here, whereas the
                                // matching log in the validation-failure path prints the whole
                                // result object.
                                Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaBindToken onSuccess ralvaliaBindToken:" + entity.getRalvaliaBindToken());
                                try {
                                    PBDevice.ServerRalvaliaBindToken serverRalvaliaBindToken = PBDevice.ServerRalvaliaBindToken.parseFrom(Base64Coder.decode(entity.getRalvaliaBindToken()));
                                    BleApi.bindRalvaliaByServerRalvaliaBindToken(device.getBleManager(), serverRalvaliaBindToken, new AsyncCallback<Void, Error>() {
                                        @Override
                                        public void onSuccess(Void entity) {
                                            PBDevice.DeviceStatus.Builder statusBuilder = DeviceStatusUtil.copyStatusToBuilder(status);
                                            statusBuilder.setRalvaliaBindStatus(true);
                                            PBDevice.DeviceStatus deviceStatus = statusBuilder.build();
                                            if (finish != null) {
                                                finish.sendSuccessMessage(deviceStatus);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Error entity) {
                                            Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia BleApi.bindRalvaliaByServerRalvaliaBindToken fail:" + entity);
                                            if (finish != null) {
                                                finish.sendFailureMessage(entity);
                                            }
                                        }
                                    });
                                } catch (InvalidProtocolBufferException e) {
                                    if (finish != null) {
                                        finish.sendFailureMessage(new Error("BDevice.ServerRalvaliaBindToken.parseFrom fail"));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Error entity) {
                                Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaBindToken fail:" + entity);
                                if (finish != null) {
                                    finish.sendFailureMessage(entity);
                                }
                            }
                        });
                    }
                }
            } else {
                // compat
                if (device.getBindSyncListener() == null) {
                    return;
                }
                // On compat firmware a missing record leads to the same server unbind-token flow
                // as above. The code handling is the same, and the logs are prefixed with
                // (Compat).
                Device ralvaliaDevice = device.getBindSyncListener().getSyncRalvaliaDevice(did);
                if (ralvaliaDevice == null) {
                    Logger.logInfo("groot-ble", "(Compat) SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(true) ralvaliaDevice(null)");
                    Logger.logInfo("groot-ble", "(Compat) SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaUnbindToken");
                    device.getBindSyncListener().getServerRalvaliaUnbindToken(did, status.getAcceptSecSuiteList(), new AsyncCallback<GetServerRalvaliaUnbindTokenResult, Error>() {
                        @Override
                        public void onSuccess(GetServerRalvaliaUnbindTokenResult entity) {
                            int code = entity.getCode();
                            Logger.logInfo("groot-ble", "(Compat) SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaUnbindToken code:" + code);
                            if (code == 0) {
                                PBDevice.ServerUnBindToken serverUnBindToken;
                                try {
                                    serverUnBindToken = PBDevice.ServerUnBindToken.parseFrom(Base64Coder.decode(entity.getServerUnBindToken()));
                                } catch (InvalidProtocolBufferException e) {
                                    if (finish != null) {
                                        finish.sendFailureMessage(new Error("PBDevice.ServerUnBindToken.parseFrom fail"));
                                    }
                                    return;
                                }
                                BleApi.unbindRalvaliaByServerRalvaliaUnbindToken(device.getBleManager(), serverUnBindToken, new AsyncCallback<Void, Error>() {
                                    @Override
                                    public void onSuccess(Void entity) {
                                        PBDevice.DeviceStatus.Builder statusBuilder = DeviceStatusUtil.copyStatusToBuilder(status);
                                        statusBuilder.setRalvaliaBindStatus(false);
                                        PBDevice.DeviceStatus deviceStatus = statusBuilder.build();
                                        if (finish != null) {
                                            finish.sendSuccessMessage(deviceStatus);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Error entity) {
                                        Logger.logError("groot-ble", "(Compat) SyncPolicy startSyncRalvalia BleApi.unbindRalvaliaByServerRalvaliaUnbindToken fail:" + entity);
                                        if (finish != null) {
                                            finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncRalvalia BleApi.unbindRalvaliaByServerRalvaliaUnbindToken fail:" + entity));
                                        }
                                    }
                                });
                            } else if (code == 1) {
                                Logger.logError("groot-ble", "(Compat) SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaUnbindToken onSuccess, but code:" + code + "(bind by other ralvalia)");
                                if (finish != null) {
                                    finish.sendFailureMessage(new DeviceBindByOtherRalvaliaAccountError());
                                }
                            } else {
                                Logger.logError("groot-ble", "(Compat) SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaUnbindToken onSuccess, but wrong code");
                                if (finish != null) {
                                    finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaUnbindToken onSuccess, but wrong code"));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Error entity) {
                            Logger.logError("groot-ble", "(Compat) SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaUnbindToken fail:" + entity);
                            if (finish != null) {
                                finish.sendFailureMessage(entity);
                            }
                        }
                    });
                } else {
                    // With a record present, no band or server call is made. The uid is read only
                    // for the log, and RalvaliaBindStatus is set true in the status handed on.
                    final String uid = device.getUid();
                    Logger.logInfo("groot-ble", "(Compat) SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(true) ralvaliaDevice(exist) Account.RalvaliaUid(" + uid + ")");
                    PBDevice.DeviceStatus.Builder statusBuilder = DeviceStatusUtil.copyStatusToBuilder(status);
                    statusBuilder.setRalvaliaBindStatus(true);
                    PBDevice.DeviceStatus deviceStatus = statusBuilder.build();
                    if (finish != null) {
                        finish.sendSuccessMessage(deviceStatus);
                    }
                }
            }
        } else {
            // The band reports no Ralvalia binding.
            if (Compat.isSupported("mijia", device.getPid(), device.getFwVer())) {
                if (device.getBindSyncListener() == null) {
                    return;
                }
                // The record lookup and the MiBindStatus handed on by the Mi step pick one of
                // three paths. With no record, the band's token unbinds on the server. With a
                // record and a Mi binding, the band is bound. With a record and no Mi binding, it
                // is unbound and unbindDevice is called.
                Device ralvaliaDevice = device.getBindSyncListener().getSyncRalvaliaDevice(did);
                if (ralvaliaDevice == null) {
                    Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(false) ralvaliaDevice(null)");
                    // The band's own unbind token is read, serialized with toByteArray,
                    // Base64-encoded and sent to the server together with did.
                    BleApi.getRalvaliaUnbindToken(device.getBleManager(), new AsyncCallback<PBDevice.DeviceUnBindToken, Error>() {
                        @Override
                        public void onSuccess(PBDevice.DeviceUnBindToken entity) {
                            Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken");
                            device.getBindSyncListener().unbindRalvaliaByDeviceToken(did, Base64Coder.encode(entity.toByteArray()),
                                    new AsyncCallback<UnBindDeviceResult, Error>() {
                                        @Override
                                        public void onSuccess(UnBindDeviceResult entity) {
                                            Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken onSuccess code:" + entity.getCode());
                                            // Only code 0 clears RalvaliaBindStatus. Code 1 and
                                            // every other code produce the same -1 error.
                                            if (entity.getCode() == 0) {
                                                PBDevice.DeviceStatus.Builder statusBuilder = DeviceStatusUtil.copyStatusToBuilder(status);
                                                statusBuilder.setRalvaliaBindStatus(false);
                                                PBDevice.DeviceStatus deviceStatus = statusBuilder.build();
                                                if (finish != null) {
                                                    finish.sendSuccessMessage(deviceStatus);
                                                }
                                            } else if (entity.getCode() == 1) {
                                                Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken onSuccess, but unknown code:" + entity.getCode());
                                                if (finish != null) {
                                                    finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken onSuccess, but unknown code:" + entity.getCode()));
                                                }
                                            } else {
                                                Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken onSuccess, but unknown code:" + entity.getCode());
                                                if (finish != null) {
                                                    finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken onSuccess, but unknown code:" + entity.getCode()));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Error entity) {
                                            Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken fail:" + entity);
                                            if (finish != null) {
                                                finish.sendFailureMessage(entity);
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(Error entity) {
                            Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia BleApi.getRalvaliaUnbindToken fail:" + entity);
                            if (finish != null) {
                                finish.sendFailureMessage(entity);
                            }
                        }
                    });
                } else if (status.getMiBindStatus()) {
                    //绑定的是小米/其它平台，自动绑定
                    Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(false) ralvaliaDevice(exist) DeviceStatus.MiBindStatus(true) ralvaliaDevice.DeviceToken:" + device.getToken());

                    // There is a record and the band is Mi-bound, as left by the Mi step. The band
                    // is bound to this account with a server bind token, and success reports
                    // RalvaliaBindStatus true.
                    Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaBindToken RalvaliaDid:" + did);
                    // The bind-token flow is the same as in the uid-mismatch branch above, except
                    // that the parse-failure message here includes the exception's text.
                    device.getBindSyncListener().getServerRalvaliaBindToken(did, status.getAcceptSecSuiteList(), new AsyncCallback<RalvaliaBindToken, Error>() {
                        @Override
                        public void onSuccess(RalvaliaBindToken entity) {
                            Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaBindToken onSuccess ralvaliaBindToken:" + entity);
                            try {
                                PBDevice.ServerRalvaliaBindToken serverRalvaliaBindToken = PBDevice.ServerRalvaliaBindToken.parseFrom(Base64Coder.decode(entity.getRalvaliaBindToken()));
                                BleApi.bindRalvaliaByServerRalvaliaBindToken(device.getBleManager(), serverRalvaliaBindToken, new AsyncCallback<Void, Error>() {
                                    @Override
                                    public void onSuccess(Void entity) {
                                        PBDevice.DeviceStatus.Builder statusBuilder = DeviceStatusUtil.copyStatusToBuilder(status);
                                        statusBuilder.setRalvaliaBindStatus(true);
                                        PBDevice.DeviceStatus deviceStatus = statusBuilder.build();
                                        if (finish != null) {
                                            finish.sendSuccessMessage(deviceStatus);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Error entity) {
                                        Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia BleApi.bindRalvaliaByServerRalvaliaBindToken fail:" + entity);
                                        if (finish != null) {
                                            finish.sendFailureMessage(entity);
                                        }
                                    }
                                });
                            } catch (InvalidProtocolBufferException e) {
                                if (finish != null) {
                                    finish.sendFailureMessage(new Error("BDevice.ServerRalvaliaBindToken.parseFrom fail:" + e.getLocalizedMessage()));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Error entity) {
                            Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.getServerRalvaliaBindToken fail:" + entity);
                            if (finish != null) {
                                finish.sendFailureMessage(entity);
                            }
                        }
                    });
                } else {
                    // 绑定的是空
                    Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(false) ralvaliaDevice(exist) DeviceStatus.MiBindStatus(false)");
                    // A record exists but the band is bound to neither. The band's unbind token is
                    // sent to the server, and on code 0 the listener's unbindDevice(did) is called
                    // before the status with RalvaliaBindStatus false is reported.
                    BleApi.getRalvaliaUnbindToken(device.getBleManager(), new AsyncCallback<PBDevice.DeviceUnBindToken, Error>() {
                        @Override
                        public void onSuccess(PBDevice.DeviceUnBindToken entity) {
                            Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken");
                            device.getBindSyncListener().unbindRalvaliaByDeviceToken(did, Base64Coder.encode(entity.toByteArray()),
                                    new AsyncCallback<UnBindDeviceResult, Error>() {
                                        @Override
                                        public void onSuccess(UnBindDeviceResult entity) {
                                            Logger.logInfo("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken onSuccess code:" + entity.getCode());
                                            if (entity.getCode() == 0) {
                                                if (device.getBindSyncListener() == null) {
                                                    return;
                                                }
                                                device.getBindSyncListener().unbindDevice(did);
                                                PBDevice.DeviceStatus.Builder statusBuilder = DeviceStatusUtil.copyStatusToBuilder(status);
                                                statusBuilder.setRalvaliaBindStatus(false);
                                                PBDevice.DeviceStatus deviceStatus = statusBuilder.build();
                                                if (finish != null) {
                                                    finish.sendSuccessMessage(deviceStatus);
                                                }
                                            } else {
                                                // Any non-zero code here, 1 included, fails with the
                                                // same -1 error, and neither unbindDevice nor the
                                                // flag change happens.
                                                Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken onSuccess, but wrong code");
                                                if (finish != null) {
                                                    finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken onSuccess, but wrong code"));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Error entity) {
                                            Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken fail:" + entity);
                                            if (finish != null) {
                                                finish.sendFailureMessage(entity);
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(Error entity) {
                            Logger.logError("groot-ble", "SyncPolicy startSyncRalvalia BleApi.getRalvaliaUnbindToken fail:" + entity);
                            if (finish != null) {
                                finish.sendFailureMessage(entity);
                            }
                        }
                    });
                }
            } else {
                // fwVer too low
                Logger.logInfo("groot-ble", "(Compat) SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(false)");
                // Old firmware without a Ralvalia binding skips the record lookup. The band's
                // unbind token goes to the server whether or not a record exists, and code 0 also
                // calls unbindDevice(did) before reporting.
                BleApi.getRalvaliaUnbindToken(device.getBleManager(), new AsyncCallback<PBDevice.DeviceUnBindToken, Error>() {
                    @Override
                    public void onSuccess(PBDevice.DeviceUnBindToken entity) {
                        // 绑定的是空
                        Logger.logInfo("groot-ble", "(Compat) SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken");
                        device.getBindSyncListener().unbindRalvaliaByDeviceToken(did, Base64Coder.encode(entity.toByteArray()),
                                new AsyncCallback<UnBindDeviceResult, Error>() {
                                    @Override
                                    public void onSuccess(UnBindDeviceResult entity) {
                                        Logger.logInfo("groot-ble", "(Compat) SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken onSuccess code:" + entity.getCode());
                                        if (entity.getCode() == 0) {
                                            if (device.getBindSyncListener() == null) {
                                                return;
                                            }
                                            device.getBindSyncListener().unbindDevice(did);
                                            PBDevice.DeviceStatus.Builder statusBuilder = DeviceStatusUtil.copyStatusToBuilder(status);
                                            statusBuilder.setRalvaliaBindStatus(false);
                                            PBDevice.DeviceStatus deviceStatus = statusBuilder.build();
                                            if (finish != null) {
                                                finish.sendSuccessMessage(deviceStatus);
                                            }
                                        } else {
                                            Logger.logError("groot-ble", "(Compat) SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken onSuccess, but wrong code");
                                            if (finish != null) {
                                                finish.sendFailureMessage(new Error(-1, "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken onSuccess, but wrong code"));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Error entity) {
                                        Logger.logError("groot-ble", "(Compat) SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken fail:" + entity);
                                        if (finish != null) {
                                            finish.sendFailureMessage(entity);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Error entity) {
                        Logger.logError("groot-ble", "(Compat) SyncPolicy startSyncRalvalia BleApi.getRalvaliaUnbindToken fail:" + entity);
                        if (finish != null) {
                            finish.sendFailureMessage(entity);
                        }
                    }
                });
            }
        }
    }

    /**
     * 关联DID
     */
    public static void startAssociateDid(BleManager bleManager, final AsyncCallback<Void, Error> finish) {
        // Reads the band's Mi/Ralvalia DID token over BLE and posts it to the server. Every server
        // call in startSyncMi waits for this step to succeed. finish gets null on success.
        Logger.logInfo("groot-ble", "SyncPolicy.startAssociateDid");

        // The DeviceMiRalvaliaDidToken protobuf read from the band is passed to
        // DeviceHeyApi.bindMiDid as is, without Base64 encoding.
        BleApi.getMiRalvaliaDidToken(bleManager, new AsyncCallback<PBDevice.DeviceMiRalvaliaDidToken, Error>() {
            @Override
            public void onSuccess(PBDevice.DeviceMiRalvaliaDidToken entity) {
                Logger.logInfo("groot-ble", "SyncPolicy startAssociateDid DeviceHeyApi.bindMiRalvaliaDid");
                DeviceHeyApi.bindMiDid(entity, new AsyncCallback<RestResult<Boolean>, Error>() {
                    @Override
                    public void onSuccess(RestResult<Boolean> entity) {
                        // A request that succeeds with a false result still fails, as a plain
                        // Error. Errors from the BLE read or the server call pass through
                        // unchanged.
                        if (entity.getResult()) {
                            if (finish != null) {
                                finish.sendSuccessMessage(null);
                            }
                        } else {
                            if (finish != null) {
                                finish.sendFailureMessage(new Error("bindMiRalvaliaDid fail"));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Error entity) {
                        Logger.logError("groot-ble", "SyncPolicy startAssociateDid DeviceHeyApi.bindMiRalvaliaDid fail:" + entity);
                        if (finish != null) {
                            finish.sendFailureMessage(entity);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Error entity) {
                Logger.logError("groot-ble", "SyncPolicy.startAssociateDid fail:" + entity);
                if (finish != null) {
                    finish.sendFailureMessage(entity);
                }
            }
        });
    }

    /**
     * 验证设备上的Ryeex绑定Token是否正确
     */
    public static void validateRalvaliaDeviceToken(final BleManager bleManager, final byte[] token, final AsyncCallback<Void, Error> finish) {
        Logger.logInfo("groot-ble", "SyncPolicy.startRalvaliaValidateDeviceToken");
        // Runs two BLE rounds in order. The session round returns the band's session bytes, which
        // feed the challenge for the second round, and it also leaves notifications enabled on the
        // ack characteristic that the second round listens on.
        startRalvaliaValidateSession(bleManager, new AsyncCallback<byte[], Error>() {
            @Override
            public void onSuccess(final byte[] sessionBytes) {
                // ConnectManager.isCancelled is checked after each round. A cancel during the
                // handshake ends it with a -1 Error instead of writing to the band or reporting
                // success.
                if (ConnectManager.isCancelled()) {
                    Logger.logInfo("groot-ble", "SyncPolicy startRalvaliaValidateDeviceToken startRalvaliaValidateDeviceTokenStartSession onSuccess, but canceled");
                    if (finish != null) {
                        finish.sendFailureMessage(new Error(-1, "startRalvaliaValidateDeviceTokenStartSession success, but canceled"));
                    }
                    return;
                }

                // The cipher runs over the token with the session bytes. Only the first 4 bytes of
                // its output are used below, so both that output and the token must be at least 4
                // bytes long.
                byte[] challengeBytes = BleCipher.encrypt(token, sessionBytes);
                // copyOfRange over the full length copies the token, so the XOR below leaves the
                // caller's array unchanged.
                byte[] writeBytes = Arrays.copyOfRange(token, 0, token.length);
                // Only the first 4 bytes are mixed with the challenge, and later bytes keep the
                // token's values. For example, token bytes 0x12 0x0F 0xA0 0x33 and challenge bytes
                // 0x34 0xF0 0x0A 0x33 give 0x26 0xFF 0xAA 0x00.
                for (int i = 0; i < 4; i++) {
                    writeBytes[i] ^= challengeBytes[i];
                }
                // The mixed bytes go through the cipher again, with fixed bytes from
                // ByteUtil.fromInt as its second argument. writeBytes itself is kept because the
                // ack check needs it.
                byte[] encryptBytes = BleCipher.encrypt(writeBytes, ByteUtil.fromInt(-1816155125));
                // Argument order matters here. writeBytes becomes the callee's tokenBytes, which
                // is used to check the ack, and encryptBytes becomes its writeBytes, the payload
                // written to the band.
                sendRalvaliaValidateDeviceTokenEncrypt(bleManager, writeBytes, encryptBytes, new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void entity) {
                        if (ConnectManager.isCancelled()) {
                            Logger.logInfo("groot-ble", "SyncPolicy startRalvaliaValidateDeviceToken startRalvaliaValidateDeviceTokenSendEncrypt onSuccess, but canceled");
                            if (finish != null) {
                                finish.sendFailureMessage(new Error(-1, "startRalvaliaValidateDeviceTokenSendEncrypt success, but canceled"));
                            }
                            return;
                        }

                        // Success carries null, since the caller only acts on the outcome.
                        if (finish != null) {
                            finish.sendSuccessMessage(null);
                        }
                    }

                    @Override
                    public void onFailure(Error entity) {
                        Logger.logError("groot-ble", "SyncPolicy startRalvaliaValidateDeviceToken startRalvaliaValidateDeviceTokenSendEncrypt fail " + entity);
                        if (finish != null) {
                            finish.sendFailureMessage(entity);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Error entity) {
                Logger.logError("groot-ble", "SyncPolicy startRalvaliaValidateDeviceToken startRalvaliaValidateDeviceTokenStartSession fail " + entity);
                if (finish != null) {
                    finish.sendFailureMessage(entity);
                }
            }
        });
    }

    /**
     * This is the value the cipher must produce, as bytes from ByteUtil.fromInt, when run over the
     * band's ack notification with the mixed token. Any other result is a wrong-encrypt failure.
     */
    private static final int VALIDATE_TOKEN_ACK = 0x369A58CB;

    /**
     * Writes writeBytes to the validate-token ack characteristic and waits up to 5 seconds for the
     * band's notification on that same characteristic, then checks the reply with tokenBytes. It
     * does not subscribe to notifications itself, so it depends on startRalvaliaValidateSession
     * having enabled them first. Timeout fails with code 27 and disconnect with code 2.
     */
    public static void sendRalvaliaValidateDeviceTokenEncrypt(final BleManager bleManager, final byte[] tokenBytes, byte[] writeBytes, final AsyncCallback<Void, Error> finish) {
        Logger.logInfo("groot-ble", "SyncPolicy.startRalvaliaValidateDeviceTokenSendEncrypt");
        // 超时Handler
        final Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                if (msg.what == 1) {
                    // Removing the listener on timeout keeps a late notification from reporting a
                    // second result.
                    removeMessages(1, msg.obj);
                    bleManager.removeListener((BleManager.ManagerListener) msg.obj);
                    Logger.logError("groot-ble", "SyncPolicy.startRalvaliaValidateDeviceTokenSendEncrypt receive ack timeout");
                    if (finish != null) {
                        finish.sendFailureMessage(new Error(27, "receive ack timeout"));
                    }
                }
            }
        };

        // 监听连接监听器
        final BleManager.ManagerListener managerListener = new BleManager.ManagerListener() {
            @Override
            public void onDisconnected(BleManager.ManagerDisconnectedCause cause) {
                // A disconnect before the ack clears the pending timeout, so it cannot fire a
                // second failure.
                handler.removeMessages(1, this);
                bleManager.removeListener(this);
                Logger.logError("groot-ble", "SyncPolicy.startRalvaliaValidateDeviceTokenSendEncrypt onDisconnected");
                if (finish != null) {
                    finish.sendFailureMessage(new Error(2, "disconnected"));
                }
            }

            @Override
            public void onCharacterChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
                // Only notifications from the ack characteristic under the device-auth service
                // count. Anything else the manager reports is ignored.
                if (characteristic.getService().getUuid().equals(BleSetting.SERVICE_APP_DEVICE_AUTH) &&
                        characteristic.getUuid().equals(BleSetting.CHARACTER_RALVALIA_VALIDATE_TOKEN_ACK)) {

                    // The pending timeout message doubles as a one-shot flag. Once timeout,
                    // disconnect or an earlier ack has removed it, later notifications do nothing.
                    if (handler.hasMessages(1, this)) {
                        handler.removeMessages(1, this);
                        bleManager.removeListener(this);

                        // The band's reply goes through the cipher with the mixed token bytes, and
                        // the result must equal VALIDATE_TOKEN_ACK byte for byte.
                        byte[] receive = BleCipher.encrypt(tokenBytes, value);
                        byte[] validateTokenAck = ByteUtil.fromInt(VALIDATE_TOKEN_ACK);
                        if (ByteUtil.byteEquals(receive, validateTokenAck)) {
                            Logger.logInfo("groot-ble", "startRalvaliaValidateDeviceTokenSendEncrypt success");
                            if (finish != null) {
                                finish.sendSuccessMessage(null);
                            }
                        } else {
                            Logger.logError("groot-ble", "startRalvaliaValidateDeviceTokenSendEncrypt onCharacterChanged wrong encrypt, Received:" + ByteUtil.byteToString(receive) + " RALVALIA_VALIDATE_TOKEN_ACK:0x" + Integer.toHexString(VALIDATE_TOKEN_ACK).toUpperCase());
                            if (finish != null) {
                                finish.sendFailureMessage(new Error(-1, "wrong encrypt"));
                            }
                        }
                    }
                }
            }
        };

        // The timeout is armed and the listener added before the write, so a fast reply from the
        // band is not missed. The message carries the listener, so removeMessages(1, listener)
        // matches it.
        handler.sendMessageDelayed(Message.obtain(handler, 1, managerListener), 5 * 1000);
        bleManager.addListener(managerListener);
        // Write success does nothing, because the result comes through the notification. A failed
        // write cancels the timeout and listener, then passes the error on.
        bleManager.writeCharacter(BleSetting.SERVICE_APP_DEVICE_AUTH, BleSetting.CHARACTER_RALVALIA_VALIDATE_TOKEN_ACK, writeBytes, new AsyncCallback<WriteResult, Error>() {
            @Override
            public void onSuccess(WriteResult entity) {

            }

            @Override
            public void onFailure(Error entity) {
                handler.removeMessages(1, managerListener);
                bleManager.removeListener(managerListener);
                Logger.logError("groot-ble", "SyncPolicy.startRalvaliaValidateDeviceTokenSendEncrypt writeCharacter CHARACTER_MI_TOKEN fail " + entity);
                if (finish != null) {
                    finish.sendFailureMessage(entity);
                }
            }
        });
    }

    /**
     * Opens a validation session. It enables notifications on the ack characteristic, writes
     * RALVALIA_VALIDATE_TOKEN_SESSION_START to the session-start characteristic, and hands the
     * first matching notification value, unchanged, to finish. It uses the same 5-second timeout
     * and one-shot guard as sendRalvaliaValidateDeviceTokenEncrypt. A timeout fails with
     * RalvaliaValidateDeviceTokenReceiveTickTimeoutError instead of a code-27 Error.
     */
    public static void startRalvaliaValidateSession(final BleManager bleManager, final AsyncCallback<byte[], Error> finish) {
        Logger.logInfo("groot-ble", "SyncPolicy.startRalvaliaValidateDeviceTokenStartSession");

        // 超时Handler
        final Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                if (msg.what == 1) {
                    removeMessages(1, msg.obj);
                    // The cast holds because the only what-1 message sent to this Handler carries
                    // managerListener.
                    bleManager.removeListener((BleManager.ManagerListener) msg.obj);
                    Logger.logError("groot-ble", "SyncPolicy.startRalvaliaValidateDeviceTokenStartSession receive tick timeout");
                    if (finish != null) {
                        finish.sendFailureMessage(new RalvaliaValidateDeviceTokenReceiveTickTimeoutError());
                    }
                }
            }
        };

        // 监听连接监听器
        final BleManager.ManagerListener managerListener = new BleManager.ManagerListener() {
            @Override
            public void onCharacterChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
                if (characteristic.getService().getUuid().equals(BleSetting.SERVICE_APP_DEVICE_AUTH) &&
                        characteristic.getUuid().equals(BleSetting.CHARACTER_RALVALIA_VALIDATE_TOKEN_ACK)) {

                    // This is the same one-shot guard. The listener is removed before finish runs,
                    // so it cannot also take the later ack notification meant for the send round.
                    if (handler.hasMessages(1, this)) {
                        handler.removeMessages(1, this);
                        bleManager.removeListener(this);

                        // A null value or one shorter than 4 bytes fails with -1 before any caller
                        // uses it.
                        if (value == null || value.length < 4) {
                            Logger.logError("groot-ble", "SyncPolicy.startRalvaliaValidateDeviceTokenStartSession onCharacterChanged value wrong " + ByteUtil.byteToString(value));
                            if (finish != null) {
                                finish.sendFailureMessage(new Error(-1, "session value wrong"));
                            }
                            return;
                        }
                        Logger.logInfo("groot-ble", "SyncPolicy.startRalvaliaValidateDeviceTokenStartSession onCharacterChanged success");
                        if (finish != null) {
                            finish.sendSuccessMessage(value);
                        }
                    }
                }
            }

            @Override
            public void onDisconnected(BleManager.ManagerDisconnectedCause cause) {
                // A disconnect clears the timer and listener and fails with code 2, the same as in
                // the send round.
                handler.removeMessages(1, this);
                bleManager.removeListener(this);
                Logger.logError("groot-ble", "SyncPolicy.startRalvaliaValidateDeviceTokenStartSession onDisconnected");
                if (finish != null) {
                    finish.sendFailureMessage(new Error(2, "disconnected"));
                }
            }
        };

        // The timer and listener are set up before the notify request, so a notification that
        // arrives right after the session-start write is caught.
        handler.sendMessageDelayed(Message.obtain(handler, 1, managerListener), 5 * 1000);
        bleManager.addListener(managerListener);
        // The session-start write is sent only after the notify subscription succeeds.
        bleManager.notifyCharacter(BleSetting.SERVICE_APP_DEVICE_AUTH, BleSetting.CHARACTER_RALVALIA_VALIDATE_TOKEN_ACK, new AsyncCallback<DescriptorWriteResult, Error>() {
            @Override
            public void onSuccess(DescriptorWriteResult entity) {
                Logger.logInfo("groot-ble", "SyncPolicy.startRalvaliaValidateDeviceTokenStartSession notify CHARACTER_MI_TOKEN onSuccess");

                // The value is encoded with BleByteUtils.intToBytes here, while the send round
                // uses ByteUtil.fromInt. Write success only logs, and the session bytes arrive
                // through the listener.
                bleManager.writeCharacter(BleSetting.SERVICE_APP_DEVICE_AUTH, BleSetting.CHARACTER_RALVALIA_VALIDATE_TOKEN_SESSION_START, BleByteUtils.intToBytes(RALVALIA_VALIDATE_TOKEN_SESSION_START), new AsyncCallback<WriteResult, Error>() {
                    @Override
                    public void onSuccess(WriteResult entity) {
                        Logger.logInfo("groot-ble", "SyncPolicy.startRalvaliaValidateDeviceTokenStartSession writeCharacter RALVALIA_VALIDATE_TOKEN_SESSION_START onSuccess");
                    }

                    @Override
                    public void onFailure(Error entity) {
                        // A failed write cancels the timer and listener before reporting, so the
                        // timeout cannot fire a second failure later. A notify failure below does
                        // the same.
                        handler.removeMessages(1, managerListener);
                        bleManager.removeListener(managerListener);
                        Logger.logInfo("groot-ble", "SyncPolicy.startRalvaliaValidateDeviceTokenStartSession writeCharacter RALVALIA_VALIDATE_TOKEN_SESSION_START onFailure:" + entity);
                        if (finish != null) {
                            finish.sendFailureMessage(entity);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Error entity) {
                handler.removeMessages(1, managerListener);
                bleManager.removeListener(managerListener);
                Logger.logInfo("groot-ble", "SyncPolicy.startRalvaliaValidateDeviceTokenStartSession notify CHARACTER_MI_TOKEN onFailure:" + entity);
                if (finish != null) {
                    finish.sendFailureMessage(entity);
                }
            }
        });
    }

    /**
     * Command value written to CHARACTER_RALVALIA_VALIDATE_TOKEN_SESSION_START to open the
     * session. The reply is awaited on the ack characteristic.
     */
    private static final int RALVALIA_VALIDATE_TOKEN_SESSION_START = 0xCD43BC02;

    /**
     * Error with code -1 for a session timeout. Other failures share code -1, so callers tell this
     * one apart only by its type.
     */
    public static class RalvaliaValidateDeviceTokenReceiveTickTimeoutError extends Error {
        public RalvaliaValidateDeviceTokenReceiveTickTimeoutError() {
            super(-1, "ralvalia validate device token receive tick timeout");
        }
    }
}
