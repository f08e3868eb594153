/*
 * Shows the Bluetooth calling guide for the current device. The tips text formats the device's
 * nameBT into a string resource. Tapping the content opens the phone's Bluetooth settings page,
 * and the title bar's back closes the screen.
 */
package com.ralvalia.groot.device.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralvalia.groot.device.base.BaseDeviceActivity
import com.ralvalia.groot.device.ui.databinding.DeviceActivityGuidePhoneBinding
import com.ralvalia.groot.lib.common.util.LocaleUtil
import com.ralvalia.groot.lib.common.util.SystemUtil

class GuideForPhoneActivity : BaseDeviceActivity() {

    /**
     * Assigned in onCreate. initView and initData read it, so calling them before that assignment
     * throws, as for any unset lateinit property.
     */
    lateinit var mBinding: DeviceActivityGuidePhoneBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding: DeviceActivityGuidePhoneBinding =
            DeviceActivityGuidePhoneBinding.inflate(layoutInflater, null, false)
        binding.setLifecycleOwner(this)
        binding.executePendingBindings()

        this@GuideForPhoneActivity.mBinding = binding
        setContentView(binding.getRoot())
    }

    override fun initData() : Unit {
        mBinding.content.setOnClickListener(View.OnClickListener { view ->
            this@GuideForPhoneActivity.onBluetoothSettingsClick(
                view
            )
        })
    }

    override fun initView() : Unit {
        mBinding.titleBar
            .setTitle(getString( R.string.bluetooth_call))
            .setOnBackClickListener(View.OnClickListener { view ->
                this@GuideForPhoneActivity.onBackClick(
                    view
                )
            })
        // The device's nameBT fills the placeholder of bluetooth_call_paired_tips2, formatted for
        // the default locale.
        val tips: TextView = mBinding.tips
        tips.setText(
            String.format(
                LocaleUtil.getDefault(),
                getString( R.string.bluetooth_call_paired_tips2),
                this@GuideForPhoneActivity.getCurrentDevice().nameBT
            )
        )
    }

    private fun onBluetoothSettingsClick(view: View) : Unit {
        SystemUtil.gotoBleSettingPage(this@GuideForPhoneActivity)
    }

    private fun onBackClick(view: View) : Unit {
        this@GuideForPhoneActivity.finish()
    }
}
