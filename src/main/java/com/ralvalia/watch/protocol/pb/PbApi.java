/*
 * Turns each watch command into a call on the device's PbClient. send serializes an optional
 * protobuf parameter, picks the channel from isLogin at call time, and lets the given converter
 * parse the answer's payload; converter builds one from a protobuf parser. sendResponse instead
 * builds an IndexedRequest by hand, adds it to the client's queue and starts or signals the
 * sender. The remaining methods each fix the command, parameter and result type of one operation.
 */
package com.ralvalia.watch.protocol.pb;

import app.client.PbClient;
import app.crypto.EncryptionMode;
import app.protocol.request.IndexedRequest;
import app.protocol.request.SessionRequest;

import android.os.Build;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.ralvalia.ble.connector.BleEngine;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.device.PbDevice;
import com.ralvalia.watch.protocol.pb.entity.PBDataUpload;
import com.ralvalia.watch.protocol.pb.entity.PBDevLog;
import com.ralvalia.watch.protocol.pb.entity.PBDevice;
import com.ralvalia.watch.protocol.pb.entity.PBFirmware;
import com.ralvalia.watch.protocol.pb.entity.PBProperty;
import com.ralvalia.watch.protocol.pb.entity.PBRbp;

import java.util.TimeZone;

/**
 * The watch's requests, one method a command: each goes through the device's PbClient, on the RC4
 * channel once the device is logged in and on the open one before.
 */
public final class PbApi {
    private PbApi() {
    }

    public static EncryptionMode channel(PbDevice device) {
        // Decided per call, so a request made before login completes goes on the open channel;
        // isLogin also requires the link to be up.
        return device.isLogin() ? EncryptionMode.RC4 : EncryptionMode.OPEN;
    }

    /**
     * Parses the answer's payload with parser; a payload that is no such message fails the request
     * (the PbClient turns the exception into error 34).
     */
    public static <T> SessionRequest.ResultConverter<T> converter(final Parser<T> parser) {
        return new SessionRequest.ResultConverter<T>() {
            @Override
            public T convert(ByteString data) {
                try {
                    return parser.parseFrom(data);
                } catch (InvalidProtocolBufferException e) {
                    // Unchecked so it fits convert's signature; the parse error stays as the
                    // cause.
                    throw new IllegalArgumentException(e);
                }
            }
        };
    }

    /**
     * Sends cmd with param (none when null); the answer's payload goes through converter, or the
     * callback gets null when there is none.
     */
    public static <T> void send(PbDevice device, PBRbp.CMD cmd, MessageLite param,
                                SessionRequest.ResultConverter<T> converter,
                                AsyncProtocolCallback<T, BleError> callback) {
        // A null param sends no payload bytes rather than an empty message; converter may be null,
        // as the Void commands below pass.
        device.getPbClient().sendPbRequest(device, cmd, param == null ? null : param.toByteArray(),
                channel(device), converter, callback);
    }

    /**
     * Answers a request of the device (same cmd and session id) with a result code and payload, on
     * the channel the request came on; answers go ahead of the phone's own queued requests.
     */
    public static void sendResponse(PbDevice device, PBRbp.CMD cmd, int sessionId, int code, byte[] data,
                                    EncryptionMode channel, AsyncProtocolCallback<Void, BleError> callback) {
        IndexedRequest<Void, BleError> response = new IndexedRequest<>();
        response.device = device;
        response.cmd = cmd;
        response.sessionId = sessionId;
        // The result code is carried in the index field.
        response.index = code;
        response.data = data;
        // The channel comes from the caller, not from channel(device), so the answer matches the
        // request even if login changed since.
        response.encryption = channel;
        response.callback = callback;
        PbClient client = device.getPbClient();
        // Queued directly on the client, bypassing sendPbRequest.
        client.recordQueue.add(response);
        if (!client.tryStartSending()) {
            client.handler.sendEmptyMessage(1000);
        }
    }

    public static void getDeviceStatus(PbDevice device, AsyncProtocolCallback<PBDevice.DeviceStatus, BleError> callback) {
        // This getter and the three below send no parameter and parse the answer with the matching
        // message's parser.
        send(device, PBRbp.CMD.DEV_GET_DEV_STATUS, null, converter(PBDevice.DeviceStatus.parser()), callback);
    }

    public static void getDeviceInfo(PbDevice device, AsyncProtocolCallback<PBDevice.DeviceInfo, BleError> callback) {
        send(device, PBRbp.CMD.DEV_GET_DEV_INFO, null, converter(PBDevice.DeviceInfo.parser()), callback);
    }

    public static void getDevCredential(PbDevice device, AsyncProtocolCallback<PBDevice.DeviceCredential, BleError> callback) {
        send(device, PBRbp.CMD.DEV_GET_DEV_CREDENTIAL, null, converter(PBDevice.DeviceCredential.parser()), callback);
    }

    public static void getDeviceRunState(PbDevice device, AsyncProtocolCallback<PBDevice.DeviceRunState, BleError> callback) {
        send(device, PBRbp.CMD.DEV_GET_DEV_RUN_STATE, null, converter(PBDevice.DeviceRunState.parser()), callback);
    }

