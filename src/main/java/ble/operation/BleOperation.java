package ble.operation;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

/**
 * BLE 操作抽象类,封装设备操作及其回调
 *
 * @param <R> 返回结果类型
 * @param <E> 错误类型，泛型约束为 BleError
 */
public abstract class BleOperation<R, E extends BleError> {
    /**
     * 获取回调
     *
     * @return 异步回调
     */
    public abstract AsyncBleCallback<R, E> getCallback();
}
