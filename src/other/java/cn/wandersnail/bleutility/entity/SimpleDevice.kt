/*
 * A reduced name-and-address form of a BleDevice, convertible both ways through valueOf and
 * toBleDevice.
 */
package cn.wandersnail.bleutility.entity

import android.bluetooth.BluetoothAdapter

class SimpleDevice {
    var name = ""
    var address = ""

    fun toBleDevice(adapter: BluetoothAdapter): BleDevice? {
        // Any exception, such as getRemoteDevice rejecting a malformed address, produces null
        // instead of propagating.
        return try {
            val device = BleDevice(adapter.getRemoteDevice(address))
            device.name = name
            device
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        fun valueOf(device: BleDevice): SimpleDevice {
            return SimpleDevice().apply {
                name = device.name
                address = device.address
            }
        }
    }
}
