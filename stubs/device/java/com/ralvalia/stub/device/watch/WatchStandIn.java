/*
 * Stand-in for the watch (a device, not the real one): a plain peripheral that answers at the
 * Bluetooth GATT boundary under Robolectric's Bluetooth shadows, in the protocol the app's own
 * watch code speaks: the bind, login and token-check handshakes on the Mi service, and RbpMsg
 * frames (CRC16, RC4 with the bind token on the RC4 characteristic, split into numbered packets)
 * on the Ralvalia service. It keeps the watch's state (bind token and account, properties, lists,
 * watch faces, stored data sets, log, firmware) and answers from it; a test installs it, lets the
 * app connect to its MAC address and reads back what the app did to it. It is one product (12 by
 * default, or one given, such as 23, the model that makes calls): its bind keys are mixed with it.
 * For calls, its Bluetooth-classic side (another address) wakes on the phone's WAKE_BT event: then,
 * as the phone's Bluetooth stack would report it, the phone's discovery finds it and a pairing it
 * asks for is accepted (bonded, and the bond-state broadcast sent). While the LE link is up, a
 * pairing the phone asks for on the LE address (the remote camera's bond) is accepted the same way.
 */
package com.ralvalia.stub.device.watch;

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
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.common.ble.stack.BleCipher;
import com.ralvalia.watch.protocol.pb.entity.PBContact;
import com.ralvalia.watch.protocol.pb.entity.PBDataUpload;
import com.ralvalia.watch.protocol.pb.entity.PBDevApp;
import com.ralvalia.watch.protocol.pb.entity.PBDevLog;
import com.ralvalia.watch.protocol.pb.entity.PBDevice;
import com.ralvalia.watch.protocol.pb.entity.PBEventTrigger;
import com.ralvalia.watch.protocol.pb.entity.PBFirmware;
import com.ralvalia.watch.protocol.pb.entity.PBHealth;
import com.ralvalia.watch.protocol.pb.entity.PBNotification;
import com.ralvalia.watch.protocol.pb.entity.PBProperty;
import com.ralvalia.watch.protocol.pb.entity.PBRbp;
import com.ralvalia.watch.protocol.pb.entity.PBSport;
import com.ralvalia.watch.protocol.pb.entity.PBSurface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class WatchStandIn {
    /** The product id the watch's bind keys are mixed with, unless another is given. */
    public static final int PID = 12;

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int REGISTER_SESSION = -561657199;
    private static final int TOKEN_ACK = -95114349;
    private static final int LOGIN_START = -851198975;
    private static final int LOGIN_CHECK = -1816155126;
    private static final int LOGIN_ACK = 0x369A58CA;
    private static final int VALIDATE_START = -851198974;
    private static final int VALIDATE_CHECK = -1816155125;
    private static final int VALIDATE_ACK = 0x369A58CB;
    /** "No data to upload", the watch's answer to an upload start with nothing stored. */
    public static final int CODE_NO_DATA = 13;
    private static final int PB_MAX = 400;

    public final String mac;
    /** The Bluetooth-classic address, the one calls go through. */
    public final String macBT;
    public final int pid;
    public final String did;
    public final String model = "ralvalia.watch.w1";

    private final ExecutorService watch = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "watch-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private Link link;

    // bind and login
    private byte[] token;
    private String boundUid;
    private boolean registered;
    private byte[] offeredToken;
    private byte[] tick;
    private boolean validating;
    private boolean loggedIn;
    private String fwVer = "2.1.0";
    private long clockMs;
    private int timezoneOffset;

    // settings and lists
    private final Map<PBProperty.PROP_ID, ByteString> props = new LinkedHashMap<>();
    private PBContact.ContactList contacts = PBContact.ContactList.getDefaultInstance();
    private final List<Integer> apps = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5));
    private final List<Integer> hiddenApps = new ArrayList<>();
    private final List<Integer> sports = new ArrayList<>(Arrays.asList(1, 2, 3));
    private final Map<Integer, PBSurface.Surface> surfaces = new TreeMap<>();
    private final List<PBNotification.Notification> notifications = new ArrayList<>();
    private final List<MessageLite> pushed = new ArrayList<>();
    private int findCount;
    private boolean foreground;
    private boolean classicAwake;

    // data and transfers
    private final List<PBDataUpload.DataSet> stored = new ArrayList<>();
    private final List<byte[]> logParts = new ArrayList<>();
    private PBFirmware.FwUpdateInfo fwUpdate;
    private final ByteArrayOutputStream fwReceived = new ByteArrayOutputStream();
    private PBSurface.SurfaceAddStartParam surfaceAdd;
    private byte[] surfaceReceived;

    // faults a test asks for, and the watch's own requests waiting for the phone's answer
    private final Set<PBRbp.CMD> silenced = EnumSet.noneOf(PBRbp.CMD.class);
    private final List<byte[]> rc4Frames = Collections.synchronizedList(new ArrayList<>());
    private int watchSession = 0x5000;
    private final Map<Integer, Consumer<PBRbp.RbpMsg_Res>> waiting = new HashMap<>();
    private final Map<PBRbp.CMD, PBRbp.RbpMsg_Res> lastAnswers = new HashMap<>();

    public WatchStandIn(String mac) {
        this(mac, PID);
    }

    public WatchStandIn(String mac, int pid) {
        this.mac = mac.toUpperCase();
        this.pid = pid;
        // the classic side's address: the LE one, its last byte one higher
        this.macBT = this.mac.substring(0, 15) + String.format("%02X", (Integer.parseInt(this.mac.substring(15), 16) + 1) & 0xff);
        this.did = "watch." + this.mac.replace(":", "").toLowerCase();
        props.put(PBProperty.PROP_ID.DEVICE_REMAINING_POWER, PBProperty.DeviceRemainingPowerPropVal.newBuilder()
                .setPower(76).setLastChargeTime(1_700_000_000L).build().toByteString());
        props.put(PBProperty.PROP_ID.DEVICE_SETTING_SWITCH, PBProperty.SwitchPropVal.newBuilder()
                .addSwitchVal(PBProperty.SwitchPropVal.Switch_t.newBuilder()
                        .setType(PBProperty.SwitchPropVal.Switch_t.Type.MUSIC_CONTROL).setEnable(true))
                .addSwitchVal(PBProperty.SwitchPropVal.Switch_t.newBuilder()
                        .setType(PBProperty.SwitchPropVal.Switch_t.Type.CAMERA_CONTROL).setEnable(false))
                .build().toByteString());
        props.put(PBProperty.PROP_ID.DEVICE_SETTING_WEAR_HABIT, PBProperty.WearHabitPropVal.newBuilder()
                .setWearType(PBProperty.WearHabitPropVal.WearType.LEFT_HAND).build().toByteString());
        props.put(PBProperty.PROP_ID.HEALTH_TARGET_STEP, PBProperty.IntPropVal.newBuilder().setValue(8000).build().toByteString());
        props.put(PBProperty.PROP_ID.HEALTH_SETTING_SIT_ALERT, PBProperty.RemindPropVal.newBuilder().setEnable(false).build().toByteString());
        props.put(PBProperty.PROP_ID.HEALTH_SETTING_GOAL_REMIND, PBProperty.BoolPropVal.newBuilder().setEnable(true).build().toByteString());
        surfaces.put(1, PBSurface.Surface.newBuilder().setId(1).setSelected(true)
                .setSurfaceType(PBSurface.Surface.SurfaceType.STATIC).build());
    }

    /**
     * Puts the watch in reach: GATT connections to its address reach this watch.
     */
    public WatchStandIn install() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setGattConnectionInterceptor(this::attach);
        return this;
    }

    /**
     * Makes the watch show up in BLE scans, named, with the app's manufacturer data (company
     * 0x0A8F) carrying its product id.
     */
    public void advertise() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName("Ralvalia Watch W1");
        byte[] record = {
                0x02, 0x01, 0x06,
                0x05, (byte) 0xff, (byte) 0x8f, 0x0a, (byte) pid, (byte) (pid >> 8),
        };
        Method parse = ScanRecord.class.getMethod("parseFromBytes", byte[].class);
        ScanResult result = new ScanResult(device, (ScanRecord) parse.invoke(null, (Object) record), -48, System.nanoTime());
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
    }

    // ---------------------------------------------------------------- what a test sets and reads

    /** The wearer taps OK on the bind prompt (the watch shows it on DEV_BIND_ACK_START). */
    public void confirmBind() {
        watch.execute(() -> request(PBRbp.CMD.APP_BIND_ACK_RESULT, PBDevice.BindAckResult.newBuilder().setCode(0).build(), null));
    }

    public synchronized boolean isBound() {
        return token != null && boundUid != null;
    }

    public synchronized String boundUid() {
        return boundUid;
    }

    public synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    public synchronized boolean isConnected() {
        return link != null;
    }

    public synchronized ByteString prop(PBProperty.PROP_ID id) {
        return props.get(id);
    }

    public synchronized List<Integer> apps() {
        return new ArrayList<>(apps);
    }

    public synchronized PBContact.ContactList contacts() {
        return contacts;
    }

    public synchronized List<Integer> surfaceIds() {
        return new ArrayList<>(surfaces.keySet());
    }

    public synchronized byte[] lastSurfaceData() {
        return surfaceReceived;
    }

    public synchronized List<PBNotification.Notification> notifications() {
        return new ArrayList<>(notifications);
    }

    /** What the phone pushed to show (music, weather), in order. */
    public synchronized List<MessageLite> pushed() {
        return new ArrayList<>(pushed);
    }

    public synchronized int findCount() {
        return findCount;
    }

    public synchronized long clockMs() {
        return clockMs;
    }

    public synchronized String fwVer() {
        return fwVer;
    }

    public synchronized byte[] firmwareReceived() {
        return fwReceived.toByteArray();
    }

    public synchronized int storedDataSets() {
        return stored.size();
    }

    /** Stores a data set of one body-status record for the next upload. */
    public synchronized void addDataSet(String group, int sn, MessageLite bodyStatusRecord) {
        stored.add(PBDataUpload.DataSet.newBuilder()
                .setDid(did)
                .setInfo(PBDataUpload.DataSetGroupInfo.newBuilder().setName(group).setSn(sn))
                .addRecords(PBDataUpload.DataRecord.newBuilder()
                        .setDataType(PBDataUpload.DataRecord.DataType.BODY_STATUS)
                        .setVal(bodyStatusRecord.toByteString()))
                .build());
    }

    public synchronized void addLogPart(String text) {
        logParts.add(text.getBytes());
    }

    /** The frames the app wrote on the RC4 characteristic, as they went over the air. */
    public List<byte[]> rc4Frames() {
        synchronized (rc4Frames) {
            return new ArrayList<>(rc4Frames);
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

    /** The phone's last answer to a request of the watch. */
    public synchronized PBRbp.RbpMsg_Res lastAnswer(PBRbp.CMD cmd) {
        return lastAnswers.get(cmd);
    }

    /** The watch asks the phone something (find phone, music control, a workout...). */
    public void ask(PBRbp.CMD cmd, MessageLite param) {
        watch.execute(() -> request(cmd, param, null));
    }

    /** Like ask, but the frame's CRC is broken on the way. */
    public void askCorrupted(PBRbp.CMD cmd, MessageLite param) {
        watch.execute(() -> {
            synchronized (this) {
                Link l = link;
                if (l != null) {
                    PBRbp.RbpMsg msg = PBRbp.RbpMsg.newBuilder().setProtocolVer(1).setCmd(cmd).setSessionId(++watchSession)
                            .setReq(PBRbp.RbpMsg_Req.newBuilder().setTotal(1).setSn(0).setVal(param.toByteString())).build();
                    byte[] frame = frame(loggedIn, msg);
                    frame[frame.length - 1] ^= 0x5a;
                    sendFrame(l, loggedIn ? BleSetting.CHARACTER_RALVALIA_RC4 : BleSetting.CHARACTER_RALVALIA_OPEN, frame);
                }
            }
        });
    }

    /** The watch drops the link (out of reach). */
    public void dropLink() {
        watch.execute(() -> {
            Link l = link;
            if (l != null) {
                ((ShadowBluetoothGatt) Shadow.extract(l.gatt)).notifyDisconnection(mac);
            }
        });
    }

    /** Waits until the watch has done what it was asked so far (a dropped link is down). */
    public void settle() {
        try {
            watch.submit(() -> { }).get();
            watch.submit(() -> { }).get();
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
        watch.execute(() -> {
            // the link comes up a moment after the app asked for it, once connectGatt has returned
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (WatchStandIn.this) {
                link = l;
                loggedIn = false;
                registered = false;
                tick = null;
            }
            shadow.notifyConnection(mac);
            // while the link is up, the LE side takes a pairing the phone asks for (the remote camera's bond)
            Thread le = new Thread(() -> side(mac, false, () -> {
                synchronized (WatchStandIn.this) {
                    return link == l;
                }
            }), "watch-le");
            le.setDaemon(true);
            le.start();
        });
    }

    private static List<BluetoothGattService> services() {
        return Arrays.asList(
                service(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, BleSetting.CHARACTER_MI_EVENT),
                service(BleSetting.SERVICE_RALVALIA, BleSetting.CHARACTER_RALVALIA_OPEN,
                        BleSetting.CHARACTER_RALVALIA_RC4, BleSetting.CHARACTER_RALVALIA_JSON));
    }

    private static BluetoothGattService service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    /**
     * One connection: the app's callback behind the watch's view of the traffic. Every answer of
     * the watch reaches the app later, from the watch's own thread, as a peripheral's would.
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final Set<UUID> subscribed = Collections.synchronizedSet(new HashSet<>());
        final Map<UUID, ByteArrayOutputStream> incoming = new HashMap<>();
        final Map<UUID, Integer> expected = new HashMap<>();
        final Map<Integer, Map<Integer, ByteString>> parts = new HashMap<>();
        int mtu = 23;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                watch.execute(() -> linkDown(this));
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            watch.execute(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int value, int status) {
            mtu = value;
            watch.execute(() -> app.onMtuChanged(g, value, status));
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            watch.execute(() -> app.onPhyUpdate(g, txPhy, rxPhy, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            UUID characteristic = descriptor.getCharacteristic().getUuid();
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                subscribed.remove(characteristic);
            } else {
                subscribed.add(characteristic);
            }
            watch.execute(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            final byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            final UUID uuid = c.getUuid();
            watch.execute(() -> {
                app.onCharacteristicWrite(g, c, status);
                onWrite(this, uuid, value);
            });
        }

        /** A notification, sent only when the app has turned that characteristic's on. */
        @SuppressWarnings("deprecation")
        void notify(UUID service, UUID characteristic, byte[] value) {
            if (!subscribed.contains(characteristic)) {
                return;
            }
            BluetoothGattCharacteristic c = gatt.getService(service).getCharacteristic(characteristic);
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c);
        }
    }

    private synchronized void linkDown(Link l) {
        if (link == l) {
            link = null;
            loggedIn = false;
            registered = false;
            waiting.clear();
        }
    }

    private void onWrite(Link l, UUID uuid, byte[] value) {
        if (BleSetting.CHARACTER_MI_EVENT.equals(uuid) || BleSetting.CHARACTER_MI_TOKEN.equals(uuid)) {
            onMi(l, uuid, value);
        } else if (BleSetting.CHARACTER_RALVALIA_OPEN.equals(uuid) || BleSetting.CHARACTER_RALVALIA_RC4.equals(uuid)) {
            byte[] frame = reassemble(l, uuid, value);
            if (frame != null) {
                onFrame(l, BleSetting.CHARACTER_RALVALIA_RC4.equals(uuid), frame);
            }
        }
    }

    // ---------------------------------------------------------------- handshakes (Mi service)

    private static byte[] word(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private static String reversedMac(String mac) {
        List<String> parts = Arrays.asList(mac.split(":"));
        Collections.reverse(parts);
        return String.join(":", parts);
    }

    private static byte[] mixedToken(byte[] token, byte[] tick) {
        byte[] encrypted = BleCipher.encrypt(token, tick);
        byte[] mixed = token.clone();
        for (int i = 0; i < 4; i++) {
            mixed[i] = (byte) (mixed[i] ^ encrypted[i]);
        }
        return mixed;
    }

    private synchronized void onMi(Link l, UUID uuid, byte[] value) {
        if (BleSetting.CHARACTER_MI_EVENT.equals(uuid)) {
            if (Arrays.equals(value, word(REGISTER_SESSION))) {
                registered = true;
            } else if (Arrays.equals(value, word(LOGIN_START)) || Arrays.equals(value, word(VALIDATE_START))) {
                validating = Arrays.equals(value, word(VALIDATE_START));
                tick = new byte[4];
                random.nextBytes(tick);
                l.notify(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, tick);
            }
            return;
        }
        String reversed = reversedMac(mac);
        if (registered && offeredToken == null) {
            // the phone's new token, under the key mixed from our MAC and product id
            offeredToken = BleCipher.encrypt(BleCipher.mixA(reversed, pid), value);
            byte[] answer = BleCipher.encrypt(BleCipher.mixA(reversed, pid),
                    BleCipher.encrypt(BleCipher.mixB(reversed, pid), offeredToken));
            l.notify(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, answer);
        } else if (registered) {
            if (Arrays.equals(BleCipher.encrypt(offeredToken, value), word(TOKEN_ACK))) {
                token = offeredToken;
                loggedIn = true;
            }
            offeredToken = null;
            registered = false;
        } else if (tick != null && token != null) {
            byte[] mixed = mixedToken(token, tick);
            boolean ok = Arrays.equals(BleCipher.encrypt(mixed, value), word(validating ? VALIDATE_CHECK : LOGIN_CHECK));
            tick = null;
            if (ok && !validating) {
                loggedIn = true;
            }
            l.notify(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN,
                    BleCipher.encrypt(mixed, word(ok ? (validating ? VALIDATE_ACK : LOGIN_ACK) : 0)));
        }
    }

    // ---------------------------------------------------------------- framing

    /** CRC-16/CCITT-FALSE of data, low byte first. */
    private static byte[] crc(byte[] data, int length) {
        int crc = 0xffff;
        for (int n = 0; n < length; n++) {
            crc ^= (data[n] & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return new byte[]{(byte) crc, (byte) (crc >> 8)};
    }

    private byte[] reassemble(Link l, UUID uuid, byte[] value) {
        if (value.length == 8 && value[0] == 0 && value[1] == 0 && value[2] == 0) {
            l.incoming.put(uuid, new ByteArrayOutputStream());
            l.expected.put(uuid, (value[4] & 0xff) | ((value[5] & 0xff) << 8));
            return null;
        }
        ByteArrayOutputStream bytes = l.incoming.get(uuid);
        if (bytes == null) {
            return null;
        }
        bytes.write(value, 2, value.length - 2);
        int number = (value[0] & 0xff) | ((value[1] & 0xff) << 8);
        if (number < l.expected.get(uuid)) {
            return null;
        }
        l.incoming.remove(uuid);
        return bytes.toByteArray();
    }

    private void sendFrame(Link l, UUID characteristic, byte[] frame) {
        int per = Math.max(1, l.mtu - 5);
        int count = Math.max(1, (frame.length + per - 1) / per);
        byte[] header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{0, 0, 0, 0}).putShort((short) count).putShort((short) random.nextInt(0xffff)).array();
        l.notify(BleSetting.SERVICE_RALVALIA, characteristic, header);
        for (int i = 0; i < count; i++) {
            int start = i * per;
            int end = Math.min(frame.length, start + per);
            ByteBuffer packet = ByteBuffer.allocate(2 + end - start).order(ByteOrder.LITTLE_ENDIAN);
            packet.putShort((short) (i + 1));
            packet.put(frame, start, end - start);
            l.notify(BleSetting.SERVICE_RALVALIA, characteristic, packet.array());
        }
    }

    private synchronized void onFrame(Link l, boolean rc4, byte[] frame) {
        if (rc4) {
            rc4Frames.add(frame);
        }
        if (frame.length < 3 || !Arrays.equals(crc(frame, frame.length - 2), Arrays.copyOfRange(frame, frame.length - 2, frame.length))) {
            return;
        }
        byte[] bytes = Arrays.copyOf(frame, frame.length - 2);
        if (rc4) {
            if (token == null || !loggedIn) {
                return;
            }
            bytes = BleCipher.encrypt(token, bytes);
        }
        PBRbp.RbpMsg msg;
        try {
            msg = PBRbp.RbpMsg.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            return;
        }
        if (msg.hasRes()) {
            lastAnswers.put(msg.getCmd(), msg.getRes());
            Consumer<PBRbp.RbpMsg_Res> then = waiting.remove(msg.getSessionId());
            if (then != null) {
                then.accept(msg.getRes());
            }
            return;
        }
        PBRbp.RbpMsg_Req req = msg.getReq();
        Map<Integer, ByteString> got = l.parts.computeIfAbsent(msg.getSessionId(), k -> new TreeMap<>());
        got.put(req.getSn(), req.getVal());
        if (got.size() < Math.max(1, req.getTotal())) {
            return;
        }
        l.parts.remove(msg.getSessionId());
        ByteString payload = ByteString.EMPTY;
        for (ByteString part : got.values()) {
            payload = payload.concat(part);
        }
        if (silenced.remove(msg.getCmd())) {
            return;
        }
        Answer answer;
        try {
            answer = handle(l, msg.getCmd(), payload);
        } catch (InvalidProtocolBufferException e) {
            answer = new Answer(-1, null);
        }
        send(l, rc4, PBRbp.RbpMsg.newBuilder().setProtocolVer(1).setCmd(msg.getCmd()).setSessionId(msg.getSessionId()),
                answer.code, answer.payload, false);
        if (answer.then != null) {
            answer.then.run();
        }
    }

    /**
     * Sends an answer (res) or a request of the watch (req), split by the pb size, each part one
     * frame.
     */
    private void send(Link l, boolean rc4, PBRbp.RbpMsg.Builder head, int code, byte[] payload, boolean request) {
        byte[] data = payload == null ? new byte[0] : payload;
        int total = Math.max(1, (data.length + PB_MAX - 1) / PB_MAX);
        for (int sn = 0; sn < total; sn++) {
            ByteString part = ByteString.copyFrom(data, sn * PB_MAX, Math.min(PB_MAX, data.length - sn * PB_MAX));
            PBRbp.RbpMsg.Builder msg = head.clone();
            if (request) {
                msg.setReq(PBRbp.RbpMsg_Req.newBuilder().setTotal(total).setSn(sn).setVal(part));
            } else {
                msg.setRes(PBRbp.RbpMsg_Res.newBuilder().setTotal(total).setSn(sn).setCode(code).setVal(part));
            }
            sendFrame(l, rc4 ? BleSetting.CHARACTER_RALVALIA_RC4 : BleSetting.CHARACTER_RALVALIA_OPEN, frame(rc4, msg.build()));
        }
    }

    /** One RbpMsg as it goes over the air: RC4 with the token on the RC4 channel, then its CRC. */
    private byte[] frame(boolean rc4, PBRbp.RbpMsg msg) {
        byte[] bytes = msg.toByteArray();
        if (rc4) {
            bytes = BleCipher.encrypt(token, bytes);
        }
        byte[] frame = Arrays.copyOf(bytes, bytes.length + 2);
        System.arraycopy(crc(bytes, bytes.length), 0, frame, bytes.length, 2);
        return frame;
    }

    private synchronized void request(PBRbp.CMD cmd, MessageLite param, Consumer<PBRbp.RbpMsg_Res> then) {
        Link l = link;
        if (l == null) {
            return;
        }
        int session = ++watchSession;
        if (then != null) {
            waiting.put(session, then);
        }
        boolean rc4 = loggedIn && token != null;
        send(l, rc4, PBRbp.RbpMsg.newBuilder().setProtocolVer(1).setCmd(cmd).setSessionId(session), 0,
                param == null ? null : param.toByteArray(), true);
    }

    // ---------------------------------------------------------------- commands

    private static final class Answer {
        final int code;
        final byte[] payload;
        Runnable then;

        Answer(int code, MessageLite payload) {
            this.code = code;
            this.payload = payload == null ? null : payload.toByteArray();
        }
    }

    private static Answer ok() {
        return new Answer(0, null);
    }

    private static Answer ok(MessageLite payload) {
        return new Answer(0, payload);
    }

    private Answer handle(Link l, PBRbp.CMD cmd, ByteString payload) throws InvalidProtocolBufferException {
        switch (cmd) {
            case DEV_GET_DEV_STATUS: {
                PBDevice.DeviceStatus.Builder status = PBDevice.DeviceStatus.newBuilder()
                        .setDid(did)
                        .setRalvaliaBindStatus(isBound())
                        .setPbMax(PB_MAX)
                        .setFwVer(fwVer);
                if (boundUid != null) {
                    status.setRalvaliaUid(boundUid);
                }
                return ok(status.build());
            }
            case DEV_BIND_ACK_START:
                return ok();
            case DEV_GET_DEV_INFO:
                return ok(PBDevice.DeviceInfo.newBuilder().setDid(did).setModel(model).setFwVer(fwVer)
                        .setMac(mac).setUid(boundUid == null ? "" : boundUid).build());
            case DEV_GET_DEV_CREDENTIAL:
                return ok(PBDevice.DeviceCredential.newBuilder().setSn(4711).setNonce(random.nextInt(1_000_000))
                        .setSign(ByteString.copyFrom(BleCipher.encrypt(token, did.getBytes()))).setSignVer(1).build());
            case DEV_BIND_RESULT: {
                PBDevice.BindResult result = PBDevice.BindResult.parseFrom(payload);
                if (result.getCode() == 0 && token != null) {
                    boundUid = result.getRalvaliaUid();
                } else {
                    token = null;
                    boundUid = null;
                }
                return ok();
            }
            case DEV_UNBIND: {
                // the answer still goes out under the old token
                Answer answer = ok();
                answer.then = () -> {
                    token = null;
                    boundUid = null;
                    loggedIn = false;
                };
                return answer;
            }
            case DEV_GET_UNBIND_TOKEN:
                return ok(PBDevice.UnbindToken.newBuilder().setToken("unbind-" + did).build());
            case DEV_BIND_BY_TOKEN:
                boundUid = PBDevice.BindByToken.parseFrom(payload).getRalvaliaUid();
                return ok();
            case DEV_GET_DEV_RUN_STATE:
                return ok(PBDevice.DeviceRunState.newBuilder().setMainState(1).build());
            case DEV_EVENT_TRIGGER:
                if (PBEventTrigger.Event.parseFrom(payload).getType() == PBEventTrigger.Event.Type.WAKE_BT && !classicAwake) {
                    classicAwake = true;
                    Thread classic = new Thread(this::classicSide, "watch-classic");
                    classic.setDaemon(true);
                    classic.start();
                }
                return ok();
            case DEV_SET_PHONE_APP_INFO:
            case DEV_SLEEP_ASSIST_SET:
                return ok();
            case DEV_SYNC_TIME: {
                PBDevice.TimeParam time = PBDevice.TimeParam.parseFrom(payload);
                clockMs = time.getUtcMs();
                timezoneOffset = time.getTimezoneOffsetS();
                return ok();
            }
            case DEV_APP_FOREGROUND:
                foreground = PBDevice.AppForeground.parseFrom(payload).getForeground();
                return ok();
            case DEV_FIND_DEVICE:
                findCount++;
                return ok();
            case DEV_RESTART_DEVICE: {
                Answer answer = ok();
                answer.then = this::dropLink;
                return answer;
            }
            case DEV_NOTIFICATION:
                notifications.add(PBNotification.Notification.parseFrom(payload));
                return ok();
            case DEV_MUSIC_INFO:
                pushed.add(com.ralvalia.watch.protocol.pb.entity.PBMusic.MusicInfo.parseFrom(payload));
                return ok();
            case DEV_WEATHER_INFO:
                pushed.add(com.ralvalia.watch.protocol.pb.entity.PBWeather.WeatherGetInfoResult.parseFrom(payload));
                return ok();
            case PROP_GET: {
                PBProperty.PropGetResult.Builder result = PBProperty.PropGetResult.newBuilder();
                for (PBProperty.PROP_ID id : PBProperty.PropGetParam.parseFrom(payload).getPropIdList()) {
                    ByteString value = props.get(id);
                    if (value == null) {
                        return new Answer(-2, null);
                    }
                    result.addPropVal(value);
                }
                return ok(result.build());
            }
            case PROP_SET: {
                PBProperty.PropSetParam param = PBProperty.PropSetParam.parseFrom(payload);
                props.put(param.getPropId(), param.getPropVal());
                return ok();
            }
            case DEV_CONTACT_GET_LIST:
                return ok(contacts);
            case DEV_CONTACT_SET_LIST:
                contacts = PBContact.ContactList.parseFrom(payload);
                return ok();
            case DEV_APP_GET_LIST:
                return ok(PBDevApp.AppList.newBuilder().addAllIds(apps).build());
            case DEV_APP_SET_LIST:
                apps.clear();
                apps.addAll(PBDevApp.AppList.parseFrom(payload).getIdsList());
                return ok();
            case DEV_APP_SET_INVISIBLE:
                hiddenApps.clear();
                hiddenApps.addAll(PBDevApp.AppList.parseFrom(payload).getIdsList());
                return ok();
            case DEV_CERT_SET_INFO:
                PBDevApp.CertInfoList.parseFrom(payload);
                return ok();
            case DEV_SPORT_GET_LIST:
                return ok(PBSport.SportList.newBuilder().addAllTypes(sports).build());
            case DEV_SPORT_SET_LIST:
                sports.clear();
                sports.addAll(PBSport.SportList.parseFrom(payload).getTypesList());
                return ok();
            case DEV_SPORT_GET_DURATION:
                return ok(PBSport.SportDuration.newBuilder().setFirst(25).setSecond(10).build());
            case DEV_GET_ACTIVITIES:
                return ok(PBHealth.Activities.newBuilder().setStep(5230).setCalories(210).setDistance(3600)
                        .setLastHeartRate(PBHealth.Measurement.newBuilder().setValue(72).setTime(1_700_000_000L).setMax(110).setMin(58))
                        .setLastBloodOxygen(PBHealth.Measurement.newBuilder().setValue(97).setTime(1_700_000_000L).setMax(99).setMin(95))
                        .setPower(PBProperty.DeviceRemainingPowerPropVal.parseFrom(props.get(PBProperty.PROP_ID.DEVICE_REMAINING_POWER)).getPower())
                        .build());
            case DEV_GET_SLEEP_CHART:
                return ok(PBHealth.SleepChart.newBuilder().setStartTime(1_700_000_000L).setEndTime(1_700_025_200L)
                        .addItems(PBHealth.SleepChart.SleepItem.newBuilder().setState(1).setStart(1_700_000_000L).setEnd(1_700_010_800L))
                        .addItems(PBHealth.SleepChart.SleepItem.newBuilder().setState(2).setStart(1_700_010_800L).setEnd(1_700_018_000L))
                        .addItems(PBHealth.SleepChart.SleepItem.newBuilder().setState(4).setStart(1_700_018_000L).setEnd(1_700_019_800L))
                        .addItems(PBHealth.SleepChart.SleepItem.newBuilder().setState(3).setStart(1_700_019_800L).setEnd(1_700_025_200L))
                        .build());
            case DEV_GET_BT_PROPERTY:
                return ok(PBDevice.BTProperty.newBuilder().setName("W1 Call").setMac(reversedMac(macBT)).build());
            case DEV_SURFACE_GET_LIST: {
                int dynamic = 0;
                for (PBSurface.Surface s : surfaces.values()) {
                    dynamic += s.getSurfaceType() == PBSurface.Surface.SurfaceType.DYNAMIC ? 1 : 0;
                }
                return ok(PBSurface.SurfaceList.newBuilder().addAllSurfaces(surfaces.values())
                        .setDynamicSupportCount(3).setDynamicInstalledCount(dynamic)
                        .setStaticSupportCount(10).setStaticInstalledCount(surfaces.size() - dynamic).build());
            }
            case DEV_SURFACE_SET_LIST: {
                // the watch keeps the faces the list holds, in their new selection
                List<Integer> listed = new ArrayList<>();
                for (PBSurface.Surface s : PBSurface.SurfaceList.parseFrom(payload).getSurfacesList()) {
                    PBSurface.Surface known = surfaces.get(s.getId());
                    if (known != null) {
                        surfaces.put(s.getId(), known.toBuilder().setSelected(s.getSelected()).build());
                    }
                    listed.add(s.getId());
                }
                surfaces.keySet().retainAll(listed);
                return ok();
            }
            case DEV_SURFACE_ADD_START:
                surfaceAdd = PBSurface.SurfaceAddStartParam.parseFrom(payload);
                return ok();
            case DEV_SURFACE_ADD_DATA: {
                if (surfaceAdd == null || payload.size() != surfaceAdd.getLength()) {
                    return new Answer(-3, null);
                }
                surfaceReceived = payload.toByteArray();
                if (surfaceAdd.getSurface().getSelected()) {
                    for (Map.Entry<Integer, PBSurface.Surface> e : surfaces.entrySet()) {
                        e.setValue(e.getValue().toBuilder().setSelected(false).build());
                    }
                }
                surfaces.put(surfaceAdd.getSurface().getId(), surfaceAdd.getSurface());
                surfaceAdd = null;
                return ok();
            }
            case DEV_SURFACE_DELETE:
                surfaces.remove(PBSurface.SurfaceDeleteParam.parseFrom(payload).getId());
                return ok();
            case DEV_UPLOAD_DATA_START: {
                if (stored.isEmpty()) {
                    return new Answer(CODE_NO_DATA, null);
                }
                Map<String, Integer> groups = new LinkedHashMap<>();
                for (PBDataUpload.DataSet set : stored) {
                    groups.merge(set.getInfo().getName(), 1, Integer::sum);
                }
                PBDataUpload.UploadDataStartParam.Builder start = PBDataUpload.UploadDataStartParam.newBuilder()
                        .setDatasetNum(stored.size());
                for (Map.Entry<String, Integer> g : groups.entrySet()) {
                    start.addGroup(PBDataUpload.DataGroupItem.newBuilder().setName(g.getKey()).setDatasetCnt(g.getValue())
                            .setStatus(PBDataUpload.DataGroupItem.DataGroupStatus.DataReady));
                }
                Answer answer = ok(start.build());
                List<PBDataUpload.DataSet> sets = new ArrayList<>(stored);
                answer.then = () -> later(() -> upload(sets, 0));
                return answer;
            }
            case DEV_UPLOAD_DATA_FINALIZE: {
                Set<String> done = new HashSet<>();
                for (PBDataUpload.DataGroupItem g : PBDataUpload.UploadDataFinalizeParam.parseFrom(payload).getGroupList()) {
                    if (g.getStatus() == PBDataUpload.DataGroupItem.DataGroupStatus.DataObsoleted) {
                        done.add(g.getName());
                    }
                }
                stored.removeIf(set -> done.contains(set.getInfo().getName()));
                return ok();
            }
            case DEV_LOG_START: {
                Answer answer = ok(PBDevLog.DevLogStartResult.newBuilder().setSessionId(7).setTotal(logParts.size()).build());
                List<byte[]> log = new ArrayList<>(logParts);
                answer.then = () -> later(() -> sendLog(log, 0));
                return answer;
            }
            case DEV_FW_UPDATE_START:
                fwUpdate = PBFirmware.FwUpdateInfo.parseFrom(payload);
                return ok(PBFirmware.FwUpdateStartResult.newBuilder().setTransferedLength(fwReceived.size()).build());
            case DEV_FW_UPDATE_FILE: {
                if (fwUpdate == null) {
                    return new Answer(-4, null);
                }
                fwReceived.write(payload.toByteArray(), 0, payload.size());
                int total = 0;
                for (PBFirmware.FwUpdateItem item : fwUpdate.getItemsList()) {
                    total += item.getLength();
                }
                if (fwReceived.size() >= total) {
                    fwVer = fwUpdate.getVersion();
                    fwUpdate = null;
                }
                return ok();
            }
            case DEV_FW_UPDATE_STOP:
                fwUpdate = null;
                fwReceived.reset();
                return ok();
            default:
                return new Answer(-1, null);
        }
    }

    /**
     * The woken classic side, as the phone's Bluetooth stack sees it while the LE link is up: found
     * by each discovery the phone runs, and paired when the phone asks (the watch accepts).
     */
    private void classicSide() {
        side(macBT, true, this::isConnected);
        synchronized (this) {
            classicAwake = false;
        }
    }

    /**
     * A side of the watch (its classic address, or its LE one) while up: paired when the phone
     * asks (the watch accepts), the bond reported as the phone's Bluetooth stack would; a
     * discoverable side is also found by each discovery the phone runs.
     */
    private void side(String address, boolean discoverable, BooleanSupplier up) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice remote = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(remote);
        if (discoverable) {
            shadow.setName("W1 Call");
        }
        shadow.setCreatedBond(true);
        Handler system = new Handler(Looper.getMainLooper());
        boolean found = false;
        while (up.getAsBoolean()) {
            if (remote.getBondState() == BluetoothDevice.BOND_BONDED) {
                Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
                bonded.add(remote);
                ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setBondedDevices(bonded);
                system.post(() -> RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, remote)
                        .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                        .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)));
                break;
            }
            boolean discovering = discoverable && adapter.isDiscovering();
            if (discovering && !found) {
                system.post(() -> RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, remote)
                        .putExtra(BluetoothDevice.EXTRA_NAME, "W1 Call")));
            }
            found = discovering;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Runs a follow-up of the watch half a second later, as a watch takes its time before it
     * streams what it announced.
     */
    private void later(Runnable step) {
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            watch.execute(step);
        });
        t.setDaemon(true);
        t.start();
    }

    /** Sends the stored data sets one by one, each after the phone's answer, then asks to upload. */
    private void upload(List<PBDataUpload.DataSet> sets, int index) {
        if (index >= sets.size()) {
            request(PBRbp.CMD.APP_UPLOAD_DATA_REMOTE, null, null);
            return;
        }
        request(PBRbp.CMD.APP_UPLOAD_DATA_LOCAL, sets.get(index), res -> watch.execute(() -> upload(sets, index + 1)));
    }

    private void sendLog(List<byte[]> parts, int index) {
        if (index >= parts.size()) {
            return;
        }
        request(PBRbp.CMD.APP_LOG_DATA, PBDevLog.DevLogData.newBuilder().setSn(index)
                .setContent(ByteString.copyFrom(parts.get(index))).build(), res -> watch.execute(() -> sendLog(parts, index + 1)));
    }
}
