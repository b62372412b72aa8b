/*
 * Shows the write panel for one BLE device: the user picks an encoding, write type, delay and loop
 * mode, types a value and sends it, or taps a saved quick-send command. Per-device state lives in
 * page.writeCell, which onCreate looks up from BleApp by device address. onViewCreated restores
 * the views from that cell, and onStop copies the views back through updatePageSettings. The cell
 * reports back through a Callback installed at the end of onViewCreated and cleared in onDestroy.
 * EventBus ActionEvents can fill the input box from elsewhere, and quick-send commands skip
 * writeCell and build write requests directly on the connection.
 */
package top.valvanix.blehelper.ui.dev

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.ParcelUuid
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.R
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.WriteOptions
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.data.local.entity.FastSendCmd2
import top.valvanix.blehelper.data.local.source.FastSendCmd2DataSource
import top.valvanix.blehelper.databinding.CusKeyItemBinding
import top.valvanix.blehelper.databinding.WriteFragmentBinding
import top.valvanix.blehelper.entity.ActionEvent
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.exception.PixelBleFormatException
import top.valvanix.blehelper.ui.BaseSimpleBindingFragment
import top.valvanix.blehelper.ui.fastsend.FastSendCmdActivity
import top.valvanix.blehelper.ui.his.HistoryActivity
import top.valvanix.blehelper.ui.main.PixelBleDevPageSettings
import top.valvanix.blehelper.util.Utils
import java.nio.charset.Charset
import java.util.Arrays

/**
 * Fragment that holds no write state of its own beyond view measurements; everything the user sets
 * is mirrored into page.writeCell so it outlives the view.
 */
class WriteFragment : BaseSimpleBindingFragment<WriteFragmentBinding>() {
    private val dataSource: FastSendCmd2DataSource = DataSourceManager.getFastSendCmd2DataSource()
    /**
     * Queried once when the fragment is constructed; value stays null until the data source
     * delivers, which the adapter and onResume treat as an empty list.
     */
    private val fastSendCmds: LiveData<List<FastSendCmd2>> = dataSource.selectAll()
    /**
     * Assigned in onCreate, so it must not be read before then.
     */
    private lateinit var page: PixelBleDevPage
    /**
     * Natural height of the write-settings panel, measured in onViewCreated; it stays 0 until
     * then, and toggling would then only move between 0 and 0.
     */
    private var writeSettingsViewHeight = 0

    /**
     * Swaps which input box is visible and carries the text across. Hex to text decodes the hex
     * digits in the new charset. Text to hex encodes with the old charset, e.g. "AB" in UTF-8
     * becomes "4142". Between two non-hex encodings the text stays unchanged in the same box.
     */
    private fun changeWriteEditText(oldEncoding: String, newEncoding: String) {
        // Equal encodings return before the visibility lines, so callers that pass the same value
        // leave the boxes as they are.
        if (oldEncoding == newEncoding) {
            return
        }
        binding.etAsciiValue.visibility = if (newEncoding == "hex") View.GONE else View.VISIBLE
        binding.etHexValue.visibility = if (newEncoding == "hex") View.VISIBLE else View.GONE
        var currentText = binding.etAsciiValue.text.toString()
        if (newEncoding == "hex" && currentText.isNotEmpty()) {
            val data = currentText.toByteArray(Charset.forName(oldEncoding))
            currentText = StringUtils.toHex(data, "")
            binding.etHexValue.setText(currentText)
            binding.etHexValue.setSelection(currentText.length)
            return
        }
        // The regex is checked first so StringUtils.toByteArray only ever sees hex digits; any
        // other text leaves the ascii box unchanged.
        if (oldEncoding == "hex") {
            currentText = binding.etHexValue.text.toString().replace(" ", "")
            if (currentText.isNotEmpty() && Regex("[0-9a-fA-F]+").matches(currentText)) {
                val data = StringUtils.toByteArray(currentText, "")
                val s = String(data, Charset.forName(newEncoding))
                binding.etAsciiValue.setText(s)
                binding.etAsciiValue.setSelection(s.length)
            }
        }
    }

    /**
     * Used by the fill-data event; an empty encoding or value makes it a no-op. It sets the cell
     * encoding and the label directly without converting the text already in the boxes.
     */
    private fun fillDataToWriteInputBox(encoding: String, value: String) {
        if (encoding.isNotEmpty() && value.isNotEmpty()) {
            page.writeCell.writeEncoding = encoding
            binding.etAsciiValue.visibility = if (encoding == "hex") View.GONE else View.VISIBLE
            binding.etHexValue.visibility = if (encoding == "hex") View.VISIBLE else View.GONE
            binding.tvEncoding.text = encoding
            if (encoding == "hex") {
                binding.etHexValue.setText(value)
                binding.etHexValue.setSelection(value.length)
            } else {
                binding.etAsciiValue.setText(value)
                binding.etAsciiValue.setSelection(value.length)
            }
        }
    }

