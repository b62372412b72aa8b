/*
 * Shows the service and characteristic list for one device page and turns taps on it into requests
 * sent over that page's connection. onCreate looks up the page by the address in the "device"
 * argument. onViewCreated binds an adapter straight to the page's serviceCell item list and
 * installs callbacks that refresh the list's visibility and the selected write characteristic.
 * onResume syncs the connection-state views and passes this fragment to f0_2.F().X, and onPause
 * passes it to l0. The page, the adapter and startNotifyTime are shared by the lifecycle methods,
 * the item-click handler and the liteLimitNotifyFunc setter.
 */
package top.valvanix.blehelper.ui.dev

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.R
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.f0_2
import cn.wandersnail.ble.p0_2
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.commons.poster.h_2
import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.databinding.ServicesFragmentBinding
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.entity.ServiceItem
import top.valvanix.blehelper.ui.BaseSimpleBindingFragment
import top.valvanix.blehelper.ui.common.adapter.PixelBleBleServiceListAdapter
import top.valvanix.blehelper.util.Utils

class ServicesFragment : BaseSimpleBindingFragment<ServicesFragmentBinding>(), EventObserver {
    private var adapter: PixelBleBleServiceListAdapter? = null
    /**
     * Assigned in onCreate, so every other lifecycle method, the click handler and the
     * liteLimitNotifyFunc setter need onCreate to have run first.
     */
    private lateinit var page: PixelBleDevPage

    /**
     * Zero means not yet set; the first tap on action 2 or 4 stores the current wall-clock millis,
     * and nothing in this class resets it.
     */
    var startNotifyTime = 0L

    override fun getLayoutId(): Int =
        AppResources.LayoutRes.services_fragment

    var liteLimitNotifyFunc = false
        set(value) {
            field = value
            // Only true does work; setting false stores the flag and leaves the adapter and
            // connection untouched.
            if(value) {
                adapter?.liteLimitNotifyFunc = true
                // Notification is tested before indication, so an item with both flags gets only
                // the g request. Each request is tagged "lite_mode_trial" followed by the service
                // UUID, a dash and the characteristic UUID.
                page.serviceCell.itemList.forEach { item->
                    if(item.notification) {
                        val req = p0_2().g(item.service!!.uuid, item.characteristic!!.uuid, false).d("lite_mode_trial${item.service!!.uuid}-${item.characteristic!!.uuid}").a()
                        page.connection?.k(req)
                    } else if(item.indication) {
                        val req = p0_2().f(item.service!!.uuid, item.characteristic!!.uuid, false).d("lite_mode_trial${item.service!!.uuid}-${item.characteristic!!.uuid}").a()
                        page.connection?.k(req)
                    }
                }
            }
        }

