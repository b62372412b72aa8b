/*
 * Lists the connected device's services and characteristics and turns taps on them into BLE read,
 * notify and indicate requests, or into choosing the write characteristic. The list adapter is
 * backed directly by page.serviceCell.itemList. Callbacks installed on serviceCell redraw the list
 * when that data or the write selection changes, and onDestroy removes them again. The fragment is
 * an EasyBLE observer only between onResume and onPause, so connection-state events reach it only
 * while resumed. Every request runs on page.getConnection(), and notify/indicate requests carry
 * the tag "serviceUuid-characteristicUuid".
 */
package top.valvanix.blehelper.ui.standard.dev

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
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.ServicesFragmentBinding
import top.valvanix.blehelper.entity.ServiceItem
import top.valvanix.blehelper.ui.common.adapter.PixelBleBleServiceListAdapter
import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingFragment
import top.valvanix.blehelper.util.Utils

class PixelBleServicesFragment(val page: PixelBleDevPage) :
    PixelBleBaseSimpleBindingFragment<ServicesFragmentBinding>(), EventObserver {

    /**
     * Created in onViewCreated. The serviceCell callbacks and the click listener dereference it
     * with !!, so they must not fire before the view exists.
     */
    private var adapter: PixelBleBleServiceListAdapter? = null

    /**
     * Lite mode (basic screen): when the notify trial is over it is set true, which switches off
     * every active notification and indication; while true none can be switched on again.
     */
    var liteLimitNotifyFunc = false
        set(value) {
            field = value
            // Setting true sends a disable request for each item flagged notification or
            // indication, tagged the same way as the toggles in ItemClickListener. With no
            // connection nothing is sent, yet the flag stays true. Setting false re-enables
            // nothing.
            if (value) page.serviceCell.itemList.filter { it.notification || it.indication }.forEach {
                val factory = RequestBuilderFactory()
                // Notification wins: an item flagged as both notification and indication gets only
                // a notification-disable request.
                val builder = if (it.notification) factory.getSetNotificationBuilder(it.service!!.uuid, it.characteristic!!.uuid, false)
                else factory.getSetIndicationBuilder(it.service!!.uuid, it.characteristic!!.uuid, false)
                page.getConnection()?.execute(builder.setTag("${it.service!!.uuid}-${it.characteristic!!.uuid}").build())
            }
        }

    /**
     * When a notification or indication was first switched on here (0: never); the basic screen
     * times its notify trial from it.
     */
    var startNotifyTime = 0L
    override fun getLayoutId(): Int = R.layout.services_fragment

    /**
     * Clearing the callbacks stops serviceCell from calling into this fragment after it is
     * destroyed.
     */
    override fun onDestroy() {
        page.serviceCell.onWriteCharacteristicSelectedCallback = null
        page.serviceCell.onDataSetChangeCallback = null
        super.onDestroy()
    }

    /**
     * Once unregistered, connection changes made while paused are not seen here, so onResume
     * replays the current state.
     */
    override fun onPause() {
        super.onPause()
        // 取消observer注册
        EasyBLE.getInstance().unregisterObserver(this)
    }

    override fun onResume() {
        super.onResume()
        // 重新注册
        if (page.device != null) {
            onConnectionStateChanged(page.device!!)
        }
        EasyBLE.getInstance()
            .registerObserver(this)
    }

    @RunOn(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        // Other devices also report through the global EasyBLE observer, so only page.device is
        // handled.
        if (device != page.device) { // 不是当前设备的回调不处理
            return
        }
        // 显示加载动画
        binding.loadingIndicator.visibility =
            if (device.isConnecting) View.VISIBLE else View.INVISIBLE
        // 如果断连了，显示断连标识
        binding.ivDisconnected.visibility =
            if (device.isDisconnected) View.VISIBLE else View.INVISIBLE
        // 如果连接断开了，隐藏掉服务列表
        if (!device.isConnected) {
            // The list is shown again only by the serviceCell callbacks, and only when itemList is
            // non-empty.
            binding.lv.visibility = View.INVISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tints the disconnected icon with the theme's colorPrimary.
        binding.ivDisconnected.setColorFilter(Utils.getColorByAttrId(requireContext(), R.attr.colorPrimary))
        adapter = PixelBleBleServiceListAdapter(
            requireContext(),
            binding.lv,
            page.serviceCell.itemList
        )
        binding.lv.adapter = adapter
        adapter!!.itemClickCallback = ItemClickListener()
        // Both callbacks skip view work while the fragment is stopped.
        page.serviceCell.onDataSetChangeCallback = {
            if (!isStopped) {
                binding.lv.visibility = if (page.serviceCell.itemList.isEmpty()) View.INVISIBLE else View.VISIBLE
                adapter!!.notifyDataSetChanged()
            }
        }
        page.serviceCell.onWriteCharacteristicSelectedCallback = {
            if (!isStopped) {
                binding.lv.visibility = if (page.serviceCell.itemList.isEmpty()) View.INVISIBLE else View.VISIBLE
                adapter!!.selectWriteUuid = it
            }
        }
        val bleConn = page.getConnection()
        // 如果服务已经发现了，就设置下当前应该选中的写特征
        if (bleConn?.connectionState == ConnectionState.SERVICE_DISCOVERED) {
            val characterItem = page.serviceCell.lastWriteCharacteristic
            if (characterItem != null) {
                adapter!!.selectWriteUuid = characterItem.characteristic

            }
        }
        // 更新状态
        onConnectionStateChanged(page.device!!)
    }

    private inner class ItemClickListener : PixelBleBleServiceListAdapter.OnItemClickCallback {

        override fun onItemClick(action: Int, node: ServiceItem) {
            // HID特征需要特权权限，没有权限或需要说明时提示
            if (page.serviceCell.hidUuids.contains(node.characteristic!!.uuid)) {
                if (ContextCompat.checkSelfPermission(
                        context!!,
                        Manifest.permission.BLUETOOTH_PRIVILEGED
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        activity!!,
                        Manifest.permission.BLUETOOTH_PRIVILEGED
                    )
                ) {
                    DefaultAlertDialog(activity!!)
                        .setMessage(R.string.no_bluetooth_privileged_perm_warn)
                        .setNegativeButton(R.string.ok, null)
                        .show()
                    return
                }
            }
            // Only warns; the click is still processed afterwards.
            Utils.checkNetAndWarn(requireActivity())
            val bleConn = page.getConnection()
            // For action values 2 and 4, the tap is dropped once liteLimitNotifyFunc is true. The
            // first such tap with a live connection stamps startNotifyTime, and later taps keep
            // that first stamp because of the 0 check.
            if (action == 2 || action == 4) {
                if (liteLimitNotifyFunc) return
                if (startNotifyTime == 0L && bleConn != null) startNotifyTime = System.currentTimeMillis()
            }
            val request: Request
            when (action) {
                // 读特征
                PixelBleBleServiceListAdapter.READ -> {
                    // The READ request is tagged with node.toString(), unlike the uuid-pair tag
                    // used for notify/indicate.
                    if (bleConn == null) return
                    request = RequestBuilderFactory().getReadCharacteristicBuilder(
                        node.service!!.uuid,
                        node.characteristic!!.uuid
                    )
                        .setTag(node.toString())
                        .build()
                }
                // No BLE request is sent here. The row is highlighted locally and serviceCell is
                // told the chosen pair, which also works without a connection.
                PixelBleBleServiceListAdapter.WRITE -> {
                    // 选中对应的写特征
                    adapter!!.selectWriteUuid = node.characteristic!!.uuid
                    page.serviceCell.onWriteCharacteristicSelected(
                        node.service!!.uuid,
                        node.characteristic!!.uuid
                    )
                    return
                }
                // 开启/关闭通知
                PixelBleBleServiceListAdapter.ENABLE_NOTIFICATION, PixelBleBleServiceListAdapter.DISABLE_NOTIFICATION -> {
                    if (bleConn == null) return
                    // The enable flag comes from the action: ENABLE_NOTIFICATION gives true and
                    // DISABLE_NOTIFICATION gives false. The indication branch below works the same
                    // way.
                    request = RequestBuilderFactory().getSetNotificationBuilder(
                        node.service!!.uuid,
                        node.characteristic!!.uuid, action == PixelBleBleServiceListAdapter.ENABLE_NOTIFICATION
                    )
                        .setTag("${node.service!!.uuid}-${node.characteristic!!.uuid}")
                        .build()
                }
                // 开启/关闭指示
                PixelBleBleServiceListAdapter.ENABLE_INDICATION, PixelBleBleServiceListAdapter.DISABLE_INDICATION -> {
                    if (bleConn == null) return
                    request = RequestBuilderFactory().getSetIndicationBuilder(
                        node.service!!.uuid,
                        node.characteristic!!.uuid, action == PixelBleBleServiceListAdapter.ENABLE_INDICATION
                    )
                        .setTag("${node.service!!.uuid}-${node.characteristic!!.uuid}")
                        .build()
                }
                else -> return
            }
            // bleConn is non-null here, because every branch that reaches this point returned
            // early when it was null.
            bleConn.execute(request)
        }
    }
}
