/*
 * Carries out the watch connection API by turning each call into a command byte array from a codec
 * class and sending it through the shared CommandWriter. Listener setters and query methods store
 * their callback in the session's CallbackRegistry, and queries store it before the request is
 * written. attach must run first, because it fills in the registry and state manager that most
 * methods use. Watch-face images, custom watch-face files and firmware upgrades are passed on to
 * their own singletons instead of going through writeBytes.
 */
package com.caltenex.connection;

import com.caltenex.battery.BatteryManager;
import com.caltenex.bitmapcodec.BitmapEncoderFactory;
import com.caltenex.ble.conn.CRPBleConnection;
import com.caltenex.ble.conn.bean.CRPAlarmClockInfo;
import com.caltenex.ble.conn.bean.CRPCustomizeWatchFaceInfo;
import com.caltenex.ble.conn.bean.CRPDrinkWaterPeriodInfo;
import com.caltenex.ble.conn.bean.CRPFutureWeatherInfo;
import com.caltenex.ble.conn.bean.CRPMessageInfo;
import com.caltenex.ble.conn.bean.CRPPeriodTimeInfo;
import com.caltenex.ble.conn.bean.CRPTodayWeatherInfo;
import com.caltenex.ble.conn.bean.CRPUserInfo;
import com.caltenex.ble.conn.bean.CRPWatchFaceBackgroundInfo;
import com.caltenex.ble.conn.bean.CRPWatchFaceLayoutInfo;
import com.caltenex.ble.conn.callback.CRPDeviceAlarmClockCallback;
import com.caltenex.ble.conn.callback.CRPDeviceDrinkWaterPeriodCallback;
import com.caltenex.ble.conn.callback.CRPDeviceFirmwareVersionCallback;
import com.caltenex.ble.conn.callback.CRPDeviceGoalStepCallback;
import com.caltenex.ble.conn.callback.CRPDeviceMaxHeartRateCallback;
import com.caltenex.ble.conn.callback.CRPDevicePeriodTimeCallback;
import com.caltenex.ble.conn.callback.CRPDeviceQuickViewCallback;
import com.caltenex.ble.conn.callback.CRPDeviceSedentaryReminderCallback;
import com.caltenex.ble.conn.callback.CRPDeviceSupportWatchFaceCallback;
import com.caltenex.ble.conn.callback.CRPDeviceTimingMeasureHeartRateCallback;
import com.caltenex.ble.conn.listener.CRPBleConnectionStateListener;
import com.caltenex.ble.conn.listener.CRPBleFirmwareUpgradeListener;
import com.caltenex.ble.conn.listener.CRPBloodOxygenChangeListener;
import com.caltenex.ble.conn.listener.CRPCameraOperationListener;
import com.caltenex.ble.conn.listener.CRPDeviceBatteryListener;
import com.caltenex.ble.conn.listener.CRPFileTransListener;
import com.caltenex.ble.conn.listener.CRPHeartRateChangeListener;
import com.caltenex.ble.conn.listener.CRPPhoneOperationListener;
import com.caltenex.ble.conn.listener.CRPSleepChangeListener;
import com.caltenex.ble.conn.listener.CRPStepChangeListener;
import com.caltenex.ble.conn.listener.CRPStepsCategoryChangeListener;
import com.caltenex.ble.conn.listener.CRPWeatherChangeListener;
import com.caltenex.ble.conn.type.CRPHistoryDynamicRateType;
import com.caltenex.bluetooth.GattManager;
import com.caltenex.command.AlarmClockEncoder;
import com.caltenex.command.Cmd103Codec;
import com.caltenex.command.MaxHeartRateCodec;
import com.caltenex.command.MusicStateEncoder;
import com.caltenex.command.SleepCodec;
import com.caltenex.command.SupportWatchFaceQueryEncoder;
import com.caltenex.command.PastStepsEncoder;
import com.caltenex.command.LanguageEncoder;
import com.caltenex.command.ScaleCodec;
import com.caltenex.command.Cmd51Encoder;
import com.caltenex.command.MusicVolumeEncoder;
import com.caltenex.command.DisplayWatchFaceEncoder;
import com.caltenex.command.DrinkWaterCodec;
import com.caltenex.command.MiscCodec;
import com.caltenex.command.PacketFramer;
import com.caltenex.command.SecondPeriodTimeCodec;
import com.caltenex.command.PeriodTimeCodec;
import com.caltenex.command.ReminderCodec;
import com.caltenex.command.QuickViewCodec;
import com.caltenex.command.SedentaryReminderCodec;
import com.caltenex.command.TextEncoder;
import com.caltenex.command.TimeCodec;
import com.caltenex.command.UserInfoCodec;
import com.caltenex.command.GoalStepCodec;
import com.caltenex.command.WatchFaceEncoder;
import com.caltenex.command.WeatherEncoder;
import com.caltenex.conn.CallbackRegistry;
import com.caltenex.conn.CommandWriter;
import com.caltenex.conn.ConnectionCloser;
import com.caltenex.conn.StateManager;
import com.caltenex.dispatch.ResponseDispatcher;
import com.caltenex.filetrans.FileTransferSender;
import com.caltenex.firmware.FirmwareVersionHandler;
import com.caltenex.message.MessageEncoder;
import com.caltenex.transfer.BaseBitmapTransfer;
import com.caltenex.upgrade.FirmwareUpgradeManager;

