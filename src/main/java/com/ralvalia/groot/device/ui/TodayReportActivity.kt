/*
 * Shows one switch for the today-report push setting, seeded from the launching intent's boolean
 * extra. Toggling sends a one-entry SwitchSetting list to the device through bleService. Success
 * sets an OK result; failure flips the switch back without firing its listener. Back returns the
 * switch's current state under the same key and finishes.
 */
package com.ralvalia.groot.device.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ralvalia.groot.base.ui.widgets.SwitchButton
import com.ralvalia.groot.device.base.BaseDeviceActivity
import com.ralvalia.groot.device.ui.databinding.DeviceActityTodayReportBinding
import com.ralvalia.groot.global.device.model.SwitchSetting
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.log.Logger

class TodayReportActivity : BaseDeviceActivity() {

    /**
     * Read once on first use; a missing extra counts as false.
     */
    private val isTodayReportOpen by lazy {
        intent.getBooleanExtra(KEY_TODAY_REPORT_ENABLE, false)
    }

    private lateinit var mBinding: DeviceActityTodayReportBinding

    private var switchButton: SwitchButton? = null

    override fun initData() {

    }

    private fun saveTodayReport(enable: Boolean) {
        val list = mutableListOf<SwitchSetting>()
        val setting = SwitchSetting()
        setting.setEnable(enable)
        setting.type = SwitchSetting.Type.TODAY_REPORT_PUSH
        list.add(setting)
        bleService.setTodayReport(list, object : AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
            override fun onSuccess(result: Void?) {
                Logger.logError(logTag, "setTodayReport:success:$result")
                Intent().apply {
                    // Reports the opposite of the launch value, not the enable argument.
                    putExtra(KEY_TODAY_REPORT_ENABLE, !isTodayReportOpen)
                }.let {
                    setResult(Activity.RESULT_OK, it)
                }
            }

            override fun onFailure(error: com.ralvalia.groot.lib.common.error.Error?) {
                // Reverting without an event keeps the listener from sending a second save.
                switchButton?.setCheckedNoEvent(!enable)
                Logger.logError(logTag, "setTodayReport:fail:$error")
            }
        })
    }

    override fun initView() {
        mBinding.titleBinding.titleView.text = getString(R.string.today_report)
        mBinding.titleBinding.iconView.setOnClickListener { onBackPressed() }
        switchButton = mBinding.featureSwitch.findViewById(R.id.switch_button)
        // The switch only accepts input while the device is connected at setup time.
        switchButton?.isEnabled = isDeviceConnected()
        // Setting the initial state without an event avoids a save on open.
        switchButton?.setCheckedNoEvent(isTodayReportOpen)
        switchButton?.setOnCheckedChangeListener { _, isChecked ->
            saveTodayReport(isChecked)
        }
    }

    override fun onBackPressed() {
        Intent().apply {
            // If the switch was never found, the extra holds a null Boolean.
            putExtra(KEY_TODAY_REPORT_ENABLE, switchButton?.isChecked)
        }.let {
            setResult(Activity.RESULT_OK, it)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mBinding is lateinit and initView reads it, so initView must run only after this
        // assignment.
        mBinding = DeviceActityTodayReportBinding.inflate(layoutInflater, null, false).apply {
            lifecycleOwner = this@TodayReportActivity
            executePendingBindings()
        }
        setViewWithStatusBar(mBinding.root, false, true)
    }

    companion object {
        const val KEY_TODAY_REPORT_ENABLE = "key_today_report_enable"
    }
}
