package com.caltenex.standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.caltenex.battery.BatteryManager;
import com.caltenex.ble.conn.bean.CRPAlarmClockInfo;
import com.caltenex.ble.conn.bean.CRPDrinkWaterPeriodInfo;
import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPMovementHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPPeriodTimeInfo;
import com.caltenex.ble.conn.bean.CRPSleepInfo;
import com.caltenex.ble.conn.bean.CRPStepInfo;
import com.caltenex.ble.conn.bean.CRPStepsCategoryInfo;
import com.caltenex.ble.conn.bean.CRPSupportWatchFaceInfo;
import com.caltenex.ble.conn.listener.CRPBleFirmwareUpgradeListener;
import com.caltenex.ble.conn.type.CRPHistoryDynamicRateType;
import com.caltenex.command.AlarmClockEncoder;
import com.caltenex.conn.CallbackRegistry;
import com.caltenex.conn.StateManager;
import com.caltenex.connection.BleGattCallback;
import com.caltenex.dispatch.ResponseDispatcher;
import com.caltenex.firmware.FirmwareVersionHandler;
import com.caltenex.mainthread.MainThread;
import com.caltenex.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/*
 * Stand-in for the CRP watch itself, on the far side of the vendor SDK's stand-in (a device is not
 * rebuilt). It keeps the watch's state, reads the commands the tree's com.caltenex codecs frame
 * ([0xFE 0xEA flag length command payload…]) and answers queries through the session's callback
 * registry on the main thread. The fields are the watch's state: a test or the app's start sets its
 * data (steps, sleep, heart rate…) and reads what the app wrote. Actions taken on the watch itself
 * (a measurement, a key press) are the methods under "On the watch".
 */
public class CRPWatch {
    private static CRPWatch instance = new CRPWatch();

    /** Whether the watch answers a connection; when false, connecting fails (state 0). */
    public boolean inRange = true;
    public String firmwareVersion = "CRP-W1-1.0.5";
    public int battery = 80;
    public boolean connected;

    public long time;
    public int timeFormat = -1;
    public byte[] userInfo;
    public int goalStep = 8000;
    public final Map<Integer, byte[]> alarms = new TreeMap<>();
    public int[] doNotDisturb = {0, 0, 0, 0};
    public int[] quickViewPeriod = {0, 0, 0, 0};
    public boolean quickView;
    public boolean sedentaryReminder;
    /** The drink-water command's payload ([1, on, hour, minute, count, period, cups]); null when off. */
    public byte[] drinkWater;
    public int maxHeartRate = 150;
    public boolean heartRateAlert;
    /** Timed heart-rate measurement, in 5-minute units; 0 when off. */
    public int timingHeartRate;
    public int tempUnit;
    public int languageMode = -1;
    public int language = -1;
    public int displayWatchFace = 1;
    public List<Integer> watchFaces = new ArrayList<>(Arrays.asList(1, 2, 3, 5));
    public byte[] watchFaceLayout;
    public int weatherKey = -1;
    public int temperature;
    /** Today's city name as the watch shows it. */
    public String city;
    public List<int[]> forecast = new ArrayList<>();
    public String musicTitle;
    public int musicState = -1;
    public int volume = -1;
    public int maxVolume = -1;
    public final List<String> messages = new ArrayList<>();
    public final List<Integer> messageTypes = new ArrayList<>();
    public boolean callAlert;
    public int findCount;
    /** Files received, by transfer command (116 a watch face, 117 a face background). */
    public final Map<Integer, byte[]> files = new HashMap<>();
    public byte[] firmwareImage;

    public CRPStepInfo todaySteps = new CRPStepInfo(0, 0, 0);
    /** Past days' steps by day code (1 yesterday, 2 the day before). */
    public final Map<Integer, CRPStepInfo> pastSteps = new HashMap<>();
    /** Steps in slots by day code (0 today, 2 yesterday). */
    public final Map<Integer, List<Integer>> stepSlots = new HashMap<>();
    public CRPSleepInfo todaySleep = new CRPSleepInfo(0, 0, 0, 0, new ArrayList<>());
    /** Past nights by day code (3 yesterday, 4 the day before). */
    public final Map<Integer, CRPSleepInfo> pastSleep = new HashMap<>();
    public CRPHeartRateInfo todayHeartRate = new CRPHeartRateInfo(CRPHeartRateInfo.HeartRateType.TODAY_HEART_RATE, 0, 5, new ArrayList<>());
    public CRPHeartRateInfo yesterdayHeartRate = new CRPHeartRateInfo(CRPHeartRateInfo.HeartRateType.YESTERDAY_HEART_RATE, 0, 5, new ArrayList<>());
    /** The last workouts, newest first, and the heart rate of each. */
    public final List<CRPMovementHeartRateInfo> workouts = new ArrayList<>();
    public final List<CRPHeartRateInfo> workoutHeartRates = new ArrayList<>();