    private fun getValueEditText(): EditText {
        // Chooses the box from the tvEncoding label, not from writeCell, so the label must be kept
        // in step with the visible box.
        return if (binding.tvEncoding.text.toString() == "hex") binding.etHexValue else binding.etAsciiValue
    }

    /**
     * Opens the quick-send editor for this device and passes the write service and characteristic
     * UUIDs wrapped as ParcelUuid extras.
     */
    private fun goFastSend() {
        val activity = requireActivity()
        val intent = Intent(activity, FastSendCmdActivity::class.java)
        intent.putExtra("device", page.device)
        intent.putExtra("writeService", ParcelUuid(page.writeCell.service))
        intent.putExtra("writeCharacteristic", ParcelUuid(page.writeCell.characteristic))
        Utils.startActivity(requireActivity(), intent)
    }

    /**
     * 写数据输入框部分是否在显示中
     */
    private fun isWriteSettingsViewShowing(): Boolean {
        val lp: ConstraintLayout.LayoutParams =
            binding.layoutWriteSettings.layoutParams as ConstraintLayout.LayoutParams
        // A bottom margin of 0 means fully shown; any other value, including one midway through an
        // animation, counts as hidden.
        return lp.bottomMargin == 0
    }

    /**
     * Sends a quick-send command straight on the connection. Nothing happens unless services are
     * discovered and a write service and characteristic are set.
     */
    private fun send(cmd: FastSendCmd2) {
        val conn = page.connection
        if (conn == null || conn.connectionState !== ConnectionState.SERVICE_DISCOVERED) {
            return
        }
        val data: ByteArray = if (cmd.encoding == "hex") {
            var hexString = cmd.cmd.replace(" ", "")
            // An odd count of digits gets a leading zero, e.g. "ABC" becomes "0ABC" and then the
            // bytes 0x0A, 0xBC.
            if (hexString.length % 2 != 0) {
                hexString = "0$hexString"
            }
            val buffer = ByteArray(hexString.length / 2)
            var index = 0
            var i: Int = 0
            while (i < buffer.size) {
                val hex = hexString.substring(index, index + 2)
                buffer[i] = hex.toInt(16).toByte()
                i++
                index += 2
            }
            buffer
        } else {
            cmd.cmd.toByteArray(Charset.forName(cmd.encoding))
        }
        var realData = data
        // The line-break setting is read from MMKV on each send; 1 appends CR LF and 2 appends LF.
        // 0 or any other value sends the bytes unchanged.
        when (BleApp.mmkv().decodeInt("line_break", 0)) {
            1 -> { // CRLF
                realData = Arrays.copyOf(realData, realData.size + 2)
                realData[realData.size - 2] = '\r'.code.toByte()
                realData[realData.size - 1] = '\n'.code.toByte()
            }
            2 -> { // LF
                realData = Arrays.copyOf(realData, realData.size + 1)
                realData[realData.size - 1] = '\n'.code.toByte()
            }
        }
        val service = page.writeCell.service
        val character = page.writeCell.characteristic
        if (service == null || character == null) {
            return
        }
        val builder = RequestBuilderFactory().getWriteCharacteristicBuilder(service, character, realData)
            .setTag(cmd.encoding)
        // Packet size is MTU minus the 3-byte ATT header, so an MTU of 23 splits the data into
        // 20-byte packets.
        builder.setWriteOptions(WriteOptions.Builder().setPackageSize(conn.mtu - 3).build())
        conn.execute(builder.build())
    }

