package com.ralvalia.watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import app.bind.LoginNotifyCallback;
import app.bind.LoginSessionCallback;

import com.ralvalia.ble.common.stack.Base64Coder;
import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.common.ble.stack.BleCipher;
import com.ralvalia.watch.adapter.device.IWatchDeviceRequestListener;
import com.ralvalia.watch.adapter.model.entity.Contact;
import com.ralvalia.ble.common.model.entity.FindPhoneAlert;
import com.ralvalia.watch.protocol.pb.entity.PBNotification;
import com.ralvalia.watch.protocol.pb.entity.PBProperty;
import com.ralvalia.watch.protocol.pb.entity.PBRbp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The watch protocol's rules as the app's own watch code runs them, against the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchProtocolTest {

    @Test
    public void requestsAndAnswersLargerThanOneFrameArriveWhole() {
        WatchRig rig = new WatchRig();
        rig.bind();
        List<Contact> contacts = new ArrayList<>();
        // Sixty contacts are sent, enough that the list does not fit in one frame.
        for (int i = 0; i < 60; i++) {
            // Numbers are the fixed prefix plus the index, so contact 42 has "+49 30 1234 5642"
            // and the last one, index 59, is named "Contact number 59".
            contacts.add(new Contact("+49 30 1234 56" + i, "Contact number " + i));
        }
        // call maps a null success result to "ok", so "ok" here means setContactList succeeded
        // with no value.
        assertEquals("ok", WatchRig.<Void>call(cb -> rig.device.setContactList(contacts, cb)));
        assertEquals(60, rig.watch.contacts().getContactsCount());
        assertEquals("Contact number 59", rig.watch.contacts().getContacts(59).getName());

        @SuppressWarnings("unchecked")
        List<Contact> read = (List<Contact>) WatchRig.<List<Contact>>call(cb -> rig.device.getContactList(cb));
        assertEquals(60, read.size());
        assertEquals("+49 30 1234 5642", read.get(42).getNumber());
    }

    @Test
    public void mainChannelIsEncryptedWithTheBindToken() throws Exception {
        WatchRig rig = new WatchRig();
        rig.bind();
        assertEquals("ok", WatchRig.<Void>call(cb -> rig.device.setTargetStep(12345, cb)));

        byte[] token = Base64Coder.decode(rig.device.getToken());
        // These are the exact bytes the target value 12345 has in plain form; no written frame may
        // contain them.
        byte[] plain = PBProperty.IntPropVal.newBuilder().setValue(12345).build().toByteArray();
        boolean found = false;
        for (byte[] frame : rig.watch.rc4Frames()) {
            assertFalse(contains(frame, plain));
            // The last two bytes of each frame are dropped before decrypting with the bind token.
            // encrypt is used to undo the encryption, so the assertion only holds if the cipher is
            // its own inverse.
            PBRbp.RbpMsg msg = PBRbp.RbpMsg.parseFrom(BleCipher.encrypt(token, Arrays.copyOf(frame, frame.length - 2)));
            // It is enough that one frame decodes to a PROP_SET. Other frames may carry other
            // commands.
            found |= msg.getCmd() == PBRbp.CMD.PROP_SET;
        }
        assertTrue(found);
        assertEquals(12345, PBProperty.IntPropVal.parseFrom(rig.watch.prop(PBProperty.PROP_ID.HEALTH_TARGET_STEP)).getValue());
    }

    /**
     * Tries the needle at every start offset i where it still fits. For a 5-byte haystack and a
     * 2-byte needle that is i = 0 to 3. An empty needle matches at i = 0.
     */
    private static boolean contains(byte[] haystack, byte[] needle) {
        for (int i = 0; i + needle.length <= haystack.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(haystack, i, i + needle.length), needle)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void framesWithABrokenCrcAreDropped() {
        WatchRig rig = new WatchRig();
        AtomicInteger alerts = new AtomicInteger();
        // Counts find-phone alerts the app passes on through onFinePhone.
        rig.device.setDeviceRequestListener(new IWatchDeviceRequestListener() {
            @Override
            public void onFinePhone(FindPhoneAlert alert) {
                alerts.incrementAndGet();
            }
        });
        rig.bind();
        PBNotification.DeviceAlert alert = PBNotification.DeviceAlert.newBuilder()
                .setType(PBNotification.DeviceAlert.AlertType.find_phone_start).setTimeoutMs(30000).build();
        // The corrupted ask goes first and the intact one second. Only the intact one should reach
        // the listener.
        rig.watch.askCorrupted(PBRbp.CMD.APP_FIND_PHONE, alert);
        rig.watch.ask(PBRbp.CMD.APP_FIND_PHONE, alert);
        WatchRig.await(() -> alerts.get() > 0);
        // A full request and answer after the first alert moves the looper on further before the
        // count is checked. A count of exactly 1 then shows the corrupted frame added nothing.
        assertEquals("ok", WatchRig.<Void>call(cb -> rig.device.findDevice(true, cb)));
        assertEquals(1, alerts.get());
    }

    @Test
    public void unansweredRequestTimesOutAndTheQueueMovesOn() {
        WatchRig rig = new WatchRig();
        rig.bind();
        rig.watch.silence(PBRbp.CMD.PROP_GET);
        // One-element arrays let the anonymous callbacks store either the Integer result or the
        // BleError.
        Object[] outcome = new Object[1];
        rig.device.getTargetStep(new com.ralvalia.ble.connector.callback.AsyncBleCallback<Integer, BleError>() {
            public void onSuccess(Integer result) {
                outcome[0] = result;
            }
            public void onFailure(BleError error) {
                outcome[0] = error;
            }
        });
        Object[] next = new Object[1];
        // This second request queues behind the silenced one and can only be answered once the
        // first has given up.
        rig.device.getTargetStep(new com.ralvalia.ble.connector.callback.AsyncBleCallback<Integer, BleError>() {
            public void onSuccess(Integer result) {
                next[0] = result;
            }
            public void onFailure(BleError error) {
                next[0] = error;
            }
        });
        // The client queues the request's 20 s wait before it writes it, so once the watch has the
        // request unanswered, its timeout is due 20 s on on Robolectric's clock.
        WatchRig.await(() -> !rig.watch.isSilenced(PBRbp.CMD.PROP_GET));
        // The first request must still be open before the clock is moved past its wait.
        assertNull(outcome[0]);
        // Idling 21 s puts the clock one second past the 20 s timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        WatchRig.await(() -> outcome[0] != null && next[0] != null);
        assertNotNull(outcome[0]);
        assertEquals(27, ((BleError) outcome[0]).getCode());
        assertEquals(8000, next[0]);
    }

    @Test
    public void aLoginTickShorterThanFourBytesFailsTheLogin() {
        // A message on the main looper 5 s out, handed to LoginNotifyCallback. The 6 s idle below
        // runs the looper past it before the outcome is checked.
        Handler timeout = new Handler(Looper.getMainLooper());
        timeout.sendEmptyMessageDelayed(1, 5000);
        Object[] outcome = new Object[1];
        AsyncBleCallback<byte[], BleError> login = new AsyncBleCallback<byte[], BleError>() {
            public void onSuccess(byte[] tick) {
                outcome[0] = tick;
            }
            public void onFailure(BleError error) {
                outcome[0] = error;
            }
        };
        new LoginSessionCallback(new LoginNotifyCallback(null, null, timeout, login))
                .onResponse(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, new byte[]{1, 2});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Neither a null outcome nor a delivered tick passes; only a BleError does.
        assertTrue(outcome[0] instanceof BleError);
    }
}
