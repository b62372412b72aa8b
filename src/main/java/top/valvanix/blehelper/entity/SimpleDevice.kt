/*
 * Plain name and address pair that converts to and from BleDevice.
 */
package top.valvanix.blehelper.entity

import android.bluetooth.BluetoothAdapter

class SimpleDevice {
    /**
     * 设备名
     */
    var name: String = ""

    /**
     * 设备的蓝牙地址
     */
    var address: String = ""

    /**
     * Returns null instead of throwing when getRemoteDevice or the BleDevice constructor fails,
     * for example on a malformed address; otherwise the stored name is copied onto the new device.
     */
    fun toBleDevice(adapter: BluetoothAdapter): BleDevice? {
        var bleDevice: BleDevice? = null
        try {
            val remoteDevice = adapter.getRemoteDevice(address)
            bleDevice = BleDevice(remoteDevice)
            bleDevice.name = name
        } catch (ignored: Exception) {
            bleDevice = null
        }
        return bleDevice
    }

    companion object {
        fun valueOf(device: BleDevice): SimpleDevice {
            val simpleDevice = SimpleDevice()
            simpleDevice.name = device.name
            simpleDevice.address = device.address
            return simpleDevice
        }
    }
}
