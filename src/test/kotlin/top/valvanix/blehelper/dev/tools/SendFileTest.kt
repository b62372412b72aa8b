package top.valvanix.blehelper.dev.tools

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.ui.common.activity.PixelBleSendFileActivity
import top.valvanix.blehelper.ui.standard.dev.PixelBleDeviceActivity

@RunWith(RobolectricTestRunner::class)
class SendFileTest {
    private lateinit var app: BleApp
    private lateinit var peripheral: ToolsPeripheral
    private lateinit var device: PixelBleDeviceActivity

    @Before
    fun setUp() {
        app = bleAppReady()
        peripheral = ToolsPeripheral()
    }

    /** Opens Send file from the device page's menu once a write characteristic is chosen. */
    private fun openSendFile(): PixelBleSendFileActivity {
        device = openDevicePage(peripheral).get()
        chooseWriteTarget(device)
        device.pickMenu(R.id.menuSendFile)
        val intent = shadowOf(device).nextStartedActivity
        assertEquals(PixelBleSendFileActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PixelBleSendFileActivity::class.java, intent).setup().get()
    }

    private fun PixelBleSendFileActivity.pick(name: String, content: ByteArray) {
        find<View>(R.id.btnSelectFile).tap()
        answerPicker(this, pickableFile(name, content))
    }

    @Test
    fun sendsTheFileInMtuSizedPackets() {
        val screen = openSendFile()
        assertFalse(screen.find<View>(R.id.btnSend).isEnabled)
        val content = ByteArray(50) { it.toByte() }
        screen.pick("data.bin", content)
        waitFor("file loaded") { screen.find<View>(R.id.btnSend).isEnabled }
        assertEquals("data.bin (50 B)", screen.find<TextView>(R.id.tvPath).text.toString())

        screen.find<View>(R.id.btnSend).tap()
        waitFor("sent") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.send_file_success) }
        assertArrayEquals(content, peripheral.receivedBytes())
        assertEquals(listOf(20, 20, 10), peripheral.received.map { it.size })
        assertEquals(100, screen.find<ProgressBar>(R.id.progressBar).progress)
        assertEquals(app.getString(R.string.send_file_progress_pattern, 50, 50), screen.find<TextView>(R.id.tvPercent).text.toString())
    }

    @Test
    fun emptyFileRefusedAndLostLinkReported() {
        val screen = openSendFile()
        screen.pick("empty.bin", ByteArray(0))
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.file_empty) }
        assertFalse(screen.find<View>(R.id.btnSend).isEnabled)

        screen.pick("data.bin", ByteArray(30) { 1 })
        waitFor("file loaded") { screen.find<View>(R.id.btnSend).isEnabled }
        device.pickMenu(R.id.menuDisconnect)
        waitFor("disconnected") { device.page.device!!.isDisconnected }
        screen.find<View>(R.id.btnSend).tap()
        waitFor("failure shown") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.send_file_failed) }
        assertEquals(0, peripheral.received.size)
    }
}
