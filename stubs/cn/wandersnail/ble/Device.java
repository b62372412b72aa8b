// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: a BLE device as found by a
// scan or given to EasyBLE.connect, with its last scan data and connection state.
package cn.wandersnail.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Two devices are equal when their addresses are. The Android device, scan record and scan result are
 * transient, so that Gson writes only the plain fields.
 */
public class Device implements Parcelable, Cloneable, Comparable<Device> {
    private transient BluetoothDevice originDevice;
    private String name = "";
    private String address;
    private int rssi;
    private Boolean connectable;
    private transient byte[] scanRecord;
    private transient ScanResult scanResult;
    private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;

    public Device(BluetoothDevice originDevice) {
        this.originDevice = originDevice;
        address = originDevice.getAddress();
        try {
            String n = originDevice.getName();
            if (n != null) {
                name = n;
            }
        } catch (SecurityException ignored) {
            // no BLUETOOTH_CONNECT permission: the name stays empty
        }
    }

    public BluetoothDevice getOriginDevice() {
        return originDevice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Stronger signal first.
     */
    @Override
    public int compareTo(Device other) {
        return Integer.compare(other.rssi, rssi);
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Whether the last advertisement was connectable; null when unknown (before Android 8.0, or not
     * found by a scan).
     */
    public Boolean isConnectable() {
        return connectable;
    }

    /**
     * Raw bytes of the last advertisement, or null.
     */
    public byte[] getScanRecord() {
        return scanRecord;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Connected, with or without discovered services.
     */
    public boolean isConnected() {
        ConnectionState state = connectionState;
        return state == ConnectionState.CONNECTED || state == ConnectionState.SERVICE_DISCOVERING
                || state == ConnectionState.SERVICE_DISCOVERED;
    }

    /**
     * Connecting, or looking for the device to connect again.
     */
    public boolean isConnecting() {
        ConnectionState state = connectionState;
        return state == ConnectionState.CONNECTING || state == ConnectionState.SCANNING_FOR_RECONNECTION;
    }

    public boolean isDisconnected() {
        ConnectionState state = connectionState;
        return state == ConnectionState.DISCONNECTED || state == ConnectionState.RELEASED;
    }

    void setConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    void setScanResult(ScanResult result) {
        scanResult = result;
        rssi = result.getRssi();
        if (result.getScanRecord() != null) {
            scanRecord = result.getScanRecord().getBytes();
            String advName = result.getScanRecord().getDeviceName();
            if (name.isEmpty() && advName != null) {
                name = advName;
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            connectable = result.isConnectable();
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && address.equals(((Device) o).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    @Override
    public String toString() {
        return "Device{name='" + name + "', address='" + address + "', rssi=" + rssi + ", state=" + connectionState + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the Android device first, then the other fields in the order readFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(originDevice, flags);
        dest.writeString(name);
        dest.writeInt(rssi);
        dest.writeValue(connectable);
        dest.writeByteArray(scanRecord);
        dest.writeParcelable(scanResult, flags);
        dest.writeString(connectionState.name());
    }

    /**
     * Reads what writeToParcel wrote after the Android device, which the caller has read to make
     * this object.
     */
    public void readFromParcel(Parcel in) {
        name = in.readString();
        rssi = in.readInt();
        connectable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        scanRecord = in.createByteArray();
        scanResult = in.readParcelable(ScanResult.class.getClassLoader());
        connectionState = ConnectionState.valueOf(in.readString());
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            Device device = new Device((BluetoothDevice) source.readParcelable(BluetoothDevice.class.getClassLoader()));
            device.readFromParcel(source);
            return device;
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
