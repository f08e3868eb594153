/*
 * Shows the screen after registration and sends the user onward in response to one-shot events
 * from the view model. A success event, or a registered event carrying true, opens ProfileActivity
 * with register_for_setting set and closes this screen. A next-step event opens
 * CompleteVerifyActivity and leaves this screen in place. onCreate inflates the binding and wires
 * it to the view model, and initData attaches the three event observers.
 */
package com.ralvalia.groot.user.ui

import android.content.Intent
import android.os.Bundle
import com.ralvalia.groot.base.ui.abs.BaseActivity
import com.ralvalia.groot.global.AppRuntime
import com.ralvalia.groot.lib.common.handler.GlobalHandler
import com.ralvalia.groot.model.RegisterSuccessViewModel
import com.ralvalia.groot.user.ui.databinding.UserActivityRegisterSuccBinding
import com.ralvalia.lib.common.EventObserver

class RegisteredSuccessActivity : BaseActivity() {
    private var binding: UserActivityRegisterSuccBinding? = null
    val viewModel by lazy { RegisterSuccessViewModel() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting lifecycleOwner lets the layout's bindings follow the view model's LiveData, and
        // executePendingBindings applies them before the root becomes the content view.
        var dataBinding = UserActivityRegisterSuccBinding.inflate(layoutInflater, null, false).apply {
            lifecycleOwner = this@RegisteredSuccessActivity
            viewModel = this@RegisteredSuccessActivity.viewModel
            executePendingBindings()
        }
        binding = dataBinding
        AppRuntime.addActivity(this)

        setContentView(dataBinding.root)
    }

    override fun initData() {
        // EventObserver passes each Event's content on only once, so the same value delivered
        // again after recreation does not navigate a second time.
        viewModel.success.observe(this, EventObserver {
            startActivity(Intent(this@RegisteredSuccessActivity, ProfileActivity::class.java).apply {
                putExtra("register_for_setting", true)
            })
            finish()
        })

        viewModel.nextStep.observe(this, EventObserver {
            Intent(this@RegisteredSuccessActivity, CompleteVerifyActivity::class.java).apply {
                putExtra("key_go_to_type", "key_go_to_user")
                startActivity(this)
            }
        })

        viewModel.registered.observe(this, EventObserver {
            if (it) {
                // A false value does nothing; a true one waits 2000 ms on the global UI handler
                // before opening the profile screen and finishing.
                GlobalHandler.getGlobalUiHandler().postDelayed({
                    startActivity(Intent(this@RegisteredSuccessActivity, ProfileActivity::class.java).apply {
                        putExtra("register_for_setting", true)
                    })
                    finish()
                }, 2000)
            }
        })
    }

    override fun initView() {

    }
}
