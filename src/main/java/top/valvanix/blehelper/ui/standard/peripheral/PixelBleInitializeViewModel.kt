/*
 * Holds the peripheral setup form as six LiveData strings. Each is loaded from MMKV under its own
 * key when the view model is created, with a built-in default if nothing is stored. All six are
 * written back in onDestroy, so the next visit shows the last entries. isUuid is the format check
 * the activity runs before launching.
 */
package top.valvanix.blehelper.ui.standard.peripheral

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import cn.wandersnail.internal.uicommon.BaseViewModel

import java.util.UUID

import top.valvanix.blehelper.BleApp

class PixelBleInitializeViewModel : BaseViewModel() {
    private val mmkv = BleApp.mmkv()
    companion object {
        // These storage keys tie saved values to fields. Renaming one drops whatever was stored
        // under the old key.
        private const val DEV_NAME = "peripheral_dev_name"
        private const val AD_SERVICE_UUID = "peripheral_ad_service_uuid"
        private const val SERVICE_UUID = "peripheral_service_uuid"
        private const val CHARACTERISTIC_UUID = "peripheral_characteristic_uuid"
        private const val CHARACTERISTIC_VALUE = "peripheral_characteristic_value"
        private const val NOTIFY_VALUE = "peripheral_notify_value"
    }

    /**
     * "My Device" is used only when nothing has been saved under DEV_NAME.
     */
    val deviceName = MutableLiveData<String>().also { it.value = mmkv.decodeString(DEV_NAME, "My Device") }
    val adServiceUuid = MutableLiveData<String>().also {
        it.value = mmkv.decodeString(AD_SERVICE_UUID, "0000ff11-0000-1000-8000-00805f9b34fb")
    }
    val serviceUuid = MutableLiveData<String>().also {
        it.value = mmkv.decodeString(SERVICE_UUID, "0000ff00-0000-1000-8000-00805f9b34fb")
    }
    val characteristicUuid = MutableLiveData<String>().also {
        it.value = mmkv.decodeString(CHARACTERISTIC_UUID, "0000ff01-0000-1000-8000-00805f9b34fb")
    }
    val characteristicValue = MutableLiveData<String>().also {
        it.value = mmkv.decodeString(CHARACTERISTIC_VALUE, "010203040506")
    }
    val notifyValue = MutableLiveData<String>().also {
        it.value = mmkv.decodeString(NOTIFY_VALUE, "060504030201")
    }

    /**
     * Parses with UUID.fromString and turns any thrown exception into false. For example,
     * "0000ff00-0000-1000-8000-00805f9b34fb" gives true and "ff00" gives false.
     */
    fun isUuid(string: String) = try {
        UUID.fromString(string)
        true
    } catch (e: Exception) {
        false
    }

    /**
     * This is the lifecycle observer callback. It saves the fields in declaration order and needs
     * each value to be non-null here.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        mmkv.encode(DEV_NAME, deviceName.value!!)
        mmkv.encode(AD_SERVICE_UUID, adServiceUuid.value!!)
        mmkv.encode(SERVICE_UUID, serviceUuid.value!!)
        mmkv.encode(CHARACTERISTIC_UUID, characteristicUuid.value!!)
        mmkv.encode(CHARACTERISTIC_VALUE, characteristicValue.value!!)
        mmkv.encode(NOTIFY_VALUE, notifyValue.value!!)
    }
}
