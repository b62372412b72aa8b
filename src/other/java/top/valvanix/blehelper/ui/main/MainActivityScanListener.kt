/*
 * Forwards scan list events to MainActivity. Choosing advertise data opens the end drawer and
 * hands the item to EventBus, while the favorite actions open the matching dialog.
 */
package top.valvanix.blehelper.ui.main

import androidx.core.view.GravityCompat

import org.greenrobot.eventbus.EventBus

import top.valvanix.blehelper.entity.BleDevice

class MainActivityScanListener(
    private val adapter: PixelBleScanListAdapter,
    private val activity: MainActivity
) : PixelBleScanListAdapter.Listener {
    override fun onAdvertiseDataSelect(item: PixelBleScanItem) {
        activity.binding.q.openDrawer(GravityCompat.END)
        EventBus.getDefault().q(item)
    }

    override fun onConnectClick(device: BleDevice) {
        // The device leaves the scan list before the activity moves to its device page.
        adapter.removeDevice(device)
        activity.navigateToDeviceActivity(device)
    }

    override fun onPreAddToFavor(device: BleDevice) {
        activity.showAddToFavorDialog(device)
    }

    override fun onPreDeleteFavor(address: String) {
        activity.showDeleteFavorDeviceDialog(address)
    }
}
