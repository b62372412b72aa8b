// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: settings of a connection.
// The connection reads them each time it needs them, so changes apply to a live connection.
package cn.wandersnail.ble;

import android.bluetooth.BluetoothDevice;

public class ConnectionConfiguration {
    volatile boolean autoReconnect = true;
    volatile int discoverServicesDelayMillis = 500;
    volatile int transport = BluetoothDevice.TRANSPORT_LE;

    /**
     * Whether a connection that drops without being asked to looks for the device and connects
     * again.
     */
    public ConnectionConfiguration setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        return this;
    }

    /**
     * Pause between connecting and starting service discovery.
     */
    public ConnectionConfiguration setDiscoverServicesDelayMillis(int discoverServicesDelayMillis) {
        this.discoverServicesDelayMillis = discoverServicesDelayMillis;
        return this;
    }

    /**
     * One of BluetoothDevice.TRANSPORT_*, used from Android 6.0.
     */
    public ConnectionConfiguration setTransport(int transport) {
        this.transport = transport;
        return this;
    }
}
