package com.ralvalia.groot.device.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Reads the activity's store on each invoke instead of capturing it once.
 */
class ViewModelStoreProvider : Function0<ViewModelStore> {

  private val activity: ComponentActivity

  constructor(activity: ComponentActivity) {
    this.activity=activity
  }

  override fun invoke(): ViewModelStore {
    return this@ViewModelStoreProvider.activity.getViewModelStore()
  }
}
