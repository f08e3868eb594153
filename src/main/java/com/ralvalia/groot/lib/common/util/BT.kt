/*
 * Wraps A2DP profile calls for a Bluetooth device. Connect, disconnect and priority get or set are
 * looked up by name through reflection and invoked on the given BluetoothA2dp. The connection
 * check uses getConnectionState instead. Each method catches any Exception and only prints it, so
 * failures never reach the caller. No state is kept, and the device and profile proxy are passed
 * in on every call.
 */
package com.ralvalia.groot.lib.common.util

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothDevice

class BT {
    companion object{

        private const val PRIORITY_UNDEFINED = -1
        private const val PRIORITY_OFF = 0
        private const val PRIORITY_ON = 100
        private const val PRIORITY_AUTO_CONNECT = 1000



        private fun setPriority(device: BluetoothDevice?, mService: BluetoothA2dp?, priority: Int) {
            if (mService == null) return
            try {
                val a2dpClass = BluetoothA2dp::class.java
                val target = a2dpClass.getMethod("setPriority", BluetoothDevice::class.java, Int::class.java)
                target.invoke(mService, device, priority)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }

        @JvmStatic
        fun connectA2dp(device: BluetoothDevice?, mService: BluetoothA2dp?) {
            try {
                val a2dpClass = BluetoothA2dp::class.java
                val target = a2dpClass.getMethod("connect", BluetoothDevice::class.java)
                target.invoke(mService, device)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun disConnectA2dp(device: BluetoothDevice?, mService: BluetoothA2dp?) {
            try {
                val a2dpClass = BluetoothA2dp::class.java
                val target = a2dpClass.getMethod("disconnect", BluetoothDevice::class.java)
                target.invoke(mService, device)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Yields 0 both when the proxy is null and when the reflective call fails. That is the
         * same number as PRIORITY_OFF, so a caller cannot tell a failure from an off priority.
         */
        fun getPriority(device: BluetoothDevice?, mService: BluetoothA2dp?): Int {
            if (mService == null) return 0
            return try {
                val a2dpClass = BluetoothA2dp::class.java
                val method = a2dpClass.getMethod("getPriority", BluetoothDevice::class.java)
                method.invoke(mService, device) as Int

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                0
            }

        }

        @JvmStatic
        fun isConnectA2dp(mac: String, mService: BluetoothA2dp?): Boolean {
            try {
                // The MAC must match the bonded device's address string exactly, case included;
                // with no match the result is false.
                val device: BluetoothDevice? = BleUtil.getSystemBondedDevices().find { it.address == mac }
                // True only when a proxy is present and reports STATE_CONNECTED; a null proxy
                // makes this compare null with STATE_CONNECTED, which is false.
                device?.let { return mService?.getConnectionState(it) == BluetoothA2dp.STATE_CONNECTED }
                return false
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return false
        }


    }


}
