package top.valvanix.blehelper.data

import android.os.Looper
import android.view.KeyCharacterMap
import android.view.View
import android.view.ViewGroup
import java.time.Duration
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.util.concurrent.Executors
import org.robolectric.Shadows.shadowOf
import top.valvanix.blehelper.callback.LoadCallback
import top.valvanix.blehelper.data.local.AppDatabase

/**
 * Runs the main looper until [condition] holds. The data sources work on other threads and post
 * their results to the main looper, so the test waits for them here.
 */
fun idleUntil(timeoutMillis: Long = 5000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting")
        Thread.sleep(10)
    }
}

/** The first value of this LiveData (observed forever) that meets [condition]. */
fun <T> LiveData<T>.awaitValue(condition: (T) -> Boolean = { true }): T {
    var latest: T? = null
    var received = false
    val observer = Observer<T> {
        latest = it
        received = true
    }
    observeForever(observer)
    try {
        @Suppress("UNCHECKED_CAST")
        idleUntil { received && condition(latest as T) }
    } finally {
        removeObserver(observer)
    }
    @Suppress("UNCHECKED_CAST")
    return latest as T
}

/** Calls a callback-style load and returns what it delivered, null for onDataNotAvailable. */
fun <T> loadOnce(load: (LoadCallback<T>) -> Unit): T? {
    var result: T? = null
    var done = false
    load(object : LoadCallback<T> {
        override fun onLoaded(t: T) {
            result = t
            done = true
        }

        override fun onDataNotAvailable() {
            done = true
        }
    })
    idleUntil { done }
    return result
}

/** Empties every table of the app's database (Room refuses this on the main thread). */
fun clearDatabase() {
    val executor = Executors.newSingleThreadExecutor()
    try {
        executor.submit { AppDatabase.getInstance().clearAllTables() }.get()
    } finally {
        executor.shutdown()
    }
}

/** Runs the main looper, letting [millis] of its clock pass. */
fun idle(millis: Long = 0) {
    val looper = shadowOf(Looper.getMainLooper())
    looper.idle()
    if (millis > 0) looper.idleFor(Duration.ofMillis(millis))
}

/** This view and every view under it, this one first. */
fun View.allViews(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).allViews() } else emptyList()

/** Types [text] into this view key by key: each key's down and up, as the keyboard sends them. */
fun View.typeKeys(text: String) {
    KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray()).forEach { dispatchKeyEvent(it) }
}

/** The rows a list shows once laid out as on a phone screen. */
fun ViewGroup.rows(): List<View> {
    measure(
        View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
    )
    layout(0, 0, 1080, 4000)
    return (0 until childCount).map { getChildAt(it) }
}
