/*
 * Collects a new email address and binds it to the current account. The submit button is enabled
 * only while the text passes EmailUtil.isEmail. A tap sends the stored email and the new one to
 * UserApi.modifyTempUserEmail. On success it refreshes account info through UserProxy and only
 * then opens CompleteVerifyActivity; a failed refresh is only logged. On request failure it shows
 * an error text under the input and, for two specific error codes, a dialog, while any edit hides
 * that text again.
 */
package com.ralvalia.groot.user.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.view.View
import com.ralvalia.groot.base.ui.abs.BaseActivity
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog
import com.ralvalia.groot.base.ui.dialog.ConfirmSingleDialog
import com.ralvalia.groot.base.ui.utils.ErrorCodeUtil
import com.ralvalia.groot.base.ui.utils.isNotNullOrEmpty
import com.ralvalia.groot.global.model.entity.AccountInfo
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.common.util.EmailUtil
import com.ralvalia.groot.lib.component.json.GSON
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.groot.user.UserProxy
import com.ralvalia.groot.user.model.SharedPrefsUser
import com.ralvalia.groot.user.model.api.UserApi
import com.ralvalia.groot.user.ui.databinding.UserInputEmailBinding

class InputEmailActivity : BaseActivity() {

    /**
     * Assigned in onCreate, so initData and initView must run after onCreate or the lateinit
     * access throws.
     */
    private lateinit var mBinding: UserInputEmailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and not attached; the binding root becomes the content view at
        // the end of onCreate.
        mBinding = UserInputEmailBinding.inflate(layoutInflater, null, false)
        mBinding.lifecycleOwner = this
        mBinding.executePendingBindings()
        setContentView(mBinding.root)
    }

    override fun initData() {

        mBinding.secondaryText.setOnClickListener {
            val email = mBinding.emailInputView.commonText
            // May be null, in which case the safe call passes null as the old email.
            val accountInfo = SharedPrefsUser.getAccountInfo()
            // An empty field sends nothing; the button is normally disabled then anyway, since an
            // empty string fails the email check.
            if (email.isNotNullOrEmpty()) {
                UserApi.modifyTempUserEmail(accountInfo?.email, email, object :
                    AsyncCallback<RestResult<Void>, Error>() {
                    override fun onSuccess(result: RestResult<Void>?) {
                        // The next screen opens only inside this nested success callback, so
                        // navigation waits for a successful account refresh.
                        UserProxy.getInstance().refreshAccountInfo(object :
                            AsyncCallback<AccountInfo, Error>() {
                            override fun onSuccess(result: AccountInfo) {
                                Logger.logInfo(logTag, "refreshAccountInfo onSuccess:${GSON.toJson(result)}")
                                val intent = Intent(this@InputEmailActivity, CompleteVerifyActivity::class.java)
                                // The key and value are fixed strings that tell
                                // CompleteVerifyActivity which flow it is completing.
                                intent.putExtra(
                                    "key_result_data",
                                    "key_bind_email_data"
                                )
                                startActivity(intent)

                            }
                            override fun onFailure(error: Error) {
                                Logger.logError(logTag, "refreshAccountInfo onFailure:$error")
                            }
                        })
                    }

                    override fun onFailure(error: Error) {
                        Logger.logInfo(logTag, "refreshAccountInfo onFailure:${error.detail}")
                        mBinding.primaryText.visibility = View.VISIBLE
                        // The message is resolved by ErrorCodeUtil from the error code, with
                        // modify_email_failed passed in as well.
                        mBinding.primaryText.text = ErrorCodeUtil.getErrorMessageByResId(context, error.code, R.string.modify_email_failed)
                        // The two code checks are independent, but the codes differ, so at most
                        // one dialog appears; other codes show only the text.
                        if (error.code == 101705){
                            ConfirmSingleDialog.Builder()
                                .setContent(getString(R.string.email_bind_error_tip))
                                .setListener(View.OnClickListener {
                                    // Tapping the dialog's button closes this screen.
                                    finish()
                                }).build().show(supportFragmentManager,null)
                        }
                        // The session is no longer valid: clear the user data and start over from the welcome screen
                        if (error.code == 101305){
                            ConfirmDialog.Builder()
                                .setContent(getString(R.string.relogin_tip))
                                .setConfirm(getString(R.string.confirm)) {
                                    // Closes this task's activities before clearing stored user
                                    // data and opening WelcomeActivity; Cancel only dismisses the
                                    // dialog and leaves the error text showing.
                                    finishAffinity()
                                    SharedPrefsUser.clearUserPrefs()
                                    startActivity(Intent(context, WelcomeActivity::class.java))
                                }
                                .setCancel(getString(R.string.cancel)) {}
                                .build()
                                .show(supportFragmentManager, "confirmDialog")
                        }
                    }
                })
            }
        }
    }

    override fun initView() {
        mBinding.emailInputView.editText.hint = SpannableString(getString(R.string.input_email_hint))
        // Two separate watchers run on every edit: this one hides the error text, and the next one
        // recomputes whether the button is enabled.
        mBinding.emailInputView.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                mBinding.primaryText.visibility = View.INVISIBLE
            }

        })

        mBinding.emailInputView.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                mBinding.secondaryText.isEnabled = EmailUtil.isEmail(s.toString())
            }

        })
    }
}
