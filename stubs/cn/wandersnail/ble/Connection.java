// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: one device's GATT connection
// on the system's BluetoothGatt, with automatic reconnection and a request queue.
package cn.wandersnail.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * All work runs on the main thread; the system's GATT callbacks are posted there. Requests run one at
 * a time once the services are discovered, and each answer goes to the registered EventObservers.
 */
public class Connection {
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The connect and request timeouts are fixed in this stub; the library lets them be set
     * through ConnectionConfiguration.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 10000;
    private static final int DISCOVER_TIMEOUT_MILLIS = 10000;
    private static final int REQUEST_TIMEOUT_MILLIS = 3000;
    private static final int RECONNECT_SCAN_MILLIS = 10000;
    private static final int RECONNECT_DELAY_MILLIS = 1000;
    private static final int DEFAULT_MTU = 23;
    private static final int FAIL_CONNECTION_LOST = -1;
    private static final int FAIL_NOT_FOUND = -2;
    private static final int FAIL_NOT_STARTED = -3;
    private static final int FAIL_TIMEOUT = -4;

    private final EasyBLE easyBLE = EasyBLE.getInstance();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile Device device;
    private volatile ConnectionConfiguration configuration;
    private volatile EventObserver observer;
    private volatile BluetoothGatt gatt;
    private GattCallback gattCallback;
    private volatile int mtu = DEFAULT_MTU;
    private boolean released;
    private boolean disconnectedByUser;
    private boolean reconnectScanning;
    private BluetoothLeScanner reconnectScanner;
    private final ArrayDeque<Request> queue = new ArrayDeque<>();
    private Request current;
    private BluetoothGattCharacteristic currentCharacteristic;
    private List<byte[]> packets;
    private int packetIndex;

