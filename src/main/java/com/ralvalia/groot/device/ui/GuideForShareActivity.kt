/*
 * Guides the user to share contacts over Bluetooth with the current device. Tapping the subtitle
 * opens Bluetooth settings, falling back to the app's details page and then to general settings,
 * all with request code 111. Whenever an activity started with 111 returns, the READ_CONTACTS
 * permission is checked through PermissionChecker. The texts format the device's nameBT into two
 * string resources.
 */
package com.ralvalia.groot.device.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.ralvalia.groot.device.base.BaseDeviceActivity
import com.ralvalia.groot.device.ui.databinding.DeviceActivityGuideShareBinding
import com.ralvalia.groot.global.device.Device
import com.ralvalia.groot.global.permission.PermissionChecker
import com.ralvalia.groot.lib.common.util.LocaleUtil

class GuideForShareActivity : BaseDeviceActivity() {

    private var binding: DeviceActivityGuideShareBinding? = null

    private fun onSettingsClick(v: View) : Unit {
        //跳转到蓝牙设置
        this@GuideForShareActivity.openBluetoothSettings()
    }

    /**
     * Catches Throwable, so any launch failure, not only a missing settings activity, leads to the
     * app details page.
     */
    private fun openBluetoothSettings() : Unit {
        try {
            this@GuideForShareActivity.startActivityForResult(
                Intent("android.settings.BLUETOOTH_SETTINGS"),
                111
            )
        } catch (throwable: Throwable) {
            // Fall back to the app details page when Bluetooth settings can't be opened
            this@GuideForShareActivity.openAppSettings()
        }
    }

    /**
     * The package Uri opens this app's own details page. If that fails too, the general settings
     * screen is started.
     */
    private fun openAppSettings() : Unit {
        val intent: Intent = Intent()
        try {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.setData(Uri.fromParts("package", this@GuideForShareActivity.context.getPackageName(), null))
            this@GuideForShareActivity.startActivityForResult(intent, 111)
        } catch (exception: Exception) {
            this@GuideForShareActivity.startActivityForResult(Intent("android.settings.SETTINGS"), 111)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) : Unit {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so the permission check runs however the settings screen was
        // left.
        if (requestCode == 111) {
            PermissionChecker.checkPermission(this@GuideForShareActivity, "android.permission.READ_CONTACTS")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) : Unit {
        super.onCreate(savedInstanceState)

        val binding: DeviceActivityGuideShareBinding =
            DeviceActivityGuideShareBinding.inflate(layoutInflater, null, false)
        binding.setLifecycleOwner(this)
        binding.executePendingBindings()
        this@GuideForShareActivity.binding = binding

        setContentView(binding.root)
    }

    override fun initData() : Unit {
        // The subtitle, not confirmButton, is the view wired to open settings. confirmButton only
        // shows the pairing tip.
        binding?.subtitle?.setOnClickListener { view ->
            this@GuideForShareActivity.onSettingsClick(view)
        }
    }

    override fun initView() : Unit {
        binding?.titleBar?.setTitle(getString( R.string.bluetooth_share_contacts))

        // Without a current device the title is still set, but both texts keep their layout
        // values.
        val device: Device = this@GuideForShareActivity.getCurrentDevice() ?: return
        binding?.confirmButton?.setText(
            String.format(
                LocaleUtil.getDefault(),
                getString( R.string.bluetooth_share_contacts_pair_tips1),
                device.nameBT
            )
        )
        binding?.description?.setText(
            String.format(
                LocaleUtil.getDefault(),
                getString( R.string.bluetooth_share_contacts_pair_tips2),
                device.nameBT
            )
        )
    }

    companion object
}