    private BleGattCallback session;
    private BluetoothGatt gatt;
    private final Map<Integer, ByteArrayOutputStream> incoming = new HashMap<>();

    public static CRPWatch get() {
        return instance;
    }

    /** A new watch in its first state. */
    public static CRPWatch reset() {
        instance = new CRPWatch();
        return instance;
    }

    /** Sets an alarm as the watch stores it (the frame the SDK's alarm command carries). */
    public void putAlarm(CRPAlarmClockInfo alarm) {
        byte[] frame = AlarmClockEncoder.encodeAlarm(alarm);
        alarms.put(alarm.getId(), Arrays.copyOfRange(frame, 5, frame.length));
    }

    // The link

    public void onLinkOpened(BluetoothGatt gatt, BleGattCallback session) {
        this.gatt = gatt;
        this.session = session;
        connected = inRange;
        int state = inRange ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        // The state change is delivered at once, on the thread that attached the session and
        // before ResponseDispatcher.setStateManager returns. Android instead calls
        // onConnectionStateChange later, on one of its own binder threads, after connectGatt has
        // returned.
        session.onConnectionStateChange(gatt, inRange ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE, state);
    }

    public void onLinkClosed(BluetoothGatt gatt) {
        if (gatt == this.gatt) {
            connected = false;
            session = null;
        }
    }

    // On the watch

