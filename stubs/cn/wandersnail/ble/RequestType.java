// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: kinds of GATT requests.
package cn.wandersnail.ble;

public enum RequestType {
    CHANGE_MTU,
    READ_CHARACTERISTIC,
    READ_DESCRIPTOR,
    WRITE_CHARACTERISTIC,
    SET_NOTIFICATION,
    SET_INDICATION
}
