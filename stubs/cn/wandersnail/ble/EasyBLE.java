// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: the entry point, on the
// system's BluetoothManager/BluetoothAdapter. It scans, holds one Connection per device address and
// delivers events to the registered observers and scan listeners on the main thread.
package cn.wandersnail.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.wandersnail.ble.callback.ScanListener;
import cn.wandersnail.ble.util.Logger;

public class EasyBLE {
    private static final EasyBLE instance = new EasyBLE();

    interface ObserverCall {
        void on(EventObserver observer);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventObserver> observers = new CopyOnWriteArrayList<>();
    private final List<ScanListener> scanListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private final ScanConfiguration scanConfiguration = new ScanConfiguration();
    private final Scanner scanner = new Scanner(new Scanner.Events() {
        @Override
        public void onScanStart() {
            for (ScanListener listener : scanListeners) {
                listener.onScanStart();
            }
        }

        @Override
        public void onScanStop() {
            for (ScanListener listener : scanListeners) {
                listener.onScanStop();
            }
        }

        @Override
        public void onScanResult(Device device, boolean isConnectedDevice) {
            for (ScanListener listener : scanListeners) {
                listener.onScanResult(device, isConnectedDevice);
            }
        }

        @Override
        public void onScanError(int errorCode, String errorMsg) {
            for (ScanListener listener : scanListeners) {
                listener.onScanError(errorCode, errorMsg);
            }
        }
    });
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                scanner.stop(false);
                BleManager.getInstance().onBluetoothOff();
                for (Connection connection : connections.values()) {
                    connection.onBluetoothOff();
                }
            } else if (state == BluetoothAdapter.STATE_ON) {
                for (Connection connection : connections.values()) {
                    connection.onBluetoothOn();
                }
            }
        }
    };
    private volatile Application application;
    private volatile DeviceCreator deviceCreator;
    private volatile Logger logger;

    private EasyBLE() {
    }

    public static EasyBLE getInstance() {
        return instance;
    }

    /**
     * Devices found by scans are made by this creator; without one they are plain Devices.
     */
    public void setDeviceCreator(DeviceCreator deviceCreator) {
        this.deviceCreator = deviceCreator;
    }

    /**
     * Receives the library's log lines while it is enabled.
     */
    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Binds the library to the application. Called again with another application, it first drops
     * everything bound to the previous one.
     */
    public synchronized void initialize(Application application) {
        if (application == this.application) {
            return;
        }
        if (this.application != null) {
            destroy();
        }
        this.application = application;
        Scanner.registerReceiver(application, stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public boolean isInitialized() {
        return application != null;
    }

    Context getContext() {
        return application;
    }

    /**
     * The system's adapter, or null before initialize or on a device without Bluetooth.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        return Scanner.getAdapter(application);
    }

    public boolean isBluetoothOn() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * The scanning method of the scans started from now on (LE until set). The app sets it once per
     * start of the program, before initialize, so a choice made later applies from the next start.
     */
    public void setScannerType(ScannerType type) {
        runOnMain(() -> scanner.setType(type));
    }

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    public void addScanListener(ScanListener listener) {
        if (!scanListeners.contains(listener)) {
            scanListeners.add(listener);
        }
    }

    public void removeScanListener(ScanListener listener) {
        scanListeners.remove(listener);
    }

    /**
     * Scans with the scan configuration; nothing happens before initialize or while a scan runs.
     * Errors go to the scan listeners.
     */
    public void startScan() {
        runOnMain(() -> {
            if (application != null) {
                scanner.start(application, scanConfiguration.getFilters(), scanConfiguration.getScanSettings(),
                        scanConfiguration.getScanPeriodMillis(), scanConfiguration.isAcceptSysConnectedDevice());
            }
        });
    }

    public void stopScan() {
        runOnMain(() -> scanner.stop(false));
    }

    /**
     * Stops the scan without telling the scan listeners.
     */
    public void stopScanQuietly() {
        runOnMain(() -> scanner.stop(true));
    }

    public void registerObserver(EventObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(EventObserver observer) {
        observers.remove(observer);
    }

    /**
     * Connects to the device, or reuses the connection already held for its address (taking the
     * given device object and configuration). The observer, when not null, gets this connection's
     * events besides the registered observers. Returns null before initialize.
     */
    public Connection connect(Device device, ConnectionConfiguration configuration, EventObserver observer) {
        if (application == null) {
            return null;
        }
        Connection connection;
        synchronized (connections) {
            connection = connections.get(device.getAddress());
            if (connection == null) {
                connection = new Connection(device,
                        configuration == null ? new ConnectionConfiguration() : configuration, observer);
                connections.put(device.getAddress(), connection);
            }
        }
        Connection c = connection;
        runOnMain(() -> {
            c.update(device, configuration, observer);
            c.connect();
        });
        return connection;
    }

    /**
     * The connection held for the device's address, connected or not, or null.
     */
    public Connection getConnection(Device device) {
        return device == null ? null : connections.get(device.getAddress());
    }

    /**
     * Disconnects without auto-reconnect; the connection is kept and connect reuses it.
     */
    public void disconnectConnection(Device device) {
        Connection connection = getConnection(device);
        if (connection != null) {
            runOnMain(connection::disconnect);
        }
    }

    /**
     * Disconnects and forgets the connection (state RELEASED).
     */
    public void releaseConnection(Device device) {
        if (device == null) {
            return;
        }
        Connection connection = connections.remove(device.getAddress());
        if (connection != null) {
            runOnMain(connection::release);
        }
    }

    public void releaseAllConnections() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            releaseConnection(connection.getDevice());
        }
    }

    /**
     * Stops scans, releases every connection and unbinds from the application; initialize binds
     * again.
     */
    public synchronized void destroy() {
        Application app = application;
        if (app == null) {
            return;
        }
        runOnMain(() -> scanner.stop(true));
        BleManager.getInstance().destroy();
        releaseAllConnections();
        observers.clear();
        scanListeners.clear();
        try {
            app.unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
        application = null;
    }

    Device createDevice(BluetoothDevice bluetoothDevice, ScanResult result) {
        DeviceCreator creator = deviceCreator;
        Device device = creator == null ? null : creator.create(bluetoothDevice, result);
        if (device == null) {
            device = new Device(bluetoothDevice);
        }
        if (result != null) {
            device.setScanResult(result);
        }
        return device;
    }

    void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Calls the registered observers, and extra when it is not one of them, on the main thread.
     */
    void notifyObservers(EventObserver extra, ObserverCall call) {
        runOnMain(() -> {
            for (EventObserver observer : observers) {
                call.on(observer);
            }
            if (extra != null && !observers.contains(extra)) {
                call.on(extra);
            }
        });
    }

    void log(int priority, int type, String msg) {
        Logger l = logger;
        if (l != null && l.isEnabled()) {
            l.log(priority, type, msg);
        }
    }

    void log(int priority, int type, String msg, Throwable th) {
        Logger l = logger;
        if (l != null && l.isEnabled()) {
            l.log(priority, type, msg, th);
        }
    }
}
