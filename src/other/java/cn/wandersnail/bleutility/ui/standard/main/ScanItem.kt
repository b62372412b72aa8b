/*
 * Holds one scan result: the device, its parsed and raw advertising data, and an optional saved
 * favorite. Sorting is delegated entirely to the device's own ordering.
 */
package cn.wandersnail.bleutility.ui.standard.main

import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.entity.AdvertiseItem
import cn.wandersnail.bleutility.entity.BleDevice

class ScanItem(var isBle: Boolean, val device: BleDevice, var advItems: ArrayList<AdvertiseItem> = arrayListOf(), var advRawData: String = "") : Comparable<ScanItem> {
    var favorDevice: FavorDevice? = null

    override fun compareTo(other: ScanItem): Int {
        return device.compareTo(other.device)
    }
    
}
