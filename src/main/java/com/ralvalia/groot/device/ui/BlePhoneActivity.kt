/*
 * Pairs the phone's Bluetooth with the current device's macBT and sends the page's buttons on to
 * follow-up screens. initData asks bleService to wake the device's Bluetooth, ties ViewModel
 * events to handlers and registers the BleHelper receiver for discovery and bond broadcasts;
 * onDestroy undoes the registration, discovery and timeout. A bond attempt starts in
 * startBoundScan, which posts a 30-second timeout, starts discovery and raises scanning; the
 * receiver callbacks then restart discovery, create the bond or record the bond result. onResume
 * re-reads the system bond list, and the connected LiveData drives the notice text.
 */
package com.ralvalia.groot.device.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.activity.viewModels
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog
import com.ralvalia.groot.base.ui.permission.RunningPermission
import com.ralvalia.groot.base.ui.utils.BleHelper
import com.ralvalia.groot.device.base.BaseDeviceActivity
import com.ralvalia.groot.device.ui.databinding.DeviceBlePhoneActivityBinding
import com.ralvalia.groot.device.ui.viewmodel.BlePhoneViewModel
import com.ralvalia.groot.global.device.model.DeviceEvent
import com.ralvalia.groot.global.permission.PermissionChecker
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.common.handler.GlobalHandler
import com.ralvalia.groot.lib.common.util.BleUtil
import com.ralvalia.groot.lib.common.util.ExceptionUtils
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.lib.common.Event
import com.ralvalia.lib.common.EventObserver

class BlePhoneActivity : BaseDeviceActivity() {
    /**
     * Built lazily so that initData and onDestroy share one receiver instance. The second lambda
     * restarts discovery while scanning is still true, so the search keeps going until the target
     * is found or onBoundTimeout clears the flag; otherwise it only logs.
     */
    private val bleHelperLazy = lazy {
        BleHelper({}, {
            if (scanning) {
                Logger.logInfo(logTag, "btActionReceiver restart scan")
                BluetoothAdapter.getDefaultAdapter().startDiscovery()
            } else {
                Logger.logInfo(logTag, "btActionReceiver finish scan")
            }
        }, {
            it?.let { bluetoothDevice ->
                Logger.logInfo(
                    logTag,
                    "btActionReceiver ACTION_FOUND: ${bluetoothDevice.name}  ${bluetoothDevice.address}"
                )
                // currentDevice must be non-null here, or the !! throws. On a match, discovery
                // stops, the pending timeout is removed and scanning drops to false, so the scan
                // is not restarted and the fail screen does not open while bonding runs.
                if (bluetoothDevice.address == currentDevice!!.macBT) {
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery()
                    GlobalHandler.getGlobalUiHandler().removeCallbacks(timeoutRunnable)
                    scanning = false
                    Logger.logInfo(logTag, "btActionReceiver createBound mac=${currentDevice!!.macBT}")
                    try {
                        val createBound = BleUtil.createBound(currentDevice!!.macBT)
                        Logger.logInfo(logTag, "btActionReceiver beginBound=$createBound")
                        // A false return means bonding did not start, so only the loading dialog
                        // is closed; a thrown exception also opens BtPairFailActivity.
                        if (!createBound) {
                            dismissLoadingDialogOnUi()
                        }
                    } catch (e: Exception) {
                        Logger.logError(logTag, "btActionReceiver createBound Exception:${ExceptionUtils.getStackMessage(e)}")
                        dismissLoadingDialogOnUi()
                        startActivity(Intent(context, BtPairFailActivity::class.java))
                    }

                }
            }
        }, { bluetoothDevice, state ->
            bluetoothDevice?.let { bluetoothDevice ->
                Logger.logInfo(
                    logTag,
                    "btActionReceiver ACTION_BOND_STATE_CHANGED  " +
                            "name=${bluetoothDevice.name}  address=${bluetoothDevice.address} state=$state"
                )
                // Any bond change for the target clears the timeout. Only BOND_BONDED marks the
                // device connected; BOND_NONE just closes the dialog, and other states such as
                // bonding leave it showing.
                if (bluetoothDevice.address == currentDevice!!.macBT) {
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery()
                    GlobalHandler.getGlobalUiHandler().removeCallbacks(timeoutRunnable)
                    when (state) {
                        BluetoothDevice.BOND_BONDED -> {
                            viewModel.setConnected(true)
                            dismissLoadingDialogOnUi()
                        }
                        BluetoothDevice.BOND_NONE -> {
                            dismissLoadingDialogOnUi()
                        }
                    }
                }
            }
        })
    }
    /**
     * True from startBoundScan until the target is found or the timeout fires; it decides whether
     * a finished discovery is restarted.
     */
    private var scanning = false

