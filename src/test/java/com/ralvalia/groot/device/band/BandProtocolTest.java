/*
 * Speaks to the band directly through BleDevice, BleApi and PbApi, with no DeviceCenter in
 * between. connect() installs a band already bound to user "42" under TOKEN, connects a BleDevice
 * holding that token in Base64, turns on notifications on the open and RC4 characteristics, and
 * reads the device status to set PbApi.pbMax. pbMax is a static that splitting depends on, so it
 * is set before any test sends. The tests then cover splitting and joining, encryption on the
 * wire, failing answers, a timeout and a dropped link.
 */
package com.ralvalia.groot.device.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ralvalia.common.ble.stack.BleCipher;
import com.ralvalia.groot.device.band.ble.stack.app.BleApi;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApi;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApiParser;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBAlarmClock;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBProperty;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBRbp;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceNotFoundError;
import com.ralvalia.groot.device.ui.DeviceRig;
import com.ralvalia.groot.lib.ble.Ble;
import com.ralvalia.groot.lib.ble.BleSetting;
import com.ralvalia.groot.lib.ble.device.BleDevice;
import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.ble.stack.crypto.Crypto;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.stub.device.band.BandStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * The band's RBP rules as the app's BLE layer and PbApi speak them to the band stand-in: payloads
 * split into parts and joined again, the RC4 channel, and the answers that fail a request.
 */
@RunWith(RobolectricTestRunner.class)
public class BandProtocolTest {
    /**
     * Twelve bytes used both as the bind token and, in the first test, as the key that decrypts
     * the frames written on the RC4 characteristic.
     */
    private static final byte[] TOKEN = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    private BandStandIn band;
    private BleDevice device;

