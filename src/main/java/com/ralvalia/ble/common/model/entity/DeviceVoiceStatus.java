/*
 * An empty class with no fields or methods, so its instances carry no state.
 */
package com.ralvalia.ble.common.model.entity;

public class DeviceVoiceStatus {
}
