/*
 * Checks the scan filter dialog opened from the first row of the main screen's menu. Name or
 * address text, an RSSI bound, a service UUID, named-only and favourites-only each take devices
 * out of the list. Each test registers its advertisers before opening the screen, so one full scan
 * lists them all. The filter helper then edits the dialog, closes it with back and lets another
 * full scan run before the rows are read. The filter is also stored in MMKV and read again by the
 * next main screen.
 */
package top.valvanix.blehelper.main

import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.clearDatabase
import top.valvanix.blehelper.data.idleUntil
import top.valvanix.blehelper.ui.standard.main.MainActivity
import top.valvanix.blehelper.data.rows
import top.valvanix.blehelper.data.allViews

@RunWith(RobolectricTestRunner::class)
class FilterTest {
    @Before
    fun setUp() {
        clearDatabase()
        readyToScan()
    }

    /** Opens the filter dialog from the menu, lets [edit] change it, closes it and scans again. */
    private fun MainActivity.filter(edit: (View) -> Unit) {
        chooseMenu(0)
        val dialog = latestDialog()!!
        edit(dialog.window!!.decorView)
        dialog.onBackPressed()
        // 13 s covers a whole scan of the default 12 s period, so the rescan has ended before the
        // rows are read.
        passTime(13_000)
    }

    @Test
    fun filterTextNarrowsTheListAndIsKept() {
        addAdvertiser("C0:00:00:00:00:01", "Thermo-Sensor", -52)
        addAdvertiser("C0:00:00:00:00:02", "Band", -60)
        val main = openMainAndScan()
        main.filter { view ->
            val text = view.findViewById<EditText>(R.id.etFilter)!!
            text.setText("thermo-sensor")
            // The field keeps at most 8 characters: the 13 of "thermo-sensor" are cut to
            // "thermo-s".
            assertEquals("thermo-s", text.text.toString())
        }
        // Matching ignores case: "thermo-s" keeps Thermo-Sensor and drops Band.
        assertEquals(listOf("Thermo-Sensor C0:00:00:00:00:01 -52 dBm"), main.rows())
        // The filter is stored as JSON under scan_filter, with the text under nameOrAddr.
        assertEquals("thermo-s", JSONObject(BleApp.mmkv().decodeString("scan_filter")!!).getString("nameOrAddr"))
        // The next start of the main screen filters with the kept filter.
        assertEquals(listOf("Thermo-Sensor C0:00:00:00:00:01 -52 dBm"), openMainAndScan().rows())
    }

    @Test
    fun rssiUuidAndNamedOnlyEachDropTheirDevice() {
        // Of the four devices, each one after the first fails exactly one rule: Weak is too faint,
        // the third has no name, and NoService lacks 0x180D.
        addAdvertiser("C0:00:00:00:00:01", "Pass", -52, 0x180D)
        addAdvertiser("C0:00:00:00:00:02", "Weak", -85, 0x180D)
        addAdvertiser("C0:00:00:00:00:03", null, -60, 0x180D)
        addAdvertiser("C0:00:00:00:00:04", "NoService", -55)
        val main = openMainAndScan()
        // Unfiltered, all four are listed.
        assertEquals(4, main.rows().size)
        main.filter { view ->
            view.findViewById<SeekBar>(R.id.sbRssi)!!.progress = 30
            // The dialog's second text field takes the UUID, written as the 16-bit value in hex.
            view.allViews().filterIsInstance<EditText>()[1].setText("180D")
            view.withText(main.getString(R.string.only_name_nonnull)).performClick()
        }
        assertEquals(listOf("Pass C0:00:00:00:00:01 -52 dBm"), main.rows())
    }

    @Test
    fun favouritesOnlyKeepsFavouritesAndTheTextFindsAliases() {
        addAdvertiser("C0:00:00:00:00:01", "Scale", -52)
        addAdvertiser("C0:00:00:00:00:02", "Band", -60)
        val main = openMainAndScan()
        // Row order is not fixed, so the Scale row is picked by its text.
        val row = (0 until 2).map { main.scanList.adapter.getView(it, null, main.scanList) }
            .first { it.withTextOrNull("Scale") != null }
        row.findViewById<View>(R.id.layoutIcon)!!.performClick()
        val favor = latestDialog()!!.window!!.decorView
        favor.findViewById<EditText>(R.id.etAlias)!!.setText("Kitchen")
        favor.withText(main.getString(R.string.ok)).performClick()
        // Waits until the stored favourite shows in the list under its alias.
        idleUntil { main.rows().any { it.startsWith("Kitchen") } }
        main.filter { view ->
            view.withText(main.getString(R.string.only_favor)).performClick()
            view.findViewById<EditText>(R.id.etFilter)!!.setText("kitch")
        }
        // "kitch" matches the alias, not the advertised name Scale, and Band drops out because it
        // is not a favourite.
        assertEquals(listOf("Kitchen C0:00:00:00:00:01 -52 dBm"), main.rows())
    }
}
