// Stand-in for the maker's SDK (cn.wandersnail.internal.entity), not served: a LiveData value meant to be handled once.
package cn.wandersnail.internal.entity

open class Event<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    /**
     * The content the first time; null afterwards.
     */
    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) {
            return null
        }
        hasBeenHandled = true
        return content
    }
}
