/*
 * Holds the main screen's scan, connection, message and offline-license state as LiveData, and
 * drives it from lifecycle callbacks. onCreate loads the saved filter into the scan config and
 * hands scanListener and this observer to f0_2.F(). In offline mode it also starts a one-second
 * license timer, then runs the token, benefit-package and message queries. Scan results pass
 * through scanListener into foundDevices and reach the UI in batches, while connection changes
 * keep activeDevices current. Work from the scheduler thread and from syncTime's worker reaches
 * LiveData only through posts to the main-looper handler.
 */
package top.valvanix.blehelper.ui.main

import android.app.Activity
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.os.SystemClock
import android.util.Log

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import b.j_2

import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.f0_2
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.commons.poster.h_2
import cn.wandersnail.internal.api.API
import cn.wandersnail.internal.api.callback.RespDataCallback
import cn.wandersnail.internal.api.callback.SimpleRespCallback
import cn.wandersnail.internal.api.entity.resp.BenefitPackage
import cn.wandersnail.internal.api.entity.resp.LoginVO
import cn.wandersnail.internal.api.entity.resp.Message
import cn.wandersnail.internal.api.entity.resp.OfflineUseLicense
import cn.wandersnail.internal.api.entity.resp.UserDetailInfo
import cn.wandersnail.internal.entity.Event
import cn.wandersnail.internal.uicommon.BaseViewModel
import cn.wandersnail.internal.utils.SysInfoUtil

import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.c_2
import org.json.JSONObject

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.data.DataSourceFactory
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.data.local.entity.FavorDevice
import top.valvanix.blehelper.data.local.entity.LocalMessage
import top.valvanix.blehelper.data.local.source.FavorDeviceDataSource
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.entity.DevFindEvent
import top.valvanix.blehelper.entity.ScanFilter
import top.valvanix.blehelper.model.AppConfigHelper
import top.valvanix.blehelper.util.Utils

/**
 * EventObserver supplies onConnectionStateChanged, and BaseViewModel supplies the lifecycle
 * callbacks overridden below.
 */
class PixelBleMainViewModel : BaseViewModel(), EventObserver {

    val noNetEvent = MutableLiveData<Event<Unit>>()
    /**
     * Starts as an empty list; the value!! reads in the active-device methods depend on that.
     */
    val activeDevices = MutableLiveData<List<BleDevice>>().apply { value = emptyList() }
    val scanning = MutableLiveData<Boolean>().apply { value = false }
    val onDeviceDiscoverEvent = MutableLiveData<Event<List<BleDevice>>>()
    val requestEnableBluetoothEvent = MutableLiveData<Event<Unit>>()
    val requestScanPermissionEvent = MutableLiveData<Event<Unit>>()
    val lackLocationServiceEvent = MutableLiveData<Event<Unit>>()
    val suggestRebootBluetoothEvent = MutableLiveData<Event<Unit>>()
    private val favorDevDataSource = DataSourceFactory().getDataSource(FavorDeviceDataSource::class.java)
    val favorDevices = favorDevDataSource.loadAll()
    val scanFilter = MutableLiveData<ScanFilter>().apply { value = ScanFilter() }
    private val handler = Handler(Looper.getMainLooper())
    // Set by stopScan, so the stop it asks for starts no cyclic scan; the next start clears it.
    private var stopAsked = false
    val clearScannedListEvent = MutableLiveData<Event<Unit>>()
    var refuseEnableBt = false
    /**
     * Wall-clock time of the last batch sent by onScanResult; starting at 0 makes the first result
     * flush at once.
     */
    private var lastUpdateFoundDevicesTime = 0L
    val availableDeviceChangeEvent = MutableLiveData<Event<Unit>>()
    private val foundDevices = ArrayList<BleDevice>()
    /**
     * True from rescan(true) until the next scan stop; onFavorDeviceIsScanned acts only while it
     * is set.
     */
    private var manual = false
    val showLoginPrompt = MutableLiveData<Boolean>().apply { value = false }
    val offlineMode = MutableLiveData<Boolean>().apply { value = AppConfigHelper.isOfflineMode }
    val loginPromptText = MutableLiveData<String>().apply { value = "开通VIP去广告" }
    var weakActivity: WeakReference<Activity>? = null
    val quickConnectEnabled = MutableLiveData<Boolean>().apply {
        value =
            BleApp.mmkv().decodeString("last_connected_dev") != null && f0_2.F().O()
    }
    val showScoreAwardVip = MutableLiveData(false)
    private val messageDataSource = DataSourceManager.localMessageDataSource
    /**
     * Set by onPause so that the next onResume recounts unread messages.
     */
    private var isPageStop = false
    val hasUnreadMsg = MutableLiveData(false)
    private val mainScope = MainScope()
    val hasBenefitPackage = MutableLiveData<Event<Unit>>()
    /**
     * Cleared by the first failed check in checkOfflineUseLicense, which stops all later checks;
     * nothing here sets it back.
     */
    var canLicenseCheck = true
    val offlineModeStateError = MutableLiveData<Event<Unit>>()
    val deviceRebooted = MutableLiveData<Event<Unit>>()
    val timeCalledBack = MutableLiveData<Event<Unit>>()
    val licenseExpired = MutableLiveData<Event<Unit>>()
    private val licenseCheckScheduler = Executors.newSingleThreadScheduledExecutor()

