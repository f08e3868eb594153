/*
 * Handles one request that a watch has sent, as a Runnable. run() reads the command and session id
 * from the message and switches on the command. It decodes the protobuf payload that matches that
 * command, turns it into an app-side model, and hands it to the device's request listener or to
 * one of the device's managers. Most commands are answered through PbApi.sendResponse, echoing the
 * same command, session id and encryption channel, with code 0 for success and -1 for failure.
 * Some commands are answered at once; others pass an AsyncBleCallback, so the answer may only go
 * out after run() has returned.
 */
package device.dispatch;

import app.bind.WatchDataUploadManager;

import app.crypto.EncryptionMode;

import app.weather.WeatherProtoMapper;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ProtocolStringList;
import com.ralvalia.ble.common.model.entity.DeviceHeartbeatData;
import com.ralvalia.ble.common.model.entity.DeviceLogData;
import com.ralvalia.ble.common.model.entity.DeviceRunState;
import com.ralvalia.ble.common.model.entity.FindPhoneAlert;
import com.ralvalia.ble.common.model.entity.WeatherInfo;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.utils.ExceptionUtils;
import com.ralvalia.watch.adapter.device.IWatchDeviceRequestListener;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.adapter.model.entity.IotAttributeSetFunction;
import com.ralvalia.watch.adapter.model.entity.IotControl;
import com.ralvalia.watch.adapter.model.entity.IotFluctuateFunction;
import com.ralvalia.watch.adapter.model.entity.IotFunction;
import com.ralvalia.watch.adapter.model.entity.IotSwitchFunction;
import com.ralvalia.watch.adapter.model.entity.MusicControl;
import com.ralvalia.watch.adapter.model.entity.PhoneLocation;
import com.ralvalia.watch.adapter.model.entity.Sport;
import com.ralvalia.watch.protocol.pb.PbApi;
import com.ralvalia.watch.protocol.pb.entity.PBDataUpload;
import com.ralvalia.watch.protocol.pb.entity.PBDevLog;
import com.ralvalia.watch.protocol.pb.entity.PBDevice;
import com.ralvalia.watch.protocol.pb.entity.PBHeartbeat;
import com.ralvalia.watch.protocol.pb.entity.PBIot;
import com.ralvalia.watch.protocol.pb.entity.PBMusic;
import com.ralvalia.watch.protocol.pb.entity.PBNotification;
import com.ralvalia.watch.protocol.pb.entity.PBPhoneApp;
import com.ralvalia.watch.protocol.pb.entity.PBRbp;
import com.ralvalia.watch.protocol.pb.entity.PBShortcut;
import com.ralvalia.watch.protocol.pb.entity.PBSport;
import com.ralvalia.watch.protocol.pb.entity.PBTrip;
import com.ralvalia.watch.protocol.pb.entity.PBVoice;
import com.ralvalia.watch.protocol.pb.entity.PBWeather;

import java.util.ArrayList;

/**
 * Each instance serves exactly one message: the constructor captures the device, the message and
 * the channel, and run() dispatches it once. Nothing is shared between instances apart from the
 * device and its managers.
 */
public class DeviceRequestDispatcher implements Runnable {

    /**
     * Holds the listener, the bind, upload and log managers, and is the target of every response
     * PbApi sends from here.
     */
    public final WatchDevice device;
    /**
     * The request envelope: its command selects the branch, its session id is echoed in the
     * response, and its req value is the protobuf payload.
     */
    public final PBRbp.RbpMsg rbpMsg;

    /**
     * Passed unchanged to every response so the reply uses the same encryption as the request;
     * also compared against RC4 to decide whether an unbind is acknowledged.
     */
    public final EncryptionMode channel;

    /**
     * Does no work beyond storing its arguments; all parsing and dispatch happen in run().
     */
    public DeviceRequestDispatcher(WatchDevice device, PBRbp.RbpMsg rbpMsg, EncryptionMode encryptionChannel) {
        this.device = device;
        this.rbpMsg = rbpMsg;
        channel = encryptionChannel;
    }

