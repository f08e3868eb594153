/*
 * Routes requests that a wearable sends over BLE to phone-side handlers and answers them with
 * encoded protobuf responses. dispatch hands each frame to the global thread pool, then branches
 * on the channel UUID and then on the command. Most cases parse the payload with the matching PB
 * message, build an app model from it and pass that model to the device's command listeners
 * through notifyCommandListeners. When a callback is given, the reply with code 0 or -1 goes out
 * only once that callback fires, echoing the frame's cmd and sessionId through PbApi.sendRes with
 * RC4. Heartbeats also write battery, steps and heart rate into the shared
 * AppRuntime.devicePropValue.
 */
package com.ralvalia.groot.device.band.device;

import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ProtocolStringList;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApi;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDataUpload;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevLog;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBGate;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBHeartbeat;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBNotification;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBPhoneApp;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBRbp;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBSport;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBWeather;
import com.ralvalia.groot.device.band.manager.DataFetchManager;
import com.ralvalia.groot.device.band.model.api.DeviceHeyApi;
import com.ralvalia.groot.device.band.model.entity.GateCheckResult;
import com.ralvalia.groot.device.band.model.entity.HeartbeatData;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.FindPhoneManager;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.model.DeviceLogData;
import com.ralvalia.groot.global.device.model.Sport;
import com.ralvalia.groot.global.model.entity.WeatherInfo;
import com.ralvalia.groot.lib.ble.BleManager;
import com.ralvalia.groot.lib.ble.BleSetting;
import com.ralvalia.groot.lib.ble.stack.crypto.Crypto;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;

import java.util.List;
import java.util.UUID;

/**
 * Holds only the static entry point and declares no fields, so all per-frame state lives in the
 * parameters that dispatch captures. Every reply follows one convention: the frame's cmd and
 * sessionId are echoed, code 0 means handled and -1 means a listener or server reported failure,
 * and RC4 is the crypto choice throughout.
 */
