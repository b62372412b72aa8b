// Stand-in for the maker's SDK (cn.wandersnail.internal.entity), not served: an Observer that handles each Event once.
package cn.wandersnail.internal.entity

import androidx.lifecycle.Observer

class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let { onEventUnhandledContent(it) }
    }
}