    private final Runnable connectTimeout = () -> {
        Device d = device;
        easyBLE.log(Log.ERROR, 2, "connect timeout [" + d.getAddress() + "]");
        closeGatt();
        easyBLE.notifyObservers(observer, o -> o.onConnectTimeout(d, 1));
        afterDrop();
    };
    private final Runnable discoverTimeout = () -> {
        Device d = device;
        easyBLE.log(Log.ERROR, 2, "services not discovered [" + d.getAddress() + "]");
        disconnectGatt();
        closeGatt();
        easyBLE.notifyObservers(observer, o -> o.onConnectTimeout(d, 2));
        afterDrop();
    };
    private final Runnable discoverServices = () -> {
        BluetoothGatt g = gatt;
        if (g == null) {
            return;
        }
        setState(ConnectionState.SERVICE_DISCOVERING);
        boolean started;
        try {
            started = g.discoverServices();
        } catch (SecurityException e) {
            started = false;
        }
        if (started) {
            handler.postDelayed(this.discoverTimeout, DISCOVER_TIMEOUT_MILLIS);
        } else {
            this.discoverTimeout.run();
        }
    };
    private final Runnable requestTimeout = () -> {
        Request r = current;
        if (r != null) {
            failCurrent(FAIL_TIMEOUT, r.type == RequestType.WRITE_CHARACTERISTIC ? remainingBytes() : null);
            processQueue();
        }
    };
    private final ScanCallback reconnectCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handler.post(() -> {
                if (reconnectScanning) {
                    stopReconnectScan();
                    connectGatt();
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            handler.post(() -> {
                if (reconnectScanning) {
                    stopReconnectScan();
                    connectGatt();
                }
            });
        }
    };
    private final Runnable reconnectScanTimeout = () -> {
        Device d = device;
        stopReconnectScan();
        easyBLE.log(Log.ERROR, 2, "device not found for reconnection [" + d.getAddress() + "]");
        easyBLE.notifyObservers(observer, o -> o.onConnectTimeout(d, 0));
        setState(ConnectionState.DISCONNECTED);
        scheduleReconnect();
    };
    private final Runnable startReconnect = this::startReconnect;

    Connection(Device device, ConnectionConfiguration configuration, EventObserver observer) {
        this.device = device;
        this.configuration = configuration;
        this.observer = observer;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * The MTU agreed with the peripheral; 23 until a CHANGE_MTU request succeeds.
     */
    public int getMtu() {
        return mtu;
    }

    public ConnectionState getConnectionState() {
        return device.getConnectionState();
    }

    public ConnectionConfiguration getConnectionConfiguration() {
        return configuration;
    }

    /**
     * The system's GATT client while connected, otherwise null.
     */
    public BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     * The characteristic among the discovered services, or null.
     */
    public BluetoothGattCharacteristic getCharacteristic(UUID service, UUID characteristic) {
        BluetoothGatt g = gatt;
        BluetoothGattService s = g == null ? null : g.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    /**
     * Queues the request; it runs when the services are discovered and the requests before it are
     * answered. On a connection that is neither connected nor connecting it fails at once. May be
     * called from any thread.
     */
    public void execute(Request request) {
        easyBLE.runOnMain(() -> {
            request.device = device;
            if (device.isDisconnected()) {
                easyBLE.notifyObservers(observer, o -> o.onRequestFailed(request, FAIL_CONNECTION_LOST, request.value));
                return;
            }
            queue.add(request);
            processQueue();
        });
    }

    /**
     * Drops the queued requests of the type; a write in progress stops after the packet in flight.
     */
    public void clearRequestQueueByType(RequestType type) {
        easyBLE.runOnMain(() -> {
            queue.removeIf(r -> r.type == type);
            if (current != null && current.type == type && packets != null) {
                packets = new ArrayList<>(packets.subList(0, packetIndex + 1));
            }
        });
    }

    /**
     * Takes the caller's device object (the state carries over) and settings; main thread.
     */
    void update(Device device, ConnectionConfiguration configuration, EventObserver observer) {
        if (device != this.device) {
            device.setConnectionState(this.device.getConnectionState());
            this.device = device;
        }
        if (configuration != null) {
            this.configuration = configuration;
        }
        this.observer = observer;
    }

    /**
     * Connects unless connected or connecting; main thread.
     */
    void connect() {
        if (released || device.isConnected() || device.getConnectionState() == ConnectionState.CONNECTING) {
            return;
        }
        disconnectedByUser = false;
        handler.removeCallbacks(startReconnect);
        stopReconnectScan();
        connectGatt();
    }

    /**
     * Disconnects and stays disconnected until connect; main thread.
     */
    void disconnect() {
        if (released) {
            return;
        }
        disconnectedByUser = true;
        cancelTimers();
        stopReconnectScan();
        disconnectGatt();
        closeGatt();
        afterDrop();
    }

    /**
     * Disconnects for good; main thread. Queued requests are dropped without an answer.
     */
    void release() {
        if (released) {
            return;
        }
        released = true;
        cancelTimers();
        stopReconnectScan();
        disconnectGatt();
        closeGatt();
        queue.clear();
        endCurrent();
        mtu = DEFAULT_MTU;
        setState(ConnectionState.RELEASED);
    }

    void onBluetoothOff() {
        if (released) {
            return;
        }
        cancelTimers();
        stopReconnectScan();
        closeGatt();
        if (device.getConnectionState() != ConnectionState.DISCONNECTED) {
            afterDrop();
        }
    }

    void onBluetoothOn() {
        if (device.getConnectionState() == ConnectionState.DISCONNECTED) {
            scheduleReconnect();
        }
    }

    private void connectGatt() {
        closeGatt();
        Context context = easyBLE.getContext();
        BluetoothAdapter adapter = Scanner.getAdapter(context);
        if (adapter == null || !adapter.isEnabled()) {
            // connects again when Bluetooth comes on, if auto-reconnect is set
            easyBLE.log(Log.ERROR, 2, "cannot connect, Bluetooth is off [" + device.getAddress() + "]");
            setState(ConnectionState.DISCONNECTED);
            return;
        }
        setState(ConnectionState.CONNECTING);
        GattCallback callback = new GattCallback();
        BluetoothGatt g;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                g = device.getOriginDevice().connectGatt(context, false, callback, configuration.transport);
            } else {
                g = device.getOriginDevice().connectGatt(context, false, callback);
            }
        } catch (SecurityException e) {
            easyBLE.log(Log.ERROR, 2, "cannot connect [" + device.getAddress() + "]", e);
            g = null;
        }
        if (g == null) {
            setState(ConnectionState.DISCONNECTED);
            return;
        }
        gattCallback = callback;
        gatt = g;
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MILLIS);
    }

    private void disconnectGatt() {
        BluetoothGatt g = gatt;
        if (g != null) {
            try {
                g.disconnect();
            } catch (SecurityException ignored) {
                // close() below ends the client anyway
            }
        }
    }

