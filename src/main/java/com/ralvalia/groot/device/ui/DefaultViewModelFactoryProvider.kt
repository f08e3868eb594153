package com.ralvalia.groot.device.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Exposes the activity's default ViewModel factory as a lambda. Reads the activity's default
 * factory only when invoked, not when this provider is constructed.
 */
class DefaultViewModelFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
