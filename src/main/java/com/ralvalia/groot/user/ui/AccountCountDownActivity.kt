/*
 * Second step of the account-cancellation flow: shows the count-down screen and opens
 * AccountSelectAgreementActivity when the count-down text is tapped, without finishing this
 * screen, so back returns here.
 */
package com.ralvalia.groot.user.ui

import android.content.Intent
import android.os.Bundle
import com.ralvalia.groot.user.base.BaseUserActivity
import com.ralvalia.groot.user.ui.databinding.UserActivityAccountCountDownBinding

class AccountCountDownActivity : BaseUserActivity() {

    lateinit var mBinding: UserActivityAccountCountDownBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = UserActivityAccountCountDownBinding.inflate(layoutInflater, null, false).apply {
            lifecycleOwner = this@AccountCountDownActivity
            executePendingBindings()
        }
        setContentView(mBinding.root)
    }

    /**
     * initView reads mBinding, so it must run only after onCreate has assigned the binding, or the
     * lateinit access throws.
     */
    override fun initView() {
        mBinding.titleBar
            .setTitle(getString(R.string.user_account_cancellation))
            .setOnClickListener { finish() }

        mBinding.countDownText.setOnClickListener {
            val intent = Intent(
                this, AccountSelectAgreementActivity::class.java
            )
            startActivity(intent)
        }
    }

    override fun initData() {

    }
}
