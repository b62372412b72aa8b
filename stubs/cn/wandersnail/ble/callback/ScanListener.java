// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: listener of EasyBLE's scan.
package cn.wandersnail.ble.callback;

import cn.wandersnail.ble.Device;

/**
 * Scan events, delivered on the main thread. Error codes: 0 location permission missing, 1 location
 * service off, 2 the system failed the scan, 3 scan permission missing, 4 connect permission missing,
 * 5 Bluetooth off, 6 no scanner available.
 */
public interface ScanListener {
    void onScanStart();

    void onScanStop();

    /**
     * @param isConnectedDevice true for a device the system already holds a connection to, reported
     *                          at scan start when the configuration accepts such devices
     */
    void onScanResult(Device device, boolean isConnectedDevice);

    void onScanError(int errorCode, String errorMsg);
}
