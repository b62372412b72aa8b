/*
 * Tests the favourites screen opened from Settings. Before each test, two devices are inserted
 * straight through the favourites DAO: one with an alias and auto-connect on, one with neither.
 * row() reads alias, name, address and whether the auto-connect tag is visible, and rows are
 * located by address instead of position. Dialog edits are checked both in the DAO and on screen.
 * Swipes are built from raw touch events. The second test sets the lite flag in MMKV first, which
 * hides the tag and the checkbox but keeps the stored auto-connect value.
 */
package top.valvanix.blehelper.favor

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.clearDatabase
import top.valvanix.blehelper.data.idleUntil
import top.valvanix.blehelper.data.local.AppDatabase
import top.valvanix.blehelper.data.local.entity.FavorDevice
import top.valvanix.blehelper.logs.clickDialogButton
import top.valvanix.blehelper.logs.find
import top.valvanix.blehelper.logs.onDbThread
import top.valvanix.blehelper.logs.openFromSettings
import top.valvanix.blehelper.logs.settle
import top.valvanix.blehelper.logs.showingDialogWith
import top.valvanix.blehelper.ui.common.activity.PixelBleMyFavorActivity

/**
 * My favourites (Settings → my favourites): the saved devices with alias, name, address and the
 * auto-connect tag; a tap edits alias and auto-connect, a swipe removes the device.
 */
@RunWith(RobolectricTestRunner::class)
class MyFavorTest {
    /**
     * Set by open(), so each test must call it before touching recycler.
     */
    private lateinit var activity: PixelBleMyFavorActivity
    /**
     * The getter looks the view up again on each access.
     */
    private val recycler get() = activity.find<RecyclerView>(R.id.recyclerView)
    private val dao get() = AppDatabase.getInstance().favorDeviceDao()

    @Before
    fun setUp() {
        // The database is emptied first so that only these two devices exist; the inserts run on
        // the database thread.
        clearDatabase()
        onDbThread {
            dao.insert(FavorDevice("11:22:33:44:55:66", "Kettle", "Kitchen kettle", true))
            dao.insert(FavorDevice("AA:BB:CC:DD:EE:FF", "Band", "", false))
        }
    }

    private fun open() {
        val intent = openFromSettings(RuntimeEnvironment.getApplication().getString(R.string.my_favor))
        assertEquals(PixelBleMyFavorActivity::class.java.name, intent.component!!.className)
        activity = Robolectric.buildActivity(PixelBleMyFavorActivity::class.java, intent).setup().get()
        // Waits for both items, then settles so the view holders are laid out before row() asks
        // for them.
        idleUntil { recycler.adapter!!.itemCount == 2 }
        settle()
    }

    /** What row [position] shows: alias, name, address, and whether the auto-connect tag is shown. */
    private fun row(position: Int): List<Any> {
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, and the !!
        // then fails the test.
        val view = recycler.findViewHolderForAdapterPosition(position)!!.itemView
        fun text(id: Int) = view.find<TextView>(id).text.toString()
        // Three strings followed by a Boolean, so a whole row can be compared with a single
        // assertEquals.
        return listOf(text(R.id.tvAlias), text(R.id.tvName), text(R.id.tvAddr), view.find<View>(R.id.tvAutoConnect).visibility == View.VISIBLE)
    }

    /**
     * Matches on element 2, the address; first throws if no row has it.
     */
    private fun rowOf(addr: String): Int = (0 until recycler.adapter!!.itemCount).first { row(it)[2] == addr }

