package top.valvanix.blehelper.logs

import android.app.Activity
import android.app.Dialog
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import cn.wandersnail.ble.EasyBLE
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import top.valvanix.blehelper.PixelBleAppLog
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.local.AppDatabase
import top.valvanix.blehelper.data.local.entity.Logs
import top.valvanix.blehelper.entity.SettingItem
import top.valvanix.blehelper.ui.standard.others.PixelBleSettingsActivity

/** Milliseconds of a local "yyyy-MM-dd HH:mm:ss.SSS" time (the log day is taken in the default zone). */
fun at(time: String): Long = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).parse(time)!!.time

/** Runs [block] on a worker thread and waits for it (Room refuses the main thread). */
fun <T> onDbThread(block: () -> T): T {
    val executor = Executors.newSingleThreadExecutor()
    try {
        return executor.submit(block).get()
    } finally {
        executor.shutdown()
    }
}

/**
 * As in a new process: the BLE library has no logger and nothing bound, and the app's logger is
 * off, so no scan or connection left by an earlier test adds lines.
 */
fun resetBle() {
    EasyBLE.getInstance().setLogger(null)
    PixelBleAppLog.instance.setEnabled(false)
    EasyBLE.getInstance().destroy()
}

/** Stores log lines as the app's log source does, one row each. */
fun storeLogs(vararg logs: Logs) = onDbThread { logs.forEach { AppDatabase.getInstance().logsDao().insert(it) } }

/** The stored days, newest first, as the log manager loads them. */
fun storedDays(): List<String> = onDbThread { AppDatabase.getInstance().logsDao().loadAllDates() }

/**
 * Plays the media store's Downloads collection, where exports go: every entry the app opens for
 * writing lands in memory, in the returned list, newest last.
 */
fun captureDownloads(resolver: ContentResolver): List<ByteArrayOutputStream> {
    val written = CopyOnWriteArrayList<ByteArrayOutputStream>()
    for (id in 1..100) {
        shadowOf(resolver).registerOutputStreamSupplier(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/$id")) {
            ByteArrayOutputStream().also { written.add(it) }
        }
    }
    return written
}

/** Lets the main looper run posted work and frames (layout, animations) for [millis] of its clock. */
fun settle(millis: Long = 100) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** The view [id] of this screen, dialog or row (the platform's lookups are typed nullable). */
inline fun <reified T : View> Activity.find(id: Int): T = findViewById<T>(id)!!
inline fun <reified T : View> Dialog.find(id: Int): T = findViewById<T>(id)!!
inline fun <reified T : View> View.find(id: Int): T = findViewById<T>(id)!!

/** The text of the TextView [id] in each row the list shows. */
fun ListView.rowTexts(id: Int): List<String> =
    (0 until adapter.count).map { adapter.getView(it, null, this).find<TextView>(id).text.toString() }

/** Taps row [position] of the list, as a finger on the row would. */
fun ListView.tapRow(position: Int) {
    performItemClick(adapter.getView(position, null, this), position, adapter.getItemId(position))
}

/** Opens Settings and taps the row labelled [label], as the user reaches the screen; returns what it starts. */
fun openFromSettings(label: String): Intent {
    val settings = Robolectric.buildActivity(PixelBleSettingsActivity::class.java).setup().get()
    val rows = settings.find<ListView>(R.id.listView)
    rows.tapRow((0 until rows.adapter.count).first { (rows.adapter.getItem(it) as SettingItem).content == label })
    return shadowOf(settings).nextStartedActivity
}

private fun Dialog.textView(text: String): TextView? {
    val found = ArrayList<View>()
    window!!.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    return found.filterIsInstance<TextView>().lastOrNull { it.text.toString() == text && it.isShown }
}

/** The newest showing dialog that shows [text], or null. */
fun showingDialogWith(text: String): Dialog? =
    ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.textView(text) != null }

/** Taps the button labelled [text] in the newest showing dialog that has one. */
fun clickDialogButton(text: String) {
    val dialog = showingDialogWith(text) ?: throw AssertionError("no dialog shows \"$text\"")
    dialog.textView(text)!!.performClick()
    settle()
}
