/*
 * Final screen of the cancellation flow; tapping the submit text logs the user out through
 * UserProxy, and this activity starts no further screen itself.
 */
package com.ralvalia.groot.user.ui

import android.os.Bundle
import com.ralvalia.groot.user.UserProxy
import com.ralvalia.groot.user.base.BaseUserActivity
import com.ralvalia.groot.user.ui.databinding.UserActivityAccountSubmitBinding

class AccountSubmitActivity : BaseUserActivity() {

    lateinit var mBinding: UserActivityAccountSubmitBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = UserActivityAccountSubmitBinding.inflate(layoutInflater, null, false).apply {
            lifecycleOwner = this@AccountSubmitActivity
            executePendingBindings()
        }
        setContentView(mBinding.root)
    }

    override fun initView() {
        // initView relies on mBinding, which onCreate assigns before the content view is set.
        mBinding.submitText.setOnClickListener {
            UserProxy.getInstance().logout()
        }
    }

    override fun initData() {
    }
}
