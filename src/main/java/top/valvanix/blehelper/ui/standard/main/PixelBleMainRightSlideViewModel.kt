/*
 * Holds the state for the device detail panel and fills it from two EventBus event types delivered
 * on the main thread. Every DevFindEvent appends an RSSI sample to a per-address history that is
 * kept for the life of the view model, whether or not that device is selected. A PixelBleScanItem
 * selects a device and publishes its advertising data, its name and its history. onCreate must run
 * before events can arrive, and onDestroy unregisters.
 */
package top.valvanix.blehelper.ui.standard.main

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

class PixelBleMainRightSlideViewModel : BaseViewModel() {

    private var device: BleDevice? = null

    /**
     * Samples for one address: each entry's x is ms since startTime, which is set when the address
     * is first seen.
     */
    private class RssiItems(val data: ArrayList<Entry> /*保存信号强度-时间*/, var startTime: Long /*信号采集开始毫秒时间*/)

    override fun onCreate(owner: LifecycleOwner) {
        /**
         * The guard prevents registering twice if onCreate runs again, because EventBus throws on
         * a second registration.
         */
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
    }

    /**
     * 存放RSSI的缓存集
     */
    private val rssiItemsMap = HashMap<String, RssiItems>()

    /**
     * 信号列表
     */
    val rssiList = MutableLiveData<ArrayList<Entry>>(ArrayList())

    /**
     * 设备名
     */
    val title = MutableLiveData<String>()

    /**
     * 原始广播数据
     */
    val advRawData = MutableLiveData<String?>()

    /**
     * 广播项列表
     */
    val advItems = MutableLiveData<List<AdvertiseItem>>()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DevFindEvent) {
        // The first event for an address creates its history and starts its clock, so its first
        // sample lands near x = 0.
        val rssiItems = rssiItemsMap[event.device.address] ?: let {
            RssiItems(arrayListOf(), System.currentTimeMillis()).also { rssiItemsMap[event.device.address] = it }
        }
        // For example, a reading of -60 arriving 1500 ms after the first one for that address
        // becomes Entry(1500, -60).
        rssiItems.data.add(Entry((System.currentTimeMillis() - rssiItems.startTime).toFloat(), event.device.rssi.toFloat()))
        // Uses BleDevice equality, not the address. The same list object is set every time, and
        // each set still notifies observers, so the chart redraws.
        if (device == event.device) {
            // 当前设备有广播过来
            rssiList.value = rssiItems.data
        }
    }

    /**
     * 更新广播解析数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(item: PixelBleScanItem) {
        // On a switch, a history is created if the device is new, so the chart starts empty
        // instead of keeping the previous device's curve.
        if (item.device != device) {
            // 切换设备时显示该设备的信号列表
            val rssiItems = rssiItemsMap[item.device.address] ?: let {
                RssiItems(arrayListOf(), System.currentTimeMillis()).also { rssiItemsMap[item.device.address] = it }
            }
            this.rssiList.value = rssiItems.data
        }
        advRawData.value = item.advRawData
        advItems.value = item.advItems
        device = item.device
        // Uses the alias when it is non-empty, otherwise the name, otherwise "N/A".
        val name: String = device?.alias?.takeIf { it.isNotEmpty() } ?: device?.name ?: "N/A"
        title.value = name
    }
}
