/*
 * Drives email verification for the stored account. A new intent reloads the account from
 * SharedPrefsUser, and a "key_result_data" extra sets the agreed event. The agreed event sends a
 * code to the account's email and starts a countdown on the timer text. The verifyDone event
 * confirms the typed code, refreshes the account, then routes through navigateAfterVerify. The
 * back button, the title-bar back and a finished verification all leave the screen through
 * navigateAfterVerify, so each depends on the "key_go_to_type" extra.
 */
package com.ralvalia.groot.user.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Toast
import com.ralvalia.groot.base.ui.abs.BaseActivity
import com.ralvalia.groot.base.ui.utils.ErrorCodeUtil
import com.ralvalia.groot.base.ui.utils.isNotNullOrEmpty
import com.ralvalia.groot.global.AppRuntime
import com.ralvalia.groot.global.model.entity.AccountInfo
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.component.json.GSON
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.groot.model.CompleteVerifyViewModel
import com.ralvalia.groot.user.UserProxy
import com.ralvalia.groot.user.model.SharedPrefsUser
import com.ralvalia.groot.user.model.api.UserApi
import com.ralvalia.groot.user.model.entity.VerifyCode
import com.ralvalia.groot.user.ui.databinding.UserLayoutCompleteVerifyBinding
import com.ralvalia.lib.common.EventObserver

class CompleteVerifyActivity : BaseActivity() {

    private lateinit var binding : UserLayoutCompleteVerifyBinding
    /**
     * Created on first access, which happens in onCreate when it is assigned to the binding.
     */
    private val viewModel by lazy {
        CompleteVerifyViewModel()
    }
    /**
     * Only "key_go_to_user" and "key_go_to_back" are handled. A missing or other value makes
     * navigateAfterVerify do nothing, so back and a finished verification leave the user on this
     * screen.
     */
    private val goToType by lazy {
        intent.getStringExtra("key_go_to_type")
    }

    // Countdown from 120 seconds for resending the verification code
    private val animator : ValueAnimator by lazy {
        // One instance is shared by every resend, so its listeners are cleared and attached again
        // before each start.
        ValueAnimator.ofInt(120,0)
    }