public class WearDeviceResponseDispatcher {
    /**
     * Takes one decoded frame. device supplies both the listeners and the BleManager used for
     * replies, uuid picks the channel, and cmd and sessionId are echoed in each reply. data is the
     * raw protobuf payload and may be null. The method returns at once and all handling happens
     * later on a pool thread, so no ordering between two frames is enforced here.
     */
    public static void dispatch(WearDevice device, UUID uuid, int sessionId, PBRbp.CMD cmd, byte[] data) {
        // Running on the global pool keeps protobuf parsing, listener calls and reply sending off
        // the caller's thread. The anonymous Runnable and the nested callbacks read device, uuid,
        // sessionId, cmd and data, which is why these parameters must stay effectively final.
        GlobalHandler.getGlobalThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher cmd:" + cmd + " session:" + sessionId);
                // The channel is checked before the command because both switches use the same
                // command enum. A command that arrives on a channel whose switch has no case for
                // it, or on any other UUID, gets only the log line above and no reply.
                if (uuid.equals(BleSetting.BIND_CHANNEL_UUID)) {
                    switch (cmd) {
                        // The bind result forwards only the result code to listeners, with a null
                        // callback, and no response frame is sent for this command. If the payload
                        // fails to parse, the catch below logs the error and the listeners hear
                        // nothing.
                        case APP_BIND_ACK_RESULT:
                            try {
                                PBDevice.BindAckResult result = PBDevice.BindAckResult.parseFrom(data);
                                device.notifyCommandListeners(DeviceCmd.APP_BIND_ACK_RESULT, result.getCode(), null);
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "WearDeviceResponseDispatcher.dispatcher error APP_BIND_ACK_RESULT " + e.toString());
                            }
                            break;
                        // The wearable asks whether the phone app is in the foreground. The answer
                        // comes from AppRuntime.isForeground as read at this moment and is sent
                        // straight back with code 0, without involving any listener.
                        case APP_GET_APP_STATUS:
                            try {
                                PBPhoneApp.AppStatus appStatus = PBPhoneApp.AppStatus.newBuilder()
                                        .setForeground(AppRuntime.isForeground)
                                        .build();
                                Logger.logInfo("groot-ble", "PbApi.sendRes rbp.cmd:" + cmd + " rbp.sessionId:" + sessionId + " rbp.code:" + 0 + " appStatus:" + appStatus);
                                // This reply carries the serialized AppStatus as its payload,
                                // whereas most replies on the main channel send a null payload.
                                PbApi.sendRes(device.getBleManager(), cmd, sessionId, 0, appStatus.toByteArray(), Crypto.CRYPTO.RC4, null);
                            } catch (Exception e) {
                                Logger.logError("groot-ble", "Device.onReceiveReq error APP_GET_APP_STATUS " + e.toString());
                            }
                            break;
                    }
                } else if (uuid.equals(BleSetting.MAIN_CHANNEL_UUID)) {
                    switch (cmd) {
                        // Unbind is handled purely on the phone side, and no response frame is
                        // sent for it.
                        case APP_UNBIND:
                            device.unbindLocally();
                            break;
                        // Listeners are told first and the ack with code 0 follows at once.
                        // Because the callback is null, the ack does not wait for the call action
                        // to finish or report its outcome.
                        case APP_NOTIFICATION_ANSWER_CALL:
                            try {
                                device.notifyCommandListeners(DeviceCmd.APP_NOTIFICATION_ANSWER_CALL, null, null);
                                PbApi.sendRes(device.getBleManager(), cmd, sessionId, 0, null, Crypto.CRYPTO.RC4, null);
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "WearDeviceResponseDispatcher.dispatcher error APP_NOTIFICATION_ANSWER_CALL " + e.toString());
                            }
                            break;
                        // Rejecting a call follows the same pattern as answering: notify listeners
                        // with a null callback, then ack with code 0 right away.
                        case APP_NOTIFICATION_REJECT_CALL:
                            try {
                                device.notifyCommandListeners(DeviceCmd.APP_NOTIFICATION_REJECT_CALL, null, null);
                                PbApi.sendRes(device.getBleManager(), cmd, sessionId, 0, null, Crypto.CRYPTO.RC4, null);
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "WearDeviceResponseDispatcher.dispatcher error APP_NOTIFICATION_REJECT_CALL " + e.toString());
                            }
                            break;
                        // The payload is parsed into a DataSet and then serialized again, so
                        // DataFetchManager gets bytes only after they have decoded as a DataSet.
                        // The ack is held back until DataFetchManager reports through the
                        // callback: code 0 on success and -1 on failure, both without a payload.
                        case APP_UPLOAD_DATA_LOCAL:
                            try {
                                PBDataUpload.DataSet ds = PBDataUpload.DataSet.parseFrom(data);
                                DataFetchManager.getInstance().receiveData(ds.toByteArray(), sessionId, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // The BleManager is fetched when the callback fires rather
                                        // than before the request, so the reply goes through
                                        // whatever manager the device holds at that moment. Every
                                        // deferred reply below does the same.
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, 0, null, Crypto.CRYPTO.RC4, null);
                                    }

