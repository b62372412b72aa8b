/*
 * Runs BLE scans through the shared BleManager and reports scan state and results to the UI
 * through LiveData events. It registers a scan callback in onCreate and removes it in onDestroy.
 * Scan starts go through doStartScan, which clears old results and starts the scan after a short
 * delay on the main handler. The callback batches newly found devices into foundDevices and sends
 * them at most once per 700 ms, plus once when the scan stops. Scan errors become permission,
 * location, Bluetooth-enable or generic error events, and an MMKV flag can restart the scan after
 * every stop.
 */
package top.valvanix.blehelper.ui.basic

import android.app.Activity
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import callback.ScanCallback
import cn.wandersnail.ble.BleManager
import cn.wandersnail.ble.Device
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.internal.entity.Event
import cn.wandersnail.internal.uicommon.BaseViewModel
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.entity.DevFindEvent

/**
 * 基本的带扫描状态的ViewModel
 */
class BasicScanDevViewModel : BaseViewModel() {

    /**
     * 正在扫描
     */
    val scanning = MutableLiveData<Boolean>().apply { value = false }

    /**
     * 扫描回来了设备
     */
    val onDeviceDiscoverEvent = MutableLiveData<Event<List<BleDevice>>>()
    /**
     * 请求启用蓝牙
     */
    val requestEnableBluetoothEvent = MutableLiveData<Event<Unit>>()
    /**
     * 缺少定位服务
     */
    val lackLocationServiceEvent = MutableLiveData<Event<Unit>>()
    val onScanErrorEvent = MutableLiveData<Event<Unit>>()
    /**
     * One main-thread handler holds both the delayed scan start and the cyclic restart, so
     * removeCallbacksAndMessages(null) cancels both.
     */
    private val handler = Handler(Looper.getMainLooper())
    val clearScannedListEvent = MutableLiveData<Event<Unit>>()
    // 可用设备列表发生了变化
    val availableDeviceChangeEvent = MutableLiveData<Event<Unit>>()
    /**
     * Buffer of devices not yet sent to the UI; each flush sends a copy and then clears it, so
     * observers never share this list.
     */
    private val foundDevices = arrayListOf<BleDevice>()
    private var lastUpdateFoundDevicesTime = 0L
    // 显示权限不足的信息
    val showMissPermission = MutableLiveData<Boolean>().apply { value = false }

    /**
     * When the activity is still alive, the delayed start passes it to startScan; otherwise it
     * uses the overload with no context.
     */
    var weakActivity: WeakReference<Activity>? = null
    // 手动刷新的扫描
    private var manual = false
    /**
     * rescan clears this flag, while startScan reads it, so an automatic start does not ask again
     * to enable Bluetooth while it is set.
     */
    var refuseEnableBt = false

    // 存在限制设备的集合
    val notifyLimitDeviceMap = HashSet<String>()

    /**
     * The scan settings are written before the callback is registered, so the first scan uses the
     * stored period.
     */
    override fun onCreate(owner: LifecycleOwner) {
        updateScanConfig()
        BleManager.getInstance().addScanCallback(scanListener)
    }

    // 生命周期结束的时候，停止扫描
    override fun onDestroy(owner: LifecycleOwner) {
        BleManager.getInstance().removeScanCallback(scanListener)
        // Pending delayed starts are dropped before stopping, so a queued start cannot run after
        // the scan is stopped.
        handler.removeCallbacksAndMessages(null)
        stopScan()
    }


    /**
     * 重新刷新设备
     */
    fun rescan(manual:Boolean) {
        this.manual = manual
        updateScanConfig()
        if (BleManager.getInstance().hasRequiredPermissions()) {
            refuseEnableBt = false
            if (BleManager.getInstance().isBluetoothEnabled) {
                doStartScan()
            } else {
                requestEnableBluetoothEvent.value = Event(Unit)
            }
        }
    }