    @Before
    public void connect() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Ble.init(RuntimeEnvironment.getApplication());
        band = new BandStandIn("C8:0F:10:AA:BB:01").boundTo("42", TOKEN).install();
        device = new BleDevice();
        device.setMac(band.mac);
        device.setToken(Base64Coder.encode(TOKEN));
        BandLink.Outcome<Void> connected = BandLink.outcome();
        device.connect(connected);
        connected.get();
        // Notifications are turned on for each channel in turn, each awaited before the next.
        for (java.util.UUID channel : new java.util.UUID[]{BleSetting.OPEN_CHARACTERISTIC_UUID, BleSetting.RC4_CHARACTERISTIC_UUID}) {
            BandLink.Outcome<DescriptorWriteResult> on = BandLink.outcome();
            device.notify(BleSetting.SERVICE_UUID, channel, on);
            on.get();
        }
        BandLink.Outcome<PBDevice.DeviceStatus> status = BandLink.outcome();
        BleApi.getDeviceStatus(device.getBleManager(), status);
        // pbMax is a static, so it is set again from the band's own answer on every setup.
        PbApi.pbMax = status.get().getPbMax();
    }

    @After
    public void disconnect() {
        DeviceRig.release(band);
    }

    @Test
    public void longPayloadsGoInPartsOverTheEncryptedChannel() throws Exception {
        PBProperty.DeviceSettingDoNotDisturbPropVal.Builder dnd = PBProperty.DeviceSettingDoNotDisturbPropVal.newBuilder()
                .setMode(PBProperty.DeviceSettingDoNotDisturbPropVal.DndMode.TIMING);
        // Thirty tagged durations push the payload past twice pbMax, so it must go in at least
        // three parts, as checked below.
        for (int i = 0; i < 30; i++) {
            dnd.addDurations(PBProperty.DeviceSettingDoNotDisturbPropVal.DndDuration.newBuilder()
                    .setTag("slot " + i).setStartTimeHour(i % 24).setStartTimeMinute(0).setEndTimeHour((i + 1) % 24).setEndTimeMinute(30));
        }
        assertTrue(dnd.build().getSerializedSize() > 2 * PbApi.pbMax);
        BandLink.Outcome<Void> set = BandLink.outcome();
        BleApi.setDoNotDisturb(device.getBleManager(), dnd.build(), set);
        set.get();
        // The band's joined property must equal the exact serialized bytes that were sent.
        assertEquals(dnd.build().toByteString(), band.prop(PBProperty.PROP_ID.DEVICE_SETTING_DO_NOT_DISTURB));

        // every frame on the RC4 characteristic is ciphertext of an RbpMsg under the bind token
        List<byte[]> frames = band.rc4Writes();
        assertTrue(frames.size() >= 3);
        for (byte[] frame : frames) {
            // Applying the cipher again with the token recovers each frame, which must parse as a
            // PROP_SET RbpMsg whose total equals the number of frames seen.
            PBRbp.RbpMsg msg = PBRbp.RbpMsg.parseFrom(BleCipher.encrypt(TOKEN, frame));
            assertEquals(PBRbp.CMD.PROP_SET, msg.getCmd());
            assertEquals(frames.size(), msg.getReq().getTotal());
            assertFalse(containsPlain(frame, "slot"));
        }

        // the band's answer comes back in parts too
        BandLink.Outcome<PBProperty.DeviceSettingDoNotDisturbPropVal> read = BandLink.outcome();
        // A raw PROP_GET with a 20000 ms timeout; the parser unwraps the first property value from
        // the result.
        PbApi.sendRequest(device.getBleManager(), PBRbp.CMD.PROP_GET,
                PBProperty.PropGetParam.newBuilder().addPropId(PBProperty.PROP_ID.DEVICE_SETTING_DO_NOT_DISTURB).build().toByteArray(),
                Crypto.CRYPTO.RC4, 20000L, new PbApiParser<PBProperty.DeviceSettingDoNotDisturbPropVal>() {
                    @Override
                    public PBProperty.DeviceSettingDoNotDisturbPropVal parse(ByteString data) throws InvalidProtocolBufferException {
                        return PBProperty.DeviceSettingDoNotDisturbPropVal.parseFrom(PBProperty.PropGetResult.parseFrom(data).getPropVal(0));
                    }
                }, read);
        assertEquals(dnd.build(), read.get());
    }

    @Test
    public void aBrokenOrFailedAnswerFailsTheRequest() throws Exception {
        // A garbled answer must fail the request with code -1.
        band.garble(PBRbp.CMD.PROP_GET);
        BandLink.Outcome<PBProperty.DeviceSettingWearHabitPropVal> garbled = BandLink.outcome();
        BleApi.getWearHabit(device.getBleManager(), garbled);
        assertEquals(-1, garbled.await().error.getCode());

        BandLink.Outcome<Void> missing = BandLink.outcome();
        // No alarm was set in this test, so deleting id 7 must fail with DeviceNotFoundError.
        PbApi.sendRequest(device.getBleManager(), PBRbp.CMD.DEV_ALARM_CLOCK_DELETE,
                PBAlarmClock.AlarmClockDeleteItem.newBuilder().setId(7).build().toByteArray(), Crypto.CRYPTO.RC4, 20000L, null, missing);
        assertTrue(missing.await().error instanceof DeviceNotFoundError);
    }

    @Test
    public void anUnansweredRequestTimesOut() throws Exception {
        band.silence(PBRbp.CMD.DEV_GET_DEV_RUN_STATE);
        // Counting frames first lets the test wait until this request has actually been written.
        int written = band.rc4Writes().size();
        BandLink.Outcome<PBDevice.DeviceRunState> state = BandLink.outcome();
        BleApi.getDeviceRunState(device.getBleManager(), state);
        BandLink.await(() -> band.rc4Writes().size() > written);
        // After 19 s of looper time the request must still be pending; a short real pause lets
        // off-thread work post back before the looper is idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(String.valueOf(state.error), state.done);
        // await keeps stepping the clock until the request fails with code 27.
        assertEquals(27, state.await().error.getCode());
    }

    @Test
    public void aDroppedLinkFailsThePendingRequest() throws Exception {
        band.silence(PBRbp.CMD.DEV_GET_DEV_RUN_STATE);
        BandLink.Outcome<PBDevice.DeviceRunState> state = BandLink.outcome();
        BleApi.getDeviceRunState(device.getBleManager(), state);
        band.dropLink();
        // Dropping the link must fail the pending request with code 2 and leave the device
        // disconnected.
        assertEquals(2, state.await().error.getCode());
        assertFalse(device.isConnected());
    }

    /**
     * A plain byte search for text's default-charset bytes anywhere in frame; continue outer moves
     * on to the next start position.
     */
    private static boolean containsPlain(byte[] frame, String text) {
        byte[] t = text.getBytes();
        outer:
        for (int i = 0; i + t.length <= frame.length; i++) {
            for (int j = 0; j < t.length; j++) {
                if (frame[i + j] != t[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
