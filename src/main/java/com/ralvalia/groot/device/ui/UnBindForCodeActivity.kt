/*
 * Unbinds a device once the user has requested and entered a verification code, using the username
 * and token from the launching intent. initView reads those extras and wires up the code input,
 * the hint text (which acts as submit) and the title bar cancel. sendUnbindCode asks the backend
 * for a code and, on success, runs a 120-second countdown on the code button through one shared
 * ValueAnimator. unbindDeviceByCode sends the trimmed code with the token. On success it finishes
 * with RESULT_OK, while cancel finishes with RESULT_CANCELED. Backend errors are shown inline in
 * actionText.
 */
package com.ralvalia.groot.device.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.activity.viewModels
import com.ralvalia.groot.base.ui.dialog.ToastDialog
import com.ralvalia.groot.base.ui.utils.ErrorCodeUtil
import com.ralvalia.groot.base.ui.utils.isNotNullOrEmpty
import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView
import com.ralvalia.groot.device.base.BaseDeviceActivity
import com.ralvalia.groot.device.model.api.DeviceModuleApi
import com.ralvalia.groot.device.ui.databinding.DeviceUnbindForCodeBinding
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.lib.log.Logger

/**
 * Description: 根据验证码解绑设备
 */
class UnBindForCodeActivity : BaseDeviceActivity() {

    /**
     * Both default to empty when the intent extra is missing, and an empty userName makes
     * sendUnbindCode return without a request.
     */
    private var userName: String = ""
    private var token: String = ""
    private val viewModel by viewModels<UnBindForCodeViewModel>()
    /**
     * Null until onCreate inflates the layout, so every access goes through a safe call.
     */
    private var binding: DeviceUnbindForCodeBinding? = null
    /**
     * Counts from 120 down to 0, and the same instance serves every send as well as the cleanup in
     * onDestroy.
     */
    private val animator: ValueAnimator by lazy {
        ValueAnimator.ofInt(120, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting the lifecycle owner lets bound views follow this activity's lifecycle, and
        // pending bindings are flushed before the root becomes the content view.
        val bindingLocal = DeviceUnbindForCodeBinding.inflate(layoutInflater, null, false).apply {
            lifecycleOwner = this@UnBindForCodeActivity
            setViewModel(this@UnBindForCodeActivity.viewModel)
            executePendingBindings()
        }
        binding = bindingLocal
        setContentView(bindingLocal.root)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops countdown callbacks from touching views after destroy, and runCatching
        // keeps any exception from escaping onDestroy.
        kotlin.runCatching {
            if (animator.isStarted || animator.isRunning) {
                animator.cancel()
            }
        }
    }

    override fun initView() {

        userName = intent.getStringExtra("username") ?: ""
        token = intent.getStringExtra("token") ?: ""
        Logger.logError(logTag, "userName: $userName")

        binding?.apply {
            codeInput.setCodeBtnClickListener(onCodeBtnClick)
            codeInput.setListener(UnBindCodeInputListener(this@UnBindForCodeActivity))
            // The hint text doubles as the submit control, and updateSubmitState enables it only
            // when the entered code is non-blank.
            hintText.setOnClickListener(onUnbindClick)
            titleBar.setRightText(getString(R.string.device_unbind_cancel)).setRightClickListener(onCancelClick)
            subtitleText.text = userName
        }

    }

    override fun initData() {
    }

    /**
     * Handlers are function-typed properties so they can be handed straight to click and text
     * listeners.
     */
    val onCodeBtnClick = fun(_: View) {
        sendUnbindCode()
    }

    val onInputChanged = fun(_: Editable) {
        updateSubmitState()
    }

    val onUnbindClick = fun(_: View) {
        unbindDeviceByCode()
    }

    val onCancelClick = fun(_: View) {
        setResult(Activity.RESULT_CANCELED)
        this.finish()
    }


    private fun updateSubmitState() {
        // Clears the previous error message whenever the input changes.
        binding?.actionText?.text = ""
        val hintText: TextView? = binding?.hintText
        val input: VerifiCodeInputView? = binding?.codeInput
        if (hintText == null || input == null) {
            return
        }
        // For example, input "  " trims to empty, so the submit hint is disabled.
        hintText.isEnabled = input.commonText.trim().isNotNullOrEmpty()
    }


    /**
     * 发送解除绑定验证码
     * 用户点击获取验证码后, 调用App后台的发送解绑定验证码的接口。
     * 如果收到的错误码为108302,则弹出提示；失败时显示错误信息。
     * 如果发送成功，则开始120秒的倒计时，倒计时的过程中按钮显示剩余秒数，此时不能再点获取验证码。
     */
    private fun sendUnbindCode() {
        if (userName.isEmpty()) {
            return
        }

        DeviceModuleApi.sendUnbindCode(token, object : AsyncCallback<RestResult<Boolean>, Error>() {
            override fun onFailure(error: Error) {
                Logger.logError("sendUnbindCode", "sendUnbindCode :+ ${error.detail}")
                val errorCode = error.code
                binding?.actionText?.text = ErrorCodeUtil.getErrorMessageByResId(context, errorCode, R.string.device_unbind_code_error)
                // Error 108302 also shows a toast dialog with its own message, in addition to the
                // inline error text.
                if (errorCode == 108302) {
                    ToastDialog.showMessage(this@UnBindForCodeActivity.supportFragmentManager, getString(R.string.device_unbind_code_error_108302))
                }
            }

            override fun onSuccess(data: RestResult<Boolean>) {
                Logger.logError("sendUnbindCode", "sendUnbindCode : Success")
                // Returns quietly if the binding is already gone.
                val bindingLocal = binding ?: return
                val codeInput = bindingLocal.codeInput ?: return
                val originText = codeInput.codeBtnText
                // With linear interpolation over 120 s, the value drops by one per second, so
                // after 30 s the button shows 90.
                animator.setDuration(120 * 1000L)
                val interpolator = LinearInterpolator()
                animator.setInterpolator(interpolator)
                animator.addUpdateListener { valueAnimator ->
                    codeInput.setCodeBtnText("" + valueAnimator.getAnimatedValue() as Int)
                }
                // Start disables the input so no new code can be requested during the countdown.
                // End, which also fires after cancel, re-enables it and restores the original
                // button text.
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        codeInput.setEnabled(false)
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        codeInput.setEnabled(true)
                        codeInput.codeBtnText = originText
                    }
                })
                animator.start()
            }
        })
    }

    /**
     * 根据验证码解绑设备
     */
    private fun unbindDeviceByCode() {
        // The code is null if the binding is gone, and the token is the one taken from the intent.
        DeviceModuleApi.unbindDeviceByCode(binding?.codeInput?.commonText?.trim(), token, object : AsyncCallback<RestResult<Boolean>, Error>() {
            override fun onFailure(error: Error) {
                Logger.logError("unBindDeviceByCode", "unBindDeviceByCode :+ ${error.detail}")
                val errorCode = error.code
                // On failure the screen stays open with the error shown, so the user can retry.
                binding?.actionText?.text = ErrorCodeUtil.getErrorMessageByResId(context, errorCode, R.string.device_unbind_code_error)
            }

            override fun onSuccess(data: RestResult<Boolean>) {
                Logger.logError("unBindDeviceByCode", "unBindDeviceByCode :+ success")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }
}
