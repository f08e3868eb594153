/*
 * LiveData observer that calls its callback only for Event content not yet taken.
 */
package com.ralvalia.lib.common

import androidx.lifecycle.Observer

open class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>) {

        // ?.let also skips null content, so an Event holding null never reaches the callback.
        event?.getContentIfNotHandled()?.let {
                onEventUnhandledContent(it)

        }
    }
}
