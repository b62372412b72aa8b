// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: the scan that EasyBLE and
// BleManager run on the system's BluetoothLeScanner, or for EasyBLE's other scanner types on
// BluetoothAdapter's legacy LE scan or classic discovery (internal class).
package cn.wandersnail.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;

/**
 * Runs one scan at a time on one of three Android methods, chosen by the type set beforehand, and
 * reports its events through Events on the main thread. start checks the context, that Bluetooth
 * is on, and the permissions and location service from checkRequirements; a failed check gives
 * only onScanError, with no onScanStart or onScanStop. Once started, the scan is stopped by stop
 * or by periodEnd after periodMillis. If the system refuses or fails it, onScanError is followed
 * by onScanStop. Teardown in endScan follows runningType, the type the scan started with, so a
 * setType during a scan still stops the right method. The scanning flag drops results posted after
 * the scan has ended, and it keeps onScanFailed from reporting twice.
 */
class Scanner {
    static final int ERROR_LACK_LOCATION_PERMISSION = 0;
    static final int ERROR_LOCATION_SERVICE_CLOSED = 1;
    static final int ERROR_SCAN_FAILED = 2;
    static final int ERROR_LACK_SCAN_PERMISSION = 3;
    static final int ERROR_LACK_CONNECT_PERMISSION = 4;
    static final int ERROR_BLUETOOTH_OFF = 5;
    static final int ERROR_SCANNER_NOT_READY = 6;

    interface Events {
        void onScanStart();

        void onScanStop();

        void onScanResult(Device device, boolean isConnectedDevice);

