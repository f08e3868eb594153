package com.ralvalia.groot.device.ui

import androidx.lifecycle.ViewModel

/**
 * Description: 根据验证码解绑设备
 */
class UnBindForCodeViewModel : ViewModel() {
}