    /**
     * 开始扫描，不用的时候记得停止
     */
    fun startScan() {
        if (BleManager.getInstance().hasRequiredPermissions()) {
            if (BleManager.getInstance().isBluetoothEnabled) {
                doStartScan()
            } else {
                if (!refuseEnableBt) {
                    requestEnableBluetoothEvent.value = Event(Unit)
                }
            }
        }
    }

    /**
     * 停止扫描
     */
    fun stopScan() {
        if (BleManager.getInstance().hasRequiredPermissions()) {
            BleManager.getInstance().stopScan()
        }
        handler.removeCallbacksAndMessages(null)
    }

    private fun doStartScan() {
        BleManager.getInstance().clearScanResults()
        clearScannedListEvent.value = Event(Unit) // 通知清空列表
        // The list is cleared right away, but the scan itself starts 200 ms later on the main
        // thread.
        handler.postDelayed({
            try {
                val context = weakActivity?.get()
                if (context != null) {
                    BleManager.getInstance().startScan(context)
                } else {
                    BleManager.getInstance().startScan()
                }
            } catch (e: Exception) {

            }
        }, 200)
    }

    // 更新扫描配置
    private fun updateScanConfig() {
        BleManager.getInstance().scanConfig.apply {
            isAutoRefresh = true
            // The stored value is in seconds. The default 12 gives 12000 ms, and 0 or a negative
            // value falls back to Int.MAX_VALUE.
            val period = BleApp.mmkv().decodeInt("scan_period",12) * 1000
            scanPeriod = if (period <= 0) Int.MAX_VALUE else period
            scanSettings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()
        }
    }

    // 扫描回调监听
    private val scanListener = object : ScanCallback {
        override fun onScanResult(device: Device, fromCache: Boolean) {
            EventBus.getDefault().post(DevFindEvent(device))
            // Every result is posted to EventBus, but only devices that BleManager does not
            // already have are buffered for the UI.
            if (BleManager.getInstance().findDevice(device) == null) {
                if (!foundDevices.contains(device as BleDevice)) {
                    foundDevices.add(device)
                }
                // Example: lastUpdate starts at 0, so the first result flushes at once. A result
                // 300 ms later stays in the buffer, and one at 800 ms flushes both.
                if (System.currentTimeMillis() - lastUpdateFoundDevicesTime >= 700) {
                    lastUpdateFoundDevicesTime = System.currentTimeMillis()
                    onDeviceDiscoverEvent.value = Event(ArrayList(foundDevices))
                    foundDevices.clear()
                }
            }
        }

        override fun onScanError(errorCode: Int, errorMsg: String) {
            scanning.value = false
            // Codes 0, 3 and 4 all show the permission message, 1 asks for location service, 5
            // asks to enable Bluetooth, 6 shows a toast, and any other code raises
            // onScanErrorEvent.
            when (errorCode) {
                0 -> showMissPermission.value = true
                1 -> lackLocationServiceEvent.value = Event(
                    Unit
                )
                3 -> showMissPermission.value = true
                4 -> showMissPermission.value = true
                5 -> requestEnableBluetoothEvent.value = Event(
                    Unit
                )
                6 -> ToastUtils.show("搜索器未准备好，请稍后重试")
                else -> onScanErrorEvent.value = Event(Unit)
            }
        }

        override fun onScanStart() {
            if (scanning.value == false) {
                scanning.value = true
            }
            // A scan that starts means any earlier permission message no longer applies.
            showMissPermission.value = false
        }

        override fun onScanStop() {
            if (scanning.value == true) {
                scanning.value = false
            }
            manual = false
            // Sends whatever the 700 ms throttle still held, even when the list is empty, so the
            // last devices are not lost.
            onDeviceDiscoverEvent.value = Event(ArrayList(foundDevices))
            foundDevices.clear()
            // Cyclic scanning restarts 2000 ms after every stop, until stopScan or onDestroy
            // clears the handler.
            if (BleApp.mmkv().decodeBool("cyclic_scan")) {
                handler.postDelayed({
                    doStartScan()
                }, 2000)
            }
        }

    }
}
