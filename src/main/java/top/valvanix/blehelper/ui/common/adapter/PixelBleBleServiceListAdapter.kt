/*
 * Shows a two-level list of GATT services and their characteristics, drawing service rows and
 * characteristic rows from two different holder layouts. For each characteristic, the companion's
 * property parser turns the property bitmask into a label and sets the node's has*Property flags,
 * which the same bind then reads to show or hide the read, write, notify and indicate buttons.
 * Button taps are reported through itemClickCallback as one of the companion's action codes along
 * with the bound node. Setting selectWriteUuid redraws the list so that the chosen
 * characteristic's write button is tinted in the primary colour.
 */
package top.valvanix.blehelper.ui.common.adapter

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import cn.wandersnail.adapter.tree.TreeListAdapter
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.commons.util.UiUtils

import java.util.UUID

import kotlin.text.Charsets

import top.valvanix.blehelper.R
import top.valvanix.blehelper.entity.ServiceItem
import top.valvanix.blehelper.util.PixelBleUuidLib
import top.valvanix.blehelper.util.Utils

/**
 * The context is kept in a field because both holder kinds inflate their layouts and resolve theme
 * colours with it when rows are built and bound.
 */
class PixelBleBleServiceListAdapter(context: Context, lv: ListView, nodes: MutableList<ServiceItem>) : TreeListAdapter<ServiceItem>(lv, nodes) {

    /**
     * When no callback is set, taps on row buttons do nothing, because each listener uses a safe
     * call.
     */
    var itemClickCallback: OnItemClickCallback? = null

    /**
     * The setter calls notifyDataSetChanged so that every visible characteristic row rebinds and
     * recomputes its write-button tint against the new UUID.
     */
    var selectWriteUuid: UUID? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * These fallback names are shown when the UUID lookup returns null or an empty string.
     */
    private val serviceName: String = "Unknown Service"
    private val characteristicName: String = "Unknown Characteristic"

    private var context: Context? = null

    init {
        this.context = context
    }

    interface OnItemClickCallback {
        /**
         * action is one of the companion constants READ through DISABLE_INDICATION.
         */
        fun onItemClick(action: Int, item: ServiceItem)
    }

    override fun getViewTypeCount(): Int {
        return super.getViewTypeCount() + 1
    }

