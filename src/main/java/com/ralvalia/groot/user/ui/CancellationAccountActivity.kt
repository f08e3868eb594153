/*
 * Lets the user begin account cancellation by re-entering their password and checking it through
 * UserApi. Typing in the password field clears the message text and enables the confirm button
 * only while the field holds text. On confirm, the network is checked first, then a loading dialog
 * is shown and every callback branch dismisses it. An accepted password opens one of two next
 * screens depending on getCurrentDevice(); a rejected password or a failed request shows a message
 * in firstText.
 */
package com.ralvalia.groot.user.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import com.ralvalia.groot.base.ui.dialog.ToastDialog
import com.ralvalia.groot.base.ui.utils.isNotNullOrEmpty
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.common.util.NetworkUtil
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.user.base.BaseUserActivity
import com.ralvalia.groot.user.model.api.UserApi
import com.ralvalia.groot.user.ui.databinding.UserActivityCancellationBinding
import com.ralvalia.groot.user.widgets.RyPasswdInputView

class CancellationAccountActivity: BaseUserActivity() {

    /**
     * Assigned in onCreate; being lateinit, reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBinding: UserActivityCancellationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding =
            UserActivityCancellationBinding.inflate(layoutInflater, null, false).apply {
                lifecycleOwner = this@CancellationAccountActivity
                executePendingBindings()
            }
        setContentView(mBinding.root)
    }

    override fun initView() {
        mBinding.titleBar.setTitleText(getString(R.string.cancel_account_title)).setOnBackClickListener {
            finish()
        }
        mBinding.passwordInput.setListener(object : RyPasswdInputView.Listener {
            override fun onTextChanged(s: Editable?) {
                // Any edit wipes an earlier error text, but the view's visibility is left
                // unchanged.
                mBinding.firstText.text = ""
                mBinding.confirmText.isEnabled = mBinding.passwordInput.commonText.toString().isNotNullOrEmpty()
            }
        })
        mBinding.confirmText.setOnClickListener {
            // Checked before showLoadingDialog, so an offline tap shows only a toast and leaves no
            // dialog to dismiss.
            if (!NetworkUtil.isNetworkAvailable(context)){
                ToastDialog.showMessage(supportFragmentManager,getString(R.string.network_not_available))
                return@setOnClickListener
            }
            showLoadingDialog()
            mBinding.passwordInput.commonText.let {
                if (it.isNotNullOrEmpty()) {
                    UserApi.checkOldPassword(
                        it,
                        object : AsyncCallback<RestResult<Boolean>,Error>(){
                            override fun onFailure(errorData: Error?) {
                                // Both onFailure and onSuccess dismiss the loading dialog before
                                // touching any views.
                                dismissLoadingDialogOnUi()
                                mBinding.firstText.visibility = View.VISIBLE
                                // A failed request gets its own message, distinct from the
                                // wrong-password text below.
                                mBinding.firstText.text = getString(R.string.password_check_failed)
                            }

                            override fun onSuccess(result: RestResult<Boolean>) {
                                dismissLoadingDialogOnUi()
                                // Example: true with no current device opens
                                // AccountCountDownActivity; true with a device opens
                                // AccountAttentionActivity; false shows password_wrong. This
                                // activity is not finished, so going back returns here.
                                if (result.result) {
                                    // Without a bound device the countdown page is shown directly
                                    if (getCurrentDevice() == null) {
                                        startActivity(Intent(this@CancellationAccountActivity,AccountCountDownActivity::class.java))
                                    } else {
                                        startActivity(Intent(this@CancellationAccountActivity, AccountAttentionActivity::class.java))
                                    }
                                } else {
                                    mBinding.firstText.visibility = View.VISIBLE
                                    mBinding.firstText.text = getString(R.string.password_wrong)
                                }
                            }

                        }
                    )
                }
            }
        }
    }

    override fun initData() {

    }
}