    /**
     * Runs the checks in order and stops at the first failure, raising one event and clearing
     * canLicenseCheck. A missing license or a device-id mismatch also turns offline mode off.
     * Next, an elapsedRealtime below the stored one fails, then a startTime in the future, then
     * expiry.
     */
    private fun checkOfflineUseLicense() {
        val license = AppConfigHelper.localOfflineUseLicense
        if (license == null || !AppConfigHelper.isDevIdsMatch(license.devIds)) { // 离线模式授权异常
            canLicenseCheck = false
            AppConfigHelper.isOfflineMode = false
            offlineModeStateError.value = Event(Unit)
            return
        }
        val deltaTime = SystemClock.elapsedRealtime() - license.elapsedRealtime
        if (SystemClock.elapsedRealtime() < license.elapsedRealtime) { // 设备重启了
            canLicenseCheck = false
            deviceRebooted.value = Event(Unit)
            return
        }

        if (license.startTime > System.currentTimeMillis()) { // 时间被调前了
            canLicenseCheck = false
            timeCalledBack.value = Event(Unit)
            return
        }

        // elapsedRealtime is not moved by wall-clock changes. Stored 1,000,000 and now 4,600,000
        // give a deltaTime of 3,600,000, so the license holds while startTime + 3,600,000 <=
        // expireTime.
        if (deltaTime + license.startTime > license.expireTime) {
            canLicenseCheck = false
            // Removes the cached OfflineUseLicense entry before announcing the expiry.
            API.cache().clean(OfflineUseLicense::class.java)
            licenseExpired.value = Event(Unit)
            return
        }
    }

