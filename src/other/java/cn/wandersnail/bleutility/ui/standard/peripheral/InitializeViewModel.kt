/*
 * Holds the peripheral form values as LiveData. Each one is loaded from the default MMKV store,
 * with a built-in default when its key is absent. All six are written back when the lifecycle
 * owner is destroyed, so the form reopens with the last entries.
 */
package cn.wandersnail.bleutility.ui.standard.peripheral

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import cn.wandersnail.internal.uicommon.BaseViewModel
import com.tencent.mmkv.MMKV
import java.util.UUID

class InitializeViewModel : BaseViewModel() {
    companion object {
        private const val DEV_NAME = "peripheral_dev_name"
        private const val AD_SERVICE_UUID = "peripheral_ad_service_uuid"
        private const val SERVICE_UUID = "peripheral_service_uuid"
        private const val CHARACTERISTIC_UUID = "peripheral_characteristic_uuid"
        private const val CHARACTERISTIC_VALUE = "peripheral_characteristic_value"
        private const val NOTIFY_VALUE = "peripheral_notify_value"
    }

    private val mmkv = MMKV.defaultMMKV()
    /**
     * Read once at construction; edits stay only in memory until onDestroy saves them.
     */
    val deviceName = MutableLiveData(mmkv.decodeString(DEV_NAME, "My Device"))
    val adServiceUuid = MutableLiveData(mmkv.decodeString(AD_SERVICE_UUID, "0000ff11-0000-1000-8000-00805f9b34fb"))
    val serviceUuid = MutableLiveData(mmkv.decodeString(SERVICE_UUID, "0000ff00-0000-1000-8000-00805f9b34fb"))
    val characteristicUuid = MutableLiveData(mmkv.decodeString(CHARACTERISTIC_UUID, "0000ff01-0000-1000-8000-00805f9b34fb"))
    val characteristicValue = MutableLiveData(mmkv.decodeString(CHARACTERISTIC_VALUE, "010203040506"))
    val notifyValue = MutableLiveData(mmkv.decodeString(NOTIFY_VALUE, "060504030201"))

    /**
     * Relies on UUID.fromString throwing on malformed text: "0000ff00-0000-1000-8000-00805f9b34fb"
     * parses and gives true, while "ff00" lacks the five dash-separated parts and gives false.
     */
    fun isUuid(string: String): Boolean {
        return try {
            UUID.fromString(string)
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Each !! throws if its field was set to null, and the saves after it are then skipped.
        mmkv.encode(DEV_NAME, deviceName.value!!)
        mmkv.encode(AD_SERVICE_UUID, adServiceUuid.value!!)
        mmkv.encode(SERVICE_UUID, serviceUuid.value!!)
        mmkv.encode(CHARACTERISTIC_UUID, characteristicUuid.value!!)
        mmkv.encode(CHARACTERISTIC_VALUE, characteristicValue.value!!)
        mmkv.encode(NOTIFY_VALUE, notifyValue.value!!)
    }
}