    /**
     * Runs on the main thread because it changes view visibility.
     */
    @h_2(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        // Events for any other device are ignored.
        if (device == page.device) {
            binding.r.visibility = if (device.isConnecting) View.VISIBLE else View.INVISIBLE
            binding.q.visibility = if (device.isDisconnected) View.VISIBLE else View.INVISIBLE
            // The list is hidden whenever the device is not connected, and only the serviceCell
            // callbacks make it visible again.
            if (!device.isConnected) {
                binding.s.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs the "device" argument; if it is missing, the !! throws.
        page = BleApp.instance.getPage(arguments?.getParcelable<BleDevice>("device")!!.address)
    }

    override fun onDestroy() {
        // The page comes from BleApp.instance, so clearing these stops serviceCell from calling
        // into this fragment's binding after destruction.
        page.serviceCell.onWriteCharacteristicSelectedCallback = null
        page.serviceCell.onDataSetChangeCallback = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        f0_2.F().l0(this)
    }

    override fun onResume() {
        super.onResume()
        // With no device yet, the state views keep their current visibility.
        if (page.device != null) {
            onConnectionStateChanged(page.device!!)
        }
        f0_2.F().X(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        binding.q.setColorFilter(Utils.getColorByAttrId(context, R.attr.colorPrimary))
        // The adapter gets the same itemList object, so notifyDataSetChanged picks up changes made
        // in place by serviceCell.
        adapter = PixelBleBleServiceListAdapter(context, binding.s, page.serviceCell.itemList)
        binding.s.adapter = adapter
        adapter!!.itemClickCallback = ItemClickListener()
        page.serviceCell.onDataSetChangeCallback = {
            if (!isStopped) {
                binding.s.visibility =
                    if (page.serviceCell.itemList.isEmpty()) View.INVISIBLE else View.VISIBLE
                adapter!!.notifyDataSetChanged()
            }
        }
        page.serviceCell.onWriteCharacteristicSelectedCallback = {
            if (!isStopped) {
                binding.s.visibility =
                    if (page.serviceCell.itemList.isEmpty()) View.INVISIBLE else View.VISIBLE
                adapter!!.setSelectWriteUuid(it)
            }
        }
        // The saved write selection is restored only once services are discovered; in any other
        // state lastWriteCharacteristic is ignored.
        if (page.connection?.g() == ConnectionState.SERVICE_DISCOVERED) {
            val it = page.serviceCell.lastWriteCharacteristic
            if (it != null) {
                adapter!!.setSelectWriteUuid(it.characteristic)
            }
        }
        onConnectionStateChanged(page.device!!)
    }

    private inner class ItemClickListener : PixelBleBleServiceListAdapter.OnItemClickCallback {
        override fun onItemClick(action: Int, node: ServiceItem) {
            val hidIds = page.serviceCell.hidUuids
            // Only characteristics listed in hidUuids need BLUETOOTH_PRIVILEGED; if it is not
            // granted, or a rationale should be shown, a warning dialog appears and the tap is
            // dropped.
            if (hidIds.contains(node.characteristic!!.uuid)) {
                val context = this@ServicesFragment.context!!
                val activity = this@ServicesFragment.activity!!
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_PRIVILEGED) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_PRIVILEGED)) {
                    cn.wandersnail.widget.dialog.h_2(activity)
                        .q(AppResources.StringRes.no_bluetooth_privileged_perm_warn)
                        .v(AppResources.StringRes.ok, null)
                        .show()
                    return
                }
            }
            // Runs for every tap that passes the permission check, before the action is sent.
            Utils.checkNetAndWarn(requireActivity())
            val connection = page.connection
            // 0: read, 1: select for writing, 2/3: notification on/off, 4/5: indication on/off
            when (action) {
                1 -> {
                    adapter!!.setSelectWriteUuid(node.characteristic!!.uuid)
                    page.serviceCell.onWriteCharacteristicSelected(
                        node.service!!.uuid,
                        node.characteristic!!.uuid
                    )
                }

                // Action 2 passes true to g and action 3 passes false; both tag the request
                // "service-characteristic".
                2, 3 -> {
                    connection?.k(
                        p0_2().g(node.service!!.uuid, node.characteristic!!.uuid, action == 2).d("${node.service!!.uuid}-${node.characteristic!!.uuid}").a()
                    )
                    // Only the first enable is timed; disabling never sets startNotifyTime.
                    if(startNotifyTime == 0L && action == 2) {
                        startNotifyTime = System.currentTimeMillis()
                    }
                }

                // A read is tagged with node.toString() rather than the UUID pair.
                0 -> connection?.k(
                    p0_2().b(node.service!!.uuid, node.characteristic!!.uuid).d(node.toString()).a()
                )

                // Same as 2/3 but uses f, with 4 passing true and 5 passing false.
                4, 5 -> {
                    connection?.k(
                        p0_2().f(node.service!!.uuid, node.characteristic!!.uuid, action == 4).d("${node.service!!.uuid}-${node.characteristic!!.uuid}").a()
                    )
                    if(startNotifyTime == 0L && action == 4) {
                        startNotifyTime = System.currentTimeMillis()
                    }
                }
            }
        }
    }
}
