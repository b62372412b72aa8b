// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: settings of EasyBLE's scan,
// read at each startScan.
package cn.wandersnail.ble;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import java.util.List;

public class ScanConfiguration {
    private List<ScanFilter> filters;
    private boolean acceptSysConnectedDevice;
    private int scanPeriodMillis = 10000;
    private ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

    public List<ScanFilter> getFilters() {
        return filters;
    }

    /**
     * Only devices matching one of the filters are reported; null or empty reports every device.
     */
    public void setFilters(List<ScanFilter> filters) {
        this.filters = filters;
    }

    public boolean isAcceptSysConnectedDevice() {
        return acceptSysConnectedDevice;
    }

    /**
     * Whether devices the system is already connected to are reported when a scan starts.
     */
    public void setAcceptSysConnectedDevice(boolean acceptSysConnectedDevice) {
        this.acceptSysConnectedDevice = acceptSysConnectedDevice;
    }

    public int getScanPeriodMillis() {
        return scanPeriodMillis;
    }

    /**
     * The scan stops by itself after this time.
     */
    public void setScanPeriodMillis(int scanPeriodMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
    }

    public ScanSettings getScanSettings() {
        return scanSettings;
    }

    public void setScanSettings(ScanSettings scanSettings) {
        this.scanSettings = scanSettings;
    }
}
