/*
 * Drives the BLE scan and connect screen: it sets up EasyBLE's scan from a JSON filter stored in
 * MMKV, listens to scan callbacks and hands results and requests to the UI through LiveData.
 * Results for devices with no connection collect in a buffer, which is flushed to
 * onDeviceDiscoverEvent at most every 700 ms and again when the scan stops. Connection-state
 * callbacks keep activeDevices in step, copy favourite aliases onto connected devices and store
 * the last connected device for quick connect. onCreate must run before scanning so the config is
 * loaded and the listener is registered. onDestroy unregisters, releases connections and cancels
 * pending handler work.
 */
package top.valvanix.blehelper.ui.standard.main

import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.callback.ScanListener
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.internal.api.Api
import cn.wandersnail.internal.api.callback.RespCallback
import cn.wandersnail.internal.api.entity.resp.LoginVO
import cn.wandersnail.internal.api.entity.resp.UserDetailInfo
import cn.wandersnail.internal.entity.Event
import cn.wandersnail.internal.uicommon.BaseViewModel
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.data.DataSourceFactory
import top.valvanix.blehelper.data.local.entity.FavorDevice
import top.valvanix.blehelper.data.local.source.FavorDeviceDataSource
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.entity.DevFindEvent
import top.valvanix.blehelper.entity.ScanFilter
import top.valvanix.blehelper.util.Utils

/**
 * Setup and teardown follow the LifecycleOwner passed to onCreate and onDestroy. As an
 * EventObserver, registered in onCreate, it receives connection-state changes.
 */
