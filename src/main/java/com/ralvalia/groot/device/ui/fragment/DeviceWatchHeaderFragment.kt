/*
 * Header fragment for a watch screen that shows connection state and remaining battery in two
 * feature items. Connection text and icon are set once in initView and then again on each
 * onDeviceChange. Battery is first read from the cached REMAIN_POWER device property in initData,
 * then fetched fresh over BLE on every resume and every new connection. Successful fetches write
 * back into that property, so later initData calls show the last valid reading. As a
 * DeviceWatchFragment firmware listener, it also shows a dot and hint while DeviceCenter reports a
 * pending refresh.
 */
package com.ralvalia.groot.device.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import com.ralvalia.groot.device.DeviceCenter
import com.ralvalia.groot.device.base.BaseDeviceFragment
import com.ralvalia.groot.device.ui.DeviceInfoActivity
import com.ralvalia.groot.device.ui.R
import com.ralvalia.groot.device.ui.databinding.DeviceFraDeviceWatchHeaderBinding
import com.ralvalia.groot.global.device.Device
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.log.Logger

@Keep
class DeviceWatchHeaderFragment : BaseDeviceFragment(), DeviceWatchFragment.OnUpdateFirmwareListener {

    /**
     * Set in onCreateView; because it is lateinit, any access before that throws.
     */
    lateinit var binding: DeviceFraDeviceWatchHeaderBinding

    override fun initData() {
        if (isConnected()) {
            val power = currentDevice.properties["REMAIN_POWER"]
            // Non-Int values are ignored, and a value of 0 or less shows "--".
            if (power is Int) {
                binding.featureItem2.setValue(if (power > 0) "$power%" else "--")
            }
        }
    }

    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        if (isConnected()) {
            binding.featureItem1.setIcon(R.drawable.grootIconConnected)
            binding.featureItem1.setValue(getString(R.string.device_connected))
        } else {
            binding.featureItem1.setIcon(R.drawable.grootIconDisconnected)
            binding.featureItem1.setValue(getString(R.string.device_disconnected))
        }
        binding.featureItem1.setOnClickListener {
            val intent = Intent(context, DeviceInfoActivity::class.java)
            // Assumes the parent fragment is a DeviceWatchFragment; any other parent makes this
            // cast throw. The parent's title bar text is passed to the activity under
            // KEY_PARCELABLE.
            intent.putExtra(KEY_PARCELABLE, (parentFragment as DeviceWatchFragment).titleBar.getTitle())
            startActivity(intent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DeviceFraDeviceWatchHeaderBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDeviceChange(status: Device.State) {
        when (status) {
            // While connecting, the disconnected icon stays and only the text changes.
            Device.State.CONNECTING -> {
                binding.featureItem1.setIcon(R.drawable.grootIconDisconnected)
                binding.featureItem1.setValue(getString(R.string.device_connecting))
            }

            Device.State.CONNECTED -> {
                binding.featureItem1.setIcon(R.drawable.grootIconConnected)
                binding.featureItem1.setValue(getString(R.string.device_connected))
                // Battery is re-read each time a connection completes.
                requestPower()
            }

            else -> {
                binding.featureItem1.setIcon(R.drawable.grootIconDisconnected)
                binding.featureItem1.setValue(getString(R.string.device_disconnected))
            }
        }
    }

    override fun onFirmwareUpdate() {
        binding.featureItem1.setDotVisible(DeviceCenter.getInstance().isPendingRefresh)
        // The hint is cleared to an empty string when no refresh is pending.
        binding.featureItem1.setHint(if (DeviceCenter.getInstance().isPendingRefresh) getString(R.string.device_firmware_update) else "")
    }

    override fun onResume() {
        super.onResume()
        requestPower()
    }

    private fun requestPower() {
        getBleService().getDeviceRemainingPower(object : AsyncCallback<Int, Error>() {
            override fun onSuccess(pow: Int) {
                Logger.logInfo(TAG, "getDeviceRemainingPower.onSuccess power=$pow")
                var power = pow
                // Values above 100 are treated as invalid
                if (power > 100) power = -1
                // Only positive readings are cached. For example, 85 is stored and shows "85%",
                // while 0, or 150 turned into -1, shows "--" and leaves the cached value
                // unchanged.
                if (power > 0)
                    DeviceCenter.getInstance().setDeviceProperty("REMAIN_POWER", power)
                binding.featureItem2.setValue(if (power > 0) "$power%" else "--")
            }

            // A failure only logs, so the battery value on screen stays as it was.
            override fun onFailure(error: Error?) {
                Logger.logError(TAG, "getDeviceRemainingPower.onFailure$error")
            }
        })
    }
}
