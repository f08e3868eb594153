/*
 * Shows the account security menu and sends each item to the next screen. The first two items both
 * open AccountSafeActivity and differ only in the is_show_third extra. The third checks the
 * network, shows a loading dialog and asks UserApi.checkDeleteAccount whether deletion is allowed
 * before opening CancellationAccountActivity. The footer asks for confirmation, then logs out
 * through UserProxy.
 */
package com.ralvalia.groot.user.ui

import android.content.Intent
import android.os.Bundle
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog
import com.ralvalia.groot.base.ui.dialog.ConfirmSingleDialog
import com.ralvalia.groot.base.ui.dialog.ToastDialog
import com.ralvalia.groot.base.ui.utils.ViewUtils
import com.ralvalia.groot.global.AppRuntime
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.common.util.NetworkUtil
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.groot.user.UserProxy
import com.ralvalia.groot.user.base.BaseUserActivity
import com.ralvalia.groot.user.model.SharedPrefsUser
import com.ralvalia.groot.user.model.api.UserApi
import com.ralvalia.groot.user.ui.databinding.UserActivityAccountSecurityBinding

class AccountSecurityActivity : BaseUserActivity() {

    private lateinit var mBinding: UserActivityAccountSecurityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = UserActivityAccountSecurityBinding.inflate(layoutInflater, null, false)
            .apply {
                lifecycleOwner = this@AccountSecurityActivity
                executePendingBindings()
            }
        setContentView(mBinding.root)
    }

    /**
     * Runs on each return to this screen, so a change in the stored account info is shown; a null
     * account info leaves the icon as it was, and a verified email passes 0 instead of the
     * drawable.
     */
    override fun onResume() {
        super.onResume()
        SharedPrefsUser.getAccountInfo()?.let {
            mBinding.firstItem.setEndIcon(if (it.isEmailVerified) 0 else R.drawable.user_ic_email_unverified)
        }
    }

    override fun initView() {
        // The shadow layout is visible only when at least one of the four login options in
        // AppRuntime is available.
        ViewUtils.setVisibleIf(
            AppRuntime.hasGoogleLogin || AppRuntime.hasMiLogin || AppRuntime.hasWeChatLogin || AppRuntime.hasFacebookLogin,
            mBinding.shadowLayout
        )

        mBinding.titleBar
            .setTitle(getString(R.string.user_account_security))
            .setOnBackClickListener { finish() }

        mBinding
            .firstItem.setOnClickListener {
                val intent = Intent(this, AccountSafeActivity::class.java)
                // false here and true on the second item is the only difference between the two
                // ways into AccountSafeActivity.
                intent.putExtra("is_show_third", false)
                startActivity(intent)
            }

        mBinding
            .secondItem.setOnClickListener {
                val intent = Intent(this, AccountSafeActivity::class.java)
                intent.putExtra("is_show_third", true)
                startActivity(intent)
            }


        mBinding.thirdItem.setOnClickListener {
            // Checked first, so no request or loading dialog starts while offline.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                ToastDialog.showMessage(supportFragmentManager, getString(R.string.network_unavailable))
                return@setOnClickListener
            }

            showLoadingDialog()
            UserApi.checkDeleteAccount(object :
                AsyncCallback<RestResult<Boolean>, Error>() {
                // Every failure hides the loading dialog and is logged; only error code 100407
                // also shows a single-button dialog, and other errors leave the user here with no
                // message.
                override fun onFailure(error: Error) {
                    dismissLoadingDialogOnUi()
                    Logger.logError(logTag, "checkDeleteAccount:onFailure:$error")
                    if (error.code == 100407) {
                        ConfirmSingleDialog.Builder()
                            .setContent(getString(R.string.user_error_account_cannot_delete))
                            .build().show(supportFragmentManager, null)
                    }
                }

                override fun onSuccess(result: RestResult<Boolean>?) {
                    dismissLoadingDialogOnUi()
                    Logger.logError(logTag, "checkDeleteAccount success")
                    // A null result or flag counts as false, so the cancellation screen opens only
                    // on true.
                    if (result?.result ?: false) {
                        val intent = Intent(
                            this@AccountSecurityActivity,
                            CancellationAccountActivity::class.java
                        )
                        startActivity(intent)
                    }
                }
            })
        }

        mBinding.footerText.setOnClickListener {
            // Logout runs only from the confirm listener, so dismissing the dialog leaves the
            // session as it is.
            ConfirmDialog.Builder()
                .setContent(getString(R.string.user_logout_confirm))
                .setConfirmListener { UserProxy.getInstance().logout() }
                .build().show(supportFragmentManager, "confirmDialog")
        }
    }

    override fun initData() {
    }

}