    // Fires when the bond scan found no matching device in time
    private val timeoutRunnable = Runnable {
        onBoundTimeout()
    }

    private val bleHelper: BleHelper
        get() = bleHelperLazy.value

    private val viewModel: BlePhoneViewModel by viewModels()

    private var binding: DeviceBlePhoneActivityBinding? = null
    /**
     * The wake request's result is only logged, and the pairing flow does not wait for it.
     */
    override fun initData() {
        bleService?.sendEvent(
            DeviceEvent(DeviceEvent.Type.WAKE_BT),
            object : AsyncCallback<Void?, Error>() {
                override fun onSuccess(t: Void?) {
                    Logger.logInfo(logTag, "sendEvent onSuccess")
                }

                override fun onFailure(e: Error?) {
                    Logger.logError(logTag, "sendEvent onFailure:$e")
                }
            }
        )
        viewModel.apply {
            getConnected().observe(this@BlePhoneActivity) {
                updateBoundStatus(it)
            }
            getMuted().observe(this@BlePhoneActivity, {
                openAddPeople(it)
            })
            getAnswerEvent().observe(this@BlePhoneActivity) {
                onBindRequested(it)
            }
            getRejectEvent().observe(this@BlePhoneActivity) {
                onShareStatusCheck(it)
            }
            getHangUpEvent().observe(this@BlePhoneActivity) {
                onContactPermissionCheck(it)
            }
            // The event is dropped when the string is empty or when currentDevice's mac (an empty
            // string if null) has no bond. Of the values that remain, only "setting_go_to_share"
            // leads anywhere.
            getNumberEvent().observe(this@BlePhoneActivity, EventObserver<String> {
                if (it.isEmpty()) {
                    return@EventObserver
                }
                if (!BleUtil.hasBond(currentDevice?.mac ?: "")) {
                    return@EventObserver
                }
                when (it) {
                    "setting_go_to_share" -> {
                        startActivity(Intent(this@BlePhoneActivity, GuideForShareActivity::class.java))
                    }
                }
            })
        }
        // All four actions go to the one receiver, which is why the BleHelper lambdas cover the
        // found, discovery and bond cases together.
        val findFilter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        findFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        findFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        findFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        registerReceiver(bleHelper.btActionReceiver, findFilter)
    }

