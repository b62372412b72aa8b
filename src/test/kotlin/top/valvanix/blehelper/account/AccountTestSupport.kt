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
import top.valvanix.blehelper.data.idle
import top.valvanix.blehelper.data.rows
import top.valvanix.blehelper.data.allViews

/** The texts the shown text views under [root] show. */
fun texts(root: View): List<String> =
    root.allViews().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

fun Activity.texts(): List<String> = texts(window.decorView)

/** The view under [root] that shows [text]. */
fun View.withText(text: String): View =
    allViews().firstOrNull { it is TextView && it.text.toString() == text }
        ?: throw AssertionError("nothing shows \"$text\"")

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
