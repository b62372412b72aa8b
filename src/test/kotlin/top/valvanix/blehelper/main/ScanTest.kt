package top.valvanix.blehelper.main

import android.content.pm.PackageManager
import android.view.View
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.ui.standard.main.MainActivity
import top.valvanix.blehelper.data.rows

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private fun scanning() = shadowOf(adapter.bluetoothLeScanner).activeScans.isNotEmpty()

    @Test
    fun scanListShowsNameMacAndRssi() {
        readyToScan()
        addAdvertiser("C0:00:00:00:00:01", "Thermo", -52)
        addAdvertiser("C0:00:00:00:00:02", null, -77)
        val main = openMainAndScan()
        assertEquals(listOf("N/A C0:00:00:00:00:02 -77 dBm", "Thermo C0:00:00:00:00:01 -52 dBm"), main.rows().sorted())
    }

    @Test
    fun grantingTheAskedPermissionsStartsTheScan() {
        readyToScan(grant = false)
        addAdvertiser("C0:00:00:00:00:01", "Thermo", -52)
        val main = openMainAndScan()
        val prompt = main.pixelBleScanFragment.binding.layoutLeakPermission
        assertEquals(View.VISIBLE, prompt.visibility)
        main.pixelBleScanFragment.binding.tvReqPermission.performClick()
        latestDialog()!!.window!!.decorView.withText("立即授权").performClick()
        val request = shadowOf(main).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        passTime(13_000)
        assertEquals(View.GONE, prompt.visibility)
        assertEquals(listOf("Thermo C0:00:00:00:00:01 -52 dBm"), main.rows())
    }

    @Test
    fun refusedPermissionIsNotAskedAgainThatDay() {
        readyToScan(grant = false)
        val main = openMainAndScan()
        main.pixelBleScanFragment.binding.tvReqPermission.performClick()
        val dialog = latestDialog()!!
        dialog.window!!.decorView.withText(main.getString(R.string.deny)).performClick()
        assertTrue(BleApp.mmkv().decodeLong("deny_scan_permission_time") > 0)
        main.pixelBleScanFragment.binding.tvReqPermission.performClick()
        assertEquals(null, latestDialog())
        assertEquals("APP未获得搜索、定位、连接权限，无法完成设备搜索", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bluetoothOffAsksTheUserToTurnItOn() {
        readyToScan()
        shadowOf(adapter).setEnabled(false)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        passTime(1000)
        assertEquals("蓝牙未开启，请手动开启蓝牙", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun scanPeriodEndsTheScanAndCyclicScanRestartsIt() {
        readyToScan()
        BleApp.mmkv().encode("scan_period", 4)
        BleApp.mmkv().encode("cyclic_scan", true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        passTime(300)
        assertTrue(scanning())
        passTime(4000)
        assertFalse(scanning())
        passTime(2300)
        assertTrue(scanning())
        // Settings change: no cyclic scan and a period of -1, which means no time limit.
        BleApp.mmkv().encode("cyclic_scan", false)
        BleApp.mmkv().encode("scan_period", -1)
        EventBus.getDefault().post("top.valvanix.blehelper.ACTION_RESCAN")
        passTime(600_000)
        assertTrue(scanning())
    }
}