    private val scanListener = object : j_2 {
        override fun onScanStart() {
            // Writes only on a change, so observers are not notified again for a repeated start.
            if (scanning.value == false) {
                scanning.value = true
            }
        }

        override fun onScanResult(result: Device, update: Boolean) {
            // Every result goes to c_2.f().q as a DevFindEvent before the filtering below.
            c_2.f().q(DevFindEvent(result))
            // Results for which f0_2.F().z returns non-null are left out of the batch.
            if (f0_2.F().z(result) != null) {
                return
            }
            // The cast expects every result to be a BleDevice, and contains uses BleDevice
            // equality to skip repeats within one batch.
            if (!foundDevices.contains(result as BleDevice)) {
                foundDevices.add(result)
            }
            val time = System.currentTimeMillis()
            // Emits at most one batch per 700 ms. After a flush at t=0, a result at 300 ms is
            // held, and one at 800 ms sends both. Results held after that wait for a later result
            // or for onScanStop.
            if (time - lastUpdateFoundDevicesTime >= 700) {
                lastUpdateFoundDevicesTime = time
                // Sends a copy because foundDevices is cleared right after.
                onDeviceDiscoverEvent.value = Event(ArrayList(foundDevices))
                foundDevices.clear()
            }
        }

        override fun onScanError(errorCode: Int, errorMsg: String) {
            // Codes 0, 3 and 4 raise the permission request, code 1 raises the location-service
            // event, and any other code suggests restarting Bluetooth.
            when (errorCode)  {
                3, 0 -> requestScanPermissionEvent.value = Event(Unit)
                1 -> lackLocationServiceEvent.value = Event(Unit)
                4 -> requestScanPermissionEvent.value = Event(Unit)
                else -> suggestRebootBluetoothEvent.value = Event(Unit)
            }
        }

        override fun onScanStop() {
            if (scanning.value == true) {
                scanning.value = false
            }
            // Reset so that onFavorDeviceIsScanned returns false until rescan(true) runs again.
            manual = false
            // Flushes whatever the 700 ms throttle still held.
            onDeviceDiscoverEvent.value = Event(ArrayList(foundDevices))
            foundDevices.clear()
            // The next scan starts 2 s after a stop that stopScan did not ask for. onDestroy
            // removes this pending post.
            if (!stopAsked && BleApp.mmkv().decodeBool("cyclic_scan")) {
                handler.postDelayed({
                    doStartScan() // 开始下次扫描
                }, 2000)
            }
        }
    }

    /**
     * With no network while BleApp.instance.canShowAd() is true, it only raises noNetEvent.
     * Otherwise it clears stopAsked, calls i0 and tells the UI to clear its list. After 200 ms it
     * calls g0 with the activity if weakActivity still holds one, or f0 without it.
     */
    private fun doStartScan() {
        val isNetworkAvailable = BleApp.instance.standardNoNetworkChecker.isNetworkAvailable
        if (!isNetworkAvailable && BleApp.instance.canShowAd()) {
            noNetEvent.value = Event(Unit)
            return
        }
        stopAsked = false
        f0_2.F().i0()
        clearScannedListEvent.value = Event(Unit)
        // The delayed block runs on the main looper; onDestroy drops it if it is still pending.
        handler.postDelayed({
            val activity = weakActivity?.get()
            if (activity == null) {
                f0_2.F().f0()
            } else {
                f0_2.F().g0(activity)
            }
        }, 200)
    }

    /**
     * The scheduler is shut down before the handler is cleared, so no tick can post after that.
     * removeCallbacksAndMessages(null) then drops queued license ticks, delayed scan starts and
     * cyclic restarts.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        licenseCheckScheduler.shutdown()
        f0_2.F().l0(this)
        f0_2.F().Z()
        f0_2.F().d0(scanListener)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Cancelling mainScope stops message coroutines still running from pullMsgFromServer or
     * onResume.
     */
    override fun onCleared() {
        super.onCleared()
        mainScope.cancel()
    }

