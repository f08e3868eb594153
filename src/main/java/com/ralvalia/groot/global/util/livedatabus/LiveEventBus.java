/*
 * Provides one process-wide map of LiveData channels keyed by string. Each channel counts its
 * setValue calls, and observe wraps the observer so it fires only once the count passes the value
 * seen when observing began. This drops the last value that LiveData would otherwise replay to a
 * new observer.
 */
package com.ralvalia.groot.global.util.livedatabus;

import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide events by key. An observer gets the events posted after it started observing.
 */
public final class LiveEventBus {
    private static final LiveEventBus INSTANCE = new LiveEventBus();

    private final Map<String, Channel<Object>> channels = new HashMap<>();

    public static LiveEventBus get() {
        return INSTANCE;
    }

    /**
     * One key maps to one channel whatever type is asked for, so a key must always be used with
     * the same type.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> Channel<T> with(String key, Class<T> type) {
        Channel<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new Channel<>();
            channels.put(key, channel);
        }
        return (Channel<T>) channel;
    }

    public static class Channel<T> extends MutableLiveData<T> {
        private int version;

        public void post(T value) {
            // On the main thread the value is set at once; elsewhere postValue hands it to the
            // main thread, where it also passes through setValue.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                setValue(value);
            } else {
                postValue(value);
            }
        }

        @Override
        public void setValue(T value) {
            // Counted before delivery, so wrapped observers see the new count when they are
            // notified.
            version++;
            super.setValue(value);
        }

        @Override
        public void observe(LifecycleOwner owner, Observer<? super T> observer) {
            // Example: after three sets, start is 3; the replay of the third value is skipped
            // because 3 < 3 fails, and the fourth set makes version 4 and is delivered.
            final int start = version;
            super.observe(owner, new Observer<T>() {
                private int seen = start;

                @Override
                public void onChanged(T value) {
                    if (seen < version) {
                        seen = version;
                        observer.onChanged(value);
                    }
                }
            });
        }
    }
}
