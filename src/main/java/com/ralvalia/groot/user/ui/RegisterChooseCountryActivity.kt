/*
 * Final registration step. The country code arrives through controlViewModel.pendingArea, and the
 * auth token comes from the launching intent. Tapping the text view calls
 * UserProxy.registerByToken with both while a loading dialog shows. Success stores a fresh UUID in
 * registeredUuid, and its observer calls AppRuntime.finishActivities and opens ProfileActivity.
 * Failure shows a dialog whose buttons only close it, so the user can tap again.
 */
package com.ralvalia.groot.user.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.ralvalia.groot.base.ui.abs.BaseActivity
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog
import com.ralvalia.groot.base.ui.utils.ErrorCodeUtil
import com.ralvalia.groot.global.AppRuntime
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.groot.user.UserProxy
import com.ralvalia.groot.user.ui.databinding.UserActivityRegisterChooseCountryBinding
import java.util.UUID

class RegisterChooseCountryActivity : BaseActivity() {
    companion object {
    }

    /**
     * Scoped to this activity by viewModels(), so the same instance serves both LiveData observers
     * in initData.
     */
    val controlViewModel: RegisterActivity.ControlViewModel by viewModels()

    /**
     * Stays an empty string if pendingArea never emits, and that empty value is then sent to
     * registerByToken.
     */
    private var countryCode: String? = ""
    /**
     * Stays an empty string when the intent has no auth_token extra.
     */
    private var authToken: String? = ""
    private lateinit var binding: UserActivityRegisterChooseCountryBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UserActivityRegisterChooseCountryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.titleBar.setBackVisible(false)
            .setTitle(getString(R.string.choose_country_title))
        // Registers this screen with AppRuntime, whose finishActivities is called after a
        // successful registration.
        AppRuntime.addActivity(this)
    }

    override fun initData() {
        controlViewModel.pendingArea.observe(this, Observer {
            Logger.logInfo(logTag, " countryCode=${it.countryCode}")
            countryCode = it.countryCode
        })
        // Only a non-null value navigates; each success writes a new random UUID, so every success
        // is a distinct value.
        controlViewModel.registeredUuid.observe(this, Observer { uuid->
            if(uuid != null) {
                AppRuntime.finishActivities()
                val profile = Intent(this, ProfileActivity::class.java)
                // Tells ProfileActivity it is opened as part of registration.
                profile.putExtra("register_for_setting", true)
                startActivity(profile)
                finish()
            }
        })
        if(intent.hasExtra("auth_token")){
            authToken = intent.getStringExtra("auth_token")
        }

    }

    override fun initView() {
        binding.textView.setOnClickListener {
            Logger.logInfo(logTag, " countryCode=$countryCode")
           showLoadingDialog()
            UserProxy.getInstance().registerByToken(countryCode, authToken, object :
                AsyncCallback<Void, Error>() {
                override fun onSuccess(result: Void?) {
                     dismissLoadingDialogOnUi()
                    // Writing the LiveData, instead of navigating here, routes the success through
                    // the observer set in initData.
                    controlViewModel.registeredUuid.value = UUID.randomUUID()
                }

                override fun onFailure(error: Error) {
                     dismissLoadingDialogOnUi()
                    var message = ErrorCodeUtil.getErrorMessage(context, error.code, getString(R.string.register_failed))
                    // Both buttons have empty handlers, so either one just dismisses the dialog
                    // and leaves the screen ready for another try.
                    ConfirmDialog.Builder()
                        .setContent(message)
                        .setConfirm(getString(R.string.confirm)) {
                        }
                        .setCancel(getString(R.string.cancel)) {
                        }.build().show(supportFragmentManager, "confirmDialog")
                    Logger.logError(logTag, "register:onFailure:$error")
                }
            })
        }
    }

    // Back navigation is blocked on this screen
    override fun onBackPressed() {
    }

}
