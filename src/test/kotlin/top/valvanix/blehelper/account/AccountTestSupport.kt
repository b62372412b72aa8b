package top.valvanix.blehelper.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the main looper, letting [millis] of its clock pass. */
fun idle(millis: Long = 0) {
    val looper = shadowOf(Looper.getMainLooper())
    looper.idle()
    if (millis > 0) looper.idleFor(Duration.ofMillis(millis))
}

/** Every view under [root], [root] first. */
fun views(root: View): List<View> {
    val found = ArrayList<View>()
    fun walk(v: View) {
        found.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return found
}

/** The texts the shown text views under [root] show. */
fun texts(root: View): List<String> =
    views(root).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

fun Activity.texts(): List<String> = texts(window.decorView)

/** The view under [root] that shows [text]. */
fun View.withText(text: String): View =
    views(this).firstOrNull { it is TextView && it.text.toString() == text }
        ?: throw AssertionError("nothing shows \"$text\"")

/** The rows a list shows once laid out as on a phone screen. */
fun ViewGroup.rows(): List<View> {
    measure(
        View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
    )
    layout(0, 0, 1080, 4000)
    return (0 until childCount).map { getChildAt(it) }
}

fun ViewGroup.row(text: String): View =
    rows().firstOrNull { texts(it).contains(text) } ?: throw AssertionError("no row shows \"$text\"")

/**
 * The activity that [from] started last, checked to be [cls] and then run with the intent it got.
 */
fun <T : Activity> follow(from: Activity, cls: Class<T>): ActivityController<T> {
    val intent: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
    assertEquals(cls.name, intent.component?.className)
    val controller = Robolectric.buildActivity(cls, intent).setup()
    idle()
    return controller
}

fun <T : View> Activity.view(id: Int): T = findViewById<T>(id) ?: throw AssertionError("no view $id")
