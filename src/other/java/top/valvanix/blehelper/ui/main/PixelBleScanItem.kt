/*
 * Wraps one scan result: the device, whether it is BLE, its parsed advertising items and raw
 * advertising string. Ordering is delegated to the device comparison, and favorDevice stays null
 * unless set later.
 */
package top.valvanix.blehelper.ui.main

import top.valvanix.blehelper.data.local.entity.FavorDevice
import top.valvanix.blehelper.entity.AdvertiseItem
import top.valvanix.blehelper.entity.BleDevice

class PixelBleScanItem(
    var isBle:Boolean,
    val device: BleDevice,
    var advItems : ArrayList<AdvertiseItem> = arrayListOf(),
    var advRawData: String = ""
):Comparable<PixelBleScanItem> {

    override fun compareTo(other: PixelBleScanItem): Int {
        return device.compareTo(other.device)
    }

    var favorDevice: FavorDevice? = null
}
