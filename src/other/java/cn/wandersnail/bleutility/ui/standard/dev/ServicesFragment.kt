/*
 * Lists the GATT services and characteristics of the page's device and turns taps on list rows
 * into BLE requests. The list data and two change callbacks live on page.serviceCell. The fragment
 * installs the callbacks in onViewCreated and clears them in onDestroy, so the cell drives list
 * updates only while this fragment is alive. Connection events arrive from EasyBLE only between
 * onResume and onPause, so onResume first replays the current state. Read, notification and
 * indication taps become requests on page.connection, while a write selection is handed back to
 * the cell.
 */
package cn.wandersnail.bleutility.ui.standard.dev

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.bleutility.databinding.ServicesFragmentBinding
import cn.wandersnail.bleutility.entity.ServiceItem
import cn.wandersnail.bleutility.ui.common.adapter.BleServiceListAdapter
import cn.wandersnail.bleutility.ui.standard.BaseSimpleBindingFragment
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.widget.dialog.DefaultAlertDialog

import top.valvanix.blehelper.R

import java.util.UUID

class ServicesFragment(val page: DevPage): BaseSimpleBindingFragment<ServicesFragmentBinding>(), EventObserver {
    private var adapter: BleServiceListAdapter? = null

    override fun getLayoutId() = R.layout.services_fragment

    /**
     * Runs on the main thread because it changes views, and it ignores events for other devices.
     * The spinner shows only while connecting and the disconnected icon only while disconnected.
     * The list is hidden whenever the device is not connected, but it is never shown here; only
     * the cell's callbacks make it visible again.
     */
    @RunOn(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        if (device != page.device) return
        binding.progressBar.visibility = if (device.isConnecting) View.VISIBLE else View.INVISIBLE
        binding.ivDisconnected.visibility = if (device.isDisconnected) View.VISIBLE else View.INVISIBLE
        if (!device.isConnected) binding.lv.visibility = View.INVISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.ivDisconnected.setColorFilter(Utils.getColorByAttrId(requireContext(), com.kwad.sdk.R.attr.colorPrimary))
        adapter = BleServiceListAdapter(requireContext(), binding.lv, page.serviceCell.itemList)
        binding.lv.adapter = adapter
        // Row taps go to ItemClickListener, which maps each action type to a request or a
        // selection.
        adapter!!.itemClickCallback = ItemClickListener()
        // isStopped keeps the callback from touching views while the fragment is stopped. The list
        // becomes visible only when the cell holds items, so an empty item list leaves it hidden.
        page.serviceCell.onDataSetChangeCallback = {
            if (!isStopped) {
                binding.lv.visibility = if (page.serviceCell.itemList.isEmpty()) View.INVISIBLE else View.VISIBLE
                adapter!!.notifyDataSetChanged()
            }
        }
        page.serviceCell.onWriteCharacteristicSelectedCallback = { it: UUID ->
            if (!isStopped) {
                binding.lv.visibility = if (page.serviceCell.itemList.isEmpty()) View.INVISIBLE else View.VISIBLE
                adapter!!.setSelectWriteUuid(it)
            }
        }
        // Restores the highlighted write characteristic only when services are already discovered,
        // so a recreated view keeps the earlier selection.
        val conn = page.connection
        if (conn?.connectionState == ConnectionState.SERVICE_DISCOVERED) {
            page.serviceCell.lastWriteCharacteristic?.let {
                adapter!!.setSelectWriteUuid(it.characteristic)
            }
        }
        // Applies the current state once at creation; page.device must be non-null here or this
        // call throws.
        onConnectionStateChanged(page.device!!)
    }

    override fun onResume() {
        super.onResume()
        // Replays the current state before registering, because events raised while paused were
        // never delivered.
        page.device?.let {
            onConnectionStateChanged(it)
        }
        EasyBLE.getInstance().registerObserver(this)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so the observer is registered at most once at a
        // time.
        EasyBLE.getInstance().unregisterObserver(this)
    }

    override fun onDestroy() {
        // Clearing both callbacks stops the cell from calling into this fragment's views after it
        // is destroyed.
        page.serviceCell.onWriteCharacteristicSelectedCallback = null
        page.serviceCell.onDataSetChangeCallback = null
        super.onDestroy()
    }

    private inner class ItemClickListener: BleServiceListAdapter.OnItemClickCallback {
        // actionType: 0 read, 1 select for write, 2/3 enable/disable notification, 4/5 enable/disable indication
        override fun onItemClick(actionType: Int, node: ServiceItem) {
            // Characteristics in the cell's HID UUID set require BLUETOOTH_PRIVILEGED. If that
            // check fails, a warning dialog is shown and the tap is dropped before any request is
            // made.
            val uuids = page.serviceCell.getHidUuids()
            val c = node.characteristic!!
            if (c.uuid in uuids) {
                if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.BLUETOOTH_PRIVILEGED) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.BLUETOOTH_PRIVILEGED)) {
                    DefaultAlertDialog(activity!!)
                        .setMessage(R.string.no_bluetooth_privileged_perm_warn)
                        .setNegativeButton(R.string.ok, null)
                        .show()
                    return
                }
            }
            Utils.checkNetAndWarn(requireActivity())
            val conn = page.connection
            // Requests are sent only when a connection exists. With a null connection, every
            // action except write selection (1) does nothing.
            when (actionType) {
                0 -> {
                    if (conn != null) {
                        val request = RequestBuilderFactory().getReadCharacteristicBuilder(node.service!!.uuid, node.characteristic!!.uuid).setTag(node.toString()).build()
                        conn.execute(request)
                    }
                }
                1 -> {
                    adapter!!.setSelectWriteUuid(node.characteristic!!.uuid)
                    // Highlights the row at once and passes the service and characteristic UUID
                    // pair to the cell.
                    page.serviceCell.onWriteCharacteristicSelected(node.service!!.uuid, node.characteristic!!.uuid)
                }
                2, 3 -> {
                    if (conn != null) {
                        // The enable flag is true only for action 2. The tag joins the service and
                        // characteristic UUIDs with a hyphen.
                        val request = RequestBuilderFactory().getSetNotificationBuilder(node.service!!.uuid, node.characteristic!!.uuid, actionType == 2).setTag("${node.service!!.uuid}-${node.characteristic!!.uuid}").build()
                        conn.execute(request)
                    }
                }
                4, 5 -> {
                    if (conn != null) {
                        // Builds the same tag as the notification branch, so both kinds of request
                        // on one characteristic carry equal tags.
                        val request = RequestBuilderFactory().getSetIndicationBuilder(node.service!!.uuid, node.characteristic!!.uuid, actionType == 4).setTag("${node.service!!.uuid}-${node.characteristic!!.uuid}").build()
                        conn.execute(request)
                    }
                }
            }
        }
    }
}
