/*
 * Wraps a one-argument Kotlin function as a LiveData Observer that forwards each value to it, with
 * equality and hashing taken from the wrapped function.
 */
package top.valvanix.blehelper.ui.main

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

internal class MainActivityObserverAdapter(private val function: (Any?) -> Unit) :
    Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            // Two adapters around the same function count as equal.
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun onChanged(o: Any?) {
        function(o)
    }
}
