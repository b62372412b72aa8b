/*
 * Drives the main BLE screen: it configures and runs scans through EasyBLE, batches scan results
 * into discovery events, tracks connected devices in activeDevices, and keeps favorites and the
 * scan filter. rescan and startScan both go through doStartScan, which restarts the scan after a
 * 200 ms pause. rescan first calls updateScanConfig, which rebuilds the scan configuration from
 * the filter saved in MMKV. scanListener collects results in foundDevices and flushes them to
 * observers, while onConnectionStateChanged, received as an EventObserver on the main thread,
 * keeps activeDevices in step. onCreate registers the listener and observer, and onDestroy removes
 * both and cancels pending delayed work on handler.
 */
package cn.wandersnail.bleutility.ui.standard.main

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
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.DataSourceFactory
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.data.local.source.FavorDeviceDataSource
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.entity.DevFindEvent
import cn.wandersnail.bleutility.entity.ScanFilter
import cn.wandersnail.bleutility.ui.standard.dev.DevPage
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.internal.api.Api
import cn.wandersnail.internal.api.callback.RespCallback
import cn.wandersnail.internal.api.entity.resp.LoginVO
import cn.wandersnail.internal.api.entity.resp.UserDetailInfo
import cn.wandersnail.internal.entity.Event
import cn.wandersnail.internal.uicommon.BaseViewModel

import com.tencent.mmkv.MMKV

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The Event-wrapped LiveData fields carry one-shot requests to the UI, such as asking to enable
 * Bluetooth or grant scan permission, while the plain LiveData fields hold state the UI renders.
 */
