// Stand-in for the maker's BLE library, not served: scan callback of its BleManager scanner, in the
// package its caller imports.
package callback;

import cn.wandersnail.ble.Device;

/**
 * BleManager scan events, delivered on the main thread. Error codes as in
 * cn.wandersnail.ble.callback.ScanListener.
 */
public interface ScanCallback {
    void onScanStart();

    void onScanStop();

    /**
     * @param fromCache true when the device was already found earlier in the same scan session
     */
    void onScanResult(Device device, boolean fromCache);

    void onScanError(int errorCode, String errorMsg);
}
