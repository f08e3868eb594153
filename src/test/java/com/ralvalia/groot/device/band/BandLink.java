package com.ralvalia.groot.device.band;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: runs the main looper (and the shared clock) until a condition holds, and a
 * callback that records its outcome.
 */
final class BandLink {
    private BandLink() {
    }

    /** Advances the clock in 10 ms steps, roughly with real time, until done or 15 s real. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    static <T> Outcome<T> outcome() {
        return new Outcome<>();
    }

    static final class Outcome<T> extends AsyncCallback<T, Error> {
        volatile boolean done;
        volatile T value;
        volatile Error error;
        volatile float progress;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFailure(Error e) {
            error = e;
            done = true;
        }

        @Override
        public void onProgress(float p) {
            progress = p;
        }

        Outcome<T> await() throws InterruptedException {
            BandLink.await(() -> done);
            return this;
        }

        T get() throws InterruptedException {
            await();
            assertTrue("failed: " + error, error == null);
            return value;
        }
    }
}
