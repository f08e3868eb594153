/*
 * Holds a request object through a weak reference, so a caller can cancel it without keeping it
 * alive. Cancel is forwarded only when the object still exists and implements Handle.
 */
package com.ralvalia.groot.lib.common.asynccallback;

import java.lang.ref.WeakReference;

public class AsyncHandle<H> {
    private final WeakReference<H> mHandle;

    public AsyncHandle(H handle) {
        mHandle = new WeakReference<>(handle);
    }

    public final void cancel() {
        if (mHandle == null) {
            return;
        }
        // If the object has already been garbage collected, get returns null and cancel does
        // nothing.
        H handle = mHandle.get();
        if (handle == null) {
            return;
        }
        if (handle instanceof Handle) {
            ((Handle) handle).cancel();
        }
    }

    public interface Handle {
        /**
         * Cancel the request
         */
        void cancel();
    }
}
