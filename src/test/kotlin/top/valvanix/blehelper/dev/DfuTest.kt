/*
 * Drives the firmware-update screen under Robolectric. startUpdate opens the device page for a
 * device flagged as in DFU mode, then picks an in-memory zip and taps Start. It returns the DFU
 * activity together with the service intent the tap started. The first test skips the service and
 * pushes progress broadcasts straight into the local broadcast manager. The second test builds and
 * starts the captured intent for real, then waits for its failure to reach the screen. Both tests
 * rely on startUpdate leaving the screen in its updating state, where Back is refused.
 */
package top.valvanix.blehelper.dev

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.R
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.ui.service.PixelBleDfuService
import top.valvanix.blehelper.ui.standard.others.PixelBleDfuActivity
import top.valvanix.blehelper.data.idle
import top.valvanix.blehelper.data.allViews

/** Job 9: firmware update through the served Nordic library. */
@RunWith(RobolectricTestRunner::class)
class DfuTest : DevicePageTestBase() {
    /** A firmware package: the application image and its init packet. */
    private fun firmwareZip(): ByteArray {
        // The zip is built in memory, and use closes the ZipOutputStream before toByteArray runs,
        // so the archive's trailing directory is already written when the bytes are read.
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("application.bin"))
            // The image holds the indices 0 to 255 as toByte wraps them, so 200 becomes -56.
            zip.write(ByteArray(256) { it.toByte() })
            zip.putNextEntry(ZipEntry("application.dat"))
            zip.write(ByteArray(14))
        }
        return out.toByteArray()
    }

    /** From the device page's menu (the device advertises DFU), picks the zip and taps Start. */
    private fun startUpdate(): Pair<PixelBleDfuActivity, Intent> {
        // isDfuMode is set on the BleDevice handed to the page, and the helper's own comment ties
        // that to the DFU menu entry being offered.
        val device = openDevicePage(peripheral, BleDevice(peripheral.device).apply { isDfuMode = true }).get()
        device.pickMenu(R.id.menuDfu)
        // The device page only records the intent it started; the DFU activity is built from that
        // intent by hand and brought to the resumed state through setup.
        val dfu = Robolectric.buildActivity(PixelBleDfuActivity::class.java, shadowOf(device).nextStartedActivity).setup().get()
        // Start stays disabled until a file has been picked.
        assertFalse(dfu.find<View>(R.id.btnAction).isEnabled)
        dfu.find<View>(R.id.btnSelectFile).tap()
        answerPicker(dfu, pickableFile("firmware.zip", firmwareZip()))
        assertTrue(dfu.find<TextView>(R.id.tvPath).text.isNotEmpty())
        dfu.find<View>(R.id.btnAction).tap()
        // After the tap, the action button's label becomes Cancel and file selection is locked.
        // Both tests start from this updating state.
        assertEquals(string(R.string.cancel), dfu.find<TextView>(R.id.btnAction).text.toString())
        assertFalse(dfu.find<View>(R.id.btnSelectFile).isEnabled)
        // nextStartedService takes the intent off the application's queue, so it can be read once;
        // the second test reuses the returned copy to run the service.
        val service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(PixelBleDfuService::class.java.name, service.component!!.className)
        assertEquals(peripheral.address, service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
        return dfu to service
    }

    /**
     * Walks every view of the dialog now shown and looks for a TextView whose text starts with the
     * prefix. If there is no dialog, a null anywhere in the chain makes the comparison with true
     * come out false.
     */
    private fun dialogShows(text: String) = shownDialog()?.window?.decorView?.allViews()
        ?.any { it is TextView && it.text.toString().startsWith(text) } == true

    /** The DFU service's progress broadcast, as the library's listener helper receives it. */
    private fun broadcastProgress(progress: Int) {
        // Sends the same action and device address the service would use, so the listener
        // registered for that device receives it. The speed and part extras are all given 1.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
            Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, peripheral.address)
                .putExtra(DfuBaseService.EXTRA_DATA, progress)
                .putExtra(DfuBaseService.EXTRA_SPEED_B_PER_MS, 1f)
                .putExtra(DfuBaseService.EXTRA_AVG_SPEED_B_PER_MS, 1f)
                .putExtra(DfuBaseService.EXTRA_PART_CURRENT, 1)
                .putExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 1)
        )
        // Runs the main looper so the receiver's UI updates land before the caller asserts.
        idle()
    }

    @Test
    fun progressAndSuccessReportedAndBackBlockedWhileUpdating() {
        val (dfu, _) = startUpdate()
        // While updating, Back only shows a toast and leaves the activity open.
        dfu.onBackPressed()
        assertEquals(string(R.string.dfu_updating), ShadowToast.getTextOfLatestToast())
        assertFalse(dfu.isFinishing)

        broadcastProgress(42)
        assertEquals(42, dfu.find<ProgressBar>(R.id.progressBar).progress)
        assertEquals("42%", dfu.find<TextView>(R.id.tvPercent).text.toString())
        // PROGRESS_COMPLETED is a library constant rather than a percentage, yet the screen maps
        // it to "100%" and a success dialog, and OK then closes the activity.
        broadcastProgress(DfuBaseService.PROGRESS_COMPLETED)
        assertEquals("100%", dfu.find<TextView>(R.id.tvPercent).text.toString())
        assertTrue(dialogShows(string(R.string.update_success)))
        clickDialogText(string(R.string.ok))
        assertTrue(dfu.isFinishing)
    }

    /**
     * The served DFU service really runs. On this JVM it stops early (the library names the files
     * of a zip from the process's working directory, which is "/" only on Android), so what is
     * checked is that its log and its failure reach the screen and that Back works again.
     */
    @Test
    fun theServiceRunsAndItsFailureIsReported() {
        val (dfu, service) = startUpdate()
        // Creates the real service from the captured intent with startId 1. It then works off the
        // main thread, which is why the wait below allows 20000 ms.
        Robolectric.buildService(PixelBleDfuService::class.java, service).create().startCommand(0, 1)
        // The failure text is the failure string plus ": error=" and a code, so only that prefix
        // is matched.
        runUntil("failure reported", timeoutMillis = 20000) { dialogShows(string(R.string.update_failed) + ": error=") }
        // The service's own log line reaching the activity's list shows it actually started.
        assertTrue(dfu.find<ListView>(R.id.lv).logLines().contains("[DFU] DFU service started"))
        // Once the failure is reported, Back is no longer blocked and finishes the screen.
        dfu.onBackPressed()
        assertTrue(dfu.isFinishing)
    }
}
