package top.valvanix.blehelper.entity

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

import cn.wandersnail.adapter.tree.Node

/**
 * A row of the services tree: a service (level 0, isService) or one of its characteristics
 * (level 1, pId = its service's id). The property flags are filled in by
 * PixelBleBleServiceListAdapter.getPropertiesString. Not a data class: toString() is Object's,
 * unique per row, because it tags the row's read request.
 */
class ServiceItem(
    id: Int,
    pId: Int,
    level: Int,
    isExpand: Boolean,
    val isService: Boolean,
    val service: BluetoothGattService?,
    val characteristic: BluetoothGattCharacteristic?
) : Node<ServiceItem>(id, pId, level, isExpand) {
    /** last value read from the characteristic, or null */
    var value: ByteArray? = null
    var notification = false
    var indication = false
    var hasReadProperty = false
    var hasWriteProperty = false
    var hasNotifyProperty = false
    var hasIndicateProperty = false
}
