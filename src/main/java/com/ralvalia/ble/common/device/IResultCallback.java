package com.ralvalia.ble.common.device;

/**
 * Whether the receiver of synced data stored it.
 */
public interface IResultCallback {
    void onResult(boolean success);
}
