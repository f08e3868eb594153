package com.ralvalia.watch;

import static org.junit.Assert.assertEquals;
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

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** A watch stand-in in reach and the app's WatchDevice for it, with the waits a test needs. */
final class WatchRig {
    /**
     * Set with the JVM flag -Dwatch.log=true; only info and error lines are then printed.
     */
    static final boolean LOG = Boolean.getBoolean("watch.log");
    static final String MAC = "C8:47:8C:00:12:34";

    final WatchStandIn watch;
    final WatchDevice device;

    WatchRig() {
        // The adapter is switched on before BleEngine and the device are created, so the app's
        // code finds Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleEngine.init(ApplicationProvider.getApplicationContext(), new BleLogCallback() {
            public void verbose(String tag, String msg) { }
            public void debug(String tag, String msg) { }
            public void info(String tag, String msg) { if (LOG) System.out.println(tag + " " + msg); }
            public void warn(String tag, String msg) { }
            public void error(String tag, String msg) { if (LOG) System.out.println(tag + " E " + msg); }
        });
        watch = new WatchStandIn(MAC).install();
        device = new WatchDevice();
        device.setMac(MAC);
        device.setPid(WatchStandIn.PID);
        device.setUid("1001");
    }

    /** Runs the main looper, letting its clock creep on, until condition holds. */
    static void await(BooleanSupplier condition) {
        // The 60 s limit is wall-clock time, separate from the looper's own clock.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Starts a call with a callback and waits for its outcome: the result, or the BleError. */
    static <T> Object call(Consumer<AsyncBleCallback<T, BleError>> start) {
        // The callback may run on a thread other than the one polling, hence the AtomicReference.
        AtomicReference<Object> outcome = new AtomicReference<>();
        start.accept(new AsyncBleCallback<T, BleError>() {
            @Override
            public void onSuccess(T result) {
                // A null result becomes "ok", so await's non-null check still ends for Void calls.
                // Other results and a BleError pass through as they are.
                outcome.set(result == null ? "ok" : result);
            }

            @Override
            public void onFailure(BleError error) {
                outcome.set(error);
            }
        });
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    /** Binds the watch (the wearer confirms on the watch, the server accepts); ends logged in. */
    void bind() {
        AtomicReference<Object> outcome = new AtomicReference<>();
        device.bind(new OnBindListener() {
            public void onConnecting() { }
            public void onConfirming() {
                // The wearer's confirmation is given on the watch as soon as the app reports it is
                // waiting for one.
                watch.confirmBind();
            }
            public void onBinding() { }
            public void onServerBind(RalvaliaDeviceBindInfo info, AsyncBleCallback<Void, ServerError> callback) {
                // The server side of the bind is always accepted here.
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
        // A BleError from the bind fails this assertion with the error shown as the actual value.
        assertEquals("bound", outcome.get());
    }
}
