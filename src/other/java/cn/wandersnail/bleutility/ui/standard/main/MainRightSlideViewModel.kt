/*
 * Keeps a signal-strength history for every device reported through EventBus and shows the
 * history, advertising data and title of one selected device. Each DevFindEvent adds one point to
 * the list for that device's address, and a ScanItem event changes which device is shown. The map
 * of histories and the shown device are shared by both handlers, so the right list is picked
 * whenever either event arrives. onCreate must register the model before it receives any events,
 * and onDestroy unregisters it.
 */
package cn.wandersnail.bleutility.ui.standard.main

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import cn.wandersnail.bleutility.entity.AdvertiseItem
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.entity.DevFindEvent
import cn.wandersnail.internal.uicommon.BaseViewModel

import com.github.mikephil.charting.data.Entry

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainRightSlideViewModel : BaseViewModel() {
    /**
     * 当前显示的设备
     */
    private var device: BleDevice? = null
    /**
     * 当前显示的设备的名称
     */
    val title = MutableLiveData<String>()
    /**
     * 当前显示的设备信号列表
     */
    val rssiList = MutableLiveData<ArrayList<Entry>>().apply {
        value = arrayListOf()
    }
    /**
     * Keyed by device address. Each entry holds one device's points and the time its first point
     * was recorded.
     */
    private val rssiItemsMap = HashMap<String, RssiItems>()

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
    fun onEvent(event: DevFindEvent) {
        var items = rssiItemsMap[event.device.address]
        if (items == null) {
            // The start time is taken when the address is first seen, so later points are timed
            // from that moment.
            items = RssiItems(arrayListOf(), System.currentTimeMillis())
            rssiItemsMap[event.device.address] = items
        }
        // x is milliseconds since the first point and y is RSSI. With a start at 1000 ms and an
        // event at 3500 ms with rssi -60, the point is (2500, -60).
        items.data.add(Entry((System.currentTimeMillis() - items.startTime).toFloat(), event.device.rssi.toFloat()))
        if (device == event.device) {
            // The list is the same object already held, but assigning it again is what notifies
            // observers that a point was added.
            rssiList.value = items.data
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(item: ScanItem) {
        // Swaps in the selected device's history only when the selection changes, creating an
        // empty history if the device has not been seen yet.
        if (item.device != device) {
            var items = rssiItemsMap[item.device.address]
            if (items == null) {
                items = RssiItems(arrayListOf(), System.currentTimeMillis())
                rssiItemsMap[item.device.address] = items
            }
            rssiList.value = items.data
        }
        advRawData.value = item.advRawData
        advItems.value = item.advItems
        device = item.device
        // The alias is used first, then the name, and "N/A" if both are null.
        title.value = device?.alias ?: if (device != null) device!!.name ?: "N/A" else "N/A"
    }
    
    private class RssiItems(val data: ArrayList<Entry>, var startTime: Long)
}