class PixelBleMainViewModel : BaseViewModel(), EventObserver {
    /**
     * Starts as an empty list, never null, so the !! reads in removeActiveDevice,
     * updateActiveDevice and updateActiveDeviceFavorState hold as long as nothing sets null.
     */
    val activeDevices = MutableLiveData<List<BleDevice>>().apply { value = listOf() }
    val scanning = MutableLiveData<Boolean>().apply { value = false }
    val noNetEvent = MutableLiveData<Event<Unit>>()
    val onDeviceDiscoverEvent = MutableLiveData<Event<List<BleDevice>>>()
    val requestEnableBluetoothEvent = MutableLiveData<Event<Unit>>()
    val requestScanPermissionEvent = MutableLiveData<Event<Unit>>()
    val lackLocationServiceEvent = MutableLiveData<Event<Unit>>()
    val suggestRebootBluetoothEvent = MutableLiveData<Event<Unit>>()
    private val favorDevDataSource =
        DataSourceFactory().getDataSource(FavorDeviceDataSource::class.java)
    /**
     * LiveData from the data source; its value may still be null, which is why readers use ?. or a
     * null check.
     */
    val favorDevices = favorDevDataSource.loadAll()
    val scanFilter = MutableLiveData<ScanFilter>().apply { value = ScanFilter() }
    private val handler = Handler(Looper.getMainLooper())
    val clearScannedListEvent = MutableLiveData<Event<Unit>>()
    val availableDeviceChangeEvent = MutableLiveData<Event<Unit>>()
    /**
     * Batch buffer between deliveries; it holds only devices that had no connection when found and
     * is cleared after each delivery.
     */
    private val foundDevices = ArrayList<BleDevice>()
    /**
     * Starts at 0, so the first scan result is delivered at once.
     */
    private var lastUpdateFoundDevicesTime = 0L
    /**
     * Set by rescan and cleared on every scan stop; onFavorDeviceIsScanned auto-connects only
     * while it is true.
     */
    private var manual = false
    /**
     * Stops startScan from asking again to enable Bluetooth; rescan resets it.
     */
    var refuseEnableBt = false
    val showLoginPrompt = MutableLiveData<Boolean>(false)
    val loginPromptText = MutableLiveData("开通VIP去广告")
    val quickConnectEnabled = MutableLiveData<Boolean>().apply {
        // Computed once at construction; it is later set to true only when a device connects.
        value = BleApp.mmkv().decodeString("last_connected_dev") != null && EasyBLE.getInstance().isBluetoothOn()
    }
    private val scanListener = object : ScanListener {
        override fun onScanStart() {
            if (scanning.value == false) {
                scanning.value = true
            }
        }

        override fun onScanStop() {
            if (scanning.value == true) {
                scanning.value = false
            }
            manual = false
            // The rest of the buffer is delivered even when empty, so the UI always gets a final
            // batch for this scan.
            onDeviceDiscoverEvent.value = Event(ArrayList(foundDevices))
            foundDevices.clear()
            if (BleApp.mmkv().decodeBool("cyclic_scan")) {
                // With cyclic_scan on, every stop starts another scan 2 s later. stopScan and
                // onDestroy remove these pending callbacks.
                handler.postDelayed({ doStartScan() }, 2000)
            }
        }

        // Every result is posted as DevFindEvent, connected devices included; only devices without
        // a connection reach the buffer. The cast assumes EasyBLE creates BleDevice instances.
        override fun onScanResult(device: Device, newDevice: Boolean) {
            EventBus.getDefault().post(DevFindEvent(device))
            if (EasyBLE.getInstance().getConnection(device) == null) {
                if (!foundDevices.contains(device as BleDevice)) {
                    foundDevices.add(device)
                }
                // 每过700ms批量deliver一次扫到的设备
                if (System.currentTimeMillis() - lastUpdateFoundDevicesTime >= 700) {
                    // Example: results at 0 ms (flushed, since the last time is 0), 300 ms
                    // (buffered) and 750 ms (flushed together with the 300 ms device).
                    lastUpdateFoundDevicesTime = System.currentTimeMillis()
                    onDeviceDiscoverEvent.value = Event(ArrayList(foundDevices))
                    foundDevices.clear()
                }
            }
        }

        override fun onScanError(errorCode: Int, errorMsg: String) {
            // Code 1 requests location service; codes 0, 3 and 4 request scan permission; any
            // other code suggests rebooting Bluetooth.
            when (errorCode) {
                1 -> lackLocationServiceEvent.value = Event(Unit)
                0 -> requestScanPermissionEvent.value = Event(Unit)
                3 -> requestScanPermissionEvent.value = Event(Unit)
                4 -> requestScanPermissionEvent.value = Event(Unit)
                else -> {
                    suggestRebootBluetoothEvent.value = Event(Unit)
                }
            }
        }
    }

    private fun doStartScan() {
        // With no network, the scan starts only if ads can't be shown; otherwise noNetEvent fires
        // and nothing is scanned.
        if (!BleApp.instance.standardNoNetworkChecker.isNetworkAvailable) {
            if (BleApp.instance.canShowAd()) {
                noNetEvent.value = Event(Unit)
                return
            }
        }
        // Stops any running scan without callbacks, clears the list, then starts again 200 ms
        // later on the main handler; stopScan and onDestroy cancel that delayed start.
        EasyBLE.getInstance().stopScanQuietly()
        clearScannedListEvent.value = Event(Unit)
        handler.postDelayed({ EasyBLE.getInstance().startScan() }, 200)
    }

    private fun loadScanFilter() {
        // A missing key leaves the current filter as it is; missing fields fall back to empty
        // strings, false and an rssi of -100.
        val jsonStr = BleApp.mmkv().decodeString("scan_filter")
        if (jsonStr != null) {
            val json = JSONObject(jsonStr)
            val filter = ScanFilter()
            filter.nameOrAddr = json.optString("nameOrAddr", "")
            filter.uuid = json.optString("uuid", "")
            filter.onlyBle = json.optBoolean("onlyBle")
            filter.onlyFavor = json.optBoolean("onlyFavor")
            filter.onlyNameNonnull = json.optBoolean("onlyNameNonnull")
            filter.rssi = json.optInt("rssi", -100)
            scanFilter.value = filter
        }
    }

