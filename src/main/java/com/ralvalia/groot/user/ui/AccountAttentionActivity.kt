/*
 * Shows the first account-cancellation screen, titled with the cancellation string, and moves the
 * user on to AccountCountDownActivity when the content text is tapped; the back button finishes
 * it.
 */
package com.ralvalia.groot.user.ui

import android.content.Intent
import android.os.Bundle
import com.ralvalia.groot.user.base.BaseUserActivity
import com.ralvalia.groot.user.ui.databinding.UserActivityAccountAttentionBinding

class AccountAttentionActivity : BaseUserActivity() {

    lateinit var mBinding: UserActivityAccountAttentionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding gets this activity as its lifecycle owner, and pending bindings run at once,
        // before the root view is set as content.
        mBinding = UserActivityAccountAttentionBinding.inflate(layoutInflater, null, false).apply {
            lifecycleOwner = this@AccountAttentionActivity
            executePendingBindings()
        }
        setContentView(mBinding.root)
    }

    override fun initView() {
        mBinding.titleBar
            .setTitle(getString(R.string.user_account_cancellation))
            .setOnBackClickListener { finish() }

        mBinding.contentText.setOnClickListener {
            val intent = Intent(this, AccountCountDownActivity::class.java)
            startActivity(intent)
        }
    }

    override fun initData() {
    }
}