class MainViewModel : BaseViewModel(), EventObserver {
    val activeDevices: MutableLiveData<List<BleDevice>> = MutableLiveData<List<BleDevice>>().apply { value = emptyList() }
    val scanning: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }
    val noNetEvent = MutableLiveData<Event<Unit>>()
    val onDeviceDiscoverEvent = MutableLiveData<Event<List<BleDevice>>>()
    val requestEnableBluetoothEvent = MutableLiveData<Event<Unit>>()
    val requestScanPermissionEvent = MutableLiveData<Event<Unit>>()
    val lackLocationServiceEvent = MutableLiveData<Event<Unit>>()
    val suggestRebootBluetoothEvent = MutableLiveData<Event<Unit>>()
    private val favorDevDataSource =
        DataSourceFactory().getDataSource(FavorDeviceDataSource::class.java)
    val favorDevices = favorDevDataSource.loadAll()
    val scanFilter = MutableLiveData<ScanFilter>().apply { value = ScanFilter() }
    private val handler = Handler(Looper.getMainLooper())
    val clearScannedListEvent = MutableLiveData<Event<Unit>>()
    val availableDeviceChangeEvent = MutableLiveData<Event<Unit>>()
    /**
     * Buffer of devices found since the last flush to onDeviceDiscoverEvent; it is emptied on
     * every flush, so duplicates are filtered only within one batch.
     */
    private val foundDevices = arrayListOf<BleDevice>()
    //手动扫描
    private var manual = false
    /**
     * Once true, startScan no longer asks to enable Bluetooth; within this class only rescan
     * resets it to false.
     */
    var refuseEnableBt = false
    /**
     * Time of the last flush of foundDevices, used to emit at most one discovery batch every 700
     * ms while results arrive.
     */
    private var lastUpdateFoundDevicesTime: Long = 0L
    /**
     * 展示用户头像
     */
    val showAvatar = MutableLiveData<Boolean>().apply { value = false }
    /**
     * 展示登录提示
     */
    val showLoginPrompt = MutableLiveData<Boolean>().apply { value = false }
    /**
     * 快捷连接是否可用
     */
    val quickConnectEnabled = MutableLiveData<Boolean>().apply {
        // Evaluated once when the view model is created; after that this class only ever sets it
        // to true, in onConnectionStateChanged.
        value = MMKV.defaultMMKV().decodeString("last_connected_dev") != null
                && EasyBLE.getInstance().isBluetoothOn()
    }

    private val scanListener = object : ScanListener {
        override fun onScanStart() {
            // Set only on a real change so observers are not notified again with the same value.
            if (scanning.value == false) {
                scanning.value = true
            }
        }

        override fun onScanStop() {
            if (scanning.value == true) {
                scanning.value = false
            }
            // Clearing manual here means a favorite found by a later cyclic restart is not
            // auto-connected by onFavorDeviceIsScanned.
            manual = false
            // Observers get a copy of the list, so clearing it on the next line does not affect
            // the event they receive.
            onDeviceDiscoverEvent.value = Event(ArrayList(foundDevices))
            foundDevices.clear()

            // With cyclic scanning on, each stop schedules a new scan 2 s later until the handler
            // is cleared, as stopScan and onDestroy do.
            if (MMKV.defaultMMKV().decodeBool("cyclic_scan")) {
                handler.postDelayed({ doStartScan() }, 2000)
            }
        }

        override fun onScanError(errorCode: Int, errorMsg: String) {
            // Codes 0, 3 and 4 all ask the UI for scan permission, 1 raises
            // lackLocationServiceEvent, and any other code suggests restarting Bluetooth.
            when (errorCode) {
                0 -> {
                    requestScanPermissionEvent.value = Event(Unit)
                }
                3 -> {
                    requestScanPermissionEvent.value = Event(Unit)
                }
                4 -> {
                    requestScanPermissionEvent.value = Event(Unit)
                }
                1 -> {
                    lackLocationServiceEvent.value = Event(Unit)
                }
                else -> {
                    suggestRebootBluetoothEvent.value = Event(Unit)
                }
            }
        }

        override fun onScanResult(device: Device, isConnectedDevice: Boolean) {
            // Every result is posted on EventBus, including devices already held by a connection,
            // before the filtering below.
            EventBus.getDefault().post(DevFindEvent(device))
            //排除已被连接占用的设备
            if (EasyBLE.getInstance().getConnection(device) == null) {
                if (!foundDevices.contains(device as BleDevice)) {
                    foundDevices.add(device)
                }
                // With results arriving 300 ms and 800 ms after the previous flush, the first is
                // only buffered and the second flushes both devices together.
                if (System.currentTimeMillis() - lastUpdateFoundDevicesTime >= 700) {
                    lastUpdateFoundDevicesTime = System.currentTimeMillis()
                    onDeviceDiscoverEvent.value = Event(ArrayList(foundDevices))
                    foundDevices.clear()
                }
            }
        }
    }
    /**
     * 收藏设备是否被扫到了
     */
    fun onFavorDeviceIsScanned(device: BleDevice): Boolean {
        // Returns true only when it started a connection; the page for the address is given the
        // device before connect is called.
        if (manual) {
            //当收藏的设备被搜索到且设备搜索是手动起动的，自动进行连接
            val devFragment: DevPage = MyApplication.getInstance().getPage(device.address)
            devFragment.setDevice(device)
            devFragment.connect()
            return true
        }
        return false
    }

    @Suppress("DEPRECATION")
    private fun updateScanConfig() {
        // Reloading first means the uuid parsed below comes from the saved filter, not from
        // unsaved edits held in scanFilter.
        loadScanFilter()
        val config = EasyBLE.getInstance().scanConfiguration
        var uuid: Long? = null
        try {
            // The filter uuid is read as hex, so "180D" gives 6157. A blank or non-hex value
            // leaves uuid null and any earlier service filter is removed.
            uuid = scanFilter.value!!.uuid.toLong(16)
        } catch (e: Exception) {
        }
        if (uuid != null) {
            config.setFilters(
                listOf(
                    android.bluetooth.le.ScanFilter.Builder()
                        .setServiceUuid(ParcelUuid(Utils.generateFromBaseUuid(uuid)))
                        .build()
                )
            )
        } else {
            config.setFilters(emptyList())
        }
        config.isAcceptSysConnectedDevice = true
        // The period is stored in seconds with a default of 12, so an unset value gives 12000 ms;
        // 0 or a negative value becomes Int.MAX_VALUE, so the scan has no practical end.
        var duration = MMKV.defaultMMKV().decodeInt("scan_period", 12) * 1000
        if (duration <= 0) {
            duration = Int.MAX_VALUE
        }
        config.scanPeriodMillis = duration
        config.scanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
    }

    override fun onCreate(owner: LifecycleOwner) {
        // The configuration is built before the listener is added, so the first scan already uses
        // the saved filter and period.
        updateScanConfig()
        EasyBLE.getInstance().addScanListener(scanListener)
        EasyBLE.getInstance().registerObserver(this)
        // The token is checked only while no login is currently required; if the check fails or a
        // login is now required, cached login and user details are dropped and a login-required
        // action string is posted on EventBus.
        if (!Api.instance().isLoginRequired) {
            Api.instance().checkTokenValidity(object : RespCallback {
                override fun onResponse(success: Boolean, code: Int, msg: String) {
                    if (!success || Api.instance().isLoginRequired) {
                        Api.cache().clean(LoginVO::class.java)
                        Api.cache().clean(UserDetailInfo::class.java)
                        EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_ON_LOGIN_REQUIRED")
                    }
                }
            })
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        EasyBLE.getInstance().unregisterObserver(this)
        EasyBLE.getInstance().releaseAllConnections()
        favorDevDataSource.clear()
        EasyBLE.getInstance().removeScanListener(scanListener)
        // Cancels pending cyclic restarts and delayed startScan calls before the scan is stopped.
        handler.removeCallbacksAndMessages(null)
        stopScan()
    }

    /**
     * Saves the edited filter first, then rescan reloads it and starts a non-manual scan.
     */
    fun updateScanFilter() {
        saveScanFilter()
        rescan(false)
    }

    private fun doStartScan() {
        // A scan starts when the network is available or when canAdShow is false; otherwise only
        // noNetEvent is raised and no scan starts.
        if (MyApplication.getInstance().standardNoNetworkChecker.isNetworkAvailable || !MyApplication.getInstance().canAdShow()) {
            // Stopping quietly and clearing the list first means each call starts a fresh scan 200
            // ms later with an empty result list.
            EasyBLE.getInstance().stopScanQuietly()
            clearScannedListEvent.value = Event(Unit)
            handler.postDelayed({
                EasyBLE.getInstance().startScan()
            }, 200)
        } else {
            noNetEvent.value = Event(Unit)
        }
    }

    /**
     * @param manual 是否由手动触发的扫描
     */
    fun rescan(manual: Boolean) {
        // manual is recorded before the scan starts, so onFavorDeviceIsScanned sees it for this
        // scan; refuseEnableBt is reset so the user is asked again to enable Bluetooth.
        this.manual = manual
        updateScanConfig()
        if (EasyBLE.getInstance().isInitialized) {
            refuseEnableBt = false
            if (EasyBLE.getInstance().isBluetoothOn()) {
                doStartScan()
            } else {
                requestEnableBluetoothEvent.value = Event(Unit)
            }
        }
    }

    /**
     * Unlike rescan, this keeps the current scan configuration and manual flag, and stays silent
     * about Bluetooth if the user already refused to enable it.
     */
    fun startScan() {
        if (EasyBLE.getInstance().isInitialized) {
            if (EasyBLE.getInstance().isBluetoothOn()) {
                doStartScan()
            } else if (!refuseEnableBt) {
                requestEnableBluetoothEvent.value = Event(Unit)
            }
        }
    }

    fun stopScan() {
        if (EasyBLE.getInstance().isInitialized) {
            EasyBLE.getInstance().stopScan()
        }
        // Clearing the handler also drops a pending cyclic restart scheduled by onScanStop.
        handler.removeCallbacksAndMessages(null)
    }

    @RunOn(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        // A released device leaves activeDevices and its page is dropped; every other state
        // replaces or appends the device in activeDevices.
        if (device.connectionState == ConnectionState.RELEASED) {
            removeActiveDevice(device as BleDevice)
            MyApplication.getInstance().removePage(device.address)
        } else {
            if ((device as BleDevice).isConnected) {
                // The favorite alias and flag are applied only once favorites have loaded; a copy
                // of that list is searched.
                if (favorDevices.value != null) {
                    val favorDevice = ArrayList(favorDevices.value!!).find { it.addr == device.address }
                    device.setAlias(favorDevice?.alias)
                    device.setFavor(favorDevice != null)
                }
                // The connected device is saved as JSON under last_connected_dev, the key
                // quickConnectEnabled checks at creation.
                MMKV.defaultMMKV().encode("last_connected_dev", MyApplication.getGson().toJson(device))
                quickConnectEnabled.value = true
            }
            updateActiveDevice(device)
        }
    }

    private fun loadScanFilter() {
        val s = MMKV.defaultMMKV().decodeString("scan_filter")
        // With nothing saved, scanFilter keeps its current value; fields missing from the JSON
        // default to empty strings, false, and an rssi of -100.
        if (s != null) {
            val json = JSONObject(s)
            scanFilter.value = ScanFilter().apply {
                nameOrAddr = json.optString("nameOrAddr", "")
                uuid = json.optString("uuid", "")
                onlyBle = json.optBoolean("onlyBle")
                onlyFavor = json.optBoolean("onlyFavor")
                onlyNameNonnull = json.optBoolean("onlyNameNonnull")
                rssi = json.optInt("rssi", -100)
            }
        }
    }

    private fun saveScanFilter() {
        val json = JSONObject()
        scanFilter.value!!.run {
            json.put("nameOrAddr", nameOrAddr)
            try {
                // A uuid that does not parse as hex, such as "xyz", is saved as an empty string,
                // so later loads apply no service filter.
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
        MMKV.defaultMMKV().encode("scan_filter", json.toString())
    }

    private fun removeActiveDevice(device: BleDevice) {
        // Works on a copy and assigns a new list so observers see a changed value; nothing is
        // emitted if the device was not in the list.
        val tmp = ArrayList(activeDevices.value!!)
        if (tmp.remove(device)) {
            activeDevices.value = tmp
        }
    }

    private fun updateActiveDevice(device: BleDevice) {
        val tmp = ArrayList(activeDevices.value!!)
        // An existing entry, matched by indexOf, is replaced in place to keep the list order; a
        // new device is appended at the end.
        val index = tmp.indexOf(device)
        if (index >= 0) {
            tmp[index] = device
        } else {
            tmp.add(device)
        }
        activeDevices.value = tmp
    }

    fun addFavorite(favorDevice: FavorDevice) {
        favorDevDataSource.insert(favorDevice)
    }

    fun deleteFavor(address: String) {
        favorDevDataSource.delete(address)
    }

    fun getFavorDevice(address: String): FavorDevice? {
        // Returns null while favorites have not loaded yet, as well as when no favorite has this
        // address.
        for (favorDevice in (favorDevices.value ?: return null)) {
            if (address == favorDevice.addr) {
                return favorDevice
            }
        }
        return null
    }

    fun destroyAllConnections() {
        EasyBLE.getInstance().releaseAllConnections()
    }

    /**
     * 把活动设备列表中的收藏状态更新掉
     */
    fun updateActiveDeviceFavorState() {
        // Every active device is reset first, then alias and favor flag are reapplied from the
        // favorites; a device matching several entries ends with the last one's alias.
        for (dev in activeDevices.value!!) {
            dev.setAlias(null)
            dev.setFavor(false)
        }
        favorDevices.value?.forEach { favor ->
            activeDevices.value!!.find { it.address == favor.addr }?.setAlias(favor.alias)
            activeDevices.value!!.find { it.address == favor.addr }?.setFavor(true)
        }
        // Reassigning the same list notifies observers of the in-place changes made above.
        activeDevices.value = activeDevices.value
    }
}
