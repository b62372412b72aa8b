// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: one GATT request, made by a
// RequestBuilder and run by Connection.execute.
package cn.wandersnail.ble;

import java.util.UUID;

public class Request {
    final RequestType type;
    final UUID service;
    final UUID characteristic;
    final String tag;
    final byte[] value;
    final int mtu;
    final boolean enable;
    final WriteOptions writeOptions;
    volatile Device device;

    Request(RequestBuilder builder) {
        type = builder.type;
        service = builder.service;
        characteristic = builder.characteristic;
        tag = builder.tag;
        value = builder.value;
        mtu = builder.mtu;
        enable = builder.enable;
        writeOptions = builder.writeOptions;
    }

    /**
     * The device of the connection that ran the request.
     */
    public Device getDevice() {
        return device;
    }

    public RequestType getType() {
        return type;
    }

    public UUID getService() {
        return service;
    }

    public UUID getCharacteristic() {
        return characteristic;
    }

    public String getTag() {
        return tag;
    }
}
