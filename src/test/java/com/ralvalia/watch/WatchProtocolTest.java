package com.ralvalia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.ralvalia.ble.common.device.OnBindListener;
import com.ralvalia.ble.common.model.entity.RalvaliaDeviceBindInfo;
import com.ralvalia.ble.connector.BleEngine;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.error.ServerError;
import com.ralvalia.ble.connector.log.BleLogCallback;
import com.ralvalia.stub.device.watch.WatchStandIn;
import com.ralvalia.watch.adapter.device.WatchDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The watch's protocol as the app's own watch code runs it, against the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchProtocolTest {
    private static final String MAC = "C8:47:8C:00:12:34";

    private WatchStandIn watch;
    private WatchDevice device;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleEngine.init(ApplicationProvider.getApplicationContext(), new BleLogCallback() {
            public void verbose(String tag, String msg) { }
            public void debug(String tag, String msg) { }
            public void info(String tag, String msg) { System.out.println(tag + " " + msg); }
            public void warn(String tag, String msg) { System.out.println(tag + " " + msg); }
            public void error(String tag, String msg) { System.out.println(tag + " E " + msg); }
        });
        watch = new WatchStandIn(MAC).install();
        device = new WatchDevice();
        device.setMac(MAC);
        device.setPid(WatchStandIn.PID);
        device.setUid("1001");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            Thread.sleep(5);
        }
    }

    private void bind() throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        device.bind(new OnBindListener() {
            public void onConnecting() { }
            public void onConfirming() {
                watch.confirmBind();
            }
            public void onBinding() { }
            public void onServerBind(RalvaliaDeviceBindInfo info, AsyncBleCallback<Void, ServerError> callback) {
                callback.sendSuccessMessage(null);
            }
            public void onSuccess() {
                outcome.set("bound");
            }
            public void onFailure(BleError error) {
                outcome.set(error);
            }
        });
        await(() -> outcome.get() != null);
        assertEquals("bound", outcome.get());
    }

    @Test
    public void bindThenLoginWithTheToken() throws InterruptedException {
        bind();
        assertTrue(watch.isBound());
        assertEquals("1001", watch.boundUid());
        assertNotNull(device.getToken());

        AtomicReference<Object> disconnected = new AtomicReference<>();
        device.disconnect(null, new AsyncBleCallback<Void, BleError>() {
            public void onSuccess(Void result) { disconnected.set(true); }
            public void onFailure(BleError error) { disconnected.set(error); }
        });
        await(() -> disconnected.get() != null);

        AtomicReference<Object> login = new AtomicReference<>();
        device.login(new AsyncBleCallback<Void, BleError>() {
            public void onSuccess(Void result) { login.set(true); }
            public void onFailure(BleError error) { login.set(error); }
        });
        await(() -> login.get() != null);
        assertEquals(true, login.get());
        assertTrue(device.isLogin());
        assertTrue(watch.isLoggedIn());
    }
}