    /** Drags row [position] across the screen to the right, as a finger swipe does. */
    private fun swipeAway(position: Int) {
        val row = recycler.findViewHolderForAdapterPosition(position)!!.itemView
        val y = row.top + row.height / 2f
        // Every event reuses this down time, so the events count as one gesture.
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float) =
            recycler.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 10f)
        // Ten moves, each a tenth of the width further right, with 16 ms of settling between them.
        // The gesture ends at the full width, and settle(1000) then lets the swipe finish.
        for (i in 1..10) {
            settle(16)
            touch(MotionEvent.ACTION_MOVE, 10f + i * recycler.width / 10f)
        }
        touch(MotionEvent.ACTION_UP, recycler.width.toFloat())
        settle(1000)
    }

    @Test
    fun listsFavouritesEditsAliasAndAutoConnectAndRemovesBySwipe() {
        open()
        val kettle = rowOf("11:22:33:44:55:66")
        assertEquals(listOf("Kitchen kettle", "Kettle", "11:22:33:44:55:66", true), row(kettle))
        // With two rows, 1 - kettle is the other index: 0 gives 1 and 1 gives 0.
        assertEquals(listOf("", "Band", "AA:BB:CC:DD:EE:FF", false), row(1 - kettle))

        recycler.findViewHolderForAdapterPosition(1 - kettle)!!.itemView.find<View>(R.id.layoutContent).performClick()
        settle()
        val dialog = showingDialogWith(activity.getString(R.string.modify_favor_device))!!
        // The spaces around the alias are trimmed on save, giving "Wrist band".
        dialog.find<EditText>(R.id.etAlias).setText("  Wrist band ")
        // Band starts with auto-connect off, and the click ticks it.
        dialog.find<CheckBox>(R.id.chkAutoConnect).apply { assertFalse(isChecked); performClick() }
        clickDialogButton(activity.getString(R.string.ok))
        // The DAO is polled until the save has landed, then auto-connect is checked.
        idleUntil { onDbThread { dao.load("AA:BB:CC:DD:EE:FF") }!!.alias == "Wrist band" }
        assertTrue(onDbThread { dao.load("AA:BB:CC:DD:EE:FF") }!!.autoConnect)
        idleUntil { row(rowOf("AA:BB:CC:DD:EE:FF"))[0] == "Wrist band" }
        assertEquals(listOf("Wrist band", "Band", "AA:BB:CC:DD:EE:FF", true), row(rowOf("AA:BB:CC:DD:EE:FF")))

        // Cancel leaves the device as it was.
        recycler.findViewHolderForAdapterPosition(rowOf("11:22:33:44:55:66"))!!.itemView.find<View>(R.id.layoutContent).performClick()
        settle()
        showingDialogWith(activity.getString(R.string.modify_favor_device))!!.find<EditText>(R.id.etAlias).setText("changed")
        clickDialogButton(activity.getString(R.string.cancel))
        settle(500)
        // Cancel left the alias typed into the dialog unsaved.
        assertEquals("Kitchen kettle", onDbThread { dao.load("11:22:33:44:55:66") }!!.alias)

        swipeAway(rowOf("11:22:33:44:55:66"))
        idleUntil { onDbThread { dao.load("11:22:33:44:55:66") } == null }
        idleUntil { recycler.adapter!!.itemCount == 1 }
        // The one remaining row is now at position 0.
        assertEquals("AA:BB:CC:DD:EE:FF", row(0)[2])
        swipeAway(0)
        // Once the store is empty the screen says there are no favourites.
        idleUntil { activity.find<View>(R.id.noRecordView).visibility == View.VISIBLE }
        assertEquals(0, recycler.adapter!!.itemCount)
        // The second swipe also removed Band from the DAO.
        assertEquals(null, onDbThread { dao.load("AA:BB:CC:DD:EE:FF") })
    }

    @Test
    fun theLiteVersionHidesAutoConnectAndKeepsItsValue() {
        // The lite flag is set before open() so the screen sees it when it starts.
        BleApp.mmkv().encode("is_current_lite", true)
        open()
        val kettle = rowOf("11:22:33:44:55:66")
        // Kettle's tag is hidden even though its stored auto-connect is true.
        assertEquals(false, row(kettle)[3])
        recycler.findViewHolderForAdapterPosition(kettle)!!.itemView.find<View>(R.id.layoutContent).performClick()
        settle()
        val dialog = showingDialogWith(activity.getString(R.string.modify_favor_device))!!
        // In lite mode the auto-connect checkbox is GONE from the edit dialog.
        assertEquals(View.GONE, dialog.find<View>(R.id.chkAutoConnect).visibility)
        dialog.find<EditText>(R.id.etAlias).setText("Kettle 2")
        clickDialogButton(activity.getString(R.string.ok))
        idleUntil { onDbThread { dao.load("11:22:33:44:55:66") }!!.alias == "Kettle 2" }
        // Saving only the alias keeps auto-connect true.
        assertTrue(onDbThread { dao.load("11:22:33:44:55:66") }!!.autoConnect)
    }
}