import java.io.File;

/**
 * One instance is owned by each GattConnector and returned from every connect call, so its fields
 * always point at the last session passed to attach.
 */
public class BleConnectionImpl implements CRPBleConnection {
    /**
     * Taken from the session in attach; it stays null until then, so listener setters and queries
     * called earlier would fail.
     */
    public CallbackRegistry callbackRegistry;
    /**
     * The process-wide writer, shared by every connection instance.
     */
    public CommandWriter commandWriter = CommandWriter.getInstance();
    public StateManager stateManager;
    public BleGattCallback sessionHolder;

    /**
     * Connects this facade to a session: the state manager and callback registry both come from
     * the given callback holder. The same state manager is also handed to the ResponseDispatcher
     * singleton, so the latest attach decides where device responses go.
     */
    public void attach(BleGattCallback sessionHolder) {
        this.sessionHolder = sessionHolder;
        this.stateManager = sessionHolder.getStateManager();
        this.callbackRegistry = this.sessionHolder.getCallbackRegistry();
        ResponseDispatcher.getInstance().setStateManager(stateManager);
    }

    @Override
    public void setUserInfo(CRPUserInfo userInfo) {
        writeBytes(UserInfoCodec.encodeUserInfo(userInfo));
    }

    @Override
    public void setSleepChangeListener(CRPSleepChangeListener listener) {
        callbackRegistry.setSleepChangeListener(listener);
    }

    @Override
    public void setWeatherChangeListener(CRPWeatherChangeListener listener) {
        callbackRegistry.setWeatherChangeListener(listener);
    }

    @Override
    public void sendTodayWeather(CRPTodayWeatherInfo todayWeatherInfo) {
        // A null weather object sends nothing, and the same check guards sendFutureWeather.
        if (null == todayWeatherInfo) {
            return;
        }
        writeBytes(WeatherEncoder.encodeTodayWeather(todayWeatherInfo));
    }

    @Override
    public void sendFutureWeather(CRPFutureWeatherInfo futureWeatherInfo) {
        if (null == futureWeatherInfo) {
            return;
        }
        writeBytes(WeatherEncoder.encodeFutureWeather(futureWeatherInfo));
    }

    @Override
    public void setPhoneOperationListener(CRPPhoneOperationListener listener) {
        callbackRegistry.setPhoneOperationListener(listener);
    }

    @Override
    public void setCameraOperationListener(CRPCameraOperationListener listener) {
        callbackRegistry.setCameraOperationListener(listener);
    }

    @Override
    public void sendQuickView(boolean enable) {
        writeBytes(QuickViewCodec.encodeSwitch(enable));
    }

    @Override
    public void queryPastSteps(byte type) {
        writeBytes(PastStepsEncoder.encode(type));
    }

    @Override
    public void setSedentaryReminder(boolean open) {
        writeBytes(SedentaryReminderCodec.encodeSwitch(open));
    }

    @Override
    public void sendDrinkWaterPeriod(CRPDrinkWaterPeriodInfo drinkWaterPeriodInfo) {
        writeBytes(DrinkWaterCodec.encodePeriod(drinkWaterPeriodInfo));
    }

    @Override
    public void queryDrinkWaterPeriod() {
        writeBytes(DrinkWaterCodec.encodeQuery());
    }

    @Override
    public void enableDrinkWaterPeriod(CRPDeviceDrinkWaterPeriodCallback drinkWaterPeriodCallback) {
        // The callback is registered before the enable command is written, so a reply that comes
        // back quickly already finds it.
        callbackRegistry.setDrinkWaterPeriodCallback(drinkWaterPeriodCallback);
        writeBytes(DrinkWaterCodec.encodeEnable());
    }