                                    @Override
                                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, -1, null, Crypto.CRYPTO.RC4, null);
                                    }
                                });
                            } catch (InvalidProtocolBufferException e) {
                                // Only a parse failure is caught in this case. When it happens,
                                // DataFetchManager is never called and no response is sent.
                                Logger.logError("groot-wear", "WearDeviceResponseDispatcher.dispatcher error APP_UPLOAD_DATA_LOCAL " + e.toString());
                            }
                            break;
                        // A remote upload is only signalled to DataFetchManager. There is no
                        // payload to parse and no response frame for it.
                        case APP_UPLOAD_DATA_REMOTE:
                            DataFetchManager.getInstance().notifyUploadRemote();
                            break;
                        // The connection-interval parameters are decoded and logged only. Nothing
                        // is passed to listeners and no reply is sent.
                        case APP_BLE_CONN_INTERVAL:
                            try {
                                // The break here leaves the switch, not just the try, so a null
                                // payload ends handling of this frame with no reply. The same
                                // guard repeats in most cases below.
                                if (data == null) {
                                    Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                                    break;
                                }
                                PBDevice.BleConnIntervalParam result = PBDevice.BleConnIntervalParam.parseFrom(data);
                                Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher BleConnIntervalParam:" + result);
                            } catch (Exception e) {
                                Logger.logError("groot-ble", "WearDeviceResponseDispatcher.dispatcher APP_BLE_CONN_INTERVAL Exception:" + e.toString());
                            }
                            break;
                        // Weather is fetched from the server for the city ids that the wearable
                        // lists. The reply is sent from the network callback, so it can go out
                        // long after this pool thread has returned.
                        case APP_WEATHER_GET_INFO:
                            try {
                                if (data == null) {
                                    Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                                    break;
                                }
                                PBWeather.WeatherGetInfoParam param = PBWeather.WeatherGetInfoParam.parseFrom(data);
                                ProtocolStringList cityIds = param.getCityIdsList();
                                Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher rbp.cmd:" + cmd + " rbp.sessionId:" + sessionId + " param:" + param);
                                // The city id list is passed on unchanged, even when it is empty.
                                // How many infos the reply holds depends only on what the server
                                // returns.
                                DeviceHeyApi.getWeatherInfo(cityIds, new AsyncCallback<RestResult<List<WeatherInfo>>, com.ralvalia.groot.lib.common.error.Error>() {
                                    @Override
                                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                        // A request failure is answered with code -1 and no
                                        // payload, so the wearable gets no partial weather data.
                                        Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher getWeatherInfo onFailure:" + error);
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, -1, null, Crypto.CRYPTO.RC4, null);
                                    }

                                    @Override
                                    public void onSuccess(RestResult<List<WeatherInfo>> restResult) {
                                        // The whole REST result is converted to JSON only for this
                                        // log line and is not used otherwise.
                                        Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher getWeatherInfo onSuccess:" + GSON.toJson(restResult));

                                        PBWeather.WeatherGetInfoResult.Builder resultBuilder = PBWeather.WeatherGetInfoResult.newBuilder();

                                        // Each server WeatherInfo becomes one PB WeatherInfo
                                        // holding one DailyInfo per Daily entry. For example, two
                                        // cities returned with three days each give two infos of
                                        // three daily entries apiece.
                                        for (WeatherInfo weatherInfo : restResult.getResult()) {
                                            PBWeather.WeatherInfo.Builder builder = PBWeather.WeatherInfo.newBuilder();
                                            builder.setCityId(weatherInfo.getCityId());
                                            for (WeatherInfo.Daily daily : weatherInfo.getDaily()) {
                                                PBWeather.WeatherInfo.DailyInfo.Builder dailyBuilder = PBWeather.WeatherInfo.DailyInfo.newBuilder();
                                                // The yyyy-MM-dd date string is turned into epoch
                                                // milliseconds and divided by 1000 to get seconds,
                                                // so 1,700,000,000,000 ms becomes 1,700,000,000. The
                                                // int cast keeps the value only while it fits in 32
                                                // bits.
                                                dailyBuilder.setDate((int) (TimeFormat.getTimeInMillis(daily.getDate(), "yyyy-MM-dd") / 1000));
                                                // The day, night and realtime sections are each
                                                // optional. A null section leaves its fields unset
                                                // in the builder, and the rest of the reply is still
                                                // built.
                                                if (daily.getDay() != null) {
                                                    // Temperatures are narrowed to float to fit the
                                                    // protobuf fields.
                                                    dailyBuilder.setForecastDayTemp((float) daily.getDay().getTemp());
                                                    dailyBuilder.setForecastDayType(daily.getDay().getType());
                                                }
                                                if (daily.getNight() != null) {
                                                    dailyBuilder.setForecastNightTemp((float) daily.getNight().getTemp());
                                                    dailyBuilder.setForecastNightType(daily.getNight().getType());
                                                }
                                                if (daily.getRealtime() != null) {
                                                    dailyBuilder.setRealtimeTemp((float) daily.getRealtime().getTemp());
                                                    dailyBuilder.setRealtimeAqi(daily.getRealtime().getAqi());
                                                    dailyBuilder.setRealtimeType(daily.getRealtime().getType());
                                                }
                                                builder.addDailyInfos(dailyBuilder.build());
                                            }
                                            resultBuilder.addInfos(builder.build());
                                        }

                                        // The finished result is serialized once and sent with
                                        // code 0 under the frame's cmd and sessionId.
                                        PBWeather.WeatherGetInfoResult res = resultBuilder.build();
                                        Logger.logInfo("groot-wear", "PbApi.sendRes cmd:" + cmd + " sessionId:" + sessionId + " code:" + 0 + " bytes:" + res.toString());
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, 0, res.toByteArray(), Crypto.CRYPTO.RC4, null);
                                    }
                                });
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "WearDeviceResponseDispatcher.dispatcher APP_WEATHER_GET_INFO Exception:" + e.toString());
                            }
                            break;
                        // Run start puts the payload's session id into a Sport.Start tagged with
                        // type 1. The listeners decide the reply through the callback: code 0 on
                        // success and -1 on failure, with no payload either way.
                        case APP_SPORT_RUN_START:
                            try {
                                if (data == null) {
                                    Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                                    break;
                                }
                                // The Sport carries the session id taken from the payload, while
                                // every reply below echoes the sessionId of the frame passed to
                                // dispatch.
                                PBSport.SportRunStartParam param = PBSport.SportRunStartParam.parseFrom(data);
                                Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher SportRunStartParam:" + param);

                                Sport sport = new Sport.Start();
                                sport.sessionId = param.getSessionId();
                                // Run cases use type 1 and ride cases use type 3. Both share the
                                // same DeviceCmd values, so listeners can tell a run from a ride
                                // only by this field.
                                sport.type = 1;
                                device.notifyCommandListeners(DeviceCmd.APP_SPORT_START, sport, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, 0, null, Crypto.CRYPTO.RC4, null);
                                    }

                                    @Override
                                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, -1, null, Crypto.CRYPTO.RC4, null);
                                    }
                                });
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "Device.onReceiveReq error APP_SPORT_RUN_START " + e.toString());
                            }
                            break;
                        // Run update differs from start, pause, resume and stop: its success
                        // callback returns a Bundle, and the distance and GPS status in it are
                        // sent back as a SportRunUpdateResult payload.
                        case APP_SPORT_RUN_UPDATE:
                            try {
                                if (data == null) {
                                    Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                                    break;
                                }
                                PBSport.SportRunUpdateParam param = PBSport.SportRunUpdateParam.parseFrom(data);
                                Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher SportRunUpdateParam:" + param);

                                Sport sport = new Sport.Update();
                                sport.sessionId = param.getSessionId();
                                sport.type = 1;
                                device.notifyCommandListeners(DeviceCmd.APP_SPORT_UPDATE, sport, new AsyncCallback<Bundle, com.ralvalia.groot.lib.common.error.Error>() {
                                    @Override
                                    public void onSuccess(Bundle bundle) {
                                        // Bundle.getFloat and getBoolean return 0 and false when a
                                        // key is missing. A listener that leaves out a value
                                        // therefore still produces a reply, filled with those
                                        // defaults.
                                        float distance = bundle.getFloat("distance");
                                        boolean gpsStatus = bundle.getBoolean("gpsStatus");
                                        // The result's session field is set from the frame
                                        // sessionId given to dispatch.
                                        PBSport.SportRunUpdateResult result = PBSport.SportRunUpdateResult.newBuilder()
                                                .setSessionId(sessionId)
                                                .setDistance(distance)
                                                .setGpsStatus(gpsStatus)
                                                .build();
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, 0, result.toByteArray(), Crypto.CRYPTO.RC4, null);
                                    }

                                    @Override
                                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, -1, null, Crypto.CRYPTO.RC4, null);
                                    }
                                });
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "Device.onReceiveReq error APP_SPORT_RUN_UPDATE " + e.toString());
                            }
                            break;
                        // Run pause follows the run start pattern, using Sport.Pause,
                        // DeviceCmd.APP_SPORT_PAUSE and a reply without payload.
                        case APP_SPORT_RUN_PAUSE:
                            try {
                                if (data == null) {
                                    Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                                    break;
                                }
                                PBSport.SportRunPauseParam param = PBSport.SportRunPauseParam.parseFrom(data);
                                Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher SportRunPauseParam:" + param);

                                Sport sport = new Sport.Pause();
                                sport.sessionId = param.getSessionId();
                                sport.type = 1;
                                device.notifyCommandListeners(DeviceCmd.APP_SPORT_PAUSE, sport, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, 0, null, Crypto.CRYPTO.RC4, null);
                                    }

                                    @Override
                                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, -1, null, Crypto.CRYPTO.RC4, null);
                                    }
                                });
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "Device.onReceiveReq error APP_SPORT_RUN_PAUSE " + e.toString());
                            }
                            break;
                        // Run resume follows the same pattern with Sport.Resume and
                        // DeviceCmd.APP_SPORT_RESUME.
                        case APP_SPORT_RUN_RESUME:
                            try {
                                if (data == null) {
                                    Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                                    break;
                                }
                                PBSport.SportRunResumeParam param = PBSport.SportRunResumeParam.parseFrom(data);
                                Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher SportRunResumeParam:" + param);
                                Sport sport = new Sport.Resume();
                                sport.sessionId = param.getSessionId();
                                sport.type = 1;
                                device.notifyCommandListeners(DeviceCmd.APP_SPORT_RESUME, sport, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, 0, null, Crypto.CRYPTO.RC4, null);
                                    }

                                    @Override
                                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, -1, null, Crypto.CRYPTO.RC4, null);
                                    }
                                });
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "Device.onReceiveReq error APP_SPORT_RUN_RESUME " + e.toString());
                            }
                            break;
                        // Run stop follows the same pattern with Sport.Stop and
                        // DeviceCmd.APP_SPORT_STOP.
                        case APP_SPORT_RUN_STOP:
                            try {
                                if (data == null) {
                                    Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                                    break;
                                }
                                PBSport.SportRunStopParam param = PBSport.SportRunStopParam.parseFrom(data);
                                Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher SportRunStopParam:" + param);
                                Sport sport = new Sport.Stop();
                                sport.sessionId = param.getSessionId();
                                sport.type = 1;
                                device.notifyCommandListeners(DeviceCmd.APP_SPORT_STOP, sport, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, 0, null, Crypto.CRYPTO.RC4, null);
                                    }

                                    @Override
                                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, -1, null, Crypto.CRYPTO.RC4, null);
                                    }
                                });
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "Device.onReceiveReq error APP_SPORT_RUN_STOP " + e.toString());
                            }
                            break;
                        // Ride start mirrors run start and sends the same
                        // DeviceCmd.APP_SPORT_START, but tags the Sport with type 3.
                        case APP_SPORT_RIDE_START:
                            try {
                                if (data == null) {
                                    Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                                    break;
                                }
                                PBSport.SportRideStartParam param = PBSport.SportRideStartParam.parseFrom(data);
                                Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher SportRideStartParam:" + param);

                                Sport sport = new Sport.Start();
                                sport.sessionId = param.getSessionId();
                                sport.type = 3;
                                device.notifyCommandListeners(DeviceCmd.APP_SPORT_START, sport, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, 0, null, Crypto.CRYPTO.RC4, null);
                                    }

                                    @Override
                                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, -1, null, Crypto.CRYPTO.RC4, null);
                                    }
                                });
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "Device.onReceiveReq error APP_SPORT_RIDE_START " + e.toString());
                            }
                            break;
                        // Ride update mirrors run update, replying with a SportRideUpdateResult
                        // built from the same distance and gpsStatus Bundle keys.
                        case APP_SPORT_RIDE_UPDATE:
                            try {
                                if (data == null) {
                                    Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                                    break;
                                }
                                PBSport.SportRideUpdateParam param = PBSport.SportRideUpdateParam.parseFrom(data);
                                Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher SportRideUpdateParam:" + param);

                                Sport sport = new Sport.Update();
                                sport.sessionId = param.getSessionId();
                                sport.type = 3;
                                device.notifyCommandListeners(DeviceCmd.APP_SPORT_UPDATE, sport, new AsyncCallback<Bundle, com.ralvalia.groot.lib.common.error.Error>() {
                                    @Override
                                    public void onSuccess(Bundle bundle) {
                                        float distance = bundle.getFloat("distance");
                                        boolean gpsStatus = bundle.getBoolean("gpsStatus");
                                        PBSport.SportRideUpdateResult result = PBSport.SportRideUpdateResult.newBuilder()
                                                .setSessionId(sessionId)
                                                .setDistance(distance)
                                                .setGpsStatus(gpsStatus)
                                                .build();
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, 0, result.toByteArray(), Crypto.CRYPTO.RC4, null);
                                    }

                                    @Override
                                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, -1, null, Crypto.CRYPTO.RC4, null);
                                    }
                                });
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "Device.onReceiveReq error APP_SPORT_RIDE_UPDATE " + e.toString());
                            }
                            break;
                        // Ride resume mirrors run resume but uses type 3.
                        case APP_SPORT_RIDE_RESUME:
                            try {
                                if (data == null) {
                                    Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                                    break;
                                }
                                PBSport.SportRideResumeParam param = PBSport.SportRideResumeParam.parseFrom(data);
                                Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher SportRideResumeParam:" + param);
                                Sport sport = new Sport.Resume();
                                sport.sessionId = param.getSessionId();
                                sport.type = 3;
                                device.notifyCommandListeners(DeviceCmd.APP_SPORT_RESUME, sport, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, 0, null, Crypto.CRYPTO.RC4, null);
                                    }

                                    @Override
                                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, -1, null, Crypto.CRYPTO.RC4, null);
                                    }
                                });
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "Device.onReceiveReq error APP_SPORT_RIDE_RESUME " + e.toString());
                            }
                            break;
                        // Ride stop mirrors run stop but uses type 3.
                        case APP_SPORT_RIDE_STOP:
                            try {
                                if (data == null) {
                                    Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                                    break;
                                }
                                PBSport.SportRideStopParam param = PBSport.SportRideStopParam.parseFrom(data);
                                Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher SportRideStopParam:" + param);
                                Sport sport = new Sport.Stop();
                                sport.sessionId = param.getSessionId();
                                sport.type = 3;
                                device.notifyCommandListeners(DeviceCmd.APP_SPORT_STOP, sport, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, 0, null, Crypto.CRYPTO.RC4, null);
                                    }

                                    @Override
                                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, -1, null, Crypto.CRYPTO.RC4, null);
                                    }
                                });
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "Device.onReceiveReq error APP_SPORT_RIDE_STOP " + e.toString());
                            }
                            break;
                        // A device log chunk is copied into a DeviceLogData with the frame
                        // sessionId, the serial number and the content bytes. The ack waits for
                        // the listeners' callback and carries code 0 or -1.
                        case APP_LOG_DATA:
                            try {
                                if (data == null) {
                                    Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                                    break;
                                }
                                PBDevLog.DevLogData param = PBDevLog.DevLogData.parseFrom(data);

                                DeviceLogData log = new DeviceLogData();
                                // ByteString.toByteArray returns a new array, so the DeviceLogData
                                // owns its content apart from the parsed message.
                                log.setSessionId(sessionId)
                                        .setSn(param.getSn())
                                        .setContent(param.getContent().toByteArray());

                                Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher DevLogData:" + param);
                                device.notifyCommandListeners(DeviceCmd.APP_LOG_DATA, log, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, 0, null, Crypto.CRYPTO.RC4, null);
                                    }

                                    @Override
                                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, -1, null, Crypto.CRYPTO.RC4, null);
                                    }
                                });
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "Device.onReceiveReq error APP_SPORT_RIDE_STOP " + e.toString());
                            }
                            break;
                        // Raw online log bytes are passed to listeners without being parsed. With
                        // a null callback, no reply is sent for them.
                        case APP_LOG_RAW_ONLINE_DATA:
                            try {
                                if (data == null) {
                                    Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                                    break;
                                }

                                device.notifyCommandListeners(DeviceCmd.APP_LOG_RAW_ONLINE_DATA, data, null);
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "Device.onReceiveReq error APP_LOG_RAW_ONLINE_DATA " + e.toString());
                            }
                            break;
                        // The find-phone alert's type, timeout and version are copied into a
                        // FindPhoneAlert and handed to FindPhoneManager. The ack with code 0 is
                        // sent only after startFindPhone returns.
                        case APP_FIND_PHONE:
                            try {
                                PBNotification.DeviceAlert alert = PBNotification.DeviceAlert.parseFrom(data);
                                FindPhoneManager.FindPhoneAlert param = new FindPhoneManager.FindPhoneAlert();
                                // Only the three find_phone types are mapped. For any other type
                                // this switch leaves alertType as the FindPhoneAlert constructor
                                // set it.
                                switch (alert.getType()) {
                                    case find_phone_start:
                                        param.alertType = FindPhoneManager.FindPhoneAlert.AlertType.START;
                                        break;
                                    case find_phone_restart:
                                        param.alertType = FindPhoneManager.FindPhoneAlert.AlertType.RESTART;
                                        break;
                                    case find_phone_abort:
                                        param.alertType = FindPhoneManager.FindPhoneAlert.AlertType.ABORT;
                                        break;
                                }
                                // The timeout is copied in the milliseconds the payload field
                                // carries, with no conversion.
                                param.timeout = alert.getTimeoutMs();
                                param.version = alert.getVersion();
                                FindPhoneManager.getInstance().startFindPhone(param);
                                Logger.logInfo("groot-wear", "PbApi.sendRes rbp.cmd:" + cmd + " rbp.sessionId:" + sessionId + " rbp.code:" + 0);
                                PbApi.sendRes(device.getBleManager(), cmd, sessionId, 0, null, Crypto.CRYPTO.RC4, null);
                            } catch (Exception e) {
                                // Failures in this case are logged at info level rather than
                                // error, and no response is sent.
                                Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher APP_FIND_PHONE Exception:" + e.toString());
                            }
                            break;

                        // A gate check result has its code and uid copied into the app-side
                        // GateCheckResult. The ack follows the listeners' callback with code 0 or
                        // -1.
                        case APP_GATE_CHECK_RESULT:
                            try {
                                if (data == null) {
                                    Logger.logInfo("groot-wear", "WearDeviceResponseDispatcher.dispatcher rbp.cmd:" + cmd + " data is null");
                                    break;
                                }
                                PBGate.GateCheckResult param = PBGate.GateCheckResult.parseFrom(data);
                                GateCheckResult checkResult = new GateCheckResult()
                                        .setCode(param.getCode())
                                        .setUid(param.getUid());

                                Logger.logInfo("groot-wear", "onReceiveReq rbp.cmd:" + cmd + " rbp.sessionId:" + sessionId + " param:" + param);

                                device.notifyCommandListeners(DeviceCmd.APP_GATE_CHECK_RESULT, checkResult, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, 0, null, Crypto.CRYPTO.RC4, null);
                                    }

                                    @Override
                                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                        BleManager bleManager = device.getBleManager();
                                        PbApi.sendRes(bleManager, cmd, sessionId, -1, null, Crypto.CRYPTO.RC4, null);
                                    }
                                });
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "Device.onReceiveReq error APP_SPORT_RIDE_STOP " + e.toString());
                            }
                            break;

                        // Heartbeat treats a null payload differently from the other guarded
                        // cases: it is not an early exit. Listeners still receive a null result,
                        // and the ack with code 0 is still sent.
                        case CMD_HEARTBEAT_DATA:
                            try {
                                HeartbeatData result = null;
                                if (data != null) {

                                    PBHeartbeat.HeartbeatData heartbeat = PBHeartbeat.HeartbeatData.parseFrom(data);

                                    // Only version, battery, steps, latest heart rate and sports
                                    // mode are copied into the HeartbeatData model.
                                    result = new HeartbeatData().setVer(heartbeat.getVer())
                                            .setBat(heartbeat.getBat())
                                            .setStep(heartbeat.getStep())
                                            .setHeartRateLatest(heartbeat.getHeartRateLatest())
                                            .setSportsMode(heartbeat.getSportsMode());
                                    // The shared AppRuntime.devicePropValue is updated before
                                    // listeners are notified, so any listener that reads it sees
                                    // this heartbeat's battery and step values.
                                    AppRuntime.devicePropValue.setPower(result.getBat());
                                    AppRuntime.devicePropValue.setStep(result.getStep());
                                    // The heart rate is written only into a LastHeartRate object
                                    // that already exists. None is created here, so when none
                                    // exists the latest rate is not kept in the shared state.
                                    if (AppRuntime.devicePropValue.getLastHeartRate() != null) {
                                        AppRuntime.devicePropValue.getLastHeartRate().setLastHeartRate(result.getHeartRateLatest());
                                        // The heart-rate time is stored in seconds while
                                        // updateTime below stays in milliseconds. A clock of
                                        // 1,700,000,000,123 ms therefore stores 1,700,000,000 here
                                        // and 1,700,000,000,123 below.
                                        AppRuntime.devicePropValue.getLastHeartRate().setTime(System.currentTimeMillis() / 1000);
                                    }
                                    AppRuntime.devicePropValue.setUpdateTime(System.currentTimeMillis());
                                }
                                device.notifyCommandListeners(DeviceCmd.CMD_HEARTBEAT_DATA, result, null);
                                // The ack is sent right after notifying listeners with a null
                                // callback, so it never waits for them.
                                PbApi.sendRes(device.getBleManager(), cmd, sessionId, 0, null, Crypto.CRYPTO.RC4, null);
                            } catch (Exception e) {
                                Logger.logError("groot-wear", "Device.onReceiveReq error CMD_HEARTBEAT_DATA " + e.toString());
                            }

                            break;
                    }
                }
            }
        });
    }
}