    override fun initView() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting lifecycleOwner lets the layout's bindings follow the ViewModel's LiveData.
        val binding = DeviceBlePhoneActivityBinding.inflate(layoutInflater).apply {
            lifecycleOwner = this@BlePhoneActivity
            setViewModel(this@BlePhoneActivity.viewModel)
            executePendingBindings()
        }
        this.binding = binding
        setContentView(binding.root)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(bleHelper.btActionReceiver)
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter.isDiscovering) {
            bluetoothAdapter.cancelDiscovery()
        }
        GlobalHandler.getGlobalUiHandler().removeCallbacks(timeoutRunnable)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the page, for example after system pairing or settings.
        // connected becomes true only if a system-bonded device's address equals macBT. When
        // currentDevice is null, the value is left as it was.
        currentDevice?.apply {
            val systemBondedDevices = BleUtil.getSystemBondedDevices()
            Logger.logInfo(logTag, "getSystemBondedDevices=$systemBondedDevices")
            val find = systemBondedDevices.find {
                it.address == macBT
            }
            viewModel.setConnected(find != null)
        }
    }

    /**
     * A denial shows a dialog that leads to app settings. A grant re-checks READ_CONTACTS and
     * passes the result to setMuted.
     */
    private fun requestContactPermission(view: View) {
        RunningPermission(context)
            .permissions(Manifest.permission.READ_CONTACTS)
            .requestPermissions(object : RunningPermission.OnRequestPermissionCallback {
                override fun onDenied(denies: List<String>) {
                    Logger.logInfo(logTag, "openAddressPermissions onDenied: $denies")
                    val builder = ConfirmDialog.Builder()
                        .setContent(getString(R.string.contact_permission_tip))
                        .setConfirm(getString(R.string.confirm)) {
                            openAppSettings()
                        }
                        .build()
                    builder.show(supportFragmentManager, null)
                }

                override fun onGranted(granted: List<String>) {
                    Logger.logInfo(logTag, "openAddressPermissions onGranted: $granted")
                    viewModel.setMuted(
                        PermissionChecker.hasPermission(this@BlePhoneActivity, Manifest.permission.READ_CONTACTS)
                    )
                }
            })
    }

    private fun showContactPermissionDialog() {
        val builder = ConfirmDialog.Builder()
            .setContent(getString(R.string.contact_permission_tip))
            .setConfirm(getString(R.string.confirm)) {
                requestContactPermission(it)
            }
            .build()
        builder.show(supportFragmentManager, null)
    }

    /**
     * Request code 11 ties the return to onActivityResult. If the app-details screen cannot be
     * started, the general settings screen is opened instead.
     */
    private fun openAppSettings() {
        val intent = Intent()
        try {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            startActivityForResult(intent, 11)
        } catch (e: Exception) {
            startActivityForResult(Intent(Settings.ACTION_SETTINGS), 11)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The permission may have changed in settings, so it is re-read rather than assumed.
        if (requestCode == 11) {
            viewModel.setMuted(PermissionChecker.hasPermission(this, Manifest.permission.READ_CONTACTS))
        }
    }

    /**
     * If the device is already bonded, the phone guide opens directly. Otherwise the loading
     * dialog shows until the bond result, a failed createBound, or the timeout dismisses it.
     */
    private fun onBindRequested(v: Event<*>) {
        if (viewModel.getConnected().value == true) {
            startActivity(Intent(this, GuideForPhoneActivity::class.java))
            return
        }
        Logger.logInfo(logTag, "startBound nameBT=${currentDevice?.nameBT} macBT=${currentDevice?.macBT}")
        showLoadingDialog()
        runCatching {
            startBoundScan("setting_go_to_normal")
        }
    }

    private fun startBoundScan(key: String) {
        runCatching {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // 30 * 1000 = 30000 ms. The timeout is posted before startDiscovery. If startDiscovery
            // throws, runCatching swallows the error, scanning stays false and the timeout still
            // fires. viewModel.dial(key) runs in either case.
            GlobalHandler.getGlobalUiHandler().postDelayed(timeoutRunnable, 30 * 1000)
            bluetoothAdapter.startDiscovery()
            scanning = true
            Logger.logInfo(logTag, "openBleBound start scan and set 30s timeout")
        }
        viewModel.dial(key)
    }

    /**
     * Reached only when the scan did not find macBT in time. It closes the dialog, stops discovery
     * and clears scanning so that a later discovery finish does not restart the search.
     */
    private fun onBoundTimeout() {
        Logger.logError(logTag, "openBleBound timeout 30s")
        dismissLoadingDialogOnUi()
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery()
        startActivity(Intent(context, BtPairFailActivity::class.java))
        scanning = false
    }

    /**
     * Called for every event from getMuted; the event's content is not read.
     */
    private fun openAddPeople(v: Event<*>) {
        startActivity(Intent(this, AddPeopleActivity::class.java))
    }

    /**
     * The bond is checked against currentDevice's mac, not macBT. With no bond, a scan starts and
     * dials "setting_go_to_share", whose number event opens the share guide once a bond on mac
     * exists.
     */
    private fun onShareStatusCheck(v: Event<*>) {
        if (!BleUtil.hasBond(currentDevice?.mac ?: "")) {
            startBoundScan("setting_go_to_share")
        } else {
            startActivity(Intent(this, GuideForShareActivity::class.java))
        }
    }

    /**
     * Without READ_CONTACTS, an explanation dialog comes first, and its confirm button starts the
     * runtime request.
     */
    private fun onContactPermissionCheck(v: Event<*>) {
        if (!PermissionChecker.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            showContactPermissionDialog()
        } else {
            startActivity(Intent(this, AddPeopleActivity::class.java))
        }
    }

    /**
     * A null value counts as not bound, so the notice reads bt_not_bound until a real true
     * arrives.
     */
    private fun updateBoundStatus(connected: Boolean?) {
        binding?.phoneNotice?.setValueText(
            getString(
                if (connected == true) {
                    R.string.bt_bound
                } else {
                    R.string.bt_not_bound
                }
            )
        )
    }

    companion object
}