    /**
     * 设置控件状态是否可用
     */
    private fun setEnabled(parent: ViewGroup, enabled: Boolean) {
        // Recurses into child groups but skips chkLoop entirely, including any children it has, so
        // the loop checkbox keeps its enabled state.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child.id != AppResources.IdRes.chkLoop) {
                child.isEnabled = enabled
                if (child is ViewGroup) {
                    setEnabled(child, enabled)
                }
            }
        }
        // The history and quick-send icons are tinted by hand because a disabled ImageView keeps
        // its colour; primary colour marks enabled, grey marks disabled.
        if (enabled) {
            binding.ivHistory.setColorFilter(
                Utils.getColorByAttrId(requireContext(), R.attr.colorPrimary)
            )
            binding.ivFastSend.setColorFilter(
                Utils.getColorByAttrId(requireContext(), R.attr.colorPrimary)
            )
        } else {
            binding.ivHistory.setColorFilter(Color.parseColor("#cccccc"))
            binding.ivFastSend.setColorFilter(Color.parseColor("#cccccc"))
        }
    }

    private fun setWriteEnabled(enabled: Boolean) {
        // The whole view tree is switched first and the toggle button is turned back on
        // afterwards, so the order matters.
        setEnabled(binding.rootView, enabled)
        // 展开/收起按钮始终保持可用
        binding.ivToggleWriteSettings.isEnabled = true
        // Enabling writes also expands the panel if it is collapsed, so the user sees the input
        // box.
        if (enabled && !isWriteSettingsViewShowing()) {
            toggleWriteSettingsView()
        }
    }

    private fun showLoopLimitDialog() {
        DefaultAlertDialog(requireActivity()).setMessage(getString(AppResources.StringRes.loop_at_least_delay_pattern, 5))
            .setPositiveButton(AppResources.StringRes.ok, null).show()
    }

    /**
     * 切换写数据输入框动画效果
     */
    private fun toggleWriteSettingsView() {
        // Animates the bottom margin between 0 (shown) and minus the measured height (pushed
        // off-screen). With a height of 300 it runs 0 to -300 and rotates the arrow to 180 only
        // when -300 is reached.
        val lp = binding.layoutWriteSettings.layoutParams as? ConstraintLayout.LayoutParams
        val margin = lp?.bottomMargin ?: 0
        val endValue = if (margin == 0) -writeSettingsViewHeight else 0
        Utils.startAnimator(margin, endValue) {
            val value = it.toInt()
            lp?.bottomMargin = value
            binding.layoutWriteSettings.layoutParams = lp
            // The rotation is set only at the end value of the run, so the arrow does not flip
            // partway through.
            if (margin != 0 && value == 0) {
                binding.ivToggleWriteSettings.rotation = 0f
            } else if (margin == 0 && value == -writeSettingsViewHeight) {
                binding.ivToggleWriteSettings.rotation = 180f
            }
        }
    }

    /**
     * Saves the view state into the app-wide common page settings and into this device's
     * writeCell; it runs from onStop so the next view restores the same values.
     */
    private fun updatePageSettings() {
        // 更新写数据输入区域设置
        val settings: PixelBleDevPageSettings = BleApp.instance.commonDevPageSettings
        var encoding = binding.tvEncoding.text.toString()
        // An encoding that Utils cannot handle is saved as "hex" instead.
        if (!Utils.isEncodingSupported(encoding)) {
            encoding = "hex"
        }
        settings.writeEncoding = encoding
        settings.writeDelay = page.writeCell.writeDelay
        settings.showWriteSetting = isWriteSettingsViewShowing()
        BleApp.instance.updateCommonDevPageSettings(settings)
        page.writeCell.writeEncoding = encoding
        page.writeCell.showWriteSetting = isWriteSettingsViewShowing()
        page.writeCell.isLoopEnabled = binding.chkLoop.isChecked
        page.writeCell.writeContent = getValueEditText().text.toString()
    }

    /**
     * 更新写类型的选中状态
     *
     * @param writeType 可选值：
     * 1. [BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE]
     * 2. [BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT]
     * 3. [BluetoothGattCharacteristic.WRITE_TYPE_SIGNED]
     */
    private fun updateWriteType(writeType: Int) {
        // Exactly one of the three write-type labels is marked selected; any other value leaves
        // the current selection unchanged.
        when (writeType) {
            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT -> {
                binding.tvSigned.isSelected = false
                binding.tvNoResponse.isSelected = false
                binding.tvWithResponse.isSelected = true
            }
            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE -> {
                binding.tvNoResponse.isSelected = true
                binding.tvWithResponse.isSelected = false
                binding.tvSigned.isSelected = false
            }
            BluetoothGattCharacteristic.WRITE_TYPE_SIGNED -> {
                binding.tvSigned.isSelected = true
                binding.tvNoResponse.isSelected = false
                binding.tvWithResponse.isSelected = false
            }
        }
    }

    override fun getLayoutId(): Int {
        return AppResources.LayoutRes.write_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "device" argument is required; without it the !! throws while the fragment is being
        // created.
        val device = arguments?.getParcelable<BleDevice>("device")!!
        // Pages are kept in BleApp by address, so a recreated fragment for the same device gets
        // the same page and writeCell.
        page = BleApp.instance.getPage(device.address)
    }

    override fun onDestroy() {
        // Clearing the callback makes every callback method return early, so writeCell no longer
        // touches this fragment's views after it is destroyed.
        page.writeCell.callback = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ActionEvent) {
        // Only the fill-data action is handled; missing bundle keys default to "", which
        // fillDataToWriteInputBox ignores.
        if (event.action == "top.valvanix.blehelper.ACTION_FILL_DATA_TO_WRITE_BOX") {
            val bundle = event.data as Bundle
            val encoding = bundle.getString("encoding", "")
            val value = bundle.getString("value", "")
            fillDataToWriteInputBox(encoding, value)
        }
    }

    override fun onResume() {
        super.onResume()
        // The custom-key panel is hidden on resume while the command list is null or empty.
        if (fastSendCmds.value.isNullOrEmpty()) {
            binding.layoutCusKeys.visibility = View.GONE
        }
    }

    override fun onStop() {
        super.onStop()
        updatePageSettings()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check avoids registering the fragment twice when the view is created again; EventBus
        // throws on a duplicate register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        binding.tvEncoding.setOnClickListener {
            // An unsupported saved encoding is reset to "hex" before the dialog opens, so the
            // dialog and changeWriteEditText start from a valid charset.
            val curEncoding =
                if (Utils.isEncodingSupported(page.writeCell.writeEncoding)) page.writeCell.writeEncoding else {
                    page.writeCell.writeEncoding = "hex"
                    "hex"
                }
            Utils.showSelectEncodingDialog(
                requireActivity(), curEncoding
            ) { encoding ->
                page.writeCell.writeEncoding = encoding
                binding.tvEncoding.text = encoding
                changeWriteEditText(curEncoding, encoding)
            }
        }
        binding.tvWithResponse.setOnClickListener {
            page.writeCell.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            updateWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
            Utils.checkNetAndWarn(requireActivity())
        }
        binding.tvNoResponse.setOnClickListener {
            page.writeCell.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            updateWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
            Utils.checkNetAndWarn(requireActivity())
        }
        binding.tvSigned.setOnClickListener {
            page.writeCell.writeType = BluetoothGattCharacteristic.WRITE_TYPE_SIGNED
            updateWriteType(BluetoothGattCharacteristic.WRITE_TYPE_SIGNED)
            Utils.checkNetAndWarn(requireActivity())
        }
        binding.ivHistory.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity()) {
                val intent = Intent(requireContext(), HistoryActivity::class.java)
                Utils.startActivity(requireContext(), intent)
            }
        }
        binding.ivHistory.setColorFilter(
            Utils.getColorByAttrId(
                requireContext(),
                R.attr.colorPrimary
            )
        )
        binding.ivFastSend.setColorFilter(
            Utils.getColorByAttrId(
                requireContext(),
                R.attr.colorPrimary
            )
        )
        binding.ivFastSend.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity()) {
                // With no saved commands the editor opens at once; otherwise the key grid panel is
                // shown.
                if (fastSendCmds.value.isNullOrEmpty()) {
                    goFastSend()
                } else {
                    binding.layoutCusKeys.visibility = View.VISIBLE
                }
            }
        }
        binding.btnEditCusKeys.setOnClickListener {
            goFastSend()
        }
        binding.ivCloseCusKeys.setOnClickListener {
            binding.layoutCusKeys.visibility = View.GONE
        }
        val manager = GridLayoutManager(requireContext(), 4)
        binding.rvCusKeys.layoutManager = manager
        val adapter = CusKeysAdapter()
        binding.rvCusKeys.adapter = adapter
        // Every change to the list reloads the whole grid, since the adapter reads
        // fastSendCmds.value directly.
        fastSendCmds.observe(viewLifecycleOwner) {
            adapter.notifyDataSetChanged()
        }
        binding.ivToggleWriteSettings.setColorFilter(
            Utils.getColorByAttrId(
                requireContext(),
                R.attr.colorPrimary
            )
        )
        binding.ivToggleWriteSettings.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity())
            toggleWriteSettingsView()
        }
        // Measuring with 0, 0 uses unspecified specs, which gives the panel's natural height
        // before layout; toggleWriteSettingsView needs this height.
        binding.layoutWriteSettings.measure(0, 0)
        writeSettingsViewHeight = binding.layoutWriteSettings.measuredHeight
        binding.btnSend.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity()) {
                // Sends the text of the visible box through writeCell, which handles encoding,
                // delay and looping.
                page.writeCell.write(getValueEditText().text.toString())
            }
        }
        binding.etDelay.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = binding.etDelay.text.toString()
                // Empty text means a delay of 0. Text that is not a valid Long returns without
                // changing the stored delay, so the last valid delay is kept.
                val delay = if (text.isNotEmpty()) {
                    text.toLongOrNull() ?: return
                } else {
                    0L
                }
                page.writeCell.writeDelay = delay
            }
        })
        binding.chkLoop.setOnCheckedChangeListener { _, isChecked ->
            page.writeCell.isLoopEnabled = isChecked
            // Unchecking also empties writeCell's pending write queue.
            if (!isChecked) {
                // 取消循环下发的时候，清空队列
                page.writeCell.clearWriteQueue()
            }
        }
        // Passing "hex" as the old encoding makes a saved text encoding show the ascii box. A
        // saved "hex" returns at once and leaves the boxes as the layout has them.
        changeWriteEditText("hex", page.writeCell.writeEncoding)
        binding.tvEncoding.text = page.writeCell.writeEncoding
        val editText = getValueEditText()
        editText.setText(page.writeCell.writeContent)
        editText.setSelection(editText.length())
        binding.etDelay.setText(page.writeCell.writeDelay.toString())
        binding.etDelay.setSelection(binding.etDelay.length())
        binding.chkLoop.isChecked = page.writeCell.isLoopEnabled
        // Enabling here also expands a collapsed panel, so the saved showWriteSetting check below
        // runs after that.
        setWriteEnabled(page.writeCell.canWrite())
        page.connection?.run {
            // Write-type labels are restored only once services are discovered.
            if (connectionState === ConnectionState.SERVICE_DISCOVERED) {
                updateWriteType(page.writeCell.writeType)
            }
        }

        // Brings the panel into line with the saved visibility by toggling only when the two
        // differ.
        if (isWriteSettingsViewShowing() != page.writeCell.showWriteSetting) {
            // 切换写数据输入框区域动画
            toggleWriteSettingsView()
        }

        // Each method first checks that the callback is still set, so a call arriving after
        // onDestroy does nothing.
        page.writeCell.callback = object : PixelBleDevPage.WriteCell.Callback {
            override fun updateWriteType(writeType: Int) {
                page.writeCell.callback ?: return
                this@WriteFragment.updateWriteType(writeType)
            }

            override fun setToBeSendText(hexString: String) {
                page.writeCell.callback ?: return
                val editText = getValueEditText()
                editText.setText(hexString)
                editText.setSelection(hexString.length)
            }

            override fun setWriteEnabled(enabled: Boolean) {
                page.writeCell.callback ?: return
                this@WriteFragment.setWriteEnabled(enabled)
            }

            // When the selection changes, the controls are re-enabled to match canWrite. The write
            // type is reapplied only when writing is possible, and the options menu is refreshed.
            override fun onSelectChange() {
                page.writeCell.callback ?: return
                val enabled = page.writeCell.canWrite()
                this@WriteFragment.setWriteEnabled(enabled)
                if (enabled) {
                    this@WriteFragment.updateWriteType(page.writeCell.writeType)
                }
                activity?.invalidateOptionsMenu()
            }

            override fun onNotMetMinDelayCondition() {
                page.writeCell.callback ?: return
                showLoopLimitDialog()
            }

            override fun onError(t: Throwable) {
                page.writeCell.callback ?: return
                // Only format errors are shown to the user; any other Throwable is ignored here.
                if (t is PixelBleFormatException) {
                    ToastUtils.showShort(AppResources.StringRes.error_format)
                }
            }

            override fun disableLoop() {
                page.writeCell.callback ?: return
                binding.chkLoop.isChecked = false
            }
        }
    }

    /**
     * Grid adapter for saved quick-send commands; it reads the LiveData value on each call instead
     * of keeping a copy.
     */
    private inner class CusKeysAdapter : RecyclerView.Adapter<CusKeysViewHolder>() {
        override fun getItemCount(): Int {
            return fastSendCmds.value?.size ?: 0
        }

        override fun onBindViewHolder(holder: CusKeysViewHolder, position: Int) {
            // A null list binds nothing, matching the zero count returned while data is not
            // loaded.
            val data = fastSendCmds.value ?: return
            data[position].let {
                holder.itemBinding.item = it
                holder.itemBinding.executePendingBindings()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CusKeysViewHolder {
            val inflater = LayoutInflater.from(requireContext())
            val binding = CusKeyItemBinding.inflate(inflater, parent, false)
            // The click handler reads the item set by onBindViewHolder, so it relies on the holder
            // having been bound before it is tapped.
            binding.root.setOnClickListener {
                send(binding.item!!)
            }
            return CusKeysViewHolder(binding)
        }
    }

    private class CusKeysViewHolder(
        val itemBinding: CusKeyItemBinding
    ) : RecyclerView.ViewHolder(itemBinding.root)
}