    override fun onCreate(owner: LifecycleOwner) {
        Log.d("PixelBle", "clientId = ${SysInfoUtil.getClientId()}")
        val isOfflineMode = AppConfigHelper.isOfflineMode
        if (isOfflineMode) { // 只有离线模式才处理授权检查逻辑
            // Counts ticks, one per second after a 1 s initial delay; syncTime runs on ticks 60,
            // 120 and so on.
            var firstDelay = 0L
            // The task runs on the scheduler thread, so the check and syncTime are posted to the
            // main looper, where LiveData values may be set.
            licenseCheckScheduler.scheduleWithFixedDelay({
                firstDelay++
                handler.post {
                    if (canLicenseCheck) {
                        checkOfflineUseLicense()
                    }
                    if (firstDelay % 60 == 0L) { // 60秒校准一次
                        syncTime()
                    }
                }
            }, 1, 1, TimeUnit.SECONDS)
        }
        // Runs before any scan so that the saved filter, period and settings are already in
        // f0_2.F().g.
        updateScanConfig()
        f0_2.F().f(scanListener)
        f0_2.F().X(this)
        // If login is not required but the token check fails, or login becomes required, the
        // cached login and user details are dropped and the login-required action string goes to
        // c_2.f().q.
        if (!isOfflineMode) { // 离线模式不校验token
            if (!API.inst().isLoginRequired) {
                API.inst().checkTokenValidity(object : SimpleRespCallback {
                    override fun onResponse(success: Boolean, code: Int, msg: String) {
                        if (!success || API.inst().isLoginRequired) {
                            API.cache().clean(LoginVO::class.java)
                            API.cache().clean(UserDetailInfo::class.java)
                            c_2.f().q("top.valvanix.blehelper.ACTION_ON_LOGIN_REQUIRED")
                        }
                    }
                })
            }
        }
        // Runs in both modes, but only while login is not required.
        if (!API.inst().isLoginRequired) {
            queryBenefitPackage()
        }
        pullMsgFromServer()
    }

    /**
     * Converts each server message whose id is not stored yet into a LocalMessage by a gson round
     * trip and inserts the batch. With nothing new, hasUnreadMsg is recomputed from stored
     * messages; with anything new it is set true without that check. Null data counts as nothing
     * new.
     */
    fun pullMsgFromServer() {
        API.inst().queryMessage(object : RespDataCallback<List<Message>> {
            override fun onResponse(
                success: Boolean,
                code: Int,
                msg: String,
                data: List<Message>?
            ) {
                val gson = BleApp.gson
                // mainScope runs on the main thread, so the LiveData write is allowed, and
                // onCleared cancels it.
                mainScope.launch {
                    val msgs = ArrayList<LocalMessage>()
                    val localMsgs = messageDataSource.loadAll()
                    data?.forEach {
                        val hasMsg = localMsgs.find { msg -> msg.id == it.id }
                        if (hasMsg == null) {
                            msgs.add(gson.fromJson(gson.toJson(it), LocalMessage::class.java))
                        }
                    }
                    if (msgs.isEmpty()) {
                        val id = Utils.getLoginVO()?.userInfo?.id
                        hasUnreadMsg.value = localMsgs.find {
                            // A null hasRead counts as unread. A blank targetUserId matches any
                            // user, while a targeted message never matches when nobody is logged
                            // in and id is null.
                            it.hasRead != true && (it.targetUserId.isNullOrBlank() || it.targetUserId == id)
                        } != null
                    } else {
                        messageDataSource.batchInsert(msgs)
                        hasUnreadMsg.value = true
                    }
                }
            }
        })
    }

    fun queryBenefitPackage() {
        val last = BleApp.mmkv().decodeLong("last_benefit_prompt_time")
        // 24 * 3600 * 1000 = 86,400,000 ms, so a stamp S blocks queries until S + 86,400,000.
        if (last + 24 * 3600 * 1000 > System.currentTimeMillis()) { // 一天内只提示一次
            return
        }
        API.inst().queryBenefitPackage(object : RespDataCallback<List<BenefitPackage>> {
            override fun onResponse(
                success: Boolean,
                code: Int,
                msg: String,
                data: List<BenefitPackage>?
            ) {
                if (!data.isNullOrEmpty()) {
                    // The stamp is written only when packages arrive, so empty or failed replies
                    // leave later calls free to query again.
                    BleApp.mmkv().encode("last_benefit_prompt_time", System.currentTimeMillis())
                    hasBenefitPackage.value = Event(Unit)
                }
            }
        })
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (isPageStop) {
            mainScope.launch {
                val id = Utils.getLoginVO()?.userInfo?.id
                val msgs = messageDataSource.loadAll()
                hasUnreadMsg.value = msgs.find {
                    it.hasRead != true && (it.targetUserId.isNullOrBlank() || it.targetUserId == id)
                } != null
            }
        }
        isPageStop = false
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        isPageStop = true
    }

