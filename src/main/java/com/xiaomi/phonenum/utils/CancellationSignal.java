package com.xiaomi.phonenum.utils;

/**
 * Provides the ability to cancel an operation in progress.
 */
public class CancellationSignal {
    private boolean mIsCanceled;
    private OnCancelListener mOnCancelListener;
    private boolean mCancelInProgress;

    /**
     * Creates a cancellation signal, initially not canceled.
     */
    public CancellationSignal() {
    }

    /**
     * Returns true if the operation has been canceled.
     *
     * @return True if the operation has been canceled.
     */
    public boolean isCanceled() {
        synchronized (this) {
            return mIsCanceled;
        }
    }

    /**
     * Sets the cancellation listener. If already canceled, the new listener is invoked immediately.
     */
    public void setOnCancelListener(OnCancelListener listener) {
        synchronized (this) {
            // Waits out a cancel whose listener is still running, so the listener is not swapped
            // while cancel() is calling the old one.
            waitForCancelFinishedLocked();

            if (mOnCancelListener == listener) {
                return;
            }
            mOnCancelListener = listener;
            // Nothing more to do when not yet canceled or when the listener is cleared.
            if (!mIsCanceled || listener == null) {
                return;
            }
        }
        // Runs after the lock is released, so other threads are not blocked while the listener
        // works.
        listener.onCancel();
    }

    private void waitForCancelFinishedLocked() {
        while (mCancelInProgress) {
            try {
                // Woken by notifyAll in cancel(). An interrupt is ignored and the loop waits again
                // until mCancelInProgress clears.
                wait();
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Cancels the operation and signals the cancellation listener.
     */
    public void cancel() {
        OnCancelListener listener;
        synchronized (this) {
            // Only the first cancel() marks and runs the listener; later calls return at once.
            if (mIsCanceled) {
                return;
            }
            mIsCanceled = true;
            // Set before the listener runs, so setOnCancelListener blocks until the listener
            // returns.
            mCancelInProgress = true;
            listener = mOnCancelListener;
        }
        try {
            if (listener != null) {
                listener.onCancel();
            }
        } finally {
            // In finally so waiters are released even if onCancel throws.
            synchronized (this) {
                mCancelInProgress = false;
                notifyAll();
            }
        }
    }

    /**
     * Listens for cancellation.
     * If {@link CancellationSignal#cancel} was called before the listener is added,
     * it is invoked immediately.
     */
    public interface OnCancelListener {
        /**
         * Called when {@link CancellationSignal#cancel} is invoked.
         */
        void onCancel();

    }
}