        void onScanError(int errorCode, String errorMsg);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Events events;
    private BluetoothLeScanner leScanner;
    private BluetoothAdapter adapter;
    private Context context;
    private ScannerType type = ScannerType.LE;
    private ScannerType runningType;
    private volatile boolean scanning;
    private final Runnable periodEnd = () -> stop(false);
    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handler.post(() -> handleResult(result));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            handler.post(() -> {
                if (scanning) {
                    scanning = false;
                    handler.removeCallbacks(periodEnd);
                    EasyBLE.getInstance().log(Log.ERROR, 1, "scan failed, errorCode = " + errorCode);
                    events.onScanError(ERROR_SCAN_FAILED, "scan failed, errorCode = " + errorCode);
                    events.onScanStop();
                }
            });
        }
    };

    private final BluetoothAdapter.LeScanCallback legacyCallback = (device, rssi, scanRecord) ->
            handler.post(() -> handleResult(new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi,
                    SystemClock.elapsedRealtimeNanos())));
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                handleResult(new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos()));
            } else if (scanning) {
                // The system ends a discovery after about 12 s: go on until the scan period ends.
                adapter.startDiscovery();
            }
        }
    };

    Scanner(Events events) {
        this.events = events;
    }

    static BluetoothAdapter getAdapter(Context context) {
        if (context == null) {
            return null;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * Registers a receiver of the system's Bluetooth broadcasts, not exported to other apps.
     */
    static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * The error code of the first missing permission or service the scan needs, or -1 when all are
     * there.
     */
    static int checkRequirements(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return ERROR_LACK_SCAN_PERMISSION;
            }
            if (context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return ERROR_LACK_CONNECT_PERMISSION;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean fine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean coarse = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!fine && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !coarse)) {
                return ERROR_LACK_LOCATION_PERMISSION;
            }
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                boolean on = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? lm.isLocationEnabled()
                        : lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (!on) {
                    return ERROR_LOCATION_SERVICE_CLOSED;
                }
            }
        }
        return -1;
    }

    /**
     * The scanning method of the scans started from now on.
     */
    void setType(ScannerType type) {
        this.type = type;
    }

    /**
     * Starts a scan unless one is running; must run on the main thread. The scan stops by itself
     * after periodMillis.
     */
    void start(Context context, List<ScanFilter> filters, ScanSettings settings, int periodMillis, boolean acceptSysConnected) {
        if (scanning) {
            return;
        }
        if (context == null) {
            fail(ERROR_SCANNER_NOT_READY, "not initialized");
            return;
        }
        BluetoothAdapter adapter = getAdapter(context);
        if (adapter == null || !adapter.isEnabled()) {
            fail(ERROR_BLUETOOTH_OFF, "Bluetooth is off");
            return;
        }
        int error = checkRequirements(context);
        if (error >= 0) {
            fail(error, error == ERROR_LOCATION_SERVICE_CLOSED ? "location service is off" : "permission missing");
            return;
        }
        BluetoothLeScanner scanner = null;
        if (type == ScannerType.LE) {
            scanner = adapter.getBluetoothLeScanner();
            if (scanner == null) {
                fail(ERROR_SCANNER_NOT_READY, "no scanner available");
                return;
            }
        }
        leScanner = scanner;
        this.adapter = adapter;
        this.context = context;
        runningType = type;
        scanning = true;
        EasyBLE.getInstance().log(Log.DEBUG, 1, "scan start");
        events.onScanStart();
        if (acceptSysConnected) {
            reportConnectedDevices(context);
        }
        try {
            if (runningType == ScannerType.LEGACY) {
                if (!adapter.startLeScan(legacyCallback)) {
                    throw new IllegalStateException("startLeScan refused");
                }
            } else if (runningType == ScannerType.CLASSIC) {
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                registerReceiver(context, discoveryReceiver, filter);
                if (!adapter.startDiscovery()) {
                    throw new IllegalStateException("startDiscovery refused");
                }
            } else {
                // null rather than an empty list: both mean no filtering to the system
                scanner.startScan(filters == null || filters.isEmpty() ? null : filters,
                        settings == null ? new ScanSettings.Builder().build() : settings, callback);
            }
        } catch (Exception e) {
            scanning = false;
            endScan();
            EasyBLE.getInstance().log(Log.ERROR, 1, "scan failed: " + e);
            events.onScanError(e instanceof SecurityException ? ERROR_LACK_SCAN_PERMISSION : ERROR_SCAN_FAILED, "scan failed: " + e);
            events.onScanStop();
            return;
        }
        handler.postDelayed(periodEnd, periodMillis);
    }

    /**
     * Stops a running scan; onScanStop is reported unless quietly.
     */
    void stop(boolean quietly) {
        if (!scanning) {
            return;
        }
        scanning = false;
        handler.removeCallbacks(periodEnd);
        endScan();
        EasyBLE.getInstance().log(Log.DEBUG, 1, "scan stop");
        if (!quietly) {
            events.onScanStop();
        }
    }

    private void endScan() {
        try {
            if (runningType == ScannerType.LEGACY) {
                adapter.stopLeScan(legacyCallback);
            } else if (runningType == ScannerType.CLASSIC) {
                context.unregisterReceiver(discoveryReceiver);
                adapter.cancelDiscovery();
            } else {
                leScanner.stopScan(callback);
            }
        } catch (Exception e) {
            // Bluetooth already off, permission withdrawn or receiver gone: the system has dropped the scan
        }
    }

    private void fail(int code, String msg) {
        EasyBLE.getInstance().log(Log.ERROR, 1, "scan cannot start: " + msg);
        events.onScanError(code, msg);
    }

    private void reportConnectedDevices(Context context) {
        List<BluetoothDevice> devices;
        try {
            devices = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getConnectedDevices(BluetoothProfile.GATT);
        } catch (Exception e) {
            return;
        }
        for (BluetoothDevice bluetoothDevice : devices) {
            if (!scanning) {
                return;
            }
            events.onScanResult(EasyBLE.getInstance().createDevice(bluetoothDevice, null), true);
        }
    }

    private void handleResult(ScanResult result) {
        if (!scanning) {
            return;
        }
        Device device = EasyBLE.getInstance().createDevice(result.getDevice(), result);
        EasyBLE.getInstance().log(Log.DEBUG, 1, "found device! [name: " + device.getName() + ", addr: " + device.getAddress() + "]");
        events.onScanResult(device, false);
    }
}
