/*
 * Turns Bluetooth discovery and bonding broadcasts into optional callbacks. btActionReceiver logs
 * each action, matches it against four actions and passes the device and bond-state extras to the
 * matching callback. The callbacks are mutable properties, so they can be set or replaced after
 * construction, and any left null makes its action do nothing. Nothing here registers the
 * receiver, so it reacts only to intents that are delivered to it.
 */
package com.ralvalia.groot.base.ui.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ralvalia.groot.lib.log.Logger

class BleHelper(
    var onDiscoveryStarted: (() -> Unit)? = null,
    var onDiscoveryFinished: (() -> Unit)? = null,
    var onDeviceFound: ((device: BluetoothDevice?) -> Unit)? = null,
    var onBondStateChanged: ((device: BluetoothDevice?, bondState: Int) -> Unit)? = null,
) {
    val tag: String = BleHelper::class.java.simpleName
    val btActionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent is ignored without logging, and any other action is logged but reaches
            // no callback.
            intent?.let {
                Logger.logInfo(tag, "btActionReceiver action=${intent.action}")
                when (intent.action) {
                    BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                        onDiscoveryStarted?.invoke()
                    }
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                        onDiscoveryFinished?.invoke()
                    }
                    BluetoothDevice.ACTION_FOUND -> {
                        val device =
                            intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        onDeviceFound?.invoke(device)
                    }
                    BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                        val device =
                            intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        val bondState = intent.getIntExtra(
                            BluetoothDevice.EXTRA_BOND_STATE,
                            BluetoothDevice.BOND_NONE
                        )
                        onBondStateChanged?.invoke(device, bondState)
                    }
                }
            }
        }
    }

}