    @Override
    public void sendDelayTime(int delayTime) {
        // Zero and negative delays send nothing. This keeps the -1 that takePicture passes to the
        // same encoder separate from a real delay.
        if (delayTime <= 0) {
            return;
        }

        byte[] delayTimeCommand = MiscCodec.encode31(delayTime);
        writeBytes(delayTimeCommand);
    }

    @Override
    public void takePicture() {
        // Shares command encode31 with sendDelayTime, using -1 as its argument instead of a delay.
        byte[] takePictureCmd = MiscCodec.encode31(-1);
        writeBytes(takePictureCmd);
    }

    @Override
    public void sendAlarmClock(CRPAlarmClockInfo alarmClockInfo) {
        if (null == alarmClockInfo) {
            return;
        }

        byte[] alarmClockCmd = AlarmClockEncoder.encodeAlarm(alarmClockInfo);
        writeBytes(alarmClockCmd);
    }

    /**
     * Every command except sendMessage goes out through this method; sendMessage uses writeMessage
     * on the same writer.
     */
    public final void writeBytes(byte[] value) {
        commandWriter.write(value);
    }

    @Override
    public void queryAlarmClock(CRPDeviceAlarmClockCallback alarmClockCallback) {
        callbackRegistry.setAlarmClockCallback(alarmClockCallback);
        writeBytes(AlarmClockEncoder.encodeAlarmQuery());
    }

    @Override
    public void setBloodOxygenChangeListener(CRPBloodOxygenChangeListener bloodOxygenChangeListener) {
        callbackRegistry.setBloodOxygenChangeListener(bloodOxygenChangeListener);
    }

    @Override
    public void setStepChangeListener(CRPStepChangeListener stepChangeListener) {
        callbackRegistry.setStepChangeListener(stepChangeListener);
        // The step listener is stored in two places, the callback registry and the state manager.
        stateManager.setStepChangeListener(stepChangeListener);
    }

    @Override
    public void setHeartRateChangeListener(CRPHeartRateChangeListener heartRateChangeListener) {
        callbackRegistry.setHeartRateChangeListener(heartRateChangeListener);
    }

    @Override
    public void queryGoalStep(CRPDeviceGoalStepCallback goalStepCallback) {
        callbackRegistry.setGoalStepCallback(goalStepCallback);
        writeBytes(GoalStepCodec.encodeQuery());
    }

    @Override
    public void sendGoalStep(int goalStep) {
        writeBytes(GoalStepCodec.encodeValue(goalStep));
    }

    @Override
    public void sendPeriodTime(CRPPeriodTimeInfo periodTimeInfo) {
        if (null == periodTimeInfo) {
            return;
        }
        writeBytes(PeriodTimeCodec.encodePeriodTime(periodTimeInfo));
    }

    @Override
    public void queryPeriodTime(CRPDevicePeriodTimeCallback periodTimeCallback) {
        callbackRegistry.setPeriodTimeCallback(periodTimeCallback);
        writeBytes(PeriodTimeCodec.encodeQuery());
    }

    @Override
    public void querySedentaryReminder(CRPDeviceSedentaryReminderCallback callback) {
        callbackRegistry.setSedentaryReminderCallback(callback);
        writeBytes(SedentaryReminderCodec.encodeQuery());
    }

    @Override
    public void sendWatchFaceLayout(CRPWatchFaceLayoutInfo info) {
        if (null == info) {
            return;
        }
        writeBytes(WatchFaceEncoder.encodeWatchFace(info));
    }

    @Override
    public void querySupportWatchFace(CRPDeviceSupportWatchFaceCallback callback) {
        callbackRegistry.setSupportWatchFaceCallback(callback);
        writeBytes(SupportWatchFaceQueryEncoder.encode());
    }

    @Override
    public void sendWatchFaceBackground(CRPWatchFaceBackgroundInfo info, CRPFileTransListener listener) {
        // The encoder is picked by the info's compression type. The value returned from
        // setCurrentEncoder is the one configured and started, and it is the same one that
        // cancelWatchFaceBackground later finds through getCurrentEncoder.
        BaseBitmapTransfer baseEncoder = BitmapEncoderFactory.createEncoder(info.getCompressionType());
        baseEncoder = BitmapEncoderFactory.setCurrentEncoder(baseEncoder);
        baseEncoder.setBitmaps(
                info.getBitmap(),
                info.getThumbBitmap()
        );
        // Bitmaps, the dot setting, the thumbnail size and the listener must all be set before
        // start begins the transfer.
        baseEncoder.setDrawDots(false);
        baseEncoder.setThumbSize(
                info.getThumbSize()
        );

        baseEncoder.setListener(listener);
        baseEncoder.start();
    }