    /** The watch goes out of range: the link drops. */
    public void dropLink() {
        inRange = false;
        BleGattCallback linked = session;
        connected = false;
        session = null;
        if (linked != null) {
            // The drop is reported on the thread that calls dropLink. Android reports a lost link
            // to onConnectionStateChange from one of its own binder threads instead.
            linked.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    public void measureHeartRate(int heartRate) {
        post(registry -> {
            if (registry.heartRateChangeListener != null) {
                registry.heartRateChangeListener.e(heartRate);
            }
        });
    }

    public void measureBloodOxygen(int bloodOxygen) {
        post(registry -> {
            if (registry.bloodOxygenChangeListener != null) {
                registry.bloodOxygenChangeListener.e(bloodOxygen);
            }
        });
    }

    public void pressShutter() {
        post(registry -> {
            if (registry.cameraOperationListener != null) {
                registry.cameraOperationListener.a();
            }
        });
    }

    /** A phone or music key: 1 previous, 2 next, 3 reject the call, 4 volume up, 5 volume down, 6 play, 7 pause. */
    public void pressPhoneKey(int operation) {
        post(registry -> {
            if (registry.phoneOperationListener != null) {
                registry.phoneOperationListener.a(operation);
            }
        });
    }

    public void askWeather() {
        post(registry -> {
            if (registry.weatherChangeListener != null) {
                registry.weatherChangeListener.a();
            }
        });
    }

    /** A workout ends: the watch reports its last workouts. */
    public void finishWorkout(CRPMovementHeartRateInfo workout, CRPHeartRateInfo heartRate) {
        workouts.add(0, workout);
        workoutHeartRates.add(0, heartRate);
        List<CRPMovementHeartRateInfo> reported = new ArrayList<>(workouts);
        post(registry -> {
            if (registry.heartRateChangeListener != null) {
                registry.heartRateChangeListener.b(reported);
            }
        });
    }

    // Commands from the phone

    public void receive(byte[] frame) {
        if (!connected || frame.length < 5 || (frame[0] & 0xFF) != 0xFE || (frame[1] & 0xFF) != 0xEA) {
            return;
        }
        int command = frame[4];
        byte[] p = Arrays.copyOfRange(frame, 5, frame.length);
        CallbackRegistry registry = ResponseDispatcher.getInstance().getCallbackRegistry();
        StateManager stateManager = ResponseDispatcher.getInstance().getStateManager();
        switch (command) {
            case 17:
                alarms.put((int) p[0], p);
                break;
            case 18:
                userInfo = p;
                break;
            case 22:
                goalStep = (ByteUtils.bytesToShort(p[0], p[1]) << 16) | ByteUtils.bytesToShort(p[2], p[3]);
                break;
            case 23:
                timeFormat = p[0];
                break;
            case 24:
                quickView = p.length > 0 && p[0] == 1;
                break;
            case 25:
                sendPastSteps(p[0]);
                break;
            case 27:
                language = p[0];
                break;
            case 29:
                sedentaryReminder = p.length > 0 && p[0] == 1;
                break;
            case 30:
                displayWatchFace = p[0];
                break;
            case 31:
                timingHeartRate = p[0] & 0xFF;
                break;
            case 33:
                answerAlarms();
                break;
            case 38:
                post(r -> call(r.goalStepCallback != null, () -> r.goalStepCallback.a(goalStep)));
                break;
            case 40:
                post(r -> call(r.quickViewCallback != null, () -> r.quickViewCallback.a(quickView)));
                break;
            case 45:
                post(r -> call(r.sedentaryReminderCallback != null, () -> r.sedentaryReminderCallback.a(sedentaryReminder)));
                break;
            case 47:
                post(r -> call(r.timingMeasureHeartRateCallback != null, () -> r.timingMeasureHeartRateCallback.a(timingHeartRate)));
                break;
            case 49:
                time = ((long) ByteUtils.bytesToShort(p[0], p[1]) << 16) | ByteUtils.bytesToShort(p[2], p[3]);
                break;
            case 50:
                registry.queryPending = null;
                post(r -> call(r.weatherChangeListener != null, () -> r.weatherChangeListener.b(tempUnit)));
                break;
            case 51:
                if (registry.updatePending != null) {
                    registry.updatePending = null;
                    tempUnit = p[0];
                } else {
                    languageMode = p[0];
                }
                break;
            case 52:
                answerWorkoutHeartRate(p[0]);
                break;
            case 53:
                if (p.length > 0 && p[0] == 4) {
                    findCount++;
                }
                break;
            case 55:
                answerDayHeartRate(todayHeartRate);
                break;
            case 56:
                watchFaceLayout = p;
                break;
            case 65:
                receiveMessage(p);
                break;
            case 66:
                forecast.clear();
                for (int i = 0; i + 2 < p.length && (p[i] | p[i + 1] | p[i + 2]) != 0; i += 3) {
                    forecast.add(new int[]{p[i], p[i + 1], p[i + 2]});
                }
                break;
            case 67:
                weatherKey = p[1];
                temperature = p[0] != 0 ? (short) ByteUtils.bytesToShort(p[3], p[4]) : 0;
                int cityAt = (p[0] != 0 ? 5 : 3) + 8; // after the 4-character short name
                city = new String(p, cityAt, p.length - cityAt, StandardCharsets.UTF_16BE);
                break;
            case 68:
                musicTitle = new String(p, 1, p.length - 1, StandardCharsets.UTF_8);
                break;
            case 89:
                volume = p[0];
                break;
            case 90:
                if (stateManager != null && stateManager.takeFirmwareQuery()) {
                    MainThread.postDelayed(() -> FirmwareVersionHandler.getInstance().onVersion(firmwareVersion), 0);
                }
                break;
            case 97:
                answerDayHeartRate(yesterdayHeartRate);
                break;
            case 103:
                if (p[0] == 0x0C) {
                    List<Integer> slots = stepSlots.containsKey((int) p[1]) ? stepSlots.get((int) p[1]) : new ArrayList<>();
                    int day = p[1];
                    post(r -> call(r.stepsCategoryChangeListener != null, () -> r.stepsCategoryChangeListener.a(new CRPStepsCategoryInfo(day, slots))));
                } else if (p[0] == 0x0D) {
                    maxVolume = p[1];
                }
                break;
            case 113:
                doNotDisturb = new int[]{p[0], p[1], p[2], p[3]};
                break;
            case 114:
                quickViewPeriod = new int[]{p[0], p[1], p[2], p[3]};
                break;
            case 116:
            case 117:
                receiveFilePart(command, p);
                break;
            case 119:
                if (p.length == 2) {
                    maxHeartRate = p[0] & 0xFF;
                    heartRateAlert = p[1] == 1;
                } else {
                    drinkWater = p.length > 0 ? p : null;
                }
                break;
            case 123:
                musicState = p[0];
                break;
            case 124:
                sendPastSleep(p[0]);
                break;
            case -116:
                post(r -> call(r.sleepChangeListener != null, () -> r.sleepChangeListener.a(todaySleep)));
                break;
            case -121:
                if (p.length > 0) {
                    post(r -> call(r.drinkWaterPeriodCallback != null, () -> r.drinkWaterPeriodCallback.a(drinkWaterInfo())));
                } else {
                    post(r -> call(r.maxHeartRateCallback != null, () -> r.maxHeartRateCallback.a((byte) maxHeartRate, heartRateAlert)));
                }
                break;
            case -124:
                post(r -> call(r.supportWatchFaceCallback != null, () -> r.supportWatchFaceCallback.a(new CRPSupportWatchFaceInfo(displayWatchFace, watchFaces))));
                break;
            case -126:
                answerPeriod(2, quickViewPeriod);
                break;
            case -127:
                answerPeriod(1, doNotDisturb);
                break;
            default:
                break;
        }
    }

    public void sendTodaySteps(StateManager stateManager) {
        if (!connected) {
            return;
        }
        CRPStepInfo steps = todaySteps;
        MainThread.postDelayed(() -> {
            if (stateManager.getStepChangeListener() != null) {
                stateManager.getStepChangeListener().a(steps);
            }
        }, 0);
    }

    public void sendBattery() {
        if (connected) {
            int level = battery;
            MainThread.postDelayed(() -> BatteryManager.getInstance().onBattery(level), 0);
        }
    }

    /** Takes a firmware image: progress in four steps, then completion. */
    public void receiveFirmware(byte[] image, CRPBleFirmwareUpgradeListener listener) {
        if (!connected) {
            MainThread.postDelayed(() -> listener.onError(2, "watch not connected"), 0);
            return;
        }
        firmwareImage = image;
        for (int percent = 25; percent <= 100; percent += 25) {
            int progress = percent;
            MainThread.postDelayed(() -> listener.b(progress, 0f), 0);
        }
        MainThread.postDelayed(listener::a, 0);
    }

    private void sendPastSteps(int day) {
        CRPStepInfo steps = pastSteps.get(day);
        if (steps != null) {
            post(r -> call(r.stepChangeListener != null, () -> r.stepChangeListener.b(day, steps)));
        }
    }

    private void sendPastSleep(int day) {
        CRPSleepInfo sleep = pastSleep.get(day);
        if (sleep != null) {
            post(r -> call(r.sleepChangeListener != null, () -> r.sleepChangeListener.b(day, sleep)));
        }
    }

    private void answerAlarms() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] alarm : alarms.values()) {
            out.write(alarm, 0, alarm.length);
        }
        byte[] raw = out.toByteArray();
        post(r -> call(r.alarmClockCallback != null, () -> {
            List<CRPAlarmClockInfo> list = AlarmClockEncoder.decodeAlarms(raw);
            r.alarmClockCallback.a(list != null ? list : new ArrayList<>());
        }));
    }

    private void answerDayHeartRate(CRPHeartRateInfo info) {
        post(r -> call(r.heartRateChangeListener != null, () -> r.heartRateChangeListener.d(info)));
    }

    private void answerWorkoutHeartRate(byte value) {
        CRPHistoryDynamicRateType type = CRPHistoryDynamicRateType.of(value);
        int index = value - 1;
        if (type == null || index >= workoutHeartRates.size()) {
            return;
        }
        CRPHeartRateInfo info = workoutHeartRates.get(index);
        post(r -> call(r.heartRateChangeListener != null, () -> r.heartRateChangeListener.f(type, info)));
    }

    private void answerPeriod(int type, int[] period) {
        CRPPeriodTimeInfo info = new CRPPeriodTimeInfo();
        info.g(period[0]);
        info.h(period[1]);
        info.e(period[2]);
        info.f(period[3]);
        post(r -> call(r.periodTimeCallback != null, () -> r.periodTimeCallback.a(type, info)));
    }

    private CRPDrinkWaterPeriodInfo drinkWaterInfo() {
        CRPDrinkWaterPeriodInfo info = new CRPDrinkWaterPeriodInfo();
        info.i(drinkWater != null && drinkWater[1] == 1);
        if (drinkWater != null) {
            info.k(drinkWater[2]);
            info.l(drinkWater[3]);
            info.g(drinkWater[4]);
            info.j(drinkWater[5] & 0xFF);
            info.h(drinkWater[6]);
        }
        return info;
    }

    private void receiveMessage(byte[] p) {
        if (p.length == 0) {
            callAlert = false;
            return;
        }
        messageTypes.add((int) p[0]);
        messages.add(new String(p, 1, p.length - 1, StandardCharsets.UTF_8));
        callAlert = p[0] == 0;
    }

    private void receiveFilePart(int command, byte[] part) {
        if (part.length == 0) {
            incoming.put(command, new ByteArrayOutputStream());
            return;
        }
        ByteArrayOutputStream file = incoming.get(command);
        if (file != null) {
            file.write(part, 0, part.length);
            files.put(command, file.toByteArray());
        }
    }

    private interface Answer {
        void to(CallbackRegistry registry);
    }

    private static void call(boolean present, Runnable runnable) {
        if (present) {
            runnable.run();
        }
    }

    /** Answers on the main thread, to the session attached at that moment. */
    private void post(Answer answer) {
        if (!connected) {
            return;
        }
        MainThread.postDelayed(() -> {
            CallbackRegistry registry = ResponseDispatcher.getInstance().getCallbackRegistry();
            if (registry != null) {
                answer.to(registry);
            }
        }, 0);
    }
}
