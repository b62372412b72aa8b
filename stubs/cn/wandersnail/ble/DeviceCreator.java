// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: lets the app make its own
// Device subclass for every device the library finds.
package cn.wandersnail.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public interface DeviceCreator {
    /**
     * @param scanResult the scan result the device came with, null for a device not found by a scan
     * @return the device, or null to let the library make a plain Device
     */
    Device create(BluetoothDevice device, ScanResult scanResult);
}
