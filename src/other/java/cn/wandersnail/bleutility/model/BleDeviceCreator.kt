/*
 * Wraps each scanned BluetoothDevice in a BleDevice and flags it as in DFU mode when
 * UuidLib.isDfuMode recognises any of its advertised service UUIDs.
 */
package cn.wandersnail.bleutility.model

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult

import cn.wandersnail.ble.Device
import cn.wandersnail.ble.DeviceCreator
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.util.UuidLib

class BleDeviceCreator : DeviceCreator {
    override fun create(device: BluetoothDevice, result: ScanResult?): Device? {
        val bleDevice = BleDevice(device)
        // A null scan result, record or UUID list leaves the flag at its default, and the loop
        // stops at the first match.
        result?.scanRecord?.serviceUuids?.let {
            for (uuid in it) {
                if (UuidLib.isDfuMode(uuid.uuid)) {
                    bleDevice.isDfuMode = true
                    break
                }
            }
        }
        return bleDevice
    }
}
