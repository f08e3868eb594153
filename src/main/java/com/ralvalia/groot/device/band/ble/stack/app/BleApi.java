/*
 * Static wrappers around PbApi.sendRequest, each naming one band command, its channel and the
 * shared TIMEOUT. Requests whose reply matters pass a PbApiParser that decodes the reply bytes
 * into one protobuf message type; commands whose reply is ignored go through send, which passes no
 * parser and reports Void. Property settings travel inside PROP_SET and PROP_GET envelopes.
 * fetchRalvaliaBindInfo chains two requests and merges their replies; every other method hands the
 * caller's callback straight to PbApi.
 */
package com.ralvalia.groot.device.band.ble.stack.app;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApi;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApiParser;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBPhoneApp;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBProperty;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBRbp;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBTime;
import com.ralvalia.groot.device.band.model.entity.RalvaliaDeviceBindInfo;
import com.ralvalia.groot.lib.ble.BleManager;
import com.ralvalia.groot.lib.ble.stack.crypto.Crypto;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.error.Error;

import java.util.TimeZone;

/**
 * The band's commands the bind, login and sync steps use. Those that run before the band knows
 * the phone (status, bind and unbind tokens, bind result and ack) go on the open channel, the rest
 * on the encrypted one.
 */
public final class BleApi {
    /**
     * One value passed to every request below, so changing it changes them all.
     */
    private static final long TIMEOUT = 20000L;

    /**
     * Only static methods; no instances.
     */
    private BleApi() {
    }

    public static void getDeviceStatus(BleManager bleManager, AsyncCallback<PBDevice.DeviceStatus, Error> callback) {
        PbApi.sendRequest(bleManager, PBRbp.CMD.DEV_GET_DEV_STATUS, null, Crypto.CRYPTO.OPEN, TIMEOUT,
                new PbApiParser<PBDevice.DeviceStatus>() {
                    @Override
                    public PBDevice.DeviceStatus parse(ByteString data) throws InvalidProtocolBufferException {
                        // A malformed reply surfaces as InvalidProtocolBufferException thrown out
                        // of parse for PbApi to deal with; the other parsers below behave the
                        // same.
                        return PBDevice.DeviceStatus.parseFrom(data);
                    }
                }, callback);
    }

    /**
     * Unlike getDeviceStatus, this one needs the encrypted channel.
     */
    public static void getDeviceRunState(BleManager bleManager, AsyncCallback<PBDevice.DeviceRunState, Error> callback) {
        PbApi.sendRequest(bleManager, PBRbp.CMD.DEV_GET_DEV_RUN_STATE, null, Crypto.CRYPTO.RC4, TIMEOUT,
                new PbApiParser<PBDevice.DeviceRunState>() {
                    @Override
                    public PBDevice.DeviceRunState parse(ByteString data) throws InvalidProtocolBufferException {
                        return PBDevice.DeviceRunState.parseFrom(data);
                    }
                }, callback);
    }

    /**
     * Used as the second step of fetchRalvaliaBindInfo.
     */
    public static void getDevCredential(BleManager bleManager, AsyncCallback<PBDevice.DeviceCredential, Error> callback) {
        PbApi.sendRequest(bleManager, PBRbp.CMD.DEV_GET_DEV_CREDENTIAL, null, Crypto.CRYPTO.OPEN, TIMEOUT,
                new PbApiParser<PBDevice.DeviceCredential>() {
                    @Override
                    public PBDevice.DeviceCredential parse(ByteString data) throws InvalidProtocolBufferException {
                        return PBDevice.DeviceCredential.parseFrom(data);
                    }
                }, callback);
    }

