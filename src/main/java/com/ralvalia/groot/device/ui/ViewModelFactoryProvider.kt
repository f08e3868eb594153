/*
 * Lambda wrapper that returns the activity's default ViewModelProvider.Factory, reading it from
 * the activity on each invocation.
 */
package com.ralvalia.groot.device.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(private val activity: ComponentActivity): () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
