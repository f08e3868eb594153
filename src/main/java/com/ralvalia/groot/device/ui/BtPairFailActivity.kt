/*
 * Shows a screen saying Bluetooth pairing was cancelled for the current device. It closes when the
 * title bar's back button is tapped or once the view model's failed flag turns true. The binding
 * is created in onCreate and must exist before initView reads it.
 */
package com.ralvalia.groot.device.ui

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.ralvalia.groot.device.base.BaseDeviceActivity
import com.ralvalia.groot.device.ui.databinding.DeviceActivityBtPairBinding

class BtPairFailActivity : BaseDeviceActivity() {

    private lateinit var binding: DeviceActivityBtPairBinding
    private val viewModel by viewModels<BtPairFailViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(DeviceActivityBtPairBinding.inflate(layoutInflater, null, false)) {
            lifecycleOwner = this@BtPairFailActivity
            setViewModel(viewModel)
            executePendingBindings()
            binding = this
        }
        setContentView(binding.root)
    }

    override fun initData() {
        // The flag starts false, so the screen stays open until markFailed sets it true.
        viewModel.failed.observe(this, ::onPairFailChanged)
    }

    override fun initView() {
        binding.titleBar.setOnBackClickListener(::onCancelClicked)
        binding.primaryText.text = String.format(getString(R.string.bluetooth_call_reason_cancel_pair), currentDevice.nameBT)
    }

    private fun onCancelClicked(view: View) {
        finish()
    }

    private fun onPairFailChanged(fail: Boolean) {
        if (fail)
            finish()
    }
}
