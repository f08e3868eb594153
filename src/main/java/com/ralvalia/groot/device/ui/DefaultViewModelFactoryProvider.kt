package com.ralvalia.groot.device.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Reads the activity's default factory only when invoked, not when this provider is constructed.
 */
class DefaultViewModelFactoryProvider : Function0<ViewModelProvider.Factory> {

  private val activity: ComponentActivity

  constructor(activity: ComponentActivity) {
    this.activity=activity
  }

  override fun invoke(): ViewModelProvider.Factory {
    return this@DefaultViewModelFactoryProvider.activity.getDefaultViewModelProviderFactory()
  }
}
