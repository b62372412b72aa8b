/*
 * Shows a connected device's GATT services and characteristics as a two-level tree list, with one
 * row layout for services and one for characteristics. getHolder picks a holder from the view type
 * of each position. Binding a characteristic row calls getPropertiesString, which sets the node's
 * has…Property flags before the buttons read them to decide visibility. Button clicks pass an
 * action constant and the ServiceItem stored in tvName's tag to itemClickCallback. Setting
 * selectWriteUuid refreshes the list so the highlighted write button moves.
 */
package cn.wandersnail.bleutility.ui.common.adapter

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import cn.wandersnail.adapter.tree.TreeListAdapter
import cn.wandersnail.bleutility.entity.ServiceItem
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.bleutility.util.UuidLib
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.commons.util.UiUtils

import java.util.UUID

import top.valvanix.blehelper.R

class BleServiceListAdapter(context: Context, lv: ListView, nodes: List<ServiceItem>)
    : TreeListAdapter<ServiceItem>(lv, nodes) {

    companion object {
        /**
         * Action codes passed to OnItemClickCallback.onItemClick; each toggle button sends the
         * enable or disable code of its pair, depending on the item's current state.
         */
        const val READ = 0
        const val WRITE = 1
        const val ENABLE_NOTIFICATION = 2
        const val DISABLE_NOTIFICATION = 3
        const val ENABLE_INDICATION = 4
        const val DISABLE_INDICATION = 5

        /**
         * Walks six property bits in a fixed order and joins the names of the set ones, so the
         * output follows this order and not bit order. For example, READ|NOTIFY gives "NOTIFY,
         * READ" and sets hasNotifyProperty and hasReadProperty. The flags are only ever set to
         * true here, never cleared. A null characteristic throws through the !! below.
         */
        fun getPropertiesString(node: ServiceItem): String {
            val sb = StringBuilder()
            var i = 0
            val properties = arrayOf(
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            )
            // Must stay index-aligned with properties, because names[i] labels properties[i].
            val names = arrayOf("WRITE", "INDICATE", "NOTIFY", "READ", "SIGNED_WRITE", "WRITE_NO_RESPONSE")
            for (property in properties) {
                if (node.characteristic!!.properties and property != 0) {
                    if (sb.isNotEmpty()) {
                        sb.append(", ")
                    }
                    sb.append(names[i])
                    if (property == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                        node.hasNotifyProperty = true
                    }
                    if (property == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
                        node.hasIndicateProperty = true
                    }
                    // Both write kinds enable the write button, while SIGNED_WRITE only adds its
                    // name to the text.
                    if (property == BluetoothGattCharacteristic.PROPERTY_WRITE || property == BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) {
                        node.hasWriteProperty = true
                    }
                    if (property == BluetoothGattCharacteristic.PROPERTY_READ) {
                        node.hasReadProperty = true
                    }
                }
                // Advances for every property, set or not, so that i keeps matching the names
                // index.
                i++
            }
            return sb.toString()
        }
    }

    // Device name, manufacturer name and firmware revision values are shown as text
    private fun supportAscii(uuid: UUID): Boolean {
        // Only these three 16-bit ids, expanded through Utils.generateFromBaseUuid, are decoded as
        // text in onBind; every other value is shown as hex.
        return uuid == Utils.generateFromBaseUuid(0x2A00) || uuid == Utils.generateFromBaseUuid(0x2A29)
                || uuid == Utils.generateFromBaseUuid(0x2A26)
    }

    /**
     * Fallback labels used when UuidLib returns an empty name.
     */
    private val serviceName = "Unknown Service"
    private val characteristicName = "Unknown Characteristic"
    private var context: Context? = context
    /**
     * The setter rebinds all rows, so only the row whose characteristic UUID matches gets the
     * primary-colour write tint.
     */
    var selectWriteUuid: UUID? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Receives button taps from characteristic rows; while it is null, taps do nothing.
     */
    var itemClickCallback: OnItemClickCallback? = null

    interface OnItemClickCallback {
        fun onItemClick(type: Int, item: ServiceItem)
    }

    override fun getItemViewType(index: Int): Int {
        // 1 marks service rows and 0 marks characteristic rows; getHolder branches on the same
        // values.
        return if (getItem(index).isService) 1 else 0
    }

    override fun getViewTypeCount(): Int {
        // Adds one type to the base count so that service rows and characteristic rows are
        // recycled separately.
        return super.getViewTypeCount() + 1
    }

    override fun getHolder(position: Int): Holder<ServiceItem> {
        return if (getItemViewType(position) == 1) {
            object : Holder<ServiceItem>() {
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

                override fun onBind(node: ServiceItem, index: Int) {
                    // INVISIBLE rather than GONE, so service rows without children keep the icon's
                    // space and their text stays aligned.
                    iv!!.visibility = if (node.hasChild()) View.VISIBLE else View.INVISIBLE
                    iv!!.setBackgroundResource(if (node.isExpand) R.drawable.expand else R.drawable.fold)
                    val serviceUuid = node.service!!.uuid
                    val serviceName = UuidLib.getServiceName(serviceUuid)
                    // The qualified reference is needed because the local serviceName shadows the
                    // adapter's fallback field.
                    tvName!!.text = if (TextUtils.isEmpty(serviceName)) this@BleServiceListAdapter.serviceName else serviceName
                    tvUuid!!.text = node.service!!.uuid.toString()
                }
            }
        } else {
            object : Holder<ServiceItem>() {
                private var tvName: TextView? = null
                private var tvUuid: TextView? = null
                private var tvValue: TextView? = null
                private var tvProperty: TextView? = null
                private var btnRead: ImageView? = null
                private var btnWrite: ImageView? = null
                private var btnToggleNoti: ImageView? = null
                private var btnToggleIndicate: ImageView? = null
                private var rootView: View? = null
                private var layoutValue: View? = null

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
                    // The read button has a fixed gray tint; only the write, notify and indicate
                    // buttons change colour in onBind.
                    btnRead!!.setColorFilter(Color.GRAY)
                    btnRead!!.setOnClickListener {
                        if (itemClickCallback != null) {
                            // The item is read from the tag at click time, so a recycled view acts
                            // on the node it was last bound to.
                            val item = tvName!!.tag as ServiceItem
                            itemClickCallback!!.onItemClick(READ, item)
                        }
                    }
                    btnWrite!!.setOnClickListener {
                        if (itemClickCallback != null) {
                            val item = tvName!!.tag as ServiceItem
                            itemClickCallback!!.onItemClick(WRITE, item)
                        }
                    }
                    btnToggleNoti!!.setOnClickListener {
                        val item = tvName!!.tag as ServiceItem
                        // Enabled state leads to DISABLE_NOTIFICATION and disabled state to
                        // ENABLE_NOTIFICATION. This adapter never changes item.notification, so
                        // the icon only updates after the caller changes it and the row is
                        // rebound.
                        val type = if (item.notification) DISABLE_NOTIFICATION else ENABLE_NOTIFICATION
                        if (itemClickCallback != null) {
                            itemClickCallback!!.onItemClick(type, item)
                        }
                    }
                    btnToggleIndicate!!.setOnClickListener {
                        val item = tvName!!.tag as ServiceItem
                        // Same pattern as the notification toggle, driven by item.indication.
                        val type = if (item.indication) DISABLE_INDICATION else ENABLE_INDICATION
                        if (itemClickCallback != null) {
                            itemClickCallback!!.onItemClick(type, item)
                        }
                    }
                    return view
                }

                override fun onBind(node: ServiceItem, index: Int) {
                    val characteristicUuid = node.characteristic!!.uuid
                    val characteristicName = UuidLib.getCharacteristicName(characteristicUuid)
                    tvName?.text = if (TextUtils.isEmpty(characteristicName)) this@BleServiceListAdapter.characteristicName else characteristicName
                    tvUuid?.text = node.characteristic!!.uuid.toString()
                    // Recomputed on every bind so the has…Property flags are set before the
                    // visibility lines below read them.
                    val property = getPropertiesString(node)
                    tvProperty?.text = property
                    // A row with a value is 95dp tall and one without is 80dp; the params are
                    // assigned back after the branch so the new height applies.
                    val params = rootView?.layoutParams
                    if (node.value != null) {
                        params?.height = UiUtils.dp2px(95f)
                        layoutValue?.visibility = View.VISIBLE
                        // On 0x2A00, bytes 0x41 0x42 show as "AB"; any other UUID shows "(0x) "
                        // followed by the StringUtils.toHex output.
                        val s = if (supportAscii(node.characteristic!!.uuid)) String(node.value!!) else "(0x) " + StringUtils.toHex(node.value!!)
                        tvValue?.text = s
                    } else {
                        params?.height = UiUtils.dp2px(80f)
                        // Clearing the text and hiding the value area stops a recycled view from
                        // showing the value of a previous node.
                        tvValue?.text = ""
                        layoutValue?.visibility = View.GONE
                    }
                    rootView?.layoutParams = params
                    btnWrite?.visibility = if (node.hasWriteProperty) View.VISIBLE else View.GONE
                    // The UUID is compared with the selected write target; a null selection never
                    // matches, so every write button stays gray.
                    if (selectWriteUuid == node.characteristic!!.uuid) {
                        btnWrite?.setColorFilter(Utils.getColorByAttrId(context!!, R.attr.colorPrimary))
                    } else {
                        btnWrite?.setColorFilter(Color.GRAY)
                    }

                    btnRead?.visibility = if (node.hasReadProperty) View.VISIBLE else View.GONE
                    btnToggleNoti?.visibility = if (node.hasNotifyProperty) View.VISIBLE else View.GONE
                    btnToggleIndicate?.visibility = if (node.hasIndicateProperty) View.VISIBLE else View.GONE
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
                    // Set last; the click listeners created in createView read this tag to find
                    // the node.
                    tvName?.tag = node
                }
            }
        }
    }
}
