/*
 * Drives the favourite icon of a scan row through adding, deleting and auto-connecting a
 * favourite, checking both the stored FavorDevice rows and what the list then shows. The
 * MainScreen rule prepares the app before each test and closes the screen after it. start stores
 * any given favourites and waits until the screen has loaded them, so rows can show aliases from
 * the first scan on. advertise feeds a peripheral to the scan in progress, and rowOf scrolls the
 * list to find a row by its text.
 */
package top.valvanix.blehelper.main

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import cn.wandersnail.ble.EasyBLE
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.awaitValue
import top.valvanix.blehelper.data.idleUntil
import top.valvanix.blehelper.data.local.entity.FavorDevice
import top.valvanix.blehelper.entity.BleDevice

/** Job 5: favourites kept from the scan list of the main screen. */
@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    /**
     * Every test uses the same address, so each one relies on the rule's empty database.
     */
    private val mac = "C4:7F:51:00:00:01"

    @get:Rule
    val screen = MainScreen()

    @Test
    fun addFavouriteWithAliasAndAutoConnectFromScanRow() {
        val main = screen.start()
        advertise(mac, "Thermo", -55)
        // On a row that is not yet a favourite, the icon opens the add dialog; the wait gives the
        // dialog time to show.
        rowOf(main.scanList, "Thermo")!!.child<View>(R.id.layoutIcon).performClick()
        passTime(100)

        val dialog = latestDialog()!!
        dialog.child<EditText>(R.id.etAlias).setText("Kitchen")
        // One click turns auto-connect on, as the stored true below confirms.
        dialog.child<CheckBox>(R.id.chkAutoConnect).performClick()
        tapInDialog(main.getString(R.string.ok))

        // awaitValue waits until the insert has landed, and single fails if more than one row was
        // stored.
        val stored = favourites().loadAll().awaitValue { it.isNotEmpty() }.single()
        // The address and advertised name come from the scan; the alias and auto-connect come from
        // the dialog.
        assertEquals(listOf(mac, "Thermo", "Kitchen", true), listOf(stored.addr, stored.name, stored.alias, stored.autoConnect))
        // The row now shows the alias with the favourite mark; adding alone connects nothing.
        idleUntil { rowOf(main.scanList, "Kitchen") != null }
        val row = rowOf(main.scanList, "Kitchen")!!
        assertEquals(View.VISIBLE, row.child<View>(R.id.tvFavor).visibility)
        // No GATT was opened for the device, even though auto-connect is on.
        assertTrue(shadowOf(adapter.getRemoteDevice(mac)).bluetoothGatts.isEmpty())
    }

    @Test
    fun deleteFavouriteOnlyAfterConfirming() {
        // Stored before the screen opens, so the row already shows the alias.
        val main = screen.start(FavorDevice(mac, "Thermo", "Kitchen", false))
        advertise(mac, "Thermo", -55)
        val icon = rowOf(main.scanList, "Kitchen")!!.child<View>(R.id.layoutIcon)

        // On a favourite, the same icon asks to confirm deletion instead of adding.
        icon.performClick()
        passTime(100)
        assertNotNull(latestDialog()!!.window!!.decorView.withTextOrNull(main.getString(R.string.confirm_delete_favor_msg)))
        tapInDialog(main.getString(R.string.cancel))
        // Cancel gets half a second before the count is checked, so a late delete would still be
        // caught.
        passTime(500)
        assertEquals(1, favourites().loadAll().awaitValue().size)

        icon.performClick()
        passTime(100)
        tapInDialog(main.getString(R.string.ok))
        // Waits until the row is gone from the database; the list row then falls back to the
        // advertised name without the mark.
        favourites().loadAll().awaitValue { it.isEmpty() }
        idleUntil { rowOf(main.scanList, "Thermo") != null }
        assertEquals(View.GONE, rowOf(main.scanList, "Thermo")!!.child<View>(R.id.tvFavor).visibility)
    }

    @Test
    fun autoConnectFavouriteConnectsWhenAManualScanFindsIt() {
        // Auto-connect is on for this favourite.
        val main = screen.start(FavorDevice(mac, "Thermo", "Kitchen", true))
        // The first scan (manual) ends after its 12 s period; a rescan asked for by the settings is
        // not manual, so the favourite is only listed.
        passTime(12_000)
        EventBus.getDefault().post("top.valvanix.blehelper.ACTION_RESCAN")
        passTime(300)
        // The device is heard during the rescan that was not manual.
        val device = advertise(mac, "Thermo", -55)
        assertNotNull(rowOf(main.scanList, "Kitchen"))
        assertTrue(shadowOf(device).bluetoothGatts.isEmpty())

        // Pull to refresh is a manual scan: found again, the favourite connects instead of being listed.
        pullDown(main.pixelBleScanFragment.requireView().child<View>(R.id.refreshLayout))
        advertiseUntil(mac, "Thermo", -55) { shadowOf(device).bluetoothGatts.isNotEmpty() }
        // The library now holds a connection for the device, and the row has left the list.
        assertNotNull(EasyBLE.getInstance().getConnection(BleDevice(device)))
        assertNull(rowOf(main.scanList, "Kitchen"))
    }
}
