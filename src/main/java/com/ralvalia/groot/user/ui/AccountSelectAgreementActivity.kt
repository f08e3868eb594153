/*
 * Agreement step of the cancellation flow: the user must tick the agreement checkbox before the
 * agreement text leads on to AccountVerificationActivity.
 */
package com.ralvalia.groot.user.ui

import android.content.Intent
import android.os.Bundle
import com.ralvalia.groot.user.base.BaseUserActivity
import com.ralvalia.groot.user.ui.databinding.UserAccountSelectAgreementBinding

class AccountSelectAgreementActivity : BaseUserActivity() {

    lateinit var mBinding: UserAccountSelectAgreementBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = UserAccountSelectAgreementBinding.inflate(layoutInflater, null, false).apply {
            lifecycleOwner = this@AccountSelectAgreementActivity
            executePendingBindings()
        }
        setContentView(mBinding.root)
    }

    override fun initView() {
        mBinding.titleBar
            .setTitle(getString(R.string.user_account_cancellation))
            .setOnClickListener { finish() }

        // The text's enabled state mirrors the checkbox, so unticking it disables the next step
        // again.
        mBinding.agreementCheckBox.setOnCheckedChangeListener { _, isChecked ->
            mBinding.agreementText.isEnabled = isChecked
        }

        mBinding.agreementText.setOnClickListener {
            // The checked-change listener fires only on changes, so this check blocks the next
            // step whatever enabled state the text has before the first toggle.
            if (!mBinding.agreementCheckBox.isChecked) return@setOnClickListener

            val intent = Intent(this, AccountVerificationActivity::class.java)
            startActivity(intent)
        }
    }

    override fun initData() {
    }
}
