/*
 * Builds the library's Device for each scan hit by wrapping the BluetoothDevice in a BleDevice. It
 * sets isDfuMode when any advertised service UUID passes PixelBleUuidLib.isDfuMode.
 */
package top.valvanix.blehelper.model

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.DeviceCreator
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.util.PixelBleUuidLib

/**
 * 蓝牙设备创建者，用于获取是否是DFU固件升级模式
 */
class PixelBleBleDeviceCreator : DeviceCreator {
    override fun create(device: BluetoothDevice, result: ScanResult?): Device {
        val bleDevice = BleDevice(device)
        // A null scan result, scan record or UUID list leaves the iterator null, so the device
        // comes back with isDfuMode untouched.
        val iterator = result?.scanRecord?.serviceUuids?.iterator()
        if (iterator != null) {
            while (iterator.hasNext()) {
                val uuid = iterator.next().uuid
                if(PixelBleUuidLib.isDfuMode(uuid)){
                    bleDevice.isDfuMode = true
                    // The first matching UUID settles it, so the remaining UUIDs are skipped.
                    break
                }
            }
        }
        return bleDevice
    }

}
