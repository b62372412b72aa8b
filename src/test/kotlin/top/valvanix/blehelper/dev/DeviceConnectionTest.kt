/*
 * Drives the device page opened by DevicePageTestBase against its test peripheral. Connection
 * state is read from the last log entry, from which menu items are visible and from EasyBLE's
 * connection. idle() runs the main looper and can advance its clock, so delayed connection work
 * and timers get their turn. The permission tests cover the dialog shown when BLUETOOTH_CONNECT is
 * missing, and remembering a refusal.
 */
package top.valvanix.blehelper.dev

import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.EasyBLE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import android.Manifest
import android.content.pm.PackageManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.R
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.data.idle

/** Job 1: connect and disconnect from the device page's menu; leaving asks whether to keep the link. */
@RunWith(RobolectricTestRunner::class)
class DeviceConnectionTest : DevicePageTestBase() {

    @Test
    fun connectAndDisconnectFromTheMenu() {
        // The page connects as it opens, and its log already ends with the discovered-services
        // line.
        val activity = openDevicePage(peripheral).get()
        assertEquals(string(R.string.connected_discovered), activity.page.logCell.logs.last().content)
        assertTrue(activity.menuVisible(R.id.menuDisconnect))
        assertFalse(activity.menuVisible(R.id.menuConnect))
        // The MTU request is offered only while connected, and it disappears after the disconnect
        // below.
        assertTrue(activity.menuVisible(R.id.menuReqMtu))

        activity.clickMenu(R.id.menuDisconnect)
        assertEquals(string(R.string.disconnected), activity.page.logCell.logs.last().content)
        assertTrue(activity.menuVisible(R.id.menuConnect))
        assertFalse(activity.menuVisible(R.id.menuReqMtu))
        // A link the user dropped is not taken up again by itself.
        idle(15000)
        assertTrue(activity.menuVisible(R.id.menuConnect))

        activity.clickMenu(R.id.menuConnect)
        // Moving the clock forward lets the connect and service discovery callbacks finish before
        // the log is checked.
        idle(1000)
        assertEquals(string(R.string.connected_discovered), activity.page.logCell.logs.last().content)
        assertTrue(activity.menuVisible(R.id.menuDisconnect))
    }

    @Test
    fun leavingKeepsOrReleasesTheLinkAsChosen() {
        // The controller is kept, not only the activity, so the page can still be inspected after
        // it starts finishing.
        val first = openDevicePage(peripheral)
        first.get().onBackPressed()
        idle()
        // Pressing back asks first with the leave dialog instead of finishing at once.
        assertTrue(shownDialog()!!.window!!.decorView.findText(string(R.string.leave_page_msg)) != null)
        clickDialogText(string(R.string.keep_connection))
        assertTrue(first.get().isFinishing)
        val connection = EasyBLE.getInstance().getConnection(BleDevice(peripheral.device))!!
        // Keeping the link leaves EasyBLE holding it with services discovered, even though the
        // page is gone.
        assertEquals(ConnectionState.SERVICE_DISCOVERED, connection.connectionState)

        // Opened again from the main screen's list of links, the page finds the link as it was.
        val second = openDevicePage(peripheral, connection.device as BleDevice).get()
        assertTrue(second.menuVisible(R.id.menuDisconnect))
        // Finding the Generic Access row shows the reopened page lists the services of the kept
        // link.
        second.row("Generic Access")

        second.onBackPressed()
        idle()
        clickDialogText(string(R.string.disconnect))
        assertTrue(second.isFinishing)
        // Choosing disconnect releases the link completely: it ends RELEASED, EasyBLE no longer
        // returns it, and the peripheral sees no GATT connection.
        assertEquals(ConnectionState.RELEASED, connection.connectionState)
        assertNull(EasyBLE.getInstance().getConnection(connection.device))
        assertFalse(peripheral.gattConnected())
    }

    @Test
    fun withoutTheConnectPermissionThePageAsksBeforeConnecting() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val activity = openDevicePage(peripheral).get()
        // No GATT client exists yet, so no connection is attempted while the permission is
        // missing.
        assertNull(peripheral.gatt)
        clickDialogText("立即授权")
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.BLUETOOTH_CONNECT))
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // Robolectric records the permission request but never answers it. So the test grants the
        // permission and then delivers a granted result itself.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
        idle(1000)
        assertTrue(activity.menuVisible(R.id.menuDisconnect))
        assertTrue(peripheral.gattConnected())
    }

    @Test
    fun aRefusedConnectPermissionIsNotAskedForAgainThatDay() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val first = openDevicePage(peripheral)
        clickDialogText(string(R.string.deny))
        // The first page is taken through pause, stop and destroy, so the refusal has to outlive
        // that page.
        first.pause().stop().destroy()

        openDevicePage(peripheral)
        // The second page shows no dialog, only the toast, and opens no GATT connection, so the
        // refusal is remembered.
        assertNull(shownDialog())
        assertEquals("APP未获得蓝牙连接权限，无法与设备建立连接", ShadowToast.getTextOfLatestToast())
        assertNull(peripheral.gatt)
    }
}
