/*
 * Last input step before cancelling an account: the user types the numeric code shown in an image
 * and submits it with verifyKey to UserApi.deleteUserDetail. fetchVerifyCode supplies the image
 * and key on each onResume, on an image tap and after every deletion attempt. onTextChanged
 * enables the submit text only while a code is entered. A reply with code 0 opens
 * AccountSubmitActivity; failures put a message in the header, and two error codes also show a
 * dialog leading to another screen.
 */
package com.ralvalia.groot.user.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import com.ralvalia.groot.base.ui.dialog.ConfirmSingleDialog
import com.ralvalia.groot.base.ui.dialog.ToastDialog
import com.ralvalia.groot.base.ui.utils.ErrorCodeUtil
import com.ralvalia.groot.base.ui.utils.isNotNullOrEmpty
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.common.util.NetworkUtil
import com.ralvalia.groot.lib.component.json.GSON
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.groot.user.base.BaseUserActivity
import com.ralvalia.groot.user.model.api.UserApi
import com.ralvalia.groot.user.model.entity.CodeResult
import com.ralvalia.groot.user.model.entity.VerifyCodeForImage
import com.ralvalia.groot.user.ui.databinding.UserAccountVerificationBinding

class AccountVerificationActivity : BaseUserActivity() {

    lateinit var mBinding: UserAccountVerificationBinding
    /**
     * Key paired with the displayed image; it stays null until the first fetch succeeds and is
     * sent on submit even while still null.
     */
    private var verifyKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = UserAccountVerificationBinding.inflate(layoutInflater, null, false).apply {
            lifecycleOwner = this@AccountVerificationActivity
            executePendingBindings()
        }
        setContentView(mBinding.root)
    }

    override fun onResume() {
        super.onResume()
        // Fetching here, not only at creation, gives a fresh image and key each time the screen
        // returns to the foreground.
        fetchVerifyCode()
    }

    override fun initView() {
        mBinding.codeInput.editText.inputType = InputType.TYPE_CLASS_NUMBER

        mBinding.titleBar
            .setTitle(getString(R.string.user_account_cancellation))
            .setOnBackClickListener { finish() }

        mBinding.codeInput.setIsShowImageVerification(true)
        mBinding.codeInput.setImageBtnClickListener { fetchVerifyCode() }
        // Clear the previous error and enable submitting only when a code is entered
        mBinding.codeInput.setListener(AccountVerificationListener(this))

        mBinding.descriptionText.setOnClickListener {
            // The empty check runs before the network check, so an empty code never reaches the
            // server.
            if (mBinding.codeInput.commonText.isNullOrEmpty()) {
                ToastDialog.showMessage(supportFragmentManager, getString(R.string.user_verify_code_empty))

                return@setOnClickListener
            }

            if (!NetworkUtil.isNetworkAvailable(context)) {
                ToastDialog.showMessage(
                    supportFragmentManager, getString(R.string.network_unavailable)
                )
                return@setOnClickListener
            }
            UserApi.deleteUserDetail(verifyKey, mBinding.codeInput.commonText, object :
                AsyncCallback<RestResult<CodeResult>, Error>() {
                override fun onFailure(error: Error) {
                    Logger.logError(logTag, "deleteAccount:onFailure:$error")
                    // The header text comes from ErrorCodeUtil given the error code and the
                    // delete-failed string, and stays until onTextChanged clears it on the next
                    // edit.
                    mBinding.headerText.text = ErrorCodeUtil.getErrorMessageByResId(
                        context, error.code, R.string.user_delete_account_failed
                    )

                    // 101705 opens a dialog whose listener starts CancellationAccountActivity, and
                    // 100407 one whose listener starts a new AccountSecurityActivity; any other
                    // code shows only the header message.
                    if (error.code == 101705) {
                        ConfirmSingleDialog.Builder()
                            .setContent(getString(R.string.user_account_in_cancellation))
                            .setListener {
                                val intent = Intent(
                                    this@AccountVerificationActivity,
                                    CancellationAccountActivity::class.java
                                )
                                startActivity(intent)
                            }.build().show(supportFragmentManager, null)
                    }
                    if (error.code == 100407) {
                        ConfirmSingleDialog.Builder()
                            .setContent(getString(R.string.user_error_account_cannot_delete))
                            .setListener {
                                val intent = Intent(
                                    this@AccountVerificationActivity,
                                    AccountSecurityActivity::class.java
                                )
                                startActivity(intent)
                            }.build().show(supportFragmentManager, null)
                    }
                    // Refreshed after every failure, so the next attempt uses a new image and key.
                    fetchVerifyCode()
                }

                override fun onSuccess(result: RestResult<CodeResult>?) {
                    Logger.logError(logTag, "deleteAccount: success ${result?.result}")
                    // Refreshed before the result is checked, so it happens on every success
                    // whatever code comes back.
                    fetchVerifyCode()
                    result?.result?.let {
                        // Only code 0 moves on; any other code shows the operation-failed toast,
                        // and a null result or payload does nothing beyond the refresh above.
                        if (it.code == 0) {
                            val intent =
                                Intent(
                                    this@AccountVerificationActivity,
                                    AccountSubmitActivity::class.java
                                )
                            startActivity(intent)
                        } else {
                            ToastDialog.showMessage(
                                supportFragmentManager, getString(R.string.operation_failed)
                            )
                        }
                    }
                }
            })
        }
    }

    /**
     * On success the image and verifyKey are updated together; a failure is only logged and keeps
     * the old image and key.
     */
    private fun fetchVerifyCode() {
        UserApi.getImageVerifyCode(object :
            AsyncCallback<RestResult<VerifyCodeForImage>, Error>() {
            override fun onFailure(error: Error) {
                Logger.logError(logTag, "fetchVerifyCodeForImage:onFailure:$error")
            }

            override fun onSuccess(result: RestResult<VerifyCodeForImage>?) {
                Logger.logError(
                    logTag, "fetchVerifyCodeForImage:onSuccess:${GSON.toJson(result)}"
                )
                result?.result?.let {
                    mBinding.codeInput.setImageForVerification(it.img)
                    verifyKey = it.key
                }
            }
        })
    }


    override fun initData() {

    }

    companion object {
        /** Called by AccountVerificationListener for each edit of the code. */
        @JvmStatic
        fun onTextChanged(activity: AccountVerificationActivity, s: Editable) {
            activity.mBinding.headerText.text = ""
            // Reads commonText from the input view rather than s, so the enabled state follows the
            // field's current text.
            activity.mBinding.descriptionText.isEnabled =
                activity.mBinding.codeInput.commonText.isNotNullOrEmpty()
        }
    }
}
