// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: states of a connection.
package cn.wandersnail.ble;

public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    SCANNING_FOR_RECONNECTION,
    CONNECTED,
    SERVICE_DISCOVERING,
    SERVICE_DISCOVERED,
    RELEASED
}