    /**
     * A service node gets type 1 and a characteristic node gets type 0; getHolder uses the same
     * split to choose which layout to build.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item.isService) 1 else 0
    }

    override fun getHolder(position: Int): Holder<ServiceItem> {
        return if (getItemViewType(position) == 1) {
            object : Holder<ServiceItem> {
                private var iv: ImageView? = null
                private var tvName: TextView? = null
                private var tvUuid: TextView? = null

                override fun createView(): View {
                    val view = View.inflate(context!!, R.layout.item_service, null)
                    iv = view.findViewById(R.id.ivIcon)
                    tvName = view.findViewById(R.id.tvName)
                    tvUuid = view.findViewById(R.id.tvUuid)
                    return view
                }

                override fun onBind(node: ServiceItem, itemType: Int) {
                    // The expand or fold icon only takes space when the service has children, so
                    // service names stay aligned whether or not an icon is shown.
                    iv!!.visibility = if (node.hasChild()) View.VISIBLE else View.INVISIBLE
                    iv!!.setBackgroundResource(if (node.isExpand) R.drawable.expand else R.drawable.fold)
                    val name = PixelBleUuidLib.getServiceName(node.service!!.uuid)
                    tvName!!.text = if (TextUtils.isEmpty(name)) serviceName else name
                    tvUuid!!.text = node.service!!.uuid.toString()
                }
            }
        } else {
            object : Holder<ServiceItem> {
                private var tvName: TextView? = null
                private var tvUuid: TextView? = null
                private var tvProperty: TextView? = null
                private var tvValue: TextView? = null
                private var layoutValue: View? = null
                private var btnRead: ImageView? = null
                private var btnWrite: ImageView? = null
                private var btnToggleNoti: ImageView? = null
                private var btnToggleIndicate: ImageView? = null
                private var rootView: View? = null

                override fun onBind(node: ServiceItem, itemType: Int) {
                    val name = PixelBleUuidLib.getCharacteristicName(node.characteristic!!.uuid)
                    tvName?.text = if (TextUtils.isEmpty(name)) characteristicName else name
                    tvUuid?.text = node.characteristic!!.uuid.toString()
                    // This call must come before the visibility checks below, because it is what
                    // sets hasWriteProperty, hasReadProperty, hasNotifyProperty and
                    // hasIndicateProperty on the node. It only ever sets these flags to true.
                    val property = getPropertiesString(node)
                    tvProperty?.text = property
                    val params = rootView?.layoutParams
                    // A node that has a value gets the taller 95dp row with the value line shown;
                    // a node without one shrinks back to 80dp and its text is cleared, so a
                    // recycled view does not keep the previous node's value.
                    if (node.value != null) {
                        // 设置rootView高度
                        params?.height = UiUtils.dp2px(95f)
                        layoutValue?.visibility = View.VISIBLE
                        // For example, bytes 0x41 0x42 show as "AB" under one of the three text
                        // UUIDs and as "(0x) " followed by the hex text of the bytes otherwise.
                        val value = if (supportAscii(node.characteristic!!.uuid)) {
                            String(node.value!!, Charsets.UTF_8)
                        } else {
                            "(0x) ${StringUtils.toHex(node.value!!)}"
                        }
                        tvValue?.text = value
                    } else {
                        // 设置rootView高度
                        params?.height = UiUtils.dp2px(80f)
                        tvValue?.text = ""
                        layoutValue?.visibility = View.GONE
                    }
                    rootView?.layoutParams = params
                    btnWrite?.visibility =
                        if (node.hasWriteProperty) View.VISIBLE else View.GONE
                    // Only the characteristic whose UUID equals selectWriteUuid gets the primary
                    // tint; all the others are reset to grey, because holders are reused.
                    if (selectWriteUuid == node.characteristic!!.uuid) {
                        btnWrite?.setColorFilter(Utils.getColorByAttrId(context!!, R.attr.colorPrimary))
                    } else {
                        btnWrite?.setColorFilter(Color.GRAY)
                    }
                    btnRead?.visibility =
                        if (node.hasReadProperty) View.VISIBLE else View.GONE
                    btnToggleNoti?.visibility =
                        if (node.hasNotifyProperty) View.VISIBLE else View.GONE
                    btnToggleIndicate?.visibility =
                        if (node.hasIndicateProperty) View.VISIBLE else View.GONE
                    if (node.notification) {
                        btnToggleNoti?.setColorFilter(Utils.getColorByAttrId(context!!, R.attr.colorPrimary))
                    } else {
                        btnToggleNoti?.setColorFilter(Color.GRAY)
                    }
                    if (node.indication) {
                        btnToggleIndicate?.setColorFilter(Utils.getColorByAttrId(context!!, R.attr.colorPrimary))
                    } else {
                        btnToggleIndicate?.setColorFilter(Color.GRAY)
                    }
                    // The click listeners are attached once, in createView, but the view is
                    // rebound to different nodes. The tag carries the node from the latest bind,
                    // so a tap always acts on the row as it currently appears.
                    tvName?.tag = node
                }

                override fun createView(): View {
                    val view = View.inflate(context!!, R.layout.item_characteristic, null)
                    rootView = view.findViewById(R.id.root)
                    tvName = view.findViewById(R.id.tvName)
                    tvUuid = view.findViewById(R.id.tvUuid)
                    tvProperty = view.findViewById(R.id.tvProperty)
                    tvValue = view.findViewById(R.id.tvValue)
                    layoutValue = view.findViewById(R.id.layoutValue)
                    btnRead = view.findViewById(R.id.btnRead)
                    btnWrite = view.findViewById(R.id.btnSend)
                    btnToggleNoti = view.findViewById(R.id.btnToggleNoti)
                    btnToggleIndicate = view.findViewById(R.id.btnToggleIndicate)
                    btnRead!!.setColorFilter(Color.GRAY)
                    btnRead!!.setOnClickListener {
                        itemClickCallback?.onItemClick(READ, (tvName!!.tag as ServiceItem))
                    }
                    btnWrite!!.setOnClickListener {
                        itemClickCallback?.onItemClick(WRITE, (tvName!!.tag as ServiceItem))
                    }
                    btnToggleNoti!!.setOnClickListener {
                        val node = tvName!!.tag as ServiceItem
                        // The action reverses the current state: if node.notification is true,
                        // DISABLE_NOTIFICATION is sent, otherwise ENABLE_NOTIFICATION. The adapter
                        // itself does not change the flag.
                        val i = if (node.notification) DISABLE_NOTIFICATION else ENABLE_NOTIFICATION
                        itemClickCallback?.onItemClick(i, node)
                    }
                    btnToggleIndicate!!.setOnClickListener {
                        val node = tvName!!.tag as ServiceItem
                        val i = if (node.indication) DISABLE_INDICATION else ENABLE_INDICATION
                        itemClickCallback?.onItemClick(i, node)
                    }
                    return view
                }
            }
        }
    }

    /**
     * A UUID is treated as text only if it equals one of the three UUIDs that
     * Utils.generateFromBaseUuid builds from these short values.
     */
    private fun supportAscii(uuid: UUID): Boolean {
        return uuid == Utils.generateFromBaseUuid(0x2A00) || uuid == Utils.generateFromBaseUuid(0x2A29) ||
                uuid == Utils.generateFromBaseUuid(0x2A26)
    }

    companion object {
        const val READ = 0
        const val WRITE = 1
        const val ENABLE_NOTIFICATION = 2
        const val DISABLE_NOTIFICATION = 3
        const val ENABLE_INDICATION = 4
        const val DISABLE_INDICATION = 5

        /**
         * array and the int array of property flags are walked in step by the index i, so both
         * must stay in the same order. For example, READ | NOTIFY yields "NOTIFY, READ". Either
         * WRITE or WRITE_NO_RESPONSE sets hasWriteProperty. SIGNED_WRITE only adds its label and
         * sets no flag. A bitmask with none of the six flags returns an empty string.
         */
        fun getPropertiesString(node: ServiceItem): String {
            val builder = StringBuilder()
            val array = arrayOf("WRITE", "INDICATE", "NOTIFY", "READ", "SIGNED_WRITE", "WRITE_NO_RESPONSE")
            var i = 0
            for (b in intArrayOf(
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
            )) {
                if (node.characteristic!!.properties and b != 0) {
                    if (builder.isNotEmpty()) {
                        builder.append(", ")
                    }
                    builder.append(array[i])
                    if (b == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                        node.hasNotifyProperty = true
                    }
                    if (b == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
                        node.hasIndicateProperty = true
                    }
                    if (b == BluetoothGattCharacteristic.PROPERTY_WRITE || b == BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) {
                        node.hasWriteProperty = true
                    }
                    if (b == BluetoothGattCharacteristic.PROPERTY_READ) {
                        node.hasReadProperty = true
                    }
                }
                i++
            }
            return builder.toString()
        }
    }
}
