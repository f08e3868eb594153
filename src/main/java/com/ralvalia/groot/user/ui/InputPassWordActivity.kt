/*
 * Asks for the current password and checks it with UserApi.checkOldPassword before the user may go
 * on to InputEmailActivity. The button is enabled once the field holds at least six characters,
 * and every edit hides the error text. A true reply opens the email screen, a false reply shows an
 * incorrect-password message, and a request failure shows a separate check-failed message.
 */
package com.ralvalia.groot.user.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.ralvalia.groot.base.ui.abs.BaseActivity
import com.ralvalia.groot.base.ui.utils.isNotNullOrEmpty
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.user.model.api.UserApi
import com.ralvalia.groot.user.ui.databinding.UserInputPassWordBinding

class InputPassWordActivity : BaseActivity() {

    /**
     * Assigned in onCreate; initData and initView depend on it already being set.
     */
    private lateinit var mBinding: UserInputPassWordBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = UserInputPassWordBinding.inflate(layoutInflater, null, false)
        mBinding.lifecycleOwner = this
        mBinding.executePendingBindings()
        setContentView(mBinding.root)
    }

    override fun initData() {

        mBinding.secondaryText.setOnClickListener {
            val oldPw = mBinding.passwordInputView.commonText
            if (oldPw.isNotNullOrEmpty()) {
                UserApi.checkOldPassword(oldPw, object : AsyncCallback<RestResult<Boolean>, Error>() {
                    override fun onSuccess(result: RestResult<Boolean>) {
                        // The Boolean payload of the reply decides between moving on and showing
                        // the incorrect-password text.
                        if(result.result) {
                            // This screen is not finished, so going back from the email screen
                            // returns here.
                            startActivity(Intent(this@InputPassWordActivity , InputEmailActivity::class.java))
                        }else{
                            mBinding.primaryText.visibility = View.VISIBLE
                            mBinding.primaryText.text = getString(R.string.password_incorrect)
                        }
                    }
                    // The error is nullable here and is not read; every failure shows the same
                    // message.
                    override fun onFailure(error: Error?) {
                        mBinding.primaryText.visibility = View.VISIBLE
                        mBinding.primaryText.text = getString(R.string.check_password_failed)
                    }
                })
            }
        }
    }

    override fun initView() {
        mBinding.passwordInputView.editText.hint = SpannableString(getString(R.string.input_password_hint))
        mBinding.passwordInputView.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                mBinding.primaryText.visibility = View.INVISIBLE
                // For example, "abc12" (length 5) leaves the button disabled, while "abc123"
                // (length 6) enables it.
                mBinding.secondaryText.isEnabled = !TextUtils.isEmpty(s.toString()) && s.toString().length >= 6
            }

        })
    }
}