    /**
     * super is not called, so the default back behaviour never runs here.
     */
    override fun onBackPressed() {
        navigateAfterVerify()
    }
    private fun navigateAfterVerify() {
        when (goToType) {
            "key_go_to_user" -> {
                // Other open activities are closed before ProfileActivity starts with
                // "register_for_setting" set to true, and then this screen finishes too.
                AppRuntime.finishActivities()
                startActivity(Intent(this, ProfileActivity::class.java).apply {
                    this.putExtra("register_for_setting",true)
                })
                finish()
            }
            "key_go_to_back" -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UserLayoutCompleteVerifyBinding.inflate(layoutInflater, null, false)
        binding.viewModel = viewModel
        // Pending bindings run before setContentView, so layout expressions see the view model on
        // the first frame.
        binding.executePendingBindings()
        setContentView(binding.root)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from cancelling is swallowed. Cancelling also fires onAnimationEnd, which
        // re-enables the timer text and resets its label.
        runCatching {
            if(animator.isStarted){
                animator.cancel()
            }else if(animator.isRunning){
                animator.cancel()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Logger.logInfo(logTag,"onNewIntent")
        // The email used by both API calls is read from this account.
        viewModel.setAccount(SharedPrefsUser.getAccountInfo())
        // Only the presence of the extra matters, and its value is unused. Setting agreed to true
        // makes the observer send a verification code.
        intent?.getStringExtra("key_result_data")?.let {
            binding.helpText.text = getString(R.string.E0)
            viewModel.setAgreed(true)
        }
    }

    override fun initData() {
        observeViewModel()
    }
    private fun observeViewModel(){
        viewModel.agreed.observe(this,EventObserver{
            // A false event is ignored, so only true requests a code.
            if(!it) return@EventObserver
            // The email is null if no account has been set yet.
            UserApi.sendVerifyCode(viewModel.account.value?.peekContent()?.email,object :
                AsyncCallback<RestResult<VerifyCode>,Error>(){
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: RestResult<VerifyCode>) {
                    Logger.logInfo(logTag,"code: ${GSON.toJson(data.result)}")
                    // An expiry of zero or less is treated like a failure and shows the same
                    // message as onFailure.
                    if(data.result.expiresIn.toInt() <= 0){
                        Toast.makeText(this@CompleteVerifyActivity, getString(R.string.Z1), Toast.LENGTH_SHORT).show()
                    }else{
                        Toast.makeText(this@CompleteVerifyActivity, getString(R.string.a2), Toast.LENGTH_SHORT).show()
                        binding.timerText.apply {
                            text.toString()
                            // 120 * 1000 gives 120000 ms. With the linear interpolator from 120 to
                            // 0, the value drops one per second, so after 30 s the text reads
                            // "90s".
                            animator.duration = 120*1000.toLong()
                            val interpolator = LinearInterpolator()
                            animator.interpolator = interpolator
                            // Clearing listeners first keeps repeated sends from stacking handlers
                            // on the shared animator.
                            animator.removeAllUpdateListeners()
                            animator.removeAllListeners()
                            animator.addUpdateListener {
                                text = "${it.animatedValue as Int}s"
                            }
                            animator.addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationStart(animation: Animator) {
                                    // The timer text stays disabled while the countdown runs.
                                    // onAnimationEnd re-enables it and restores the label.
                                    isEnabled = false
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    isEnabled = true
                                    text = getString(R.string.y0)
                                }
                            })
                            animator.start()
                        }
                    }
                }

                override fun onFailure(error: Error) {
                    Logger.logInfo(logTag,"error: ${error.detail}")
                    Toast.makeText(this@CompleteVerifyActivity, getString(R.string.Z1), Toast.LENGTH_SHORT).show()
                }
            })

        })
        viewModel.verifyDone.observe(this,EventObserver{
            if(!it) return@EventObserver
            // If the code is empty, no request is made and nothing is shown.
            val code = binding.codeInputView.commonText
            if(code.isNotNullOrEmpty()){
                UserApi.confirmTmpEmail(viewModel.account.value?.peekContent()?.email,code,object : AsyncCallback<RestResult<Void>,Error>(){
                    override fun onSuccess(data: RestResult<Void>?) {
                        Logger.logError(logTag,"sureEmail onSuccess: success")
                        // Navigation happens only after the account refresh succeeds. A refresh
                        // failure is only logged, and the user stays on this screen.
                        UserProxy.getInstance().refreshAccountInfo(object : AsyncCallback<AccountInfo, Error>(){
                            override fun onSuccess(data: AccountInfo) {
                                Logger.logInfo(logTag,"refreshAccountInfo onSuccess:${GSON.toJson(data)}")
                                navigateAfterVerify()

                            }

                            override fun onFailure(error: Error) {
                                Logger.logError(logTag,"refreshAccountInfo onFailure:$error")
                            }
                        })
                    }

                    override fun onFailure(error: Error) {
                        Logger.logError(logTag,"sureEmail onFailure:$error")
                        binding.descriptionText.visibility = View.VISIBLE
                        // The message is looked up from the error code, with R.string.C1 as the
                        // fallback. The text watcher hides it again on the next edit.
                        binding.descriptionText.text = ErrorCodeUtil.getErrorMessageByResId(context,
                            error.code,
                            R.string.C1)
                    }
                })
            }

        })
        viewModel.refresh.observe(this,EventObserver{
            if(!it) return@EventObserver
            // This activity is not finished, so it stays on the back stack under the password
            // screen.
            startActivity(Intent(this, InputPassWordActivity::class.java))
        })
    }

    override fun initView() {
        binding.titleBar.setOnBackClickListener {
            navigateAfterVerify()
        }
        binding.codeInputView.setIsShowImageVerification(false)
        binding.codeInputView.editText.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Any edit hides the last error, and submit is enabled only while the input is
                // non-empty.
                binding.descriptionText.visibility = View.INVISIBLE
                binding.submitText.isEnabled = s.toString().isNotNullOrEmpty()
            }

        })
        // Limits the keyboard to digits.
        binding.codeInputView.editText.inputType = InputType.TYPE_CLASS_NUMBER
    }

    companion object

}