    @Override
    public void findPhone() {
        // Uses the same encode53 as setWearingPosition, with 0x04 instead of 0x00.
        byte[] findPhoneCommand = MiscCodec.encode53((byte) 0x04);
        writeBytes(findPhoneCommand);
    }

    @Override
    public void queryTodayHeartRate() {
        writeBytes(MiscCodec.encode55());
    }

    @Override
    public void queryTimingMeasureHeartRate(CRPDeviceTimingMeasureHeartRateCallback callback) {
        callbackRegistry.setTimingMeasureHeartRateCallback(callback);
        writeBytes(MiscCodec.encode47());
    }

    @Override
    public void sendEmptyMessage() {
        writeBytes(MessageEncoder.encodeEmptyMessage());
    }

    @Override
    public void sendMusicMaxVolume(int maxVolume) {
        // Shares Cmd103Codec with queryStepsCategory: the maximum volume goes through encodeStop,
        // while a day index goes through encodeStart.
        writeBytes(Cmd103Codec.encodeStop(maxVolume));
    }

    @Override
    public void queryStepsCategory(int day) {
        writeBytes(Cmd103Codec.encodeStart(day));
    }

    @Override
    public void queryYesterdayHeartRate() {
        // Frames command 97 with a null payload directly, with no codec class in between.
        writeBytes(PacketFramer.frame(97, null));
    }

    @Override
    public void setMaxHeartRate(byte maxHeartRate, boolean enable) {
        writeBytes(MaxHeartRateCodec.encode(maxHeartRate, enable));
    }

    @Override
    public void queryMaxHeartRate(CRPDeviceMaxHeartRateCallback maxHeartRateCallback) {
        callbackRegistry.setMaxHeartRateCallback(maxHeartRateCallback);
        writeBytes(MaxHeartRateCodec.encodeQuery());
    }

    @Override
    public void setDisplayWatchFace(byte watchFace) {
        writeBytes(DisplayWatchFaceEncoder.encode(watchFace));
    }

    @Override
    public void setStepsCategoryChangeListener(CRPStepsCategoryChangeListener listener) {
        callbackRegistry.setStepsCategoryChangeListener(listener);
    }

    @Override
    public void setMusicState(byte state) {
        writeBytes(MusicStateEncoder.encode(state));
    }

    @Override
    public void setLanguage(byte language) {
        writeBytes(LanguageEncoder.encode(language));
    }

    @Override
    public void sendMusicVolume(int volume) {
        writeBytes(MusicVolumeEncoder.encode(volume));
    }

    @Override
    public void setScale(byte scale) {
        // The public API always clears the pending flag; writeScale lets other callers set it to
        // true.
        writeScale(false, scale);
    }

    @Override
    public void queryScale() {
        writeScaleQuery(false);
    }

    @Override
    public void setDeviceBatteryListener(CRPDeviceBatteryListener batteryLevelListener) {
        BatteryManager.getInstance().setBatteryListener(batteryLevelListener);
    }

    /**
     * The pending flag is stored in the registry before the query is written, so it is already in
     * place when a reply is dispatched.
     */
    public final void writeScaleQuery(boolean pending) {
        callbackRegistry.setQueryPending(pending);
        writeBytes(ScaleCodec.encodeQuery());
    }

    public final void writeScale(boolean pending, byte value) {
        callbackRegistry.setUpdatePending(pending);
        writeBytes(ScaleCodec.encode(value));
    }


    @Override
    public void setCmd51Operation(byte operation) {
        writeBytes(Cmd51Encoder.encode(operation));
    }

    @Override
    public void querySecondPeriodTime(CRPDevicePeriodTimeCallback drinkWaterPeriodCallback) {
        // Registers through the same setPeriodTimeCallback as queryPeriodTime, but sends the
        // second period-time query.
        callbackRegistry.setPeriodTimeCallback(drinkWaterPeriodCallback);
        writeBytes(SecondPeriodTimeCodec.encodeQuery());
    }