    private fun removeActiveDevice(activeDevice: BleDevice) {
        // Copies the list so observers receive a new instance, and sets it only when something was
        // really removed.
        val devices = ArrayList(activeDevices.value!!)
        if (devices.remove(activeDevice)) {
            activeDevices.value = devices
        }
    }

    private fun saveScanFilter() {
        val json = JSONObject()
        scanFilter.value!!.apply {
            json.put("nameOrAddr", nameOrAddr)
            try {
                // The UUID is kept only if it parses as hex: "180D" is stored, while "" or a
                // dashed 128-bit string is stored as "".
                uuid.toLong(16)
                json.put("uuid", uuid)
            } catch (e: Exception) {
                json.put("uuid", "")
            }
            json.put("onlyBle", onlyBle)
            json.put("onlyFavor", onlyFavor)
            json.put("rssi", rssi)
            json.put("onlyNameNonnull", onlyNameNonnull)
        }
        BleApp.mmkv().encode("scan_filter", json.toString())
    }

    /**
     * Replaces an equal entry in place, so its position is kept, or appends the device if none
     * exists; in both cases a new list is set.
     */
    private fun updateActiveDevice(device: BleDevice) {
        val devices = ArrayList(activeDevices.value!!)
        val i = devices.indexOf(device)
        if (i >= 0) {
            devices[i] = device
        } else {
            devices.add(device)
        }
        activeDevices.value = devices
    }

    private fun updateScanConfig() {
        // Reloads the filter from storage first, so in-memory scanFilter edits that were never
        // saved are overwritten here.
        loadScanFilter()
        EasyBLE.getInstance().scanConfiguration.apply {
            val uuid = try {
                // For example "180D" gives 0x180D, which Utils.generateFromBaseUuid turns into the
                // service UUID used by the single scan filter.
                scanFilter.value!!.uuid.toLong(16)
            } catch (e: Exception) {
                null
            }
            if (uuid != null) {
                filters = listOf(
                    android.bluetooth.le.ScanFilter.Builder().setServiceUuid(ParcelUuid(Utils.generateFromBaseUuid(uuid)))
                        .build()
                )
            } else {
                // A cleared UUID no longer filters.
                filters = null
            }
            isAcceptSysConnectedDevice = true
            // scan_period is in seconds, default 12, giving 12000 ms; zero or a negative value
            // means scanning with no time limit via Int.MAX_VALUE.
            var scanPeriod = BleApp.mmkv().decodeInt("scan_period", 12) * 1000
            if (scanPeriod <= 0) {
                scanPeriod = Int.MAX_VALUE
            }
            scanPeriodMillis = scanPeriod
            scanSettings =
                ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        }
    }

    fun addFavorite(favorDevice: FavorDevice) {
        favorDevDataSource.insert(favorDevice)
    }

    fun deleteFavor(address: String) {
        favorDevDataSource.delete(address)
    }

    fun destroyAllConnections() {
        EasyBLE.getInstance().releaseAllConnections()
    }

    fun getFavorDevice(address: String): FavorDevice? {
        // Linear search by address; returns null when the list is not loaded or has no match.
        favorDevices.value?.forEach {
            if (address == it.addr) {
                return it
            }
        }
        return null
    }