    /**
     * Ends the GATT client; callbacks still on their way are ignored.
     */
    private void closeGatt() {
        gattCallback = null;
        BluetoothGatt g = gatt;
        gatt = null;
        if (g != null) {
            try {
                g.close();
            } catch (SecurityException ignored) {
                // nothing more can be done
            }
        }
    }

    private void cancelTimers() {
        handler.removeCallbacks(connectTimeout);
        handler.removeCallbacks(discoverServices);
        handler.removeCallbacks(discoverTimeout);
        handler.removeCallbacks(startReconnect);
        handler.removeCallbacks(reconnectScanTimeout);
    }

    /**
     * The link is gone: state DISCONNECTED, pending requests fail, and a reconnection follows when
     * configured.
     */
    private void afterDrop() {
        cancelTimers();
        mtu = DEFAULT_MTU;
        setState(ConnectionState.DISCONNECTED);
        failAllRequests();
        scheduleReconnect();
    }

    private void scheduleReconnect() {
        if (!released && !disconnectedByUser && configuration.autoReconnect) {
            handler.postDelayed(startReconnect, RECONNECT_DELAY_MILLIS);
        }
    }

    /**
     * Looks for the device's advertisement before connecting; connects straight away when no scan
     * can be run.
     */
    private void startReconnect() {
        if (released || disconnectedByUser || !configuration.autoReconnect
                || device.getConnectionState() != ConnectionState.DISCONNECTED) {
            return;
        }
        Context context = easyBLE.getContext();
        BluetoothAdapter adapter = Scanner.getAdapter(context);
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null || Scanner.checkRequirements(context) >= 0) {
            connectGatt();
            return;
        }
        setState(ConnectionState.SCANNING_FOR_RECONNECTION);
        reconnectScanner = scanner;
        reconnectScanning = true;
        try {
            List<ScanFilter> filters = Collections.singletonList(new ScanFilter.Builder().setDeviceAddress(device.getAddress()).build());
            scanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), reconnectCallback);
        } catch (Exception e) {
            reconnectScanning = false;
            connectGatt();
            return;
        }
        handler.postDelayed(reconnectScanTimeout, RECONNECT_SCAN_MILLIS);
    }

    private void stopReconnectScan() {
        handler.removeCallbacks(reconnectScanTimeout);
        if (reconnectScanning) {
            reconnectScanning = false;
            try {
                reconnectScanner.stopScan(reconnectCallback);
            } catch (Exception ignored) {
                // Bluetooth already off: the system has dropped the scan
            }
        }
    }

    private void setState(ConnectionState state) {
        Device d = device;
        if (d.getConnectionState() == state) {
            return;
        }
        d.setConnectionState(state);
        easyBLE.log(Log.DEBUG, 2, "connection state: " + state + " [" + d.getAddress() + "]");
        easyBLE.notifyObservers(observer, o -> o.onConnectionStateChanged(d));
    }

    private void processQueue() {
        while (current == null && !queue.isEmpty() && device.getConnectionState() == ConnectionState.SERVICE_DISCOVERED) {
            current = queue.poll();
            start(current);
        }
    }

    private BluetoothGattCharacteristic find(Request r) {
        return r.service == null || r.characteristic == null ? null : getCharacteristic(r.service, r.characteristic);
    }

    /**
     * Sends the request to the peripheral; a request that cannot be sent fails at once.
     */
    private void start(Request r) {
        BluetoothGatt g = gatt;
        easyBLE.log(Log.DEBUG, 3, "request: " + r.type + " [" + r.characteristic + "]");
        try {
            if (r.type == RequestType.CHANGE_MTU) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !g.requestMtu(r.mtu)) {
                    failCurrent(FAIL_NOT_STARTED, null);
                    return;
                }
            } else if (r.type == RequestType.READ_CHARACTERISTIC) {
                BluetoothGattCharacteristic c = find(r);
                if (c == null || !g.readCharacteristic(c)) {
                    failCurrent(c == null ? FAIL_NOT_FOUND : FAIL_NOT_STARTED, null);
                    return;
                }
            } else if (r.type == RequestType.WRITE_CHARACTERISTIC) {
                BluetoothGattCharacteristic c = find(r);
                if (c == null) {
                    failCurrent(FAIL_NOT_FOUND, r.value);
                    return;
                }
                currentCharacteristic = c;
                packets = split(r.value, r.writeOptions == null ? 20 : r.writeOptions.packageSize);
                packetIndex = 0;
                if (!writePacket()) {
                    return;
                }
            } else if (r.type == RequestType.SET_NOTIFICATION || r.type == RequestType.SET_INDICATION) {
                BluetoothGattCharacteristic c = find(r);
                BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (d == null) {
                    failCurrent(FAIL_NOT_FOUND, null);
                    return;
                }
                byte[] value = !r.enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                        : r.type == RequestType.SET_NOTIFICATION ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
                if (!g.setCharacteristicNotification(c, r.enable) || !writeDescriptor(g, d, value)) {
                    failCurrent(FAIL_NOT_STARTED, null);
                    return;
                }
            } else {
                // Request types other than MTU change, characteristic read and write, and
                // notification or indication setup fail here at once with -3; the library also
                // carries out other kinds, such as reading the RSSI.
                failCurrent(FAIL_NOT_STARTED, null);
                return;
            }
        } catch (SecurityException e) {
            easyBLE.log(Log.ERROR, 3, "request refused: " + r.type, e);
            failCurrent(FAIL_NOT_STARTED, r.type == RequestType.WRITE_CHARACTERISTIC ? r.value : null);
            return;
        }
        handler.postDelayed(requestTimeout, REQUEST_TIMEOUT_MILLIS);
    }

    private static List<byte[]> split(byte[] value, int size) {
        List<byte[]> list = new ArrayList<>();
        if (size <= 0 || value.length <= size) {
            list.add(value);
            return list;
        }
        for (int i = 0; i < value.length; i += size) {
            byte[] packet = new byte[Math.min(size, value.length - i)];
            System.arraycopy(value, i, packet, 0, packet.length);
            list.add(packet);
        }
        return list;
    }

    private byte[] remainingBytes() {
        if (packets == null) {
            return current == null ? null : current.value;
        }
        int total = 0;
        for (int i = packetIndex; i < packets.size(); i++) {
            total += packets.get(i).length;
        }
        byte[] bytes = new byte[total];
        int pos = 0;
        for (int i = packetIndex; i < packets.size(); i++) {
            System.arraycopy(packets.get(i), 0, bytes, pos, packets.get(i).length);
            pos += packets.get(i).length;
        }
        return bytes;
    }

    /**
     * Writes the packet at packetIndex with the request's write type, or the characteristic's own.
     */
    private boolean writePacket() {
        BluetoothGattCharacteristic c = currentCharacteristic;
        byte[] packet = packets.get(packetIndex);
        WriteOptions options = current.writeOptions;
        int writeType = options != null && options.writeType > 0 ? options.writeType : c.getWriteType();
        boolean started;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            started = gatt.writeCharacteristic(c, packet, writeType) == BluetoothStatusCodes.SUCCESS;
        } else {
            c.setWriteType(writeType);
            c.setValue(packet);
            started = gatt.writeCharacteristic(c);
        }
        if (!started) {
            failCurrent(FAIL_NOT_STARTED, remainingBytes());
        }
        return started;
    }

    @SuppressWarnings("deprecation")
    private static boolean writeDescriptor(BluetoothGatt g, BluetoothGattDescriptor d, byte[] value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return g.writeDescriptor(d, value) == BluetoothStatusCodes.SUCCESS;
        }
        d.setValue(value);
        return g.writeDescriptor(d);
    }

    private void endCurrent() {
        handler.removeCallbacks(requestTimeout);
        current = null;
        currentCharacteristic = null;
        packets = null;
    }

    private void failCurrent(int failType, Object value) {
        Request r = current;
        endCurrent();
        easyBLE.log(Log.ERROR, 3, "request failed: " + r.type + ", failType = " + failType);
        easyBLE.notifyObservers(observer, o -> o.onRequestFailed(r, failType, value));
    }

    private void failAllRequests() {
        if (current != null) {
            failCurrent(FAIL_CONNECTION_LOST, current.type == RequestType.WRITE_CHARACTERISTIC ? remainingBytes() : null);
        }
        while (!queue.isEmpty()) {
            Request r = queue.poll();
            easyBLE.notifyObservers(observer, o -> o.onRequestFailed(r, FAIL_CONNECTION_LOST,
                    r.type == RequestType.WRITE_CHARACTERISTIC ? r.value : null));
        }
    }

    private static boolean matches(Request r, BluetoothGattCharacteristic c) {
        return c != null && c.getUuid().equals(r.characteristic) && c.getService() != null
                && c.getService().getUuid().equals(r.service);
    }

    private void onConnectionStateChange(int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            handler.removeCallbacks(connectTimeout);
            if (!device.isConnected()) {
                setState(ConnectionState.CONNECTED);
                handler.postDelayed(discoverServices, Math.max(0, configuration.discoverServicesDelayMillis));
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Device d = device;
            closeGatt();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                easyBLE.log(Log.ERROR, 2, "connection error, status = " + status + " [" + d.getAddress() + "]");
                easyBLE.notifyObservers(observer, o -> o.onConnectionError(d, status));
            }
            afterDrop();
        }
    }

    private void onServicesDiscovered(int status) {
        handler.removeCallbacks(discoverTimeout);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            setState(ConnectionState.SERVICE_DISCOVERED);
            processQueue();
        } else {
            Device d = device;
            disconnectGatt();
            closeGatt();
            easyBLE.notifyObservers(observer, o -> o.onConnectionError(d, status));
            afterDrop();
        }
    }

    private void onCharacteristicRead(BluetoothGattCharacteristic c, byte[] value, int status) {
        Request r = current;
        if (r == null || r.type != RequestType.READ_CHARACTERISTIC || !matches(r, c)) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            endCurrent();
            easyBLE.notifyObservers(observer, o -> o.onCharacteristicRead(r, value));
        } else {
            failCurrent(status, null);
        }
        processQueue();
    }

    private void onCharacteristicWrite(BluetoothGattCharacteristic c, int status) {
        Request r = current;
        if (r == null || r.type != RequestType.WRITE_CHARACTERISTIC || !matches(r, c) || packets == null) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            failCurrent(status, remainingBytes());
            processQueue();
            return;
        }
        byte[] packet = packets.get(packetIndex++);
        handler.removeCallbacks(requestTimeout);
        easyBLE.notifyObservers(observer, o -> o.onCharacteristicWrite(r, packet));
        if (current == r && packets != null && packetIndex < packets.size()) {
            if (writePacket()) {
                handler.postDelayed(requestTimeout, REQUEST_TIMEOUT_MILLIS);
            }
        } else if (current == r) {
            endCurrent();
        }
        processQueue();
    }

    private void onDescriptorWrite(BluetoothGattDescriptor d, int status) {
        Request r = current;
        if (r == null || (r.type != RequestType.SET_NOTIFICATION && r.type != RequestType.SET_INDICATION)
                || !CLIENT_CHARACTERISTIC_CONFIG.equals(d.getUuid()) || !matches(r, d.getCharacteristic())) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            endCurrent();
            if (r.type == RequestType.SET_NOTIFICATION) {
                easyBLE.notifyObservers(observer, o -> o.onNotificationChanged(r, r.enable));
            } else {
                easyBLE.notifyObservers(observer, o -> o.onIndicationChanged(r, r.enable));
            }
        } else {
            failCurrent(status, null);
        }
        processQueue();
    }

    private void onMtuChanged(int newMtu, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mtu = newMtu;
        }
        Request r = current;
        if (r == null || r.type != RequestType.CHANGE_MTU) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            endCurrent();
            easyBLE.notifyObservers(observer, o -> o.onMtuChanged(r, newMtu));
        } else {
            failCurrent(status, null);
        }
        processQueue();
    }

    private void onCharacteristicChanged(BluetoothGattCharacteristic c, byte[] value) {
        Device d = device;
        UUID service = c.getService() == null ? null : c.getService().getUuid();
        easyBLE.notifyObservers(observer, o -> o.onCharacteristicChanged(d, service, c.getUuid(), value));
    }

    /**
     * Posts each system callback to the main thread; callbacks of an ended client are dropped.
     */
    private class GattCallback extends BluetoothGattCallback {
        private void post(Runnable r) {
            handler.post(() -> {
                if (gattCallback == this) {
                    r.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(() -> Connection.this.onConnectionStateChange(status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> Connection.this.onServicesDiscovered(status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            post(() -> Connection.this.onCharacteristicRead(c, value, status));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            post(() -> Connection.this.onCharacteristicRead(c, value == null ? new byte[0] : value.clone(), status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            post(() -> Connection.this.onCharacteristicWrite(c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            post(() -> Connection.this.onDescriptorWrite(d, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            post(() -> Connection.this.onMtuChanged(mtu, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            post(() -> Connection.this.onCharacteristicChanged(c, value));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            post(() -> Connection.this.onCharacteristicChanged(c, value == null ? new byte[0] : value.clone()));
        }
    }
}
