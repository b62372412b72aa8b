// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: receiver of connection and
// request events, registered with EasyBLE. Every method has an empty default body.
package cn.wandersnail.ble;

import java.util.UUID;

/**
 * All events are delivered on the main thread.
 */
public interface EventObserver {
    /**
     * The device's connectionState changed.
     */
    default void onConnectionStateChanged(Device device) {
    }

    /**
     * A connection step took too long. type: 0 the device was not found when scanning for
     * reconnection, 1 the connection was not made, 2 the services were not discovered.
     */
    default void onConnectTimeout(Device device, int type) {
    }

    /**
     * The connection failed or dropped with a GATT status other than success.
     */
    default void onConnectionError(Device device, int status) {
    }

    /**
     * The peripheral sent a notification or indication.
     */
    default void onCharacteristicChanged(Device device, UUID service, UUID characteristic, byte[] value) {
    }

    default void onCharacteristicRead(Request request, byte[] value) {
    }

    /**
     * Called once for each packet of a write, with the bytes of that packet.
     */
    default void onCharacteristicWrite(Request request, byte[] value) {
    }

    default void onNotificationChanged(Request request, boolean isEnabled) {
    }

    default void onIndicationChanged(Request request, boolean isEnabled) {
    }

    default void onMtuChanged(Request request, int mtu) {
    }

    /**
     * @param failType a GATT status, or a negative code of the library: -1 connection lost, -2
     *                 characteristic or descriptor not found, -3 the request could not be started,
     *                 -4 no answer in time
     * @param value    for a write, the bytes that were not written; otherwise null
     */
    default void onRequestFailed(Request request, int failType, Object value) {
    }
}
