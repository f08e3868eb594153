package com.ralvalia.groot.device.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Exposes the activity's ViewModelStore as a lambda. Reads the activity's store on each invoke
 * instead of capturing it once.
 */
class ViewModelStoreProvider(val activity: ComponentActivity) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        // Read on every call; the store belongs to the activity, not to this provider.
        return activity.viewModelStore
    }
}
