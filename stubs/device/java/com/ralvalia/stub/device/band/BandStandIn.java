/*
 * Stand-in for the band (a device, not the real one): a plain peripheral that answers at the
 * Bluetooth GATT boundary under Robolectric's Bluetooth shadows, in the protocol the app's own band
 * code speaks (the bind and login handshakes on their characteristics, RbpMsg frames on the open
 * and RC4 channels). It keeps the band's state (bound token and account, settings, alarms, weather
 * cities, watch faces, stored steps, heart rate and sleep to sync, firmware) and answers from it.
 * A test installs it, connects the app to its MAC address and reads back what the app did to it;
 * its "holdCard" is a person holding a door card against it.
 */
package com.ralvalia.stub.device.band;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBAlarmClock;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDataUpload;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDefaultCard;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevLog;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevApp;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBFirmware;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBGate;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBNotification;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBPhoneApp;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBProperty;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBRbp;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBSurface;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBTime;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBTransit;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBWeather;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBWhiteCard;
import com.ralvalia.groot.lib.ble.BleSetting;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class BandStandIn {
    /** Mi IoT product id the band advertises, and the one its bind keys are mixed with. */
    public static final int MI_PID = 0x038f;
    /** The app's own product id of the band. */
    public static final int PID = 1;
    /** The name the band advertises. */
    public static final String NAME = "band";

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int REGISTER_RALVALIA = -561657199;
    private static final int REGISTER_MI = -561657200;
    private static final int ACK_RALVALIA = -95114349;
    private static final int ACK_MI = -95114350;
    private static final int LOGIN_START = 0xCD43BC01;
    private static final int LOGIN_CHECK = 0x93BFAC0A;
    private static final int LOGIN_ACK = 0x369A58CA;
    private static final int VALIDATE_START = 0xCD43BC02;
    private static final int VALIDATE_CHECK = -1816155125;
    private static final int VALIDATE_ACK = 0x369A58CB;
    private static final int PB_MAX = 180;

    public final String mac;
    public final String did;
    public final String model = "ralvalia.band.v1";

    private final ExecutorService band = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "band-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private Link link;

    // bind and login state
    private String fwVer = "1.20.0";
    private byte[] token;
    private String boundUid;
    private int registered;
    private byte[] offeredToken;
    private byte[] pendingToken;
    private byte[] miToken;
    private String miDid = "";
    private byte[] loginTick;
    private byte[] validateSession;
    private boolean loggedIn;
    private boolean bindAckPending;
    private boolean confirmOnBindAck = true;
    private boolean foreground;
    private long clockOffsetSeconds;
    private int timeZoneMinutes;

    // settings and lists
    private final Map<PBProperty.PROP_ID, ByteString> props = new LinkedHashMap<>();
    private final Map<Integer, PBAlarmClock.AlarmClockItem> alarms = new TreeMap<>();
    private final List<PBWeather.WeatherCityItem> cities = new ArrayList<>();
    private final List<Integer> apps = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
    private final Map<Integer, Boolean> surfaces = new TreeMap<>();
    private final List<PBNotification.Notification> notifications = new ArrayList<>();
    private int findCount;
    private int power = 80;

    // data to sync
    private final List<int[]> activity = new ArrayList<>();
    private final List<int[]> sleep = new ArrayList<>();
    // every activity record, kept after a sync for the day's totals
    private final List<int[]> history = new ArrayList<>();

    // transfers
    private PBFirmware.FwUpdateInfo fwUpdate;
    private final ByteArrayOutputStream fwReceived = new ByteArrayOutputStream();
    private int runState;
    private PBSurface.SurfaceAddStartParam surfaceAdd;
    private final ByteArrayOutputStream surfaceReceived = new ByteArrayOutputStream();
    private final List<String> lostFiles = new ArrayList<>();
    private int repairLength;
    private final ByteArrayOutputStream repairReceived = new ByteArrayOutputStream();
    private final List<String> log = new ArrayList<>();
    private boolean rawOnline;
    private boolean gateChecking;

    // secure element: the applets (cards) it holds, by AID; door cards; the default card
    private final Map<ByteString, PBTransit.TransitInfo> transits = new LinkedHashMap<>();
    private final Map<ByteString, PBGate.GateCardInfo> gates = new LinkedHashMap<>();
    private final Map<ByteString, PBWhiteCard.WhiteCardInfo> whiteCards = new LinkedHashMap<>();
    private PBDefaultCard.DefaultCardInfo defaultCard = PBDefaultCard.DefaultCardInfo.newBuilder()
            .setMode(PBDefaultCard.DefaultCardInfo.Mode.LAST_USE).build();

    // faults a test asks for: the next request of these commands gets no answer / a broken one
    private final Set<PBRbp.CMD> silenced = EnumSet.noneOf(PBRbp.CMD.class);
    private final Set<PBRbp.CMD> garbled = EnumSet.noneOf(PBRbp.CMD.class);
    // what the app wrote on the RBP channels, as it came over the air
    private final List<byte[]> rc4Writes = Collections.synchronizedList(new ArrayList<>());
    private int bandSession = 0x4000;
    private final Map<Integer, Consumer<PBRbp.RbpMsg_Res>> bandRequests = new HashMap<>();

    public BandStandIn(String mac) {
        this.mac = mac.toUpperCase();
        this.did = "band." + this.mac.replace(":", "").toLowerCase();
        props.put(PBProperty.PROP_ID.HEALTH_TARGET_STEP, PBProperty.HealthTargetStepPropVal.newBuilder().setStep(8000).build().toByteString());
        props.put(PBProperty.PROP_ID.DEVICE_SETTING_LANGUAGE, PBProperty.LanguageParamPropVal.newBuilder().setType(PBProperty.LanguageParamPropVal.LANG_TYPE.CHINESE).build().toByteString());
        props.put(PBProperty.PROP_ID.DEVICE_SETTING_RAISE_TO_WAKE, PBProperty.DeviceSettingRaiseToWakePropVal.newBuilder().setEnable(1).build().toByteString());
        props.put(PBProperty.PROP_ID.DEVICE_SETTING_DO_NOT_DISTURB, PBProperty.DeviceSettingDoNotDisturbPropVal.newBuilder().setMode(PBProperty.DeviceSettingDoNotDisturbPropVal.DndMode.DISABLE).build().toByteString());
        props.put(PBProperty.PROP_ID.DEVICE_SETTING_WEAR_HABIT, PBProperty.DeviceSettingWearHabitPropVal.newBuilder().setWearHabit(PBProperty.DeviceSettingWearHabitPropVal.WearType.LEFT_HAND).build().toByteString());
        props.put(PBProperty.PROP_ID.HEALTH_SETTING_HEART_RATE_AUTO, PBProperty.HealthSettingHeartRateAutoPropVal.newBuilder().setEnable(1).setInterval(600).build().toByteString());
        props.put(PBProperty.PROP_ID.HEALTH_SETTING_SIT_ALERT, PBProperty.HealthSettingSitAlertPropVal.newBuilder().setStartTimeHour(0).setStartTimeMinute(0).setEndTimeHour(0).setEndTimeMinute(0).build().toByteString());
        props.put(PBProperty.PROP_ID.HEALTH_SETTING_GOAL_REMIND, PBProperty.DeviceSettingGoalRemindPropVal.newBuilder().setEnable(1).build().toByteString());
        props.put(PBProperty.PROP_ID.DEVICE_SETTING_HOME_VIBRATE, PBProperty.DeviceSettingHomeVibratePropVal.newBuilder().setEnable(1).build().toByteString());
        props.put(PBProperty.PROP_ID.NOTIFICATION_SETTING_MSG_RED_POINT, PBProperty.NotificationSettingMsgRedPointPropVal.newBuilder().setEnable(1).build().toByteString());
        props.put(PBProperty.PROP_ID.DEVICE_SETTING_UNLOCK, PBProperty.UnlockTypePropVal.newBuilder().setType(0).build().toByteString());
        props.put(PBProperty.PROP_ID.DEVICE_SETTING_CARD_SWIPING, PBProperty.DeviceSettingCardSwipingPropVal.newBuilder().setEnable(0).build().toByteString());
        props.put(PBProperty.PROP_ID.DEVICE_SETTING_SURFACE_BATTERY, PBProperty.SurfaceBatteryPropVal.newBuilder().setType(PBProperty.SurfaceBatteryPropVal.SurfaceBatteryType.SURFACE_BATTERY_ENABLE).build().toByteString());
        props.put(PBProperty.PROP_ID.DEVICE_SETTING_BLE_CFG, PBProperty.DeviceBleCfg.newBuilder().setIsMiPcEnabled(false).setPeripheralMaxLink(1).build().toByteString());
        surfaces.put(1, true);
        surfaces.put(2, false);
    }

    /**
     * Puts the band in reach: GATT connections to its address reach this band.
     */
    public BandStandIn install() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(NAME);
        shadow.setGattConnectionInterceptor(this::attach);
        return this;
    }

    /**
     * Makes the band show up in a running BLE scan (new and legacy scan API): Mi IoT service data
     * (0xFE95) with the Mi product id, and the manufacturer data carrying the app's product id.
     */
    public void advertise() throws Exception {
        byte[] record = {
                0x02, 0x01, 0x06,
                0x07, 0x16, (byte) 0x95, (byte) 0xfe, 0x30, 0x00, (byte) MI_PID, (byte) (MI_PID >> 8),
                0x05, (byte) 0xff, (byte) 0x8f, 0x0a, (byte) PID, (byte) (PID >> 8),
                0x05, 0x09, 'b', 'a', 'n', 'd',
        };
        Method parse = ScanRecord.class.getMethod("parseFromBytes", byte[].class);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ScanResult result = new ScanResult(device, (ScanRecord) parse.invoke(null, (Object) record), -50, System.nanoTime());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
            callback.onLeScan(device, -50, record);
        }
    }

    // ---------------------------------------------------------------- what a test sets and reads

    /** The band as an earlier bind left it: bound to uid with token. */
    public synchronized BandStandIn boundTo(String uid, byte[] token) {
        this.boundUid = uid;
        this.token = token.clone();
        return this;
    }

    /** When false the band waits for confirmBind() instead of confirming a bind at once. */
    public synchronized void setConfirmOnBindAck(boolean confirm) {
        this.confirmOnBindAck = confirm;
    }

    /** The user taps OK on the band's bind prompt. */
    public void confirmBind() {
        band.execute(this::sendBindAckResult);
    }

    public synchronized void addActivity(int utcSeconds, int steps, int heartRate) {
        activity.add(new int[]{utcSeconds, steps, heartRate});
        history.add(new int[]{utcSeconds, steps, heartRate});
    }

    public synchronized void addSleep(int startSeconds, int endSeconds, int stage) {
        sleep.add(new int[]{startSeconds, endSeconds, stage});
    }

    /** Watch-face resources the band finds damaged; it asks for a repair until they come. */
    public synchronized void loseFiles(String... names) {
        lostFiles.addAll(Arrays.asList(names));
    }

    /** A card applet in the secure element, as an issuer's install would leave it. */
    public synchronized void installTransit(byte[] aid, String cityId) {
        transits.put(ByteString.copyFrom(aid), PBTransit.TransitInfo.newBuilder().setAid(ByteString.copyFrom(aid)).setUseCityId(cityId).build());
    }

    public synchronized int storedRecords() {
        return activity.size() + sleep.size();
    }

    public synchronized boolean isBound() {
        return token != null && boundUid != null;
    }

    public synchronized String boundUid() {
        return boundUid;
    }

    public synchronized byte[] token() {
        return token == null ? null : token.clone();
    }

    public synchronized String miDid() {
        return miDid;
    }

    public synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    public synchronized String fwVer() {
        return fwVer;
    }

    public synchronized byte[] firmwareReceived() {
        return fwReceived.toByteArray();
    }

    public synchronized Map<Integer, PBAlarmClock.AlarmClockItem> alarms() {
        return new TreeMap<>(alarms);
    }

    public synchronized int findCount() {
        return findCount;
    }

    public synchronized ByteString prop(PBProperty.PROP_ID id) {
        return props.get(id);
    }

    /** The frames the app wrote on the RC4 characteristic, as they went over the air. */
    public List<byte[]> rc4Writes() {
        synchronized (rc4Writes) {
            return new ArrayList<>(rc4Writes);
        }
    }

    /** The next request of cmd gets no answer. */
    public synchronized void silence(PBRbp.CMD cmd) {
        silenced.add(cmd);
    }

    /** Whether the next request of cmd is still to come (silence(cmd) not yet spent). */
    public synchronized boolean isSilenced(PBRbp.CMD cmd) {
        return silenced.contains(cmd);
    }

    /** The next request of cmd is answered "ok" with a payload that is no message. */
    public synchronized void garble(PBRbp.CMD cmd) {
        garbled.add(cmd);
    }

    /** The band's sensors give raw samples: while the app streams raw data, they go to it. */
    public void sense(byte[] samples) {
        band.execute(() -> {
            Link l;
            synchronized (this) {
                if (!rawOnline || link == null) {
                    return;
                }
                l = link;
            }
            request(l, true, PBRbp.CMD.APP_LOG_RAW_ONLINE_DATA, samples, null);
        });
    }

    /** The kinds of door card a person may hold to the band: one it copies, one it cannot. */
    public enum CardType { MIFARE_CLASSIC, CPU }

    /**
     * A door card held against the band: while it checks for one, the band reads it and tells the
     * app (the UID of a card it can copy; a CPU card, encrypted, fails the check).
     */
    public void holdCard(byte[] uid, CardType type) {
        band.execute(() -> {
            Link l;
            synchronized (this) {
                if (!gateChecking || link == null) {
                    return;
                }
                gateChecking = false;
                l = link;
            }
            PBGate.GateCheckResult.Builder read = PBGate.GateCheckResult.newBuilder().setCode(type == CardType.MIFARE_CLASSIC ? 0 : 1);
            if (type == CardType.MIFARE_CLASSIC) {
                read.setUid(ByteString.copyFrom(uid));
            }
            request(l, true, PBRbp.CMD.APP_GATE_CHECK_RESULT, read.build(), null);
        });
    }

    /** The door cards on the band (by applet id): their names as the app saved them. */
    public synchronized List<String> gateNames() {
        List<String> names = new ArrayList<>();
        for (PBGate.GateCardInfo gate : gates.values()) {
            names.add(gate.getName());
        }
        return names;
    }

    public synchronized boolean isStreamingRaw() {
        return rawOnline;
    }

    /** The band drops the link (out of reach, reboot). */
    public void dropLink() {
        band.execute(() -> {
            Link l = link;
            if (l != null) {
                ((ShadowBluetoothGatt) Shadow.extract(l.gatt)).notifyDisconnection(mac);
            }
        });
    }

    /** Waits until the band has done what it was asked so far (a dropped link is down). */
    public void settle() {
        try {
            band.submit(() -> { }).get();
            band.submit(() -> { }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- GATT

    private void attach(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        Link l = new Link(gatt, shadow.getGattCallback());
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        shadow.setGattCallback(l);
        band.execute(() -> {
            synchronized (BandStandIn.this) {
                link = l;
                registered = 0;
                loggedIn = false;
                bindAckPending = false;
            }
            shadow.notifyConnection(mac);
        });
    }

    private List<BluetoothGattService> services() {
        return Arrays.asList(
                service(BleSetting.SERVICE_UUID, BleSetting.OPEN_CHARACTERISTIC_UUID, BleSetting.RC4_CHARACTERISTIC_UUID),
                service(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, BleSetting.CHARACTER_MI_CONTROL, BleSetting.CHARACTER_MI_SN),
                service(BleSetting.SERVICE_RALVALIA, BleSetting.CHARACTER_MI_TOKEN, BleSetting.CHARACTER_LOGIN_CONTROL),
                service(BleSetting.SERVICE_APP_DEVICE_AUTH, BleSetting.CHARACTER_RALVALIA_VALIDATE_TOKEN_ACK, BleSetting.CHARACTER_RALVALIA_VALIDATE_TOKEN_SESSION_START));
    }

    private static BluetoothGattService service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    /** One connection: the app's callback behind the band's view of the GATT traffic. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final Set<String> subscribed = Collections.synchronizedSet(new HashSet<>());
        final Map<Integer, Map<Integer, ByteString>> parts = new HashMap<>();

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                band.execute(() -> linkDown(this));
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyUpdate(g, txPhy, rxPhy, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CCCD.equals(descriptor.getUuid())) {
                String key = key(descriptor.getCharacteristic().getService().getUuid(), descriptor.getCharacteristic().getUuid());
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    subscribed.remove(key);
                } else {
                    subscribed.add(key);
                }
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            final byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            final UUID service = c.getService().getUuid();
            final UUID uuid = c.getUuid();
            app.onCharacteristicWrite(g, c, status);
            band.execute(() -> onWrite(this, service, uuid, value));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        /** A notification, sent only when the app has turned that characteristic's on. */
        void notify(UUID service, UUID characteristic, byte[] value) {
            if (!subscribed.contains(key(service, characteristic))) {
                return;
            }
            BluetoothGattCharacteristic c = gatt.getService(service).getCharacteristic(characteristic);
            app.onCharacteristicChanged(gatt, c, value);
        }

        void setValue(UUID service, UUID characteristic, byte[] value) {
            gatt.getService(service).getCharacteristic(characteristic).setValue(value);
        }
    }

    private static String key(UUID service, UUID characteristic) {
        return service + "/" + characteristic;
    }

    private synchronized void linkDown(Link l) {
        if (link == l) {
            link = null;
            loggedIn = false;
            registered = 0;
            bindAckPending = false;
            bandRequests.clear();
        }
    }

    // ---------------------------------------------------------------- handshakes

    private void onWrite(Link l, UUID service, UUID uuid, byte[] value) {
        if (BleSetting.SERVICE_UUID.equals(service)) {
            boolean rc4 = BleSetting.RC4_CHARACTERISTIC_UUID.equals(uuid);
            if (rc4) {
                rc4Writes.add(value.clone());
            }
            onRbp(l, rc4, value);
        } else if (BleSetting.SERVICE_MI.equals(service)) {
            onMi(l, uuid, value);
        } else if (BleSetting.SERVICE_RALVALIA.equals(service)) {
            onLogin(l, uuid, value);
        } else if (BleSetting.SERVICE_APP_DEVICE_AUTH.equals(service)) {
            onValidate(l, uuid, value);
        }
    }

    private synchronized void onMi(Link l, UUID uuid, byte[] value) {
        if (BleSetting.CHARACTER_MI_CONTROL.equals(uuid) && value.length == 4) {
            int word = readInt(value);
            if (word == REGISTER_RALVALIA || word == REGISTER_MI) {
                registered = word;
                offeredToken = null;
            }
        } else if (BleSetting.CHARACTER_MI_TOKEN.equals(uuid) && registered != 0) {
            if (offeredToken == null) {
                // the phone's new token, under the key mixed from the (reversed) MAC and Mi pid
                String keyMac = reverse(mac);
                byte[] mixA = mix(keyMac, MI_PID, true);
                byte[] mixB = mix(keyMac, MI_PID, false);
                offeredToken = rc4(mixA, value);
                l.setValue(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_SN, rc4(offeredToken, miSn()));
                l.notify(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, rc4(mixA, rc4(mixB, offeredToken)));
            } else {
                int ack = readInt(rc4(offeredToken, value));
                if (ack == ACK_RALVALIA && registered == REGISTER_RALVALIA) {
                    pendingToken = offeredToken;
                } else if (ack == ACK_MI && registered == REGISTER_MI) {
                    miToken = offeredToken;
                }
            }
        } else if (BleSetting.CHARACTER_MI_SN.equals(uuid) && offeredToken != null) {
            byte[] plain = rc4(offeredToken, value);
            int i = 0;
            while (i < plain.length && plain[i] == 0) {
                i++;
            }
            miDid = new String(plain, i, plain.length - i, StandardCharsets.UTF_8);
            l.setValue(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_SN, rc4(offeredToken, miSn()));
        }
    }

    /** The Mi DID as the serial-number characteristic holds it: 20 bytes, zero padded on the left, or all 0xFF for none. */
    private byte[] miSn() {
        byte[] sn = new byte[20];
        if (miDid.isEmpty()) {
            Arrays.fill(sn, (byte) 0xff);
        } else {
            byte[] d = miDid.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(d, 0, sn, sn.length - d.length, d.length);
        }
        return sn;
    }

    private synchronized void onLogin(Link l, UUID uuid, byte[] value) {
        if (BleSetting.CHARACTER_LOGIN_CONTROL.equals(uuid) && value.length == 4 && readInt(value) == LOGIN_START) {
            loginTick = new byte[8];
            random.nextBytes(loginTick);
            l.notify(BleSetting.SERVICE_RALVALIA, BleSetting.CHARACTER_MI_TOKEN, loginTick);
        } else if (BleSetting.CHARACTER_MI_TOKEN.equals(uuid) && loginTick != null) {
            byte[] key = token == null ? new byte[12] : masked(token, loginTick);
            boolean ok = token != null && readInt(rc4(key, value)) == LOGIN_CHECK;
            loggedIn = ok;
            loginTick = null;
            l.notify(BleSetting.SERVICE_RALVALIA, BleSetting.CHARACTER_MI_TOKEN, rc4(key, bytes(ok ? LOGIN_ACK : 0)));
        }
    }

    private synchronized void onValidate(Link l, UUID uuid, byte[] value) {
        if (BleSetting.CHARACTER_RALVALIA_VALIDATE_TOKEN_SESSION_START.equals(uuid) && value.length == 4 && readInt(value) == VALIDATE_START) {
            validateSession = new byte[8];
            random.nextBytes(validateSession);
            l.notify(BleSetting.SERVICE_APP_DEVICE_AUTH, BleSetting.CHARACTER_RALVALIA_VALIDATE_TOKEN_ACK, validateSession);
        } else if (BleSetting.CHARACTER_RALVALIA_VALIDATE_TOKEN_ACK.equals(uuid) && validateSession != null) {
            byte[] key = token == null ? new byte[12] : masked(token, validateSession);
            boolean ok = token != null && readInt(rc4(key, value)) == VALIDATE_CHECK;
            validateSession = null;
            l.notify(BleSetting.SERVICE_APP_DEVICE_AUTH, BleSetting.CHARACTER_RALVALIA_VALIDATE_TOKEN_ACK, rc4(key, bytes(ok ? VALIDATE_ACK : 0)));
        }
    }

    /** The token with its first 4 bytes masked by the challenge encrypted under it. */
    private static byte[] masked(byte[] token, byte[] challenge) {
        byte[] mask = rc4(token, challenge);
        byte[] key = token.clone();
        for (int i = 0; i < 4; i++) {
            key[i] ^= mask[i];
        }
        return key;
    }

    // ---------------------------------------------------------------- RBP

    private void onRbp(Link l, boolean rc4, byte[] raw) {
        byte[] key = channelKey();
        if (rc4 && key == null) {
            return;
        }
        PBRbp.RbpMsg msg;
        try {
            msg = PBRbp.RbpMsg.parseFrom(rc4 ? rc4(key, raw) : raw);
        } catch (InvalidProtocolBufferException e) {
            return;
        }
        if (msg.hasRes()) {
            Consumer<PBRbp.RbpMsg_Res> waiting;
            synchronized (this) {
                waiting = bandRequests.remove(msg.getSessionId());
            }
            if (waiting != null) {
                waiting.accept(msg.getRes());
            }
            return;
        }
        if (!msg.hasReq()) {
            return;
        }
        PBRbp.RbpMsg_Req req = msg.getReq();
        Map<Integer, ByteString> got = l.parts.computeIfAbsent(msg.getSessionId(), k -> new TreeMap<>());
        got.put(req.getSn(), req.getVal());
        if (got.size() < Math.max(1, req.getTotal())) {
            return;
        }
        l.parts.remove(msg.getSessionId());
        ByteString payload = ByteString.copyFrom(got.values());
        boolean silent;
        boolean broken;
        synchronized (this) {
            silent = silenced.remove(msg.getCmd());
            broken = garbled.remove(msg.getCmd());
        }
        if (silent) {
            return;
        }
        Answer answer;
        try {
            answer = handle(l, msg.getCmd(), payload);
        } catch (InvalidProtocolBufferException e) {
            answer = new Answer(2, null);
        }
        if (answer == null) {
            return;
        }
        if (broken) {
            answer = new Answer(0, new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff});
        }
        send(l, rc4, msg.getCmd(), msg.getSessionId(), answer.code, answer.payload);
        if (answer.then != null) {
            answer.then.run();
        }
    }

    private synchronized byte[] channelKey() {
        return token != null ? token : pendingToken;
    }

    private void send(Link l, boolean rc4, PBRbp.CMD cmd, int session, int code, byte[] payload) {
        List<byte[]> chunks = chunks(payload);
        for (int sn = 0; sn < chunks.size(); sn++) {
            PBRbp.RbpMsg_Res.Builder res = PBRbp.RbpMsg_Res.newBuilder().setCode(code);
            if (payload != null) {
                res.setTotal(chunks.size()).setSn(sn).setVal(ByteString.copyFrom(chunks.get(sn)));
            }
            frame(l, rc4, PBRbp.RbpMsg.newBuilder().setCmd(cmd).setSessionId(session).setRes(res).build());
        }
    }

    /**
     * A request of the band to the app; onAnswer (may be null) gets the app's answer. The band
     * starts it a moment after whatever led to it, as a link's connection events space frames.
     */
    private void request(Link l, boolean rc4, PBRbp.CMD cmd, MessageLite param, Consumer<PBRbp.RbpMsg_Res> onAnswer) {
        request(l, rc4, cmd, param == null ? null : param.toByteArray(), onAnswer);
    }

    private void request(Link l, boolean rc4, PBRbp.CMD cmd, byte[] payload, Consumer<PBRbp.RbpMsg_Res> onAnswer) {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        int session;
        synchronized (this) {
            session = bandSession++;
            if (onAnswer != null) {
                bandRequests.put(session, onAnswer);
            }
        }
        List<byte[]> chunks = chunks(payload);
        for (int sn = 0; sn < chunks.size(); sn++) {
            frame(l, rc4, PBRbp.RbpMsg.newBuilder().setCmd(cmd).setSessionId(session)
                    .setReq(PBRbp.RbpMsg_Req.newBuilder().setTotal(chunks.size()).setSn(sn).setVal(ByteString.copyFrom(chunks.get(sn))))
                    .build());
        }
    }

    private void frame(Link l, boolean rc4, PBRbp.RbpMsg msg) {
        byte[] bytes = msg.toByteArray();
        if (rc4) {
            l.notify(BleSetting.SERVICE_UUID, BleSetting.RC4_CHARACTERISTIC_UUID, rc4(channelKey(), bytes));
        } else {
            l.notify(BleSetting.SERVICE_UUID, BleSetting.OPEN_CHARACTERISTIC_UUID, bytes);
        }
    }

    private static List<byte[]> chunks(byte[] payload) {
        List<byte[]> chunks = new ArrayList<>();
        if (payload == null || payload.length == 0) {
            chunks.add(new byte[0]);
            return chunks;
        }
        for (int from = 0; from < payload.length; from += PB_MAX) {
            chunks.add(Arrays.copyOfRange(payload, from, Math.min(payload.length, from + PB_MAX)));
        }
        return chunks;
    }

    private static final class Answer {
        final int code;
        final byte[] payload;
        Runnable then;

        Answer(int code, byte[] payload) {
            this.code = code;
            this.payload = payload;
        }
    }

    private static Answer ok() {
        return new Answer(0, null);
    }

    private static Answer ok(MessageLite payload) {
        return new Answer(0, payload.toByteArray());
    }

    private synchronized Answer handle(Link l, PBRbp.CMD cmd, ByteString payload) throws InvalidProtocolBufferException {
        log.add(System.currentTimeMillis() / 1000 + "," + cmd + "," + payload.size() + "\n");
        switch (cmd) {
            case DEV_GET_DEV_STATUS:
                PBDevice.DeviceStatus.Builder status = PBDevice.DeviceStatus.newBuilder()
                        .setDid(did)
                        .setFwVer(fwVer)
                        .setRalvaliaBindStatus(isBound())
                        .setMiBindStatus(miToken != null && !miDid.isEmpty())
                        .setMiDid(miDid)
                        .addAcceptSecSuite(1)
                        .setPbMax(PB_MAX)
                        .setBleConnInterval(12)
                        .setSeActivateStatus(true)
                        .setCheckStatus(lostFiles.isEmpty() ? 0 : 1)
                        .setDeviceMtu(247);
                if (boundUid != null) {
                    status.setRalvaliaUid(boundUid);
                }
                return ok(status.build());
            case DEV_GET_DEV_INFO:
                PBDevice.DeviceInfo.Builder info = PBDevice.DeviceInfo.newBuilder().setDid(did).setModel(model).setFwVer(fwVer)
                        .setMac(ByteString.copyFrom(macBytes()));
                if (boundUid != null) {
                    info.setUid(boundUid);
                }
                return ok(info.build());
            case DEV_GET_DEV_CREDENTIAL:
                int nonce = random.nextInt(Integer.MAX_VALUE);
                return ok(PBDevice.DeviceCredential.newBuilder().setSn(1).setNonce(nonce).setSign(ByteString.copyFrom(sign(did + ":" + nonce))).setSignVer(1).build());
            case DEV_GET_DEV_RUN_STATE:
                return ok(PBDevice.DeviceRunState.newBuilder().setMainState(runState).build());
            case DEV_GET_DEV_SETTINGS:
            case DEV_APP_FOREGROUND_ENTER:
            case DEV_APP_FOREGROUND_EXIT:
            case DEV_SE_OPEN:
            case DEV_SE_CLOSE:
                return ok();
            case DEV_SYNC_TIME:
                PBTime.TimeParam time = PBTime.TimeParam.parseFrom(payload);
                clockOffsetSeconds = time.getUtcTime() - System.currentTimeMillis() / 1000;
                timeZoneMinutes = time.getDeviation();
                return ok();
            case DEV_SET_APP_STATUS:
                foreground = PBPhoneApp.AppStatus.parseFrom(payload).getForeground();
                return ok();
            case DEV_BIND_RESULT:
                PBDevice.BindResult result = PBDevice.BindResult.parseFrom(payload);
                if (result.getCode() < 0 || pendingToken == null) {
                    pendingToken = null;
                } else {
                    token = pendingToken;
                    pendingToken = null;
                    boundUid = result.getUid();
                    loggedIn = true;
                }
                return ok();
            case DEV_BIND_ACK_START:
                bindAckPending = true;
                Answer started = ok();
                if (confirmOnBindAck) {
                    started.then = () -> band.execute(this::sendBindAckResult);
                }
                return started;
            case DEV_BIND_ACK_CANCEL:
                bindAckPending = false;
                return ok();
            case DEV_UNBIND:
                unbind();
                return ok();
            case DEV_GET_UNBIND_TOKEN:
                int n1 = random.nextInt(Integer.MAX_VALUE);
                return ok(PBDevice.DeviceUnBindToken.newBuilder().setDid(did).setNonce(n1).setSign(ByteString.copyFrom(sign(did + ":unbind:" + n1))).build());
            case DEV_UNBIND_BY_SERVER_TOKEN:
                if (!did.equals(PBDevice.ServerUnBindToken.parseFrom(payload).getDid())) {
                    return new Answer(9, null);
                }
                unbind();
                return ok();
            case DEV_BIND_BY_SERVER_TOKEN:
                PBDevice.ServerRalvaliaBindToken bindToken = PBDevice.ServerRalvaliaBindToken.parseFrom(payload);
                if (!did.equals(bindToken.getDid())) {
                    return new Answer(9, null);
                }
                boundUid = bindToken.getUid();
                if (bindToken.hasToken()) {
                    token = bindToken.getToken().toByteArray();
                }
                return ok();
            case DEV_GET_MI_UNBIND_TOKEN:
                int n2 = random.nextInt(Integer.MAX_VALUE);
                return ok(PBDevice.DeviceMiUnBindToken.newBuilder().setDid(did).setMiDid(miDid).setNonce(n2).setSign(ByteString.copyFrom(sign(miDid + ":" + n2))).build());
            case DEV_MI_UNBIND_BY_SERVER_TOKEN:
                miToken = null;
                miDid = "";
                return ok();
            case DEV_GET_MI_RALVALIA_DID_TOKEN:
                int n3 = random.nextInt(Integer.MAX_VALUE);
                return ok(PBDevice.DeviceMiRalvaliaDidToken.newBuilder().setDid(did).setMiDid(miDid).setNonce(n3).setSign(ByteString.copyFrom(sign(did + miDid + n3))).build());
            case DEV_RESTART_DEVICE:
                Answer restart = ok();
                restart.then = this::dropLink;
                return restart;
            case DEV_FIND_DEVICE:
                findCount++;
                return ok();
            case DEV_NOTIFICATION:
                notifications.add(PBNotification.Notification.parseFrom(payload));
                return ok();
            case PROP_GET:
                PBProperty.PropGetResult.Builder values = PBProperty.PropGetResult.newBuilder();
                for (PBProperty.PROP_ID id : PBProperty.PropGetParam.parseFrom(payload).getPropIdList()) {
                    ByteString value = propValue(id);
                    if (value == null) {
                        return new Answer(4, null);
                    }
                    values.addPropVal(value);
                }
                return ok(values.build());
            case PROP_SET:
                PBProperty.PropSetParam set = PBProperty.PropSetParam.parseFrom(payload);
                props.put(set.getPropId(), set.getPropVal());
                return ok();
            case DEV_ALARM_CLOCK_SET:
                PBAlarmClock.AlarmClockItem alarm = PBAlarmClock.AlarmClockItem.parseFrom(payload);
                alarms.put(alarm.getId(), alarm);
                return ok();
            case DEV_ALARM_CLOCK_DELETE:
                return alarms.remove(PBAlarmClock.AlarmClockDeleteItem.parseFrom(payload).getId()) == null ? new Answer(3, null) : ok();
            case DEV_ALARM_CLOCK_GET_LIST:
                return ok(PBAlarmClock.AlarmClockList.newBuilder().addAllItems(alarms.values()).build());
            case DEV_WEATHER_SET_CITY_LIST:
                cities.clear();
                cities.addAll(PBWeather.WeatherCityList.parseFrom(payload).getCityItemsList());
                return ok();
            case DEV_WEATHER_GET_CITY_LIST:
                return ok(PBWeather.WeatherCityList.newBuilder().addAllCityItems(cities).build());
            case DEV_APP_GET_LIST:
                PBDevApp.DevAppList.Builder appList = PBDevApp.DevAppList.newBuilder();
                for (int id : apps) {
                    appList.addDevAppInfos(PBDevApp.DevAppInfo.newBuilder().setId(id));
                }
                return ok(appList.build());
            case DEV_APP_SET_LIST:
                apps.clear();
                for (PBDevApp.DevAppInfo app : PBDevApp.DevAppList.parseFrom(payload).getDevAppInfosList()) {
                    apps.add(app.getId());
                }
                return ok();
            case DEV_SURFACE_GET_LIST:
                PBSurface.SurfaceList.Builder list = PBSurface.SurfaceList.newBuilder();
                for (Map.Entry<Integer, Boolean> s : surfaces.entrySet()) {
                    list.addSurfaceInfos(PBSurface.SurfaceInfo.newBuilder().setId(s.getKey()).setIsSelected(s.getValue()));
                }
                return ok(list.build());
            case DEV_SURFACE_ADD_START:
                surfaceAdd = PBSurface.SurfaceAddStartParam.parseFrom(payload);
                surfaceReceived.reset();
                return ok();
            case DEV_SURFACE_ADD_DATA:
                if (surfaceAdd == null) {
                    return new Answer(13, null);
                }
                surfaceReceived.write(payload.toByteArray(), 0, payload.size());
                int expected = 0;
                for (PBSurface.SurfaceResource resource : surfaceAdd.getResourcesList()) {
                    expected += resource.getLength();
                }
                if (surfaceReceived.size() >= expected) {
                    surfaces.put(surfaceAdd.getId(), false);
                    surfaceAdd = null;
                }
                return ok();
            case DEV_SURFACE_DELETE:
                return surfaces.remove(PBSurface.SurfaceDeleteParam.parseFrom(payload).getId()) == null ? new Answer(3, null) : ok();
            case DEV_SURFACE_SET_CURRENT:
                int current = PBSurface.SurfaceDeleteParam.parseFrom(payload).getId();
                if (!surfaces.containsKey(current)) {
                    return new Answer(3, null);
                }
                surfaces.replaceAll((id, selected) -> id == current);
                return ok();
            case DEV_UPLOAD_DATA_START:
                List<PBDataUpload.DataSet> sets = dataSets();
                Answer start = ok(PBDataUpload.UploadDataStartParam.newBuilder().setDatasetNum(sets.size()).build());
                if (!sets.isEmpty()) {
                    start.then = () -> upload(l, sets, 0);
                }
                return start;
            case DEV_FW_UPDATE_START:
                PBFirmware.FwUpdateInfo update = PBFirmware.FwUpdateInfo.parseFrom(payload);
                if (fwUpdate == null || !fwUpdate.getVersion().equals(update.getVersion())) {
                    fwReceived.reset();
                }
                fwUpdate = update;
                runState = 2;
                return ok(PBFirmware.FwUpdateStartResult.newBuilder().setTransferedLength(fwReceived.size()).build());
            case DEV_FW_UPDATE_FILE:
                if (fwUpdate == null) {
                    return new Answer(14, null);
                }
                fwReceived.write(payload.toByteArray(), 0, payload.size());
                int total = 0;
                for (PBFirmware.FwUpdateItem item : fwUpdate.getItemsList()) {
                    total += item.getLength();
                }
                if (fwReceived.size() >= total) {
                    fwVer = fwUpdate.getVersion();
                    fwUpdate = null;
                    runState = 0;
                }
                return ok();
            case DEV_FW_UPDATE_STOP:
            case DEV_REPAIR_RES_STOP:
                runState = 0;
                return ok();
            case DEV_REPAIR_RES_GET_LOST_FILES:
                return ok(PBDevice.DeviceLostFileNames.newBuilder().addAllFileNames(lostFiles).build());
            case DEV_REPAIR_RES_START:
                repairLength = PBDevice.RepairResStartParam.parseFrom(payload).getLength();
                repairReceived.reset();
                runState = 5;
                return ok(PBDevice.RepairResStartResult.newBuilder().setTransferedLength(0).build());
            case DEV_REPAIR_RES_FILE:
                if (runState != 5) {
                    return new Answer(13, null);
                }
                repairReceived.write(payload.toByteArray(), 0, payload.size());
                if (repairReceived.size() >= repairLength) {
                    // the band takes back the lost files the package holds; its restart (dropLink)
                    // comes from the test once the phone has this answer, as a real band's reboot
                    // comes well after it (an instant drop here could beat the app's own threads
                    // to the answer, which it then counts as lost with the link)
                    lostFiles.removeAll(packedNames(repairReceived.toByteArray()));
                    runState = 0;
                    return ok();
                }
                return ok();
            case DEV_LOG_START:
                List<byte[]> lines = chunks(String.join("", log).getBytes(StandardCharsets.UTF_8));
                int logSession = bandSession;
                Answer logStart = ok(PBDevLog.DevLogStartResult.newBuilder().setSessionId(logSession).setTotal(lines.size()).build());
                logStart.then = () -> {
                    for (int sn = 0; sn < lines.size(); sn++) {
                        request(l, true, PBRbp.CMD.APP_LOG_DATA,
                                PBDevLog.DevLogData.newBuilder().setSn(sn).setContent(ByteString.copyFrom(lines.get(sn))).build(), null);
                    }
                };
                return logStart;
            case DEV_LOG_RAW_ONLINE_START:
            case DEV_LOG_RAW_ONLINE_STOP:
                rawOnline = cmd == PBRbp.CMD.DEV_LOG_RAW_ONLINE_START;
                return null;
            case DEV_GATE_DELETE_ACK:
            case DEV_WHITECARD_DELETE_ACK:
                // sent without waiting for an answer
                return null;
            case DEV_SE_EXECUTE_APDU:
            case DEV_SE_EXECUTE_APDU_OPEN:
            case DEV_NXP_SE_EXECUTE_APDU:
            case DEV_NXP_OPEN_SE_EXECUTE_APDU:
                return new Answer(0, apdu(payload.toByteArray()));
            case DEV_ACTIVATE_SE_START:
            case DEV_ACTIVATE_SE_RESULT:
            case DEV_TRANSIT_CREATE_ACK:
            case DEV_TRANSIT_RECHARGE_START:
            case DEV_TRANSIT_RECHARGE_ACK:
            case DEV_GATE_CREATE_ACK:
            case DEV_WHITECARD_START_CREATE:
            case DEV_WHITECARD_CREATE_ACK:
                return ok();
            case DEV_GATE_START_CHECK:
                // the band waits for a door card held against it (holdCard)
                gateChecking = true;
                return ok();
            case DEV_TRANSIT_START_CREATE:
                PBTransit.TransitCreateParam transit = PBTransit.TransitCreateParam.parseFrom(payload);
                transits.put(transit.getAid(), PBTransit.TransitInfo.newBuilder().setAid(transit.getAid())
                        .setUseCityId(transit.getCityId()).setUseCityName(transit.getName()).build());
                return ok();
            case DEV_TRANSIT_GET_LIST:
                return ok(PBTransit.TransitList.newBuilder().addAllInfos(transits.values()).build());
            case DEV_TRANSIT_SET_USE_CITY:
                PBTransit.TransitSetUseCityParam city = PBTransit.TransitSetUseCityParam.parseFrom(payload);
                if (!transits.containsKey(city.getAid())) {
                    return new Answer(3, null);
                }
                transits.put(city.getAid(), PBTransit.TransitInfo.newBuilder().setAid(city.getAid()).setUseCityId(city.getUseCityId())
                        .setUseCityName(city.getUseCityName()).setNfcSetting(city.getNfcSetting()).build());
                return ok();
            case DEV_GATE_START_CREATE:
                ByteString gateAid = PBGate.GateCreateParam.parseFrom(payload).getAid();
                gates.put(gateAid, PBGate.GateCardInfo.newBuilder().setAid(gateAid).build());
                return ok();
            case DEV_GATE_SET_INFO:
                PBGate.GateCardInfo gate = PBGate.GateCardInfo.parseFrom(payload);
                gates.put(gate.getAid(), gate);
                return ok();
            case DEV_GATE_START_DELETE:
                return gates.remove(PBGate.GateDeleteParam.parseFrom(payload).getAid()) == null ? new Answer(3, null) : ok();
            case DEV_GATE_GET_INFO_LIST:
                return ok(PBGate.GetGateInfoListResult.newBuilder().addAllCardInfos(gates.values()).build());
            case DEV_WHITECARD_SET_INFO:
                PBWhiteCard.WhiteCardInfo white = PBWhiteCard.WhiteCardInfo.parseFrom(payload);
                whiteCards.put(white.getAid(), white);
                return ok();
            case DEV_WHITECARD_START_DELETE:
                return whiteCards.remove(PBWhiteCard.WhiteCardDeleteParam.parseFrom(payload).getAid()) == null ? new Answer(3, null) : ok();
            case DEV_WHITECARD_GET_INFO_LIST:
                return ok(PBWhiteCard.GetWhiteCardInfoListResult.newBuilder().addAllCardInfos(whiteCards.values()).build());
            case DEV_WHITECARD_AID_SYNC:
                for (PBWhiteCard.WhiteCardWriteAidParam aid : PBWhiteCard.WhiteCardSyncPara.parseFrom(payload).getAidListList()) {
                    whiteCards.putIfAbsent(aid.getAid(), PBWhiteCard.WhiteCardInfo.newBuilder().setAid(aid.getAid()).build());
                }
                return ok();
            case DEV_WHITECARD_HISTORY_INFO_GET:
                return ok(PBWhiteCard.GetWhiteCardHistoryResult.newBuilder().setCardHistoryInfo(whiteCards.isEmpty()
                        ? PBWhiteCard.WhiteCardHistory.WHITECARD_HISTORY_NONE : PBWhiteCard.WhiteCardHistory.WHITECARD_HISTORY_OPENED).build());
            case DEV_CARD_SET_DEFAULT:
                defaultCard = PBDefaultCard.DefaultCardInfo.parseFrom(payload);
                return ok();
            case DEV_CARD_GET_DEFAULT:
                return ok(defaultCard);
            default:
                return new Answer(3, null);
        }
    }

    private ByteString propValue(PBProperty.PROP_ID id) {
        int steps = 0;
        int lastRate = 0;
        int lastTime = 0;
        long today = Math.floorDiv(System.currentTimeMillis() / 1000 + clockOffsetSeconds + timeZoneMinutes * 60L, 86400);
        for (int[] a : history) {
            if (Math.floorDiv(a[0] + timeZoneMinutes * 60L, 86400) == today) {
                steps += a[1];
            }
            if (a[2] > 0) {
                lastRate = a[2];
                lastTime = a[0];
            }
        }
        switch (id) {
            case SPORT_PEDO_CURRENT_STEPS:
                return PBProperty.SportPedoCurrentStepsPropVal.newBuilder().setSteps(steps).build().toByteString();
            case HEALTH_CURRENT_CALORIES:
                return PBProperty.HealthCurrentCaloriesPropVal.newBuilder().setCal(steps * 40).build().toByteString();
            case HEALTH_CURRENT_DISTANCE:
                return PBProperty.HealthCurrentDistancePropVal.newBuilder().setDis(steps * 7 / 10).build().toByteString();
            case HEALTH_LAST_HEART_RATE:
                return PBProperty.HealthLastHeartRatePropVal.newBuilder().setRate(lastRate).setTime(lastTime).build().toByteString();
            case DEVICE_REMAINING_POWER:
                return PBProperty.DeviceRemainingPowerPropVal.newBuilder().setPower(power).build().toByteString();
            default:
                return props.get(id);
        }
    }

    /**
     * The secure element's answer: SELECT by AID (00 A4 04 00) of an applet it holds gives 90 00,
     * of any other 6A 82; every other command 6D 00.
     */
    private byte[] apdu(byte[] apdu) {
        // Only SELECT with class byte 00 is recognized. A SELECT on a logical channel (class 01 to
        // 03) therefore gets 6D 00 here, where an ISO 7816-4 card would select the applet on that
        // channel. P2 is not checked, and an Lc longer than the data present is cut to the bytes
        // that came.
        if (apdu.length >= 5 && apdu[0] == 0x00 && apdu[1] == (byte) 0xA4 && apdu[2] == 0x04) {
            int lc = apdu[4] & 0xff;
            ByteString aid = ByteString.copyFrom(apdu, 5, Math.min(lc, apdu.length - 5));
            boolean held = transits.containsKey(aid) || gates.containsKey(aid) || whiteCards.containsKey(aid);
            return held ? new byte[]{(byte) 0x90, 0x00} : new byte[]{0x6A, (byte) 0x82};
        }
        return new byte[]{0x6D, 0x00};
    }

    /** The names of a repair package's files: each is a name line, a length line, then its bytes. */
    private static List<String> packedNames(byte[] pack) {
        List<String> names = new ArrayList<>();
        String text = new String(pack, StandardCharsets.ISO_8859_1);
        int at = 0;
        while (at < pack.length) {
            int nameEnd = text.indexOf('\n', at);
            int lengthEnd = nameEnd < 0 ? -1 : text.indexOf('\n', nameEnd + 1);
            if (lengthEnd < 0) {
                break;
            }
            names.add(new String(pack, at, nameEnd - at, StandardCharsets.UTF_8));
            at = lengthEnd + 1 + Integer.parseInt(text.substring(nameEnd + 1, lengthEnd));
        }
        return names;
    }

    private void unbind() {
        token = null;
        boundUid = null;
        pendingToken = null;
        loggedIn = false;
    }

    private void sendBindAckResult() {
        Link l;
        synchronized (this) {
            if (!bindAckPending || link == null) {
                return;
            }
            bindAckPending = false;
            l = link;
        }
        request(l, false, PBRbp.CMD.APP_BIND_ACK_RESULT, PBDevice.BindAckResult.newBuilder().setCode(0).build(), null);
    }

    /**
     * The stored data as data sets: one of body status records (4 bytes time, 2 bytes steps,
     * 1 byte heart rate, little-endian) and one of sleep records (4 bytes start, 4 bytes end,
     * 1 byte stage).
     */
    private List<PBDataUpload.DataSet> dataSets() {
        List<PBDataUpload.DataSet> sets = new ArrayList<>();
        if (!activity.isEmpty()) {
            PBDataUpload.DataSet.Builder set = PBDataUpload.DataSet.newBuilder().setDid(did);
            for (int[] a : activity) {
                byte[] v = {(byte) a[0], (byte) (a[0] >> 8), (byte) (a[0] >> 16), (byte) (a[0] >> 24), (byte) a[1], (byte) (a[1] >> 8), (byte) a[2]};
                set.addRecords(PBDataUpload.DataRecord.newBuilder().setDataType(PBDataUpload.DataRecord.DataType.BODY_STATUS).setVal(ByteString.copyFrom(v)));
            }
            sets.add(set.build());
        }
        if (!sleep.isEmpty()) {
            PBDataUpload.DataSet.Builder set = PBDataUpload.DataSet.newBuilder().setDid(did);
            for (int[] s : sleep) {
                byte[] v = new byte[9];
                System.arraycopy(bytes(s[0]), 0, v, 0, 4);
                System.arraycopy(bytes(s[1]), 0, v, 4, 4);
                v[8] = (byte) s[2];
                set.addRecords(PBDataUpload.DataRecord.newBuilder().setDataType(PBDataUpload.DataRecord.DataType.SLEEP_STATUS).setVal(ByteString.copyFrom(v)));
            }
            sets.add(set.build());
        }
        return sets;
    }

    /** Pushes the data sets one at a time; the band forgets the data once the app took them all. */
    private void upload(Link l, List<PBDataUpload.DataSet> sets, int index) {
        request(l, true, PBRbp.CMD.APP_UPLOAD_DATA_LOCAL, sets.get(index), res -> {
            if (res.getCode() != 0) {
                return;
            }
            if (index + 1 < sets.size()) {
                band.execute(() -> upload(l, sets, index + 1));
            } else {
                synchronized (BandStandIn.this) {
                    activity.clear();
                    sleep.clear();
                }
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    private byte[] macBytes() {
        String[] parts = mac.split(":");
        byte[] m = new byte[parts.length];
        for (int i = 0; i < m.length; i++) {
            m[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return m;
    }

    private static String reverse(String mac) {
        List<String> parts = Arrays.asList(mac.split(":"));
        Collections.reverse(parts);
        return String.join(":", parts);
    }

    private static byte[] sign(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int readInt(byte[] b) {
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    private static byte[] bytes(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** The link cipher: RC4 with a fresh key schedule for each value. */
    static byte[] rc4(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    /** The two bind keys mixed from the MAC address and the Mi product id. */
    private static byte[] mix(String mac, int pid, boolean a) {
        String[] p = mac.split(":");
        byte[] m = new byte[6];
        for (int i = 0; i < 6; i++) {
            m[i] = (byte) Integer.parseInt(p[i], 16);
        }
        return a ? new byte[]{m[0], m[2], m[5], (byte) pid, (byte) (pid >> 8), m[4], m[3], m[1]}
                : new byte[]{m[1], m[3], (byte) (pid >> 8), m[5], m[0], (byte) pid, m[4], m[2]};
    }
}