    override fun onCreate(owner: LifecycleOwner) {
        updateScanConfig()
        EasyBLE.getInstance().addScanListener(scanListener)
        EasyBLE.getInstance().registerObserver(this)
        val api = Api.instance()
        // The token is checked only when isLoginRequired is false. A failed check, or login
        // becoming required, clears the cached login and user info and posts the action string on
        // EventBus.
        if (!api.isLoginRequired) {
            api.checkTokenValidity(object : RespCallback {
                override fun onResponse(responseSuccess: Boolean, responseCode: Int, responseMsg: String) {
                    if (!responseSuccess || Api.instance().isLoginRequired) {
                        Api.cache().clean(LoginVO::class.java)
                        Api.cache().clean(UserDetailInfo::class.java)
                        EventBus.getDefault().post("top.valvanix.blehelper.ACTION_ON_LOGIN_REQUIRED")
                    }
                }
            })
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        EasyBLE.getInstance().unregisterObserver(this)
        EasyBLE.getInstance().releaseAllConnections()
        EasyBLE.getInstance().removeScanListener(scanListener)
        // Clears any pending delayed start or cyclic restart; stopScan clears the handler again.
        handler.removeCallbacksAndMessages(null)
        stopScan()
    }

    /**
     * Returning true means this model has taken over connecting the device's page; false leaves it
     * to the caller.
     */
    fun onFavorDeviceIsScanned(device: BleDevice): Boolean {
        if (manual) {
            BleApp.instance.getPage(device.address).let {
                it.device = device
                it.connect()
            }
            return true
        }
        return false
    }

    @RunOn(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        device as BleDevice
        // A released device leaves the active list and its page is dropped; any other state
        // updates or appends its entry.
        if (device.connectionState == ConnectionState.RELEASED) {
            removeActiveDevice(device)
            BleApp.instance.removePage(device.address)
        } else {
            if (device.isConnected) {
                // 连接上了，因为有可能已经改别名了，从数据库中查出来更新别名
                if (favorDevices.value != null) {
                    val favor = favorDevices.value!!.firstOrNull {
                        it.addr == device.address
                    }
                    device.alias = favor?.alias
                    device.isFavor = favor != null
                }
                // Stored as JSON under the same key that quickConnectEnabled checks at
                // construction.
                BleApp.mmkv().encode("last_connected_dev", BleApp.gson.toJson(device))
                quickConnectEnabled.value = true
            }
            updateActiveDevice(device)
        }
    }

    /**
     * Does nothing unless EasyBLE is initialized; it resets refuseEnableBt so the enable prompt
     * can appear again, unlike startScan.
     */
    fun rescan(manual: Boolean) {
        this.manual = manual
        updateScanConfig()
        if (EasyBLE.getInstance().isInitialized) {
            refuseEnableBt = false
            if (EasyBLE.getInstance().isBluetoothOn) {
                doStartScan()
            } else {
                requestEnableBluetoothEvent.value = Event(Unit)
            }
        }
    }

    fun startScan() {
        // Respects refuseEnableBt, so a user who declined once is not asked again here.
        if (EasyBLE.getInstance().isInitialized) {
            if (EasyBLE.getInstance().isBluetoothOn) {
                doStartScan()
            } else if (!refuseEnableBt) {
                requestEnableBluetoothEvent.value = Event(Unit)
            }
        }
    }

    fun stopScan() {
        if (EasyBLE.getInstance().isInitialized) {
            // EasyBLE's stop is skipped when it is not initialized, but pending handler callbacks
            // are cleared in either case.
            EasyBLE.getInstance().stopScan()
        }
        handler.removeCallbacksAndMessages(null)
    }

    fun updateActiveDeviceFavorState() {
        // Resets every active device, then reapplies the alias and favourite flag from favourites;
        // favourites with no matching active device are skipped. Reassigning the same list then
        // notifies observers.
        activeDevices.value!!.forEach {
            it.alias = null
            it.isFavor = false
        }
        favorDevices.value?.forEach {
            val device = activeDevices.value!!.firstOrNull { dev ->
                dev.address == it.addr
            }
            device?.alias = it.alias
            device?.isFavor = true
        }
        // 通知更新
        activeDevices.value = activeDevices.value
    }

    fun updateScanFilter() {
        // Saves first because rescan reloads from storage, so the normalized UUID is the one that
        // takes effect.
        saveScanFilter()
        rescan(false)
    }
}