    @Override
    public void sendSecondPeriodTime(CRPPeriodTimeInfo periodTimeInfo) {
        if (null == periodTimeInfo) {
            return;
        }
        writeBytes(SecondPeriodTimeCodec.encodePeriodTime(periodTimeInfo));
    }

    @Override
    public void querySleep() {
        writeBytes(SleepCodec.encodeQuery());
    }

    @Override
    public void queryPastSleep(byte type) {
        writeBytes(SleepCodec.encode(type));
    }

    @Override
    public void queryHistoryDynamicRate(CRPHistoryDynamicRateType type) {
        // Only the enum's byte value reaches the encoder.
        writeBytes(MiscCodec.encode52(type.getValue()));
    }

    @Override
    public void setWearingPosition(int wearingPosition) {
        byte[] wearingPositionCmd = null;

        // Only 1 and 2 select a command: 1 sends encode53 and 2 sends encode54, both with 0x00.
        if (wearingPosition == 1) {
            wearingPositionCmd = MiscCodec.encode53((byte) 0x00);
        } else if (wearingPosition == 2) {
            wearingPositionCmd = MiscCodec.encode54((byte) 0x00);
        }

        writeBytes(wearingPositionCmd);
    }

    @Override
    public void syncTime() {
        writeBytes(TimeCodec.encodeCurrentTime());
    }

    @Override
    public void setTimeFormat(byte format) {
        writeBytes(TimeCodec.encode(format));
    }

    @Override
    public void queryQuickView(CRPDeviceQuickViewCallback quickViewsCallback) {
        callbackRegistry.setQuickViewCallback(quickViewsCallback);
        writeBytes(QuickViewCodec.encodeQuery());
    }

    @Override
    public void startFirmwareUpgrade(boolean startUpgrade, File firmwareFile, String mac, CRPBleFirmwareUpgradeListener listener) {
        // Passed to the upgrade singleton with the arguments reordered: flag, listener, file, then
        // address.
        FirmwareUpgradeManager.getInstance().upgrade(startUpgrade, listener, firmwareFile, mac);
    }

    @Override
    public void syncState() {
        stateManager.syncState();
    }

    @Override
    public void refreshState() {
        stateManager.refreshState();
    }

    @Override
    public void cancelCustomizeWatchFace() {
        // Cancels the FileTransferSender singleton, which is the same instance
        // sendCustomizeWatchFace uses.
        FileTransferSender.getInstance().cancel();
    }

    @Override
    public void sendText(String msg) {
        byte[] textCmd = TextEncoder.encodeText((byte) 0x00, msg);
        writeBytes(textCmd);
    }

    @Override
    public void sendMessage(CRPMessageInfo messageInfo) {
        byte[] msgCmd = MessageEncoder.encodeMessage(messageInfo);
        // Messages go through writeMessage instead of write, unlike every other command here.
        commandWriter.writeMessage(msgCmd);
    }

    @Override
    public void queryFirmwareVersion(CRPDeviceFirmwareVersionCallback deviceFirmwareVersionCallback) {
        // The handler callback and the state manager are set up before the request is written, so
        // the version reply can be handled. The request itself is the ReminderCodec mode-one
        // command.
        FirmwareVersionHandler.getInstance().setCallback(deviceFirmwareVersionCallback);
        stateManager.prepareFirmwareQuery();
        writeBytes(ReminderCodec.encodeModeOne());
    }

    @Override
    public void setConnectionStateListener(CRPBleConnectionStateListener listener) {
        sessionHolder.setConnectionStateListener(listener);
    }

    @Override
    public void close() {
        // Closes whatever gatt GattManager currently holds, which is the one GattConnector.connect
        // stored most recently.
        ConnectionCloser.close(GattManager.getInstance().getGatt());
    }

    @Override
    public void cancelWatchFaceBackground() {
        BaseBitmapTransfer baseEncoder = BitmapEncoderFactory.getCurrentEncoder();
        // Does nothing if no background transfer has been started yet.
        if (null != baseEncoder) {
            baseEncoder.cancel();
        }
    }

    @Override
    public void sendCustomizeWatchFace(CRPCustomizeWatchFaceInfo watchFaceInfo, CRPFileTransListener listener, int firmwareType) {
        FileTransferSender sender = FileTransferSender.getInstance();
        sender.setListener(listener);
        // The firmware type is stored directly as the sender's packet size before sendFile
        // prepares the transfer.
        sender.setPacketSize(firmwareType);
        sender.sendFile(watchFaceInfo.getFile());
    }
}
