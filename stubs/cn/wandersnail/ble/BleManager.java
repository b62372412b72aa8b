// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: the basic scanner, with its
// own settings and a cache of the devices found in a scan session. It uses the application EasyBLE
// is initialised with.
package cn.wandersnail.ble;

import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import callback.ScanCallback;

public class BleManager {
    private static final BleManager instance = new BleManager();

    private final ScanConfig scanConfig = new ScanConfig();
    private final List<ScanCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<String, Device> scanResults = new ConcurrentHashMap<>();
    private final Scanner scanner = new Scanner(new Scanner.Events() {
        @Override
        public void onScanStart() {
            for (ScanCallback callback : callbacks) {
                callback.onScanStart();
            }
        }

        @Override
        public void onScanStop() {
            for (ScanCallback callback : callbacks) {
                callback.onScanStop();
            }
        }

        @Override
        public void onScanResult(Device device, boolean isConnectedDevice) {
            boolean fromCache = scanResults.put(device.getAddress(), device) != null;
            if (fromCache && !scanConfig.autoRefresh) {
                return;
            }
            for (ScanCallback callback : callbacks) {
                callback.onScanResult(device, fromCache);
            }
        }

        @Override
        public void onScanError(int errorCode, String errorMsg) {
            for (ScanCallback callback : callbacks) {
                callback.onScanError(errorCode, errorMsg);
            }
        }
    });

    private BleManager() {
    }

    public static BleManager getInstance() {
        return instance;
    }

    public ScanConfig getScanConfig() {
        return scanConfig;
    }

    public void addScanCallback(ScanCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeScanCallback(ScanCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Whether the permissions a scan needs are granted and, before Android 12, location is on.
     */
    public boolean hasRequiredPermissions() {
        Context context = EasyBLE.getInstance().getContext();
        return context != null && Scanner.checkRequirements(context) < 0;
    }

    public boolean isBluetoothEnabled() {
        return EasyBLE.getInstance().isBluetoothOn();
    }

    /**
     * Scans with the scan config, checking permissions against the given context.
     */
    public void startScan(Context context) {
        Context app = context.getApplicationContext();
        EasyBLE.getInstance().runOnMain(() -> scanner.start(app, null, scanConfig.scanSettings, scanConfig.scanPeriod, false));
    }

    /**
     * Scans with the application EasyBLE is initialised with; error 6 before that.
     */
    public void startScan() {
        EasyBLE.getInstance().runOnMain(() -> scanner.start(EasyBLE.getInstance().getContext(), null,
                scanConfig.scanSettings, scanConfig.scanPeriod, false));
    }

    public void stopScan() {
        EasyBLE.getInstance().runOnMain(() -> scanner.stop(false));
    }

    /**
     * Forgets the devices found so far, so the next results are reported as new.
     */
    public void clearScanResults() {
        scanResults.clear();
    }

    /**
     * The device of the connection EasyBLE holds for this device's address, or null.
     */
    public Device findDevice(Device device) {
        Connection connection = EasyBLE.getInstance().getConnection(device);
        return connection == null ? null : connection.getDevice();
    }

    void onBluetoothOff() {
        scanner.stop(false);
    }

    void destroy() {
        EasyBLE.getInstance().runOnMain(() -> scanner.stop(true));
        callbacks.clear();
        scanResults.clear();
    }

    public static class ScanConfig {
        private volatile boolean autoRefresh;
        private volatile int scanPeriod = 10000;
        private volatile ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        public boolean isAutoRefresh() {
            return autoRefresh;
        }

        /**
         * Whether a device found again in the same scan is reported again (with fromCache true).
         */
        public void setAutoRefresh(boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
        }

        public int getScanPeriod() {
            return scanPeriod;
        }

        /**
         * The scan stops by itself after this many milliseconds.
         */
        public void setScanPeriod(int scanPeriod) {
            this.scanPeriod = scanPeriod;
        }

        public ScanSettings getScanSettings() {
            return scanSettings;
        }

        public void setScanSettings(ScanSettings scanSettings) {
            this.scanSettings = scanSettings;
        }
    }
}
