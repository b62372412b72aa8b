// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: which of Android's scanning
// methods EasyBLE's scan uses.
package cn.wandersnail.ble;

public enum ScannerType {
    /** BluetoothLeScanner.startScan, with the scan configuration's filters and settings. */
    LE,
    /** BluetoothAdapter.startLeScan, unfiltered. */
    LEGACY,
    /** BluetoothAdapter.startDiscovery, whose finds come as ACTION_FOUND broadcasts. */
    CLASSIC
}
