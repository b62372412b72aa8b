/*
 * Holds the peripheral setup fields (advertised service UUID, service UUID, characteristic UUID,
 * characteristic value and notify value) as LiveData, each seeded from MMKV with a fixed default
 * when its key is absent. onDestroy writes all five back under the same keys.
 */
package top.valvanix.blehelper.ui.peripheral

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import cn.wandersnail.internal.uicommon.BaseViewModel
import com.tencent.mmkv.MMKV
import java.util.UUID
import top.valvanix.blehelper.BleApp

/**
 * 从机初始化参数ViewModel
 */
class PixelBleInitializeViewModel : BaseViewModel() {
    /**
     * The initial reads and the save in onDestroy use this one store, so edited values come back
     * the next time this ViewModel is constructed.
     */
    private val mmkv: MMKV = BleApp.mmkv()

    val adServiceUuid = MutableLiveData<String>().apply {
        value = mmkv.decodeString(AD_SERVICE_UUID, "0000ff11-0000-1000-8000-00805f9b34fb")
    }
    val serviceUuid = MutableLiveData<String>().apply {
        value = mmkv.decodeString(SERVICE_UUID, "0000ff00-0000-1000-8000-00805f9b34fb")
    }

    val characteristicUuid = MutableLiveData<String>().apply {
        value = mmkv.decodeString(CHARACTERISTIC_UUID, "0000ff01-0000-1000-8000-00805f9b34fb")
    }

    val characteristicValue = MutableLiveData<String>().apply {
        value = mmkv.decodeString(CHARACTERISTIC_VALUE, "010203040506")
    }

    val notifyValue = MutableLiveData<String>().apply {
        value = mmkv.decodeString(NOTIFY_VALUE, "060504030201")
    }

    /**
     * Returns true only when UUID.fromString accepts the text. Any exception it throws, such as
     * for a malformed string, yields false, so callers can validate input without catching
     * anything.
     */
    fun isUuid(string: String): Boolean {
        try {
            UUID.fromString(string)
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Saves each field's current value under the key it was read from, so every constant in the
     * companion object must stay paired with its field above.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        mmkv.encode(AD_SERVICE_UUID, adServiceUuid.value!!)
        mmkv.encode(SERVICE_UUID, serviceUuid.value!!)
        mmkv.encode(CHARACTERISTIC_UUID, characteristicUuid.value!!)
        mmkv.encode(CHARACTERISTIC_VALUE, characteristicValue.value!!)
        mmkv.encode(NOTIFY_VALUE, notifyValue.value!!)
    }

    companion object {
        private const val AD_SERVICE_UUID = "peripheral_ad_service_uuid"
        private const val SERVICE_UUID = "peripheral_service_uuid"
        private const val CHARACTERISTIC_UUID = "peripheral_characteristic_uuid"
        private const val CHARACTERISTIC_VALUE = "peripheral_characteristic_value"
        private const val NOTIFY_VALUE = "peripheral_notify_value"
    }
}
