/*
 * Keeps a per-address history of RSSI samples taken from EventBus events and exposes the selected
 * device's title, raw advertising data, parsed items and RSSI chart points as LiveData. A
 * PixelBleScanItem event selects a device and points the chart at that address's history. A
 * DevFindEvent adds one sample to the history of its address. The model subscribes in onCreate and
 * unsubscribes in onDestroy, so events arrive only between those two calls.
 */
package top.valvanix.blehelper.ui.main

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import cn.wandersnail.internal.uicommon.BaseViewModel

import com.github.mikephil.charting.data.Entry

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import top.valvanix.blehelper.entity.AdvertiseItem
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.entity.DevFindEvent

class PixelBleMainRightSlideViewModel:BaseViewModel() {
    private var device: BleDevice? = null
    val title = MutableLiveData<String>()
    val rssiList = MutableLiveData<ArrayList<Entry>>().apply {
        value = ArrayList()
    }
    private val rssiItemsMap = HashMap<String,RssiItems>()
    val advRawData = MutableLiveData<String>()
    val advItems = MutableLiveData<List<AdvertiseItem>>()


    override fun onCreate(owner: LifecycleOwner) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(item: PixelBleScanItem) {
        // Only a change of device swaps the chart data; a new address gets an empty history that
        // starts timing now.
        if (item.device != device){
            val startTime = rssiItemsMap[item.device.address]?:
            run {
                val t =  RssiItems(ArrayList(), System.currentTimeMillis())
                rssiItemsMap[item.device.address] = t
                t
            }
            rssiList.value = startTime.data
        }
        advRawData.value = item.advRawData
        advItems.value = item.advItems
        this.device = item.device
        // The title uses the alias, then the name, then "N/A".
        title.value = device?.alias ?:device?.name ?: "N/A"
    }

    /**
     * startTime is when the address was first seen, and each sample's x value is measured from it.
     */
    private class RssiItems(val data:ArrayList<Entry>,var startTime: Long)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DevFindEvent) { val startTime = rssiItemsMap[event.device.address]?:
        run {
            val t =  RssiItems(ArrayList(), System.currentTimeMillis())
            rssiItemsMap[event.device.address] = t
            t
        }
        /**
         * For example, an address first seen at 1000 ms that reports -60 at 3500 ms adds
         * Entry(2500, -60).
         */
        startTime.data.add(
            Entry((System.currentTimeMillis() - startTime.startTime).toFloat(),(event.device.rssi.toFloat()))
        )
        /**
         * Samples for other devices are stored but published only while that device is selected.
         */
        if (this.device == event.device) {
            rssiList.value = startTime.data
        }
    }

}
