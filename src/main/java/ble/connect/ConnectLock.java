package ble.connect;

/**
 * 连接锁,控制同一时刻只有一个连接操作在进行中
 * <p>
 * <b>注意:</b>调用 {@link #tryAcquire()} 获取锁成功(返回 false)后,
 * 必须在连接完成(成功或失败)后调用 {@link #release()} 释放锁,
 * 否则后续连接将永远无法进行。
 * </p>
 */
public class ConnectLock {

    /**
     * Any code that sets connecting without holding this monitor bypasses the check in tryAcquire.
     */
    public final Object lock = new Object();
    public boolean connecting = false;

    /**
     * 释放连接锁
     * <b>注意:</b>连接完成(成功或失败)后必须调用此方法释放锁
     */
    public void release() {
        synchronized (lock) {
            connecting = false;
        }
    }

    /**
     * 尝试获取连接锁
     *
     * @return true: 已有连接操作在进行中, 锁获取失败
     *         false: 锁获取成功, 可以开始连接操作
     */
    public final boolean tryAcquire() {
        synchronized (lock) {
            // Returns the previous state, so true means another connect already holds the lock and
            // nothing changed.
            boolean wasConnecting = connecting;
            if (!wasConnecting) {
                connecting = true;
            }
            return wasConnecting;
        }
    }
}