    /**
     * Tells the watch which phone it is paired with: Android, the app's version, the OS version.
     */
    public static void setPhoneAppInfo(PbDevice device, AsyncProtocolCallback<Void, BleError> callback) {
        // Starts empty so a failed lookup still sends a valid message.
        String appVersion = "";
        try {
            // Any lookup failure is swallowed; the app version then goes out as an empty string.
            appVersion = BleEngine.getAppContext().getPackageManager()
                    .getPackageInfo(BleEngine.getAppContext().getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        // Generated protobuf setters reject null strings, hence the null guards on both version
        // strings.
        PBDevice.PhoneAppInfo info = PBDevice.PhoneAppInfo.newBuilder()
                .setOs(1)
                .setAppVersion(appVersion == null ? "" : appVersion)
                .setOsVersion(Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE)
                .build();
        send(device, PBRbp.CMD.DEV_SET_PHONE_APP_INFO, info, null, callback);
    }

    public static void syncTime(PbDevice device, boolean force, AsyncProtocolCallback<Void, BleError> callback) {
        // One timestamp feeds both fields, so the offset, daylight saving included, matches the
        // instant sent.
        long now = System.currentTimeMillis();
        // The offset is sent in seconds: UTC+8 gives 28800000 ms, sent as 28800; integer division
        // drops any sub-second part.
        PBDevice.TimeParam time = PBDevice.TimeParam.newBuilder()
                .setUtcMs(now)
                .setTimezoneOffsetS(TimeZone.getDefault().getOffset(now) / 1000)
                .setForce(force)
                .build();
        send(device, PBRbp.CMD.DEV_SYNC_TIME, time, null, callback);
    }

    /**
     * Asks the watch to show the bind prompt; the user's answer comes later as APP_BIND_ACK_RESULT.
     */
    public static void startBindAckStart(PbDevice device, AsyncProtocolCallback<Void, BleError> callback) {
        send(device, PBRbp.CMD.DEV_BIND_ACK_START, null, null, callback);
    }

    public static void startRalvaliaBindResult(PbDevice device, int code, String uid, AsyncProtocolCallback<Void, BleError> callback) {
        PBDevice.BindResult.Builder result = PBDevice.BindResult.newBuilder().setCode(code);
        // The uid is optional; when null the field stays unset rather than empty.
        if (uid != null) {
            result.setRalvaliaUid(uid);
        }
        send(device, PBRbp.CMD.DEV_BIND_RESULT, result.build(), null, callback);
    }

    public static void unbindRalvaliaByDid(PbDevice device, AsyncProtocolCallback<Void, BleError> callback) {
        // A device with no did sends an empty string, since the builder won't take null.
        PBDevice.UnbindParam param = PBDevice.UnbindParam.newBuilder()
                .setDid(device.getDid() == null ? "" : device.getDid()).build();
        send(device, PBRbp.CMD.DEV_UNBIND, param, null, callback);
    }

    /**
     * The answer is parsed into the start parameters; the finalize parameters are built by the
     * caller.
     */
    public static void dataUploadStart(PbDevice device, AsyncProtocolCallback<PBDataUpload.UploadDataStartParam, BleError> callback) {
        send(device, PBRbp.CMD.DEV_UPLOAD_DATA_START, null, converter(PBDataUpload.UploadDataStartParam.parser()), callback);
    }

    public static void dataUploadFinalize(PbDevice device, PBDataUpload.UploadDataFinalizeParam param,
                                          AsyncProtocolCallback<Void, BleError> callback) {
        send(device, PBRbp.CMD.DEV_UPLOAD_DATA_FINALIZE, param, null, callback);
    }

    public static void firmwareUpdateStart(PbDevice device, PBFirmware.FwUpdateInfo info,
                                           AsyncProtocolCallback<PBFirmware.FwUpdateStartResult, BleError> callback) {
        send(device, PBRbp.CMD.DEV_FW_UPDATE_START, info, converter(PBFirmware.FwUpdateStartResult.parser()), callback);
    }

    /**
     * Sends (the rest of) one firmware file as the payload of a single request, in as many parts
     * as the watch's pb size needs.
     */
    public static void firmwareUpdateFile(PbDevice device, byte[] bytes, AsyncProtocolCallback<Void, BleError> callback) {
        // Raw bytes go straight to sendPbRequest with no protobuf wrapping, and with no converter,
        // so the answer is not parsed.
        device.getPbClient().sendPbRequest(device, PBRbp.CMD.DEV_FW_UPDATE_FILE, bytes, channel(device), null, callback);
    }

    public static void firmwareUpdateStop(PbDevice device, AsyncProtocolCallback<Void, BleError> callback) {
        send(device, PBRbp.CMD.DEV_FW_UPDATE_STOP, null, null, callback);
    }

    public static void startDeviceLog(PbDevice device, AsyncProtocolCallback<PBDevLog.DevLogStartResult, BleError> callback) {
        send(device, PBRbp.CMD.DEV_LOG_START, null, converter(PBDevLog.DevLogStartResult.parser()), callback);
    }

    public static void getProperties(PbDevice device, PBProperty.PropGetParam param,
                                     AsyncProtocolCallback<PBProperty.PropGetResult, BleError> callback) {
        // The caller builds the parameter naming the properties to read; the answer is parsed as
        // PropGetResult.
        send(device, PBRbp.CMD.PROP_GET, param, converter(PBProperty.PropGetResult.parser()), callback);
    }

    public static void setProperty(PbDevice device, PBProperty.PROP_ID id, MessageLite value,
                                   AsyncProtocolCallback<Void, BleError> callback) {
        // The value is serialized into propVal bytes; a null value throws before anything is sent.
        PBProperty.PropSetParam param = PBProperty.PropSetParam.newBuilder()
                .setPropId(id)
                .setPropVal(value.toByteString())
                .build();
        send(device, PBRbp.CMD.PROP_SET, param, null, callback);
    }
}
