/*
 * Holds one scan-list entry: the scanned device, its parsed advertisement items and raw
 * advertisement data, plus an optional saved favourite record. Ordering delegates entirely to the
 * device's compareTo, so sorting ignores every other field.
 */
package top.valvanix.blehelper.ui.standard.main

import top.valvanix.blehelper.data.local.entity.FavorDevice
import top.valvanix.blehelper.entity.AdvertiseItem
import top.valvanix.blehelper.entity.BleDevice

/**
 * 扫描列表的每一项。包含了扫描设备的信息和BLE设备的一些数据
 */
class PixelBleScanItem(
    var isBle: Boolean,
    val device: BleDevice,
    var advItems: ArrayList<AdvertiseItem> = ArrayList(),
    var advRawData: String = ""
) : Comparable<PixelBleScanItem> {
    var favorDevice: FavorDevice? = null
    override fun compareTo(other: PixelBleScanItem): Int {
        return device.compareTo(other.device)
    }
}