    /**
     * The band's identity and signed credential, which the server checks to accept the bind.
     */
    public static void fetchRalvaliaBindInfo(final BleManager bleManager, final AsyncCallback<RalvaliaDeviceBindInfo, Error> callback) {
        // Step one reads the device info; only when it succeeds is the credential asked for, and
        // the bind info is built only when both replies arrive.
        PbApi.sendRequest(bleManager, PBRbp.CMD.DEV_GET_DEV_INFO, null, Crypto.CRYPTO.OPEN, TIMEOUT,
                new PbApiParser<PBDevice.DeviceInfo>() {
                    @Override
                    public PBDevice.DeviceInfo parse(ByteString data) throws InvalidProtocolBufferException {
                        return PBDevice.DeviceInfo.parseFrom(data);
                    }
                }, new AsyncCallback<PBDevice.DeviceInfo, Error>() {
                    @Override
                    public void onSuccess(final PBDevice.DeviceInfo info) {
                        getDevCredential(bleManager, new AsyncCallback<PBDevice.DeviceCredential, Error>() {
                            @Override
                            public void onSuccess(PBDevice.DeviceCredential credential) {
                                RalvaliaDeviceBindInfo bindInfo = new RalvaliaDeviceBindInfo();
                                bindInfo.did = info.getDid();
                                bindInfo.model = info.getModel();
                                bindInfo.sn = credential.getSn();
                                bindInfo.nonce = credential.getNonce();
                                // The signature arrives as raw bytes and is Base64 text in the
                                // bind info; the other fields are copied as they are.
                                bindInfo.sign = Base64Coder.encode(credential.getSign().toByteArray());
                                bindInfo.sign_ver = credential.getSignVer();
                                callback.sendSuccessMessage(bindInfo);
                            }

                            @Override
                            public void onFailure(Error error) {
                                // A failure of either step goes to the caller unchanged, and no
                                // partial bind info is sent.
                                callback.sendFailureMessage(error);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error error) {
                        callback.sendFailureMessage(error);
                    }
                });
    }

    /**
     * Tells the band how the bind ended: code < 0 failed, else bound to the account uid.
     */
    public static void sendBindResult(BleManager bleManager, int code, String uid, AsyncCallback<Void, Error> callback) {
        // The code is always set; uid only when given, as generated protobuf setters throw
        // NullPointerException on null.
        PBDevice.BindResult.Builder result = PBDevice.BindResult.newBuilder().setCode(code);
        if (uid != null) {
            result.setUid(uid);
        }
        send(bleManager, PBRbp.CMD.DEV_BIND_RESULT, result.build(), Crypto.CRYPTO.OPEN, callback);
    }

    /**
     * Asks the user to confirm the bind on the band; the band answers later with
     * APP_BIND_ACK_RESULT.
     */
    public static void startBindAckStart(BleManager bleManager, AsyncCallback<Void, Error> callback) {
        // Sent with no payload, like every command here that passes null.
        send(bleManager, PBRbp.CMD.DEV_BIND_ACK_START, null, Crypto.CRYPTO.OPEN, callback);
    }

    public static void cancelEnd(BleManager bleManager, AsyncCallback<Void, Error> callback) {
        // Sends the cancel that pairs with startBindAckStart.
        send(bleManager, PBRbp.CMD.DEV_BIND_ACK_CANCEL, null, Crypto.CRYPTO.OPEN, callback);
    }

    public static void unbindByDid(BleManager bleManager, AsyncCallback<Void, Error> callback) {
        // Unlike the token-based unbinds below, this runs on the encrypted channel.
        send(bleManager, PBRbp.CMD.DEV_UNBIND, null, Crypto.CRYPTO.RC4, callback);
    }

    public static void getRalvaliaUnbindToken(BleManager bleManager, AsyncCallback<PBDevice.DeviceUnBindToken, Error> callback) {
        // The band hands out a DeviceUnBindToken, while the unbind command below takes a
        // ServerUnBindToken, a different message type.
        PbApi.sendRequest(bleManager, PBRbp.CMD.DEV_GET_UNBIND_TOKEN, null, Crypto.CRYPTO.OPEN, TIMEOUT,
                new PbApiParser<PBDevice.DeviceUnBindToken>() {
                    @Override
                    public PBDevice.DeviceUnBindToken parse(ByteString data) throws InvalidProtocolBufferException {
                        return PBDevice.DeviceUnBindToken.parseFrom(data);
                    }
                }, callback);
    }

    public static void unbindRalvaliaByServerRalvaliaUnbindToken(BleManager bleManager, PBDevice.ServerUnBindToken token, AsyncCallback<Void, Error> callback) {
        // The token message is sent as the payload without changes; the bind variant below does
        // the same.
        send(bleManager, PBRbp.CMD.DEV_UNBIND_BY_SERVER_TOKEN, token, Crypto.CRYPTO.OPEN, callback);
    }

    public static void bindRalvaliaByServerRalvaliaBindToken(BleManager bleManager, PBDevice.ServerRalvaliaBindToken token, AsyncCallback<Void, Error> callback) {
        send(bleManager, PBRbp.CMD.DEV_BIND_BY_SERVER_TOKEN, token, Crypto.CRYPTO.OPEN, callback);
    }

    public static void getMiUnbindToken(BleManager bleManager, AsyncCallback<PBDevice.DeviceMiUnBindToken, Error> callback) {
        // Same pattern as the unbind token pair above, with the Mi commands and message types.
        PbApi.sendRequest(bleManager, PBRbp.CMD.DEV_GET_MI_UNBIND_TOKEN, null, Crypto.CRYPTO.OPEN, TIMEOUT,
                new PbApiParser<PBDevice.DeviceMiUnBindToken>() {
                    @Override
                    public PBDevice.DeviceMiUnBindToken parse(ByteString data) throws InvalidProtocolBufferException {
                        return PBDevice.DeviceMiUnBindToken.parseFrom(data);
                    }
                }, callback);
    }

    public static void unbindMiByServerMiUnbindToken(BleManager bleManager, PBDevice.ServerMiUnBindToken token, AsyncCallback<Void, Error> callback) {
        send(bleManager, PBRbp.CMD.DEV_MI_UNBIND_BY_SERVER_TOKEN, token, Crypto.CRYPTO.OPEN, callback);
    }

    public static void getMiRalvaliaDidToken(BleManager bleManager, AsyncCallback<PBDevice.DeviceMiRalvaliaDidToken, Error> callback) {
        PbApi.sendRequest(bleManager, PBRbp.CMD.DEV_GET_MI_RALVALIA_DID_TOKEN, null, Crypto.CRYPTO.OPEN, TIMEOUT,
                new PbApiParser<PBDevice.DeviceMiRalvaliaDidToken>() {
                    @Override
                    public PBDevice.DeviceMiRalvaliaDidToken parse(ByteString data) throws InvalidProtocolBufferException {
                        return PBDevice.DeviceMiRalvaliaDidToken.parseFrom(data);
                    }
                }, callback);
    }

    public static void getDeviceLostFileNames(BleManager bleManager, AsyncCallback<PBDevice.DeviceLostFileNames, Error> callback) {
        // Read on the encrypted channel, like the stop commands below.
        PbApi.sendRequest(bleManager, PBRbp.CMD.DEV_REPAIR_RES_GET_LOST_FILES, null, Crypto.CRYPTO.RC4, TIMEOUT,
                new PbApiParser<PBDevice.DeviceLostFileNames>() {
                    @Override
                    public PBDevice.DeviceLostFileNames parse(ByteString data) throws InvalidProtocolBufferException {
                        return PBDevice.DeviceLostFileNames.parseFrom(data);
                    }
                }, callback);
    }

    public static void startFirmwareUpdateStop(BleManager bleManager, AsyncCallback<Void, Error> callback) {
        send(bleManager, PBRbp.CMD.DEV_FW_UPDATE_STOP, null, Crypto.CRYPTO.RC4, callback);
    }

    public static void startRepairResStop(BleManager bleManager, AsyncCallback<Void, Error> callback) {
        send(bleManager, PBRbp.CMD.DEV_REPAIR_RES_STOP, null, Crypto.CRYPTO.RC4, callback);
    }

    /**
     * Reads the band's identity again after login; the answer is not kept.
     */
    public static void requestDeviceInfo(BleManager bleManager, AsyncCallback<Void, Error> callback) {
        // Sends the same command fetchRalvaliaBindInfo decodes, but on the encrypted channel and
        // with no parser.
        send(bleManager, PBRbp.CMD.DEV_GET_DEV_INFO, null, Crypto.CRYPTO.RC4, callback);
    }

    /**
     * Asks the band to resend its settings; the answer is not kept.
     */
    public static void requestDeviceSettings(BleManager bleManager, AsyncCallback<Void, Error> callback) {
        send(bleManager, PBRbp.CMD.DEV_GET_DEV_SETTINGS, null, Crypto.CRYPTO.RC4, callback);
    }

    public static void sendAppStatus(BleManager bleManager, PBPhoneApp.AppStatus status, AsyncCallback<Void, Error> callback) {
        // The given status message is the whole payload.
        send(bleManager, PBRbp.CMD.DEV_SET_APP_STATUS, status, Crypto.CRYPTO.RC4, callback);
    }

    /**
     * Sets the band's clock to now (UTC seconds); with the time zone also its offset from UTC in
     * minutes and whether daylight saving is on.
     */
    public static void syncTime(BleManager bleManager, boolean withTimeZone, AsyncCallback<Void, Error> callback) {
        long now = System.currentTimeMillis();
        // Milliseconds become whole seconds cut to int: 123456789 ms gives 123456.
        PBTime.TimeParam.Builder time = PBTime.TimeParam.newBuilder().setUtcTime((int) (now / 1000));
        if (withTimeZone) {
            TimeZone zone = TimeZone.getDefault();
            // getOffset includes daylight saving and is in milliseconds, so +5:30 gives 19800000 /
            // 60000 = 330 minutes.
            time.setDeviation(zone.getOffset(now) / 60000);
            // Daylight is sent as 1 or 0, not as a boolean.
            time.setDaylight(zone.inDaylightTime(new java.util.Date(now)) ? 1 : 0);
        }
        send(bleManager, PBRbp.CMD.DEV_SYNC_TIME, time.build(), Crypto.CRYPTO.RC4, callback);
    }

    public static void setDoNotDisturb(BleManager bleManager, PBProperty.DeviceSettingDoNotDisturbPropVal value, AsyncCallback<Void, Error> callback) {
        // Wrapped by setProp in a PROP_SET envelope with its property id.
        setProp(bleManager, PBProperty.PROP_ID.DEVICE_SETTING_DO_NOT_DISTURB, value, callback);
    }

    public static void setWearHabit(BleManager bleManager, PBProperty.DeviceSettingWearHabitPropVal value, AsyncCallback<Void, Error> callback) {
        setProp(bleManager, PBProperty.PROP_ID.DEVICE_SETTING_WEAR_HABIT, value, callback);
    }

    public static void getWearHabit(BleManager bleManager, AsyncCallback<PBProperty.DeviceSettingWearHabitPropVal, Error> callback) {
        // One property id is requested, so the reply carries a single value.
        PBProperty.PropGetParam param = PBProperty.PropGetParam.newBuilder()
                .addPropId(PBProperty.PROP_ID.DEVICE_SETTING_WEAR_HABIT)
                .build();
        // sendRequest takes raw bytes, so the param is serialized here rather than through send.
        PbApi.sendRequest(bleManager, PBRbp.CMD.PROP_GET, param.toByteArray(), Crypto.CRYPTO.RC4, TIMEOUT,
                new PbApiParser<PBProperty.DeviceSettingWearHabitPropVal>() {
                    @Override
                    public PBProperty.DeviceSettingWearHabitPropVal parse(ByteString data) throws InvalidProtocolBufferException {
                        // Two decodes: the reply is a PropGetResult, and its first value holds the
                        // bytes of the wear-habit message.
                        return PBProperty.DeviceSettingWearHabitPropVal.parseFrom(PBProperty.PropGetResult.parseFrom(data).getPropVal(0));
                    }
                }, callback);
    }

    private static void setProp(BleManager bleManager, PBProperty.PROP_ID id, MessageLite value, AsyncCallback<Void, Error> callback) {
        // The value is nested as bytes; the property id tells the band which message type to
        // decode it as.
        PBProperty.PropSetParam param = PBProperty.PropSetParam.newBuilder()
                .setPropId(id)
                .setPropVal(value.toByteString())
                .build();
        send(bleManager, PBRbp.CMD.PROP_SET, param, Crypto.CRYPTO.RC4, callback);
    }

    private static void send(BleManager bleManager, PBRbp.CMD cmd, MessageLite param, Crypto.CRYPTO crypto, AsyncCallback<Void, Error> callback) {
        // A null param becomes a null payload, and the null parser means the reply is not decoded.
        PbApi.sendRequest(bleManager, cmd, param == null ? null : param.toByteArray(), crypto, TIMEOUT, null, callback);
    }
}
