/*
 * Hosts the people-list screen: onCreate inflates a data-binding layout, hands it the
 * activity-scoped PeopleListViewModel, makes the activity its lifecycle owner and then shows the
 * root view.
 */
package com.ralvalia.groot.device.ui

import android.os.Bundle
import androidx.activity.viewModels
import com.ralvalia.groot.device.base.BaseDeviceActivity
import com.ralvalia.groot.device.ui.databinding.DeviceActivityPeopleListBinding
import com.ralvalia.groot.device.ui.viewmodel.PeopleListViewModel

class PeopleListActivity : BaseDeviceActivity() {

    private val viewModel: PeopleListViewModel by viewModels()

    private lateinit var binding: DeviceActivityPeopleListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model and lifecycle owner are set before executePendingBindings, so the
        // immediate bind sees both and any LiveData expressions can be observed.
        DeviceActivityPeopleListBinding.inflate(layoutInflater, null, false).apply {
            setViewModel(this@PeopleListActivity.viewModel)
            binding = this
            lifecycleOwner = this@PeopleListActivity
            executePendingBindings()
        }.also { binding ->
            setContentView(binding.root)
        }
    }

    override fun initView() {
        TODO("Not yet implemented")
    }

    override fun initData() {
        TODO("Not yet implemented")
    }
}
