// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: builder of a Request, got
// from RequestBuilderFactory.
package cn.wandersnail.ble;

import java.util.UUID;

public class RequestBuilder {
    final RequestType type;
    final UUID service;
    final UUID characteristic;
    byte[] value;
    int mtu;
    boolean enable;
    String tag;
    WriteOptions writeOptions;

    RequestBuilder(RequestType type, UUID service, UUID characteristic) {
        this.type = type;
        this.service = service;
        this.characteristic = characteristic;
    }

    /**
     * Any text the caller wants back with the request's answer.
     */
    public RequestBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder setWriteOptions(WriteOptions writeOptions) {
        this.writeOptions = writeOptions;
        return this;
    }

    public Request build() {
        return new Request(this);
    }
}
