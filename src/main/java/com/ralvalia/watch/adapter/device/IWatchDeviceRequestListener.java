/*
 * Collects the calls for requests that a watch sends to the phone as default methods, so an
 * implementation overrides only the ones it serves. Methods without a callback only deliver an
 * event or data. Those with an AsyncBleCallback expect the implementation to answer through it,
 * and the defaults never call it. WatchDevice keeps one such listener, set with
 * setDeviceRequestListener.
 */
package com.ralvalia.watch.adapter.device;

import com.ralvalia.ble.common.model.entity.DeviceHeartbeatData;
import com.ralvalia.ble.common.model.entity.DeviceRunState;
import com.ralvalia.ble.common.model.entity.FindPhoneAlert;
import com.ralvalia.ble.common.model.entity.UserConfig;
import com.ralvalia.ble.common.model.entity.WeatherInfo;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.watch.adapter.model.entity.IotControl;
import com.ralvalia.watch.adapter.model.entity.MusicControl;
import com.ralvalia.watch.adapter.model.entity.PhoneLocation;
import com.ralvalia.watch.adapter.model.entity.Sport;

import java.util.List;

/**
 * The watch's requests to the phone. Those with a callback wait for the answer that goes back to
 * the watch; the ones a watch model doesn't use need no override and get no answer.
 */
public interface IWatchDeviceRequestListener {
    default void onHeartbeat(DeviceHeartbeatData heartbeatData) {
    }

    default void onDataUploadReady() {
    }

    default void onFinePhone(FindPhoneAlert findPhoneAlert) {
    }

    default void onUnbind() {
    }

    default void onShortcutActive(String id) {
    }

    /**
     * The answer is the WeatherInfo for the cities listed in cityIds.
     */
    default void onWeatherRefresh(List<String> cityIds, AsyncBleCallback<WeatherInfo, BleError> callback) {
    }

    /**
     * The answer is a PhoneLocation.
     */
    default void onCheckPhoneLocation(AsyncBleCallback<PhoneLocation, BleError> callback) {
    }

    default void onMusicControl(MusicControl musicControl) {
    }

    default void onIotControl(IotControl iotControl) {
    }

    default void onPushRunState(DeviceRunState deviceRunState) {
    }

    /**
     * The answer is a String.
     */
    default void onTripQRCode(AsyncBleCallback<String, BleError> callback) {
    }

    default void onRejectCall() {
    }

    default void onMuteCall(String number) {
    }

    default void onUserConfig(UserConfig config) {
    }

    default void onSportUseLocalData() {
    }

    /**
     * The sport calls that take a callback expect an answer without a value, except update, which
     * answers with a Sport.UpdateResult.
     */
    default void onSportStart(Sport.Start start, AsyncBleCallback<Void, BleError> callback) {
    }

    default void onSportUpdate(Sport.Update update, AsyncBleCallback<Sport.UpdateResult, BleError> callback) {
    }

    default void onSportPause(Sport.Pause pause, AsyncBleCallback<Void, BleError> callback) {
    }

    default void onSportResume(Sport.Resume resume, AsyncBleCallback<Void, BleError> callback) {
    }

    default void onSportStop(Sport.Stop stop, AsyncBleCallback<Void, BleError> callback) {
    }

    /**
     * The ride and run calls carry only a long session id and a callback without type arguments,
     * so their signatures fix no answer type.
     */
    default void onRideStart(long sessionId, AsyncBleCallback callback) {
    }

    default void onRidePause(long sessionId, AsyncBleCallback callback) {
    }

    default void onRideResume(long sessionId, AsyncBleCallback callback) {
    }

    default void onRideStop(long sessionId, AsyncBleCallback callback) {
    }

    default void onRideUpdate(long sessionId, AsyncBleCallback callback) {
    }

    default void onRunStart(long sessionId, AsyncBleCallback callback) {
    }

    default void onRunPause(long sessionId, AsyncBleCallback callback) {
    }

    default void onRunResume(long sessionId, AsyncBleCallback callback) {
    }

    default void onRunStop(long sessionId, AsyncBleCallback callback) {
    }

    default void onRunUpdate(long sessionId, AsyncBleCallback callback) {
    }

    /**
     * The answer is a Boolean.
     */
    default void checkVoiceReady(AsyncBleCallback<Boolean, BleError> callback) {
    }

    /**
     * Voice sessions use int ids, unlike the long ids of the ride and run calls.
     */
    default void onVoiceSessionStart(int sessionId) {
    }

    default void onVoiceSessionStop() {
    }

    /**
     * Voice data comes in byte arrays; a finish call names the session id.
     */
    default void onReceiveVoiceBytes(byte[] bytes) {
    }

    default void onReceiveVoiceBytesFinish(int sessionId) {
    }
}