    /**
     * rescan reloads the filter through updateScanConfig, so the scan uses the saved JSON, with
     * any invalid uuid already blanked.
     */
    fun updateScanFilter() {
        saveScanFilter()
        rescan(false)
    }

    private fun loadScanFilter() {
        // With nothing stored, scanFilter keeps its current value. Missing keys fall back to empty
        // text, false, or an rssi of -100.
        val scanFilterStr = BleApp.mmkv().decodeString("scan_filter") ?: return
        val jsonObject = JSONObject(scanFilterStr)
        val filter = ScanFilter()
        filter.nameOrAddr = jsonObject.optString("nameOrAddr", "")
        filter.uuid = jsonObject.optString("uuid", "")
        filter.onlyBle = jsonObject.optBoolean("onlyBle")
        filter.onlyFavor = jsonObject.optBoolean("onlyFavor")
        filter.onlyNameNonnull = jsonObject.optBoolean("onlyNameNonnull")
        filter.rssi = jsonObject.optInt("rssi", -100)
        scanFilter.value = filter
    }

    private fun saveScanFilter() {
        val jsonObject = JSONObject()
        scanFilter.value!!.let {
            jsonObject.put("nameOrAddr", it.nameOrAddr)
            // uuid is kept only if it parses as a hex Long: "180D" is saved, while "18G0" is saved
            // as empty.
            try {
                it.uuid.toLong(16)
                jsonObject.put("uuid", it.uuid)
            } catch (e: Exception) {
                jsonObject.put("uuid", "")
            }
            jsonObject.put("onlyBle", it.onlyBle)
            jsonObject.put("onlyFavor", it.onlyFavor)
            jsonObject.put("rssi", it.rssi)
            jsonObject.put("onlyNameNonnull", it.onlyNameNonnull)
        }
        BleApp.mmkv().encode("scan_filter", jsonObject.toString())
    }

    private fun updateActiveDevice(device: BleDevice) {
        // Builds a new list and reassigns it so observers see a change. indexOf uses equality, so
        // a known device is replaced in place and a new one is appended.
        val list2 = ArrayList(activeDevices.value!!)
        val index = list2.indexOf(device)
        if (index >= 0) {
            list2[index] = device
        } else {
            list2.add(device)
        }
        activeDevices.value = list2
    }

    private fun removeActiveDevice(device: BleDevice) {
        val list2 = ArrayList(activeDevices.value!!)
        // Reassigns only when something was removed, so unknown devices cause no notification.
        if (list2.remove(device)) {
            activeDevices.value = list2
        }
    }

    @h_2(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        // A released device leaves the active list and its BleApp page is removed; any other state
        // updates the list.
        if (device.connectionState == ConnectionState.RELEASED) {
            removeActiveDevice(device as BleDevice)
            BleApp.instance.removePage(device.getAddress())
        } else {
            device as BleDevice
            if (device.isConnected) {
                // Alias and favor are copied from the favourites with the same address; if
                // favorDevices has no value yet, both stay unchanged.
                favorDevices.value?.let { list ->
                    val favor = list.find { it.addr == device.getAddress() }
                    device.alias = favor?.alias
                    device.favor = favor != null
                }
                // This stored JSON is what quickConnectEnabled's initial value tests for.
                BleApp.mmkv().encode("last_connected_dev", BleApp.gson.toJson(device))
                quickConnectEnabled.value = true
            }
            updateActiveDevice(device)
        }
    }