    /**
     * Exceptions are caught per branch, and not every branch catches every kind, so some failures
     * can escape run(). Branches that return early on a null payload send no response.
     */
    @Override
    public void run() {
        // Read once per dispatch and possibly null; each branch checks it before use. A branch
        // that needs the listener to produce its answer sends nothing when it is null.
        IWatchDeviceRequestListener listener = device.getDeviceRequestListener();

        // Held in final locals so the anonymous callbacks below can echo them in responses sent
        // later, after this method may have returned.
        final PBRbp.CMD cmd = rbpMsg.getCmd();
        final int sessionId = rbpMsg.getSessionId();
        BleLogger.i("ralvalia-wa-dispatcher", "DeviceRequestDispatcher.dispatcher cmd:" + cmd + " sessionId:" + sessionId);
        // Raw payload bytes. Some branches parse these and others parse the ByteString from rbpMsg
        // directly; both carry the same content.
        byte[] data = rbpMsg.getReq().getVal().toByteArray();
        // No default branch: any command not listed here is logged above, but gets no response and
        // no listener call.
        switch (cmd) {
            // No response goes back to the watch here; the parsed result, or the parse error as a
            // BleError, only completes the bind manager's pending callback, and only if one is
            // set.
            case APP_BIND_ACK_RESULT:
                try {
                    PBDevice.BindAckResult bindAckResult = PBDevice.BindAckResult.parseFrom(data);
                    if (device.getBindManager().bindCallback != null) {
                        device.getBindManager().bindCallback.sendSuccessMessage(bindAckResult);
                    }
                } catch (Exception e) {
                    BleLogger.e("ralvalia-wa-dispatcher", "dispatcher error APP_BIND_ACK_RESULT " + ExceptionUtils.getStackMessage(e));
                    if (device.getBindManager().bindCallback != null) {
                        device.getBindManager().bindCallback.sendFailureMessage(new BleError(e.getMessage()));
                    }
                }
                break;

            // The watch gets a 0 response only after the payload is parsed and the listener has
            // returned; if either throws, the error is logged and no response is sent.
            case CMD_HEARTBEAT_DATA: {
                try {
                    if (data != null) {
                        PBHeartbeat.HeartbeatData heartbeatData = PBHeartbeat.HeartbeatData.parseFrom(data);
                        // Copies version, battery, step count, latest heart rate and sports mode
                        // from the protobuf into the app-side heartbeat model.
                        DeviceHeartbeatData d = new DeviceHeartbeatData()
                                .setVersion(heartbeatData.getVer())
                                .setPower(heartbeatData.getBat())
                                .setStep(heartbeatData.getStep())
                                .setHeartRateLatest(heartbeatData.getHeartRateLatest())
                                .setSportsMode(heartbeatData.getSportsMode());
                        if (listener != null) {
                            listener.onHeartbeat(d);
                        }
                    }

                    PbApi.sendResponse(device, cmd, sessionId, 0,
                            null, channel, null);
                } catch (Exception e) {
                    BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error CMD_HEARTBEAT_DATA " + ExceptionUtils.getStackMessage(e));
                }
                break;
            }
            // Acknowledged with 0 before the listener is notified, so the ack does not depend on
            // what the listener does.
            case DEV_UPLOAD_DATA_READY:
                PbApi.sendResponse(device, cmd, sessionId, 0,
                        null, channel, null);

                if (listener != null) {
                    listener.onDataUploadReady();
                }
                break;
            case APP_UPLOAD_DATA_LOCAL: {
                try {
                    // The response for this upload is left to the upload manager: its callback
                    // answers 0 on success and -1 on failure. Only a parse failure is answered
                    // here directly.
                    PBDataUpload.DataSet dataSet = PBDataUpload.DataSet.parseFrom(rbpMsg.getReq().getVal());
                    WatchDataUploadManager dataUploadManager = device.getDataUploadManager();
                    dataUploadManager.receiveData(dataSet, new AsyncBleCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            // These callbacks re-read cmd and session id from rbpMsg rather than
                            // the locals; they give the same values because rbpMsg is final.
                            PbApi.sendResponse(device, rbpMsg.getCmd(), rbpMsg.getSessionId(), 0,
                                    null, channel, null);
                        }

                        @Override
                        public void onFailure(BleError error) {
                            PbApi.sendResponse(device, rbpMsg.getCmd(), rbpMsg.getSessionId(), -1,
                                    null, channel, null);
                        }
                    });
                } catch (InvalidProtocolBufferException e) {
                    PbApi.sendResponse(device, rbpMsg.getCmd(), rbpMsg.getSessionId(), -1,
                            null, channel, null);
                    BleLogger.e("ralvalia-wa-dispatcher", "APP_UPLOAD_DATA_LOCAL InvalidProtocolBufferException:" + ExceptionUtils.getStackMessage(e));
                }
                break;
            }
            // Starts the remote upload check and then acknowledges with 0 whatever the check leads
            // to. There is no try here, so an exception from the manager leaves run() before any
            // response is sent.
            case APP_UPLOAD_DATA_REMOTE:
                WatchDataUploadManager dataUploadManager = device.getDataUploadManager();
                dataUploadManager.sendRemoteUploadCheck();
                PbApi.sendResponse(device, rbpMsg.getCmd(), rbpMsg.getSessionId(), 0,
                        null, channel, null);
                break;
            // Parsed log chunks go to the device log manager, and its callback picks 0 or -1. A
            // null payload returns with no response, and any exception while parsing or handing
            // off is answered with -1.
            case APP_LOG_DATA:
                try {
                    if (data == null) {
                        BleLogger.i("ralvalia-wa-dispatcher", "DeviceRequestDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                        return;
                    }
                    PBDevLog.DevLogData devLogData = PBDevLog.DevLogData.parseFrom(data);
                    // The model gets the serial number and raw log content bytes from the parsed
                    // message, copied out of the protobuf ByteString.
                    DeviceLogData deviceLogData = new DeviceLogData();
                    deviceLogData.setSessionId(deviceLogData.getSessionId())
                            .setSn(devLogData.getSn())
                            .setContent(devLogData.getContent().toByteArray());
                    device.getDevLogManager().receiveLogData(deviceLogData, new AsyncBleCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            PbApi.sendResponse(device, cmd, sessionId, 0,
                                    null, channel, null);
                        }

                        @Override
                        public void onFailure(BleError error) {
                            PbApi.sendResponse(device, cmd, sessionId, -1,
                                    null, channel, null);
                        }
                    });
                } catch (Exception e) {
                    BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error APP_SPORT_RIDE_STOP " + ExceptionUtils.getStackMessage(e));
                    PbApi.sendResponse(device, cmd, sessionId, -1,
                            null, channel, null);
                }
                break;

            // The shortcut id is passed to the listener as a decimal string; for example an id of
            // 7 becomes "7". No response is sent for this command.
            case APP_SHORTCUT_ACTIVE: {
                try {
                    PBShortcut.ShortcutActive active = PBShortcut.ShortcutActive.parseFrom(rbpMsg.getReq().getVal());
                    String id = "" + active.getId();
                    if (listener != null) {
                        listener.onShortcutActive(id);
                    }
                } catch (Exception e) {
                    BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error APP_SHORTCUT_ACTIVE " + ExceptionUtils.getStackMessage(e));
                }
                break;
            }
            // Only find_phone_start and find_phone_restart map to START and RESTART; every other
            // alert type becomes ABORT. No response is sent back.
            case APP_FIND_PHONE: {
                try {
                    PBNotification.DeviceAlert alerts = PBNotification.DeviceAlert.parseFrom(rbpMsg.getReq().getVal());

                    FindPhoneAlert findPhoneAlert = new FindPhoneAlert();
                    findPhoneAlert.setVersion(alerts.getVersion());
                    switch (alerts.getType()) {
                        case find_phone_start:
                            findPhoneAlert.setAlertType(FindPhoneAlert.AlertType.START);
                            break;
                        case find_phone_restart:
                            findPhoneAlert.setAlertType(FindPhoneAlert.AlertType.RESTART);
                            break;
                        default:
                            findPhoneAlert.setAlertType(FindPhoneAlert.AlertType.ABORT);
                            break;
                    }
                    // The timeout is copied as is from the timeout_ms field, so it stays in
                    // milliseconds.
                    findPhoneAlert.setTimeout(alerts.getTimeoutMs());
                    if (listener != null) {
                        listener.onFinePhone(findPhoneAlert);
                    }
                } catch (Exception e) {
                    BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error APP_FIND_PHONE " + ExceptionUtils.getStackMessage(e));
                }
                break;
            }
            case APP_UNBIND: {
                // No response is sent over the RC4 channel
                if (EncryptionMode.RC4 != channel) {
                    PbApi.sendResponse(device, cmd, sessionId, 0,
                            null, channel, null);
                }
                if (listener != null) {
                    listener.onUnbind();
                }
                break;
            }
            // The list of city ids is passed to the listener, whose callback builds the answer. A
            // null listener means no response at all, while a parse error or an exception thrown
            // by the listener call is answered with -1.
            case APP_WEATHER_GET_INFO:
                try {
                    ProtocolStringList cityIdList = PBWeather.WeatherGetInfoParam.parseFrom(rbpMsg.getReq().getVal()).getCityIdsList();
                    BleLogger.i("ralvalia-wa-dispatcher", "APP_WEATHER_GET_INFO cityIdList:" + (cityIdList != null ? cityIdList.toString() : "null"));
                    if (listener != null) {
                        listener.onWeatherRefresh(cityIdList, new AsyncBleCallback() {
                            @Override
                            public void onFailure(BleError e) {
                                PbApi.sendResponse(device, cmd, sessionId, -1,
                                        null, channel, null);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                // A WeatherInfo result is converted by WeatherProtoMapper and sent
                                // as the payload with 0; a null result is treated as failure and
                                // answered with -1.
                                WeatherInfo info = (WeatherInfo) result;
                                if (info != null) {
                                    PbApi.sendResponse(device, cmd, sessionId, 0,
                                            WeatherProtoMapper.toWeatherResult(info).toByteArray(), channel, null);
                                } else {
                                    PbApi.sendResponse(device, cmd, sessionId, -1,
                                            null, channel, null);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error APP_WEATHER_GET_INFO " + ExceptionUtils.getStackMessage(e));
                    PbApi.sendResponse(device, cmd, sessionId, -1,
                            null, channel, null);
                }
                break;
            // Whether voice capture can start is decided by the listener. A result of true is
            // answered with 0 and false with -1; a null listener sends nothing.
            case APP_REQ_AUDIO_DATA_START:
                if (listener != null) {
                    listener.checkVoiceReady(new AsyncBleCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            Boolean b = (Boolean) result;
                            PbApi.sendResponse(device, cmd, sessionId, b ? 0 : -1,
                                    null, channel, null);
                        }

                        @Override
                        public void onFailure(BleError e) {
                            PbApi.sendResponse(device, cmd, sessionId, -1,
                                    null, channel, null);
                        }
                    });
                }
                break;
            // Forwards the session from the AlexaSessionStatus payload and sends no response. Only
            // parse errors are caught, so anything the listener throws escapes run().
            case APP_REQ_AUDIO_DATA_CONTINUE:
                try {
                    PBVoice.AlexaSessionStatus alexaSessionStatus = PBVoice.AlexaSessionStatus.parseFrom(rbpMsg.getReq().getVal());
                    if (listener != null) {
                        listener.onVoiceSessionStart(alexaSessionStatus.getSession());
                    }
                } catch (InvalidProtocolBufferException e) {
                    BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error APP_REQ_AUDIO_DATA_CONTINUE " + ExceptionUtils.getStackMessage(e));
                }
                break;
            // The listener runs before the ack, and there is no try, so if onVoiceSessionStop
            // throws, no response is sent.
            case APP_REQ_AUDIO_DATA_STOP:
                if (listener != null) {
                    listener.onVoiceSessionStop();
                }

                PbApi.sendResponse(device, cmd, sessionId, 0,
                        null, channel, null);
                break;
            // Only acknowledged with 0; the listener is not told about this command.
            case APP_NOTIFICATION_ANSWER_CALL: {
                PbApi.sendResponse(device, cmd, sessionId, 0,
                        null, channel, null);
                break;
            }
            // The ack goes out first, then the listener is told the call was rejected.
            case APP_NOTIFICATION_REJECT_CALL: {
                PbApi.sendResponse(device, cmd, sessionId, 0,
                        null, channel, null);
                if (listener != null) {
                    listener.onRejectCall();
                }
                break;
            }
            // The ack is sent only after the payload parses; on a parse failure the stack trace is
            // printed and the watch gets no response. The number from the payload goes to the
            // listener after the ack.
            case APP_NOTIFICATION_MUTE_CALL: {
                try {
                    PBNotification.NotificationMuteCallParam pbParam = PBNotification.NotificationMuteCallParam.parseFrom(data);
                    PbApi.sendResponse(device, cmd, sessionId, 0,
                            null, channel, null);
                    if (listener != null) {
                        listener.onMuteCall(pbParam.getNumber());
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
            }
            // The ack goes out first, then the listener is notified; there is no payload to parse.
            case APP_SPORT_USE_LOCAL_DATA: {
                PbApi.sendResponse(device, cmd, sessionId, 0,
                        null, channel, null);
                if (listener != null) {
                    listener.onSportUseLocalData();
                }
                break;
            }
            // For start, update, pause, resume and stop, the session id and the sport type's
            // protobuf enum number are copied into the matching Sport model. The response is left
            // to the listener's callback. A null payload, a null listener, or a parse error that
            // is only logged all leave the watch without a response.
            case APP_SPORT_START: {
                try {
                    if (data == null) {
                        BleLogger.i("ralvalia-wa-dispatcher", "DeviceRequestDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                        return;
                    }
                    PBSport.SportStartParam sportStartParam = PBSport.SportStartParam.parseFrom(data);
                    if (listener != null) {
                        Sport.Start param = new Sport.Start();
                        param.setSessionId(sportStartParam.getSessionId());
                        // getNumber() gives the wire value of the enum, so the listener receives
                        // the raw numeric sport type and not the protobuf enum.
                        param.setType(sportStartParam.getType().getNumber());
                        listener.onSportStart(param, new AsyncBleCallback() {
                            @Override
                            public void onFailure(BleError e) {
                                PbApi.sendResponse(device, cmd, sessionId, -1,
                                        null, channel, null);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                PbApi.sendResponse(device, cmd, sessionId, 0,
                                        null, channel, null);
                            }
                        });
                    }
                } catch (InvalidProtocolBufferException e) {
                    BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error APP_SPORT_RUN_START " + ExceptionUtils.getStackMessage(e));
                }
                break;
            }
            // Same pattern as start, except that success sends back a SportUpdateResult payload
            // and not an empty body.
            case APP_SPORT_UPDATE: {
                if (data == null) {
                    BleLogger.i("ralvalia-wa-dispatcher", "DeviceRequestDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                    return;
                }
                try {
                    PBSport.SportUpdateParam sportUpdateParam = PBSport.SportUpdateParam.parseFrom(data);
                    if (listener != null) {
                        Sport.Update param = new Sport.Update();
                        param.setSessionId(sportUpdateParam.getSessionId());
                        param.setType(sportUpdateParam.getType().getNumber());
                        listener.onSportUpdate(param, new AsyncBleCallback() {
                            @Override
                            public void onFailure(BleError e) {
                                PbApi.sendResponse(device, cmd, sessionId, -1,
                                        null, channel, null);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                // The listener must deliver a Sport.UpdateResult; its session id,
                                // distance and GPS-open flag are copied into the protobuf reply
                                // sent with code 0.
                                Sport.UpdateResult sportUpdateResult = (Sport.UpdateResult) result;
                                PBSport.SportUpdateResult ret = PBSport.SportUpdateResult.newBuilder()
                                        .setSessionId(sportUpdateResult.getSessionId())
                                        .setDistance(sportUpdateResult.getDistance())
                                        .setGpsStatus(sportUpdateResult.isGpsOpen())
                                        .build();
                                PbApi.sendResponse(device, cmd, sessionId, 0,
                                        ret.toByteArray(), channel, null);
                            }
                        });
                    }
                } catch (InvalidProtocolBufferException e) {
                    BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error APP_SPORT_RUN_UPDATE " + ExceptionUtils.getStackMessage(e));
                }
                break;
            }
            // Unlike start and update, these three catch every Exception, not only parse errors,
            // so a throwing listener is logged here and no response is sent.
            case APP_SPORT_PAUSE:
                if (data == null) {
                    BleLogger.i("ralvalia-wa-dispatcher", "DeviceRequestDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                    return;
                }
                try {
                    PBSport.SportPauseParam sportPauseParam = PBSport.SportPauseParam.parseFrom(data);
                    // Logs the whole parsed pause message at error level, whether or not dispatch
                    // then succeeds.
                    BleLogger.e("ralvalia-wa-dispatcher", "SportPauseParam=" + sportPauseParam);
                    if (listener != null) {
                        Sport.Pause param = new Sport.Pause();
                        param.setSessionId(sportPauseParam.getSessionId());
                        param.setType(sportPauseParam.getType().getNumber());
                        listener.onSportPause(param, new AsyncBleCallback() {
                            @Override
                            public void onFailure(BleError e) {
                                PbApi.sendResponse(device, cmd, sessionId, -1,
                                        null, channel, null);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                PbApi.sendResponse(device, cmd, sessionId, 0,
                                        null, channel, null);
                            }
                        });
                    }
                } catch (Exception e) {
                    BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error APP_SPORT_RUN_PAUSE " + ExceptionUtils.getStackMessage(e));
                }
                break;
            case APP_SPORT_RESUME:
                if (data == null) {
                    BleLogger.i("ralvalia-wa-dispatcher", "DeviceRequestDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                    return;
                }
                try {
                    PBSport.SportResumeParam sportResumeParam = PBSport.SportResumeParam.parseFrom(data);
                    if (listener != null) {
                        Sport.Resume param = new Sport.Resume();
                        param.setSessionId(sportResumeParam.getSessionId());
                        param.setType(sportResumeParam.getType().getNumber());
                        listener.onSportResume(param, new AsyncBleCallback() {
                            @Override
                            public void onFailure(BleError e) {
                                PbApi.sendResponse(device, cmd, sessionId, -1,
                                        null, channel, null);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                PbApi.sendResponse(device, cmd, sessionId, 0,
                                        null, channel, null);
                            }
                        });
                    }
                } catch (Exception e) {
                    BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error APP_SPORT_RUN_RESUME " + ExceptionUtils.getStackMessage(e));
                }
                break;
            case APP_SPORT_STOP:
                if (data == null) {
                    BleLogger.i("ralvalia-wa-dispatcher", "DeviceRequestDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                    return;
                }
                try {
                    PBSport.SportStopParam sportStopParam = PBSport.SportStopParam.parseFrom(data);
                    if (listener != null) {
                        Sport.Stop param = new Sport.Stop();
                        param.setSessionId(sportStopParam.getSessionId());
                        param.setType(sportStopParam.getType().getNumber());
                        listener.onSportStop(param, new AsyncBleCallback() {
                            @Override
                            public void onFailure(BleError e) {
                                PbApi.sendResponse(device, cmd, sessionId, -1,
                                        null, channel, null);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                PbApi.sendResponse(device, cmd, sessionId, 0,
                                        null, channel, null);
                            }
                        });
                    }
                } catch (Exception e) {
                    BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error APP_SPORT_RUN_STOP " + ExceptionUtils.getStackMessage(e));
                }
                break;
            // Only a listener can supply the location, so without one nothing is sent. An
            // exception thrown while registering the callback is logged but not answered.
            case APP_PHONE_LOCATION: {
                if (listener != null) {
                    try {
                        listener.onCheckPhoneLocation(new AsyncBleCallback() {
                            @Override
                            public void onFailure(BleError e) {
                                PbApi.sendResponse(device, cmd, sessionId, -1,
                                        null, channel, null);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                PhoneLocation phoneLocation = (PhoneLocation) result;
                                // A null location counts as failure (-1); otherwise GPS state,
                                // longitude and latitude are packed into a PhoneLocationResult and
                                // sent with 0.
                                if (phoneLocation == null) {
                                    PbApi.sendResponse(device, cmd, sessionId, -1,
                                            null, channel, null);
                                    return;
                                }
                                PBPhoneApp.PhoneLocationResult phoneLocationResult = PBPhoneApp.PhoneLocationResult.newBuilder()
                                        .setGpsOpen(phoneLocation.isGpsOpen())
                                        .setLongitude(phoneLocation.getLon())
                                        .setLatitude(phoneLocation.getLat())
                                        .build();
                                PbApi.sendResponse(device, cmd, sessionId, 0,
                                        phoneLocationResult.toByteArray(), channel, null);
                            }
                        });
                    } catch (Exception e) {
                        BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error APP_PHONE_LOCATION " + ExceptionUtils.getStackMessage(e));
                    }
                }
                break;
            }
            // Acknowledged with 0 before parsing, so the watch gets 0 even if the payload is bad
            // or the command is unknown.
            case APP_MUSIC_CONTROL: {
                PbApi.sendResponse(device, cmd, sessionId, 0,
                        null, channel, null);
                try {
                    PBMusic.MusicControl pbMusicControl = PBMusic.MusicControl.parseFrom(rbpMsg.getReq().getVal());
                    // Starts as null so that any protobuf command outside the five handled below
                    // stays null and is rejected after the switch.
                    MusicControl.Cmd cmdFromMusic = null;
                    switch (pbMusicControl.getCmd()) {
                        case PLAY:
                            cmdFromMusic = MusicControl.Cmd.PLAY;
                            break;
                        case PAUSE:
                            cmdFromMusic = MusicControl.Cmd.PAUSE;
                            break;
                        case PREVIOUS:
                            cmdFromMusic = MusicControl.Cmd.PREVIOUS;
                            break;
                        case NEXT:
                            cmdFromMusic = MusicControl.Cmd.NEXT;
                            break;
                        case VOLUME:
                            cmdFromMusic = MusicControl.Cmd.VOLUME;
                            break;
                    }
                    // This break leaves the outer command switch, so an unmapped command is logged
                    // and the listener is never called.
                    if (cmdFromMusic == null) {
                        BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error APP_MUSIC_CONTROL cmd is null");
                        break;
                    }
                    MusicControl musicControl = new MusicControl();
                    musicControl.setCmd(cmdFromMusic);
                    // The volume is copied for every command, not only VOLUME; the listener
                    // decides whether it matters.
                    musicControl.setVolume(pbMusicControl.getVolume());
                    BleLogger.i("ralvalia-wa-dispatcher", "Device.onReceiveReq musicControl:" + musicControl.toString());
                    if (listener != null) {
                        listener.onMusicControl(musicControl);
                    }
                } catch (Exception e) {
                    BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error APP_SPORT_RIDE_STOP " + ExceptionUtils.getStackMessage(e));
                }
                break;
            }
            // Acknowledged with 0 before parsing. The function is rebuilt by type: ON_OFF,
            // ATTRIBUTE_SET and FLUCTUATE each get their own model. Any other type leaves the
            // function unset, and the listener still gets a control carrying only the device id.
            case APP_IOT_CONTROL: {
                PbApi.sendResponse(device, cmd, sessionId, 0,
                        null, channel, null);
                try {
                    PBIot.IotControl pbIotControl = PBIot.IotControl.parseFrom(rbpMsg.getReq().getVal());
                    IotControl iotControl = new IotControl();
                    iotControl.setDeviceId(pbIotControl.getDeviceId());
                    if (PBIot.IotFunction.Type.ON_OFF == pbIotControl.getFunction().getType()) {
                        IotSwitchFunction iotSwitchFunction = new IotSwitchFunction();
                        iotSwitchFunction.setName(pbIotControl.getFunction().getName());
                        iotSwitchFunction.setNameEnum(pbIotControl.getFunction().getNameEnum());
                        iotSwitchFunction.setType(IotFunction.Type.ON_OFF);
                        iotSwitchFunction.setEnable(pbIotControl.getFunction().getOnOff().getEnable());
                        iotControl.setFunction(iotSwitchFunction);
                    } else if (PBIot.IotFunction.Type.ATTRIBUTE_SET == pbIotControl.getFunction().getType()) {
                        IotAttributeSetFunction iotAttributeSetFunction = new IotAttributeSetFunction();
                        iotAttributeSetFunction.setName(pbIotControl.getFunction().getName());
                        iotAttributeSetFunction.setNameEnum(pbIotControl.getFunction().getNameEnum());
                        iotAttributeSetFunction.setType(IotFunction.Type.ATTRIBUTE_SET);
                        iotAttributeSetFunction.setSelectedIndex(pbIotControl.getFunction().getAttributeSet().getSelectedIndex());
                        // Attributes are copied by name in message order, so selectedIndex points
                        // into this list exactly as it did into the message; with three attributes
                        // and selectedIndex 1, the second name is the selected one.
                        ArrayList<IotAttributeSetFunction.Attribute> attributes = new ArrayList<>();
                        for (int i = 0; i < pbIotControl.getFunction().getAttributeSet().getAttributesCount(); ++i) {
                            IotAttributeSetFunction.Attribute attribute = new IotAttributeSetFunction.Attribute();
                            attribute.setName(pbIotControl.getFunction().getAttributeSet().getAttributes(i).getName());
                            attributes.add(attribute);
                        }
                        iotAttributeSetFunction.setAttributes(attributes);
                        iotControl.setFunction(iotAttributeSetFunction);
                    } else if (PBIot.IotFunction.Type.FLUCTUATE == pbIotControl.getFunction().getType()) {
                        IotFluctuateFunction iotFluctuateFunction = new IotFluctuateFunction();
                        iotFluctuateFunction.setName(pbIotControl.getFunction().getName());
                        iotFluctuateFunction.setNameEnum(pbIotControl.getFunction().getNameEnum());
                        iotFluctuateFunction.setType(IotFunction.Type.FLUCTUATE);
                        // Max, min, step and current values are copied as given; nothing here
                        // checks that current lies between min and max.
                        iotFluctuateFunction.setMaxValue(pbIotControl.getFunction().getFluctuate().getMaxValue());
                        iotFluctuateFunction.setMinValue(pbIotControl.getFunction().getFluctuate().getMinValue());
                        iotFluctuateFunction.setStepValue(pbIotControl.getFunction().getFluctuate().getStepValue());
                        iotFluctuateFunction.setCurrentValue(pbIotControl.getFunction().getFluctuate().getCurrentValue());
                        iotControl.setFunction(iotFluctuateFunction);
                    }
                    if (listener != null) listener.onIotControl(iotControl);
                } catch (Exception e) {
                    BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error APP_IOT_CONTROL " + ExceptionUtils.getStackMessage(e));
                }
                break;
            }
            // Acknowledged with 0 before the payload is parsed; only the main state is carried
            // into the app-side model.
            case APP_PUSH_DEV_RUN_STATE: {
                PbApi.sendResponse(device, cmd, sessionId, 0,
                        null, channel, null);
                try {
                    PBDevice.DeviceRunState p = PBDevice.DeviceRunState.parseFrom(rbpMsg.getReq().getVal());
                    DeviceRunState state = new DeviceRunState();
                    state.setMainState(p.getMainState());
                    if (listener != null) listener.onPushRunState(state);
                } catch (Exception e) {
                    BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error APP_SPORT_RIDE_STOP " + ExceptionUtils.getStackMessage(e));
                }
                break;
            }
            // The listener supplies the QR content string, which is wrapped in a PBTrip.QRCode and
            // sent with 0. Without a listener nothing is sent.
            case APP_TRIP_QR_CODE: {
                if (listener != null) {
                    try {
                        listener.onTripQRCode(new AsyncBleCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                String content = (String) result;

                                PBTrip.QRCode p = PBTrip.QRCode.newBuilder().setContent(content).build();
                                // The only response in this dispatcher that passes a non-null last
                                // argument: a ResponseReleaser built from this callback instance.
                                PbApi.sendResponse(device, cmd, sessionId, 0,
                                        p.toByteArray(), channel, new ResponseReleaser(this));
                            }

                            @Override
                            public void onFailure(BleError e) {
                                // On failure the session id and the error are logged before -1 is
                                // sent, so a failed request can be matched to its session.
                                BleLogger.e("ralvalia-wa-dispatcher", sessionId + " APP_TRIP_QR_CODE request net onFailure:" + e);
                                PbApi.sendResponse(device, cmd, sessionId, -1,
                                        null, channel, null);
                            }
                        });
                    } catch (Exception e) {
                        BleLogger.e("ralvalia-wa-dispatcher", "Device.onReceiveReq error APP_TRIP_QR_CODE " + ExceptionUtils.getStackMessage(e));
                    }
                }
                break;
            }
        }
    }
}
