/*
 * Tests the send-file screen opened from the device page menu once a write characteristic is
 * chosen. openSendFile keeps the device page in a field so a test can disconnect it while the send
 * screen is still open. One test checks that a 50-byte file goes out as packets of 20, 20 and 10
 * bytes, with progress ending at 100. The other checks that an empty file is refused, and that a
 * lost link fails the send with nothing written.
 */
package top.valvanix.blehelper.dev

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.R
import top.valvanix.blehelper.ui.common.activity.PixelBleSendFileActivity
import top.valvanix.blehelper.ui.standard.dev.PixelBleDeviceActivity

/** Job 10: a file sent to the chosen write characteristic. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PeripheralGatt::class])
class SendFileTest : DevicePageTestBase() {
    /**
     * Set by openSendFile, which each test calls first.
     */
    private lateinit var device: PixelBleDeviceActivity

    /** Opens Send file from the device page's menu once a write characteristic is chosen. */
    private fun openSendFile(): PixelBleSendFileActivity {
        device = openDevicePage(peripheral).get()
        device.chooseWriteTarget()
        device.pickMenu(R.id.menuSendFile)
        val intent = shadowOf(device).nextStartedActivity
        assertEquals(PixelBleSendFileActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PixelBleSendFileActivity::class.java, intent).setup().get()
    }

    private fun PixelBleSendFileActivity.pick(name: String, content: ByteArray) {
        find<View>(R.id.btnSelectFile).tap()
        answerPicker(this, pickableFile(name, content))
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun sendsTheFileInMtuSizedPackets() {
        val screen = openSendFile()
        assertFalse(screen.find<View>(R.id.btnSend).isEnabled)
        val content = ByteArray(50) { it.toByte() }
        screen.pick("data.bin", content)
        // Send is enabled once the picked file has been read.
        settle { screen.find<View>(R.id.btnSend).isEnabled }
        // The label shows the file name and its size in bytes.
        assertEquals("data.bin (50 B)", screen.find<TextView>(R.id.tvPath).text.toString())

        screen.find<View>(R.id.btnSend).tap()
        settle { toast() == string(R.string.send_file_success) }
        assertArrayEquals(content, peripheral.writtenBytes())
        // Each write carries at most 20 bytes, so 50 bytes split into 20, 20 and 10.
        assertEquals(listOf(20, 20, 10), peripheral.writes.map { it.first.size })
        assertEquals(100, screen.find<ProgressBar>(R.id.progressBar).progress)
        // The pattern is filled with bytes sent and total bytes, both 50.
        assertEquals(string(R.string.send_file_progress_pattern, 50, 50), screen.find<TextView>(R.id.tvPercent).text.toString())
    }

    @Test
    fun emptyFileRefusedAndLostLinkReported() {
        val screen = openSendFile()
        screen.pick("empty.bin", ByteArray(0))
        // An empty file only brings the file_empty toast, and Send stays disabled.
        settle { toast() == string(R.string.file_empty) }
        assertFalse(screen.find<View>(R.id.btnSend).isEnabled)

        screen.pick("data.bin", ByteArray(30) { 1 })
        settle { screen.find<View>(R.id.btnSend).isEnabled }
        // The link is cut from the device page while the send screen stays open with a valid file.
        device.pickMenu(R.id.menuDisconnect)
        settle { device.page.device!!.isDisconnected }
        screen.find<View>(R.id.btnSend).tap()
        settle { toast() == string(R.string.send_file_failed) }
        // The failed send wrote nothing to the peripheral.
        assertEquals(0, peripheral.writes.size)
    }
}