    private fun updateScanConfig() {
        loadScanFilter()
        val config = f0_2.F().g
        // Resets the filters first so that a filter from an earlier call is dropped when the uuid
        // is now blank or invalid.
        config.l(emptyList())
        try {
            // A parse failure yields null, so ?.let adds a service-UUID filter only for a valid
            // hex value.
            scanFilter.value!!.uuid.toLong(16)
        } catch (e: Exception) {
            null
        }?.let {
            val filter = android.bluetooth.le.ScanFilter.Builder().setServiceUuid(ParcelUuid(Utils.generateFromBaseUuid(it))).build()
            config.l(listOf(filter))
        }
        config.j(true)
        // scan_period is in seconds: the default 12 gives 12,000 ms, and 0 or a negative value
        // becomes Int.MAX_VALUE.
        val scanPeriod = BleApp.mmkv().decodeInt("scan_period", 12) * 1000
        config.o(
            if (scanPeriod <= 0) {
                Int.MAX_VALUE
            } else {
                scanPeriod
            }
        )
        config.p(
            ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()
        )
    }

    fun startScan() {
        // Acts only when P() is true: it scans if O() is true, and otherwise asks to enable
        // Bluetooth unless refuseEnableBt is set.
        if (f0_2.F().P()) {
            if (f0_2.F().O()) {
                doStartScan()
            } else if (!refuseEnableBt) {
                requestEnableBluetoothEvent.value = Event(Unit)
            }
        }
    }

    /**
     * Unlike startScan, it records manual, reloads the scan config and clears refuseEnableBt, so
     * the enable request is always raised.
     */
    fun rescan(manual: Boolean) {
        this.manual = manual
        updateScanConfig()
        if (f0_2.F().P()) {
            refuseEnableBt = false
            if (f0_2.F().O()) {
                doStartScan()
            } else {
                requestEnableBluetoothEvent.value = Event(Unit)
            }
        }
    }

    fun addFavorite(favorDevice: FavorDevice) {
        favorDevDataSource.insert(favorDevice)
    }

    fun deleteFavor(address: String) {
        favorDevDataSource.delete(address)
    }

    fun updateActiveDeviceFavorState() {
        // First clears every active device's marks, then sets them from favorDevices by address;
        // reassigning the same list notifies observers of these in-place changes.
        activeDevices.value!!.forEach {
            it.alias = null
            it.favor = false
        }
        favorDevices.value?.forEach {
            val find = activeDevices.value!!.find { device -> it.addr == device.getAddress() }
            find?.alias = it.alias
            find?.favor = true
        }
        activeDevices.value = activeDevices.value
    }

    fun stopScan() {
        // Set even when P() is false, and it stays set until the next doStartScan.
        stopAsked = true
        if (f0_2.F().P()) {
            f0_2.F().h0()
        }
    }

    fun destroyAllConnections() {
        f0_2.F().Z()
    }

    fun getFavorDevice(address: String): FavorDevice? {
        // Returns the first favourite with that address, or null when the list has no value or no
        // match.
        favorDevices.value?.forEach { fd ->
            if (address == fd.addr) {
                return fd
            }
        }
        return null
    }

    /**
     * Polls every 100 ms on BleApp.instance.executor until a time arrives or 10 s pass. On the
     * main looper it then updates the offline license only when the time is positive, and always
     * invokes callback, which gets 0 on a timeout.
     */
    fun syncTime(callback: (Long) -> Unit = {}) {
        var serverTime = 0L
        API.inst().getNetworkTime { time -> serverTime = time }
        val start = System.currentTimeMillis()
        BleApp.instance.executor.execute {
            while (serverTime == 0L && System.currentTimeMillis() - start < 10000) {
                Thread.sleep(100)
            }
            handler.post {
                if (serverTime > 0) {
                    AppConfigHelper.updateLocalOfflineUseLicense(serverTime)
                }
                callback.invoke(serverTime)
            }
        }
    }

    fun onFavorDeviceIsScanned(device: BleDevice): Boolean {
        // Only during a scan started by rescan(true): gets the device's page from BleApp, sets the
        // device, calls connect and returns true; otherwise it does nothing and returns false.
        if (manual) {
            BleApp.instance.getPage(device.getAddress()).apply {
                this.device = device
                connect()
            }
            return true
        }
        return false
    }
}
