/*
 * Drives the write panel of a BLE device page. On view creation it copies the state held in
 * page.writeCell (encoding, write type, delay, loop flag, content, settings-panel visibility) into
 * the views. User edits go back into writeCell, and Send hands the active input box's text to
 * writeCell.write. A Callback installed on writeCell lets the cell enable the panel, select a
 * write type, warn about loop delay, replace the input text or uncheck looping. EventBus delivers
 * fill-data actions; onStop saves settings to BleApp and writeCell, and onDestroy detaches both
 * hooks.
 */
package top.valvanix.blehelper.ui.standard.dev

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.os.Bundle
import android.os.ParcelUuid
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RelativeLayout
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import java.nio.charset.Charset
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.WriteFragmentBinding
import top.valvanix.blehelper.entity.ActionEvent
import top.valvanix.blehelper.exception.PixelBleFormatException
import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingFragment
import top.valvanix.blehelper.ui.standard.fastsend.PixelBleFastSendCmdActivity
import top.valvanix.blehelper.ui.standard.his.PixelBleHistoryActivity
import top.valvanix.blehelper.util.Utils

/**
 * Keeps the page for its whole life; writeCell holds the state that outlives this fragment's
 * views, so every view is rebuilt from it.
 */
class PixelBleWriteFragment(val page: PixelBleDevPage) :
    PixelBleBaseSimpleBindingFragment<WriteFragmentBinding>() {
    /**
     * Measured in onViewCreated and used as the negative bottom margin that slides the settings
     * layout out of sight; it stays 0 until then.
     */
    private var writeSettingsViewHeight = 0

    override fun getLayoutId(): Int {
        return R.layout.write_fragment
    }

    /**
     * The callback is cleared first so later calls from writeCell hit the null guard at the top of
     * each Callback method and no longer touch binding.
     */
    override fun onDestroy() {
        page.writeCell.callback = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs on the main thread, so it can touch views directly; only the fill-data action is
     * handled and any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ActionEvent) {
        when (event.action) {
            "top.valvanix.blehelper.ACTION_FILL_DATA_TO_WRITE_BOX" -> {
                val data = event.data as Bundle
                // Missing keys default to empty strings, which makes fillDataToWriteInputBox do
                // nothing.
                val format = data.getString("encoding", "")
                val value = data.getString("value", "")
                fillDataToWriteInputBox(format, value)
            }
        }
    }

    /**
     * Saves the panel state every time the fragment stops, not only on destroy, so a reattached
     * view restores the latest input.
     */
    override fun onStop() {
        super.onStop()
        updatePageSettings()
    }

    /**
     * 界面所有子控件的打开状态
     */
    private fun setEnabled(viewGroup: ViewGroup, enabled: Boolean) {
        // Walks the tree recursively but skips chkLoop, so looping can still be switched off while
        // writing is disabled.
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child.id != R.id.chkLoop) {
                child.setEnabled(enabled)
                if (child is ViewGroup) {
                    setEnabled(child, enabled)
                }
            }
        }
        // The icon tint follows the enabled state: primary color when usable, no filter when
        // disabled.
        if (enabled) {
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
        } else {
            binding.ivHistory.clearColorFilter()
            binding.ivFastSend.clearColorFilter()
        }
    }

    /**
     * 设置是否可写
     */
    private fun setWriteEnabled(enabled: Boolean) {
        //启用或禁用包括历史记录等按钮的操作
        setEnabled(binding.rootView, enabled)
        // The recursive pass may have disabled the toggle, so it is re-enabled so the settings
        // panel can always be opened or closed.
        binding.ivToggleSettings.setEnabled(true)
        // Opens the settings panel when writing becomes possible; disabling never closes it.
        if (enabled && !isWriteSettingsViewShowing) {
            toggleWriteSettingsView()
        }
    }


    /**
     * 显示延迟发送循环次数限制提示框
     */
    private fun showLoopLimitDialog() {
        DefaultAlertDialog(requireActivity())
            .setMessage(getString(R.string.loop_at_least_delay_pattern, 5))
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /**
     * "Showing" means a bottom margin of exactly 0; hidden is -writeSettingsViewHeight, and any
     * value in between counts as hidden.
     */
    private val isWriteSettingsViewShowing: Boolean
        get() {
            val lp = binding.layoutSettings.layoutParams as RelativeLayout.LayoutParams
            return lp.bottomMargin == 0
        }


    /**
     * Animates the bottom margin from its current value to the opposite end: with height 240 and
     * margin 0 it runs 0 to -240, otherwise it runs to 0. A toggle made mid-animation starts from
     * a nonzero margin and therefore heads back to 0.
     */
    private fun toggleWriteSettingsView() {
        val lp = binding.layoutSettings.layoutParams as? RelativeLayout.LayoutParams
        val bottomMargin = lp?.bottomMargin ?: 0
        Utils.startAnimator(
            bottomMargin,
            if (bottomMargin == 0) -writeSettingsViewHeight else 0
        ) { h ->
            lp?.bottomMargin = h
            binding.layoutSettings.layoutParams = lp
            // The arrow is rotated only when the animation reaches its final value: 0° when open,
            // 180° when closed.
            if (bottomMargin != 0 && h == 0) {
                binding.ivToggleSettings.rotation = 0f
            } else if (bottomMargin == 0 && h == -writeSettingsViewHeight) {
                binding.ivToggleSettings.rotation = 180f
            }
        }
    }

    /**
     * Selects exactly one of the three write-type labels; a type not listed here leaves the
     * current selection untouched.
     */
    private fun updateWriteType(type: Int) {
        when (type) {
            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE -> {
                binding.tvWriteTypeNoResponse.setSelected(true)
                binding.tvWriteTypeSigned.setSelected(false)
                binding.tvWriteTypeDefault.setSelected(false)
            }

            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT -> {
                binding.tvWriteTypeDefault.setSelected(true)
                binding.tvWriteTypeSigned.setSelected(false)
                binding.tvWriteTypeNoResponse.setSelected(false)
            }

            BluetoothGattCharacteristic.WRITE_TYPE_SIGNED -> {
                binding.tvWriteTypeSigned.setSelected(true)
                binding.tvWriteTypeNoResponse.setSelected(false)
                binding.tvWriteTypeDefault.setSelected(false)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // EventBus rejects a second registration of the same subscriber, and this fragment
        // instance can have its view created more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // If the cell's encoding is unsupported, both the cell and the dialog fall back to "hex".
        // The old value is captured so the conversion knows which charset the current text is in.
        binding.tvEncoding.setOnClickListener { v: View? ->
            var encoding = "hex"
            if (Utils.isEncodingSupported(page.writeCell.writeEncoding)) {
                encoding = page.writeCell.writeEncoding
            } else {
                page.writeCell.writeEncoding = encoding
            }
            val old = encoding
            Utils.showSelectEncodingDialog(
                requireActivity(),
                old
            ) { item: String ->
                page.writeCell.writeEncoding = item
                binding.tvEncoding.text = item
                changeWriteEditText(old, item)
            }
        }
        // Each write-type label stores the type in the cell first, then updates the label
        // selection to match.
        binding.tvWriteTypeDefault.setOnClickListener {
            page.writeCell.writeType =
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            updateWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
            Utils.checkNetAndWarn(requireActivity())
        }
        binding.tvWriteTypeNoResponse.setOnClickListener {
            page.writeCell.writeType =
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            updateWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
            Utils.checkNetAndWarn(requireActivity())
        }
        binding.tvWriteTypeSigned.setOnClickListener {
            page.writeCell.writeType =
                BluetoothGattCharacteristic.WRITE_TYPE_SIGNED
            updateWriteType(BluetoothGattCharacteristic.WRITE_TYPE_SIGNED)
            Utils.checkNetAndWarn(
                requireActivity()
            )
        }
        // The history and fast-send screens are opened only through the block passed to
        // checkNetAndWarn.
        binding.ivHistory.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity()) {
                Utils.startActivity(
                    requireContext(),
                    Intent(
                        requireContext(),
                        PixelBleHistoryActivity::class.java
                    )
                )
            }
        }
        // Initial tint; setWriteEnabled below clears it again if the cell cannot write.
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
        binding.ivFastSend.setOnClickListener { v: View? ->
            Utils.checkNetAndWarn(
                requireActivity()
            ) {
                val intent =
                    Intent(requireActivity(), PixelBleFastSendCmdActivity::class.java)
                // Fast send receives the device and the selected service and characteristic UUIDs
                // wrapped as ParcelUuid so they fit in the Intent.
                intent.putExtra(
                    "device",
                    page.device
                )
                intent.putExtra(
                    "writeService",
                    ParcelUuid(page.writeCell.service)
                )
                intent.putExtra(
                    "writeCharacteristic",
                    ParcelUuid(page.writeCell.characteristic)
                )
                Utils.startActivity(
                    requireActivity(),
                    intent
                )
            }
        }
        binding.ivToggleSettings.setColorFilter(
            Utils.getColorByAttrId(
                requireContext(),
                R.attr.colorPrimary
            )
        )
        binding.ivToggleSettings.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity())
            toggleWriteSettingsView()
        }
        // Must run before setWriteEnabled and the visibility sync below, because both may call
        // toggleWriteSettingsView, which needs the height.
        binding.layoutSettings.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        writeSettingsViewHeight = binding.layoutSettings.measuredHeight

        binding.btnSend.setOnClickListener { v: View? ->
            Utils.checkNetAndWarn(requireActivity()) {
                // Sends the raw text of whichever box getValueEditText picks; the text is not
                // converted here.
                page.writeCell.write(getValueEditText().text.toString())
            }
        }
        binding.etDelay.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // An empty field means a delay of 0, and "150" becomes 150L. Setting the text
            // programmatically also fires this and writes the value back.
            override fun afterTextChanged(s: Editable?) {
                val delay = binding.etDelay.getText().toString()
                var time = 0L
                if (delay.isNotEmpty()) {
                    time = delay.toLong()
                }
                page.writeCell.writeDelay = time
            }
        })
        // Unchecking also drops any writes still queued in the cell.
        binding.chkLoop.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            page.writeCell.isLoopEnabled = isChecked
            if (!isChecked) {
                page.writeCell.clearWriteQueue()
            }
        }
        // The layout is assumed to start in hex mode, so "hex" is passed as the old encoding. Both
        // boxes are still empty here, so only visibility changes.
        changeWriteEditText("hex", page.writeCell.writeEncoding)
        // The label must be set before the content is restored, because getValueEditText picks the
        // box from this text.
        binding.tvEncoding.text = page.writeCell.writeEncoding
        // 写入框内容
        getValueEditText().setText(page.writeCell.writeContent)
        getValueEditText().setSelection(getValueEditText().length())
        // 延迟
        binding.etDelay.setText(page.writeCell.writeDelay.toString())
        binding.etDelay.setSelection(binding.etDelay.length())
        // Checking fires the listener, which stores the same flag again; an unchanged state fires
        // nothing.
        binding.chkLoop.setChecked(page.writeCell.isLoopEnabled)
        // 可写性
        setWriteEnabled(page.writeCell.canWrite())
        // 写入类型
        if (page.getConnection()?.connectionState == ConnectionState.SERVICE_DISCOVERED) {
            // The saved write type is shown only once services are discovered.
            updateWriteType(page.writeCell.writeType)
        }
        // Makes the panel match the saved visibility after setWriteEnabled may already have opened
        // it.
        if (isWriteSettingsViewShowing != page.writeCell.showWriteSetting) {
            toggleWriteSettingsView()
        }
        // Each method returns early if the callback was cleared in onDestroy, so stale calls from
        // writeCell do not reach destroyed views.
        page.writeCell.callback = object : PixelBleDevPage.WriteCell.Callback {
            override fun onError(t: Throwable) {
                if (page.writeCell.callback == null) {
                    return
                }
                // Only format errors show a toast; every other error is ignored here.
                if (t is PixelBleFormatException) {
                    ToastUtils.showShort(R.string.error_format)
                }
            }

            override fun setWriteEnabled(enabled: Boolean) {
                if (page.writeCell.callback == null) {
                    return
                }
                this@PixelBleWriteFragment.setWriteEnabled(enabled)
            }

            // Re-evaluates writability after the selection changes. The write type is refreshed
            // only when writing is allowed, and the options menu is rebuilt.
            override fun onSelectChange() {
                if (page.writeCell.callback == null) {
                    return
                }
                val enabled = page.writeCell.canWrite()
                //可写性
                this@PixelBleWriteFragment.setWriteEnabled(enabled)
                // 写入类型
                if (enabled) {
                    this@PixelBleWriteFragment.updateWriteType(page.writeCell.writeType)
                }
                //更新菜单项状态
                activity?.invalidateOptionsMenu()
            }

            override fun updateWriteType(type: Int) {
                if (page.writeCell.callback == null) {
                    return
                }
                this@PixelBleWriteFragment.updateWriteType(type)
            }

            override fun onNotMetMinDelayCondition() {
                if (page.writeCell.callback == null) {
                    return
                }
                showLoopLimitDialog()
            }

            // Replaces the text of the currently active box and puts the cursor at the end.
            override fun setToBeSendText(text: String) {
                if (page.writeCell.callback == null) {
                    return
                }
                getValueEditText().setText(text)
                getValueEditText().setSelection(text.length)
            }

            override fun disableLoop() {
                if (page.writeCell.callback == null) {
                    return
                }
                // Unchecking runs the chkLoop listener, which turns looping off in the cell and
                // clears its queue.
                binding.chkLoop.setChecked(false)
            }
        }
    }

    /**
     * 更新页面配置
     */
    private fun updatePageSettings() {
        // The label is the source of truth; an unsupported encoding is saved as "hex".
        var encoding: String = binding.tvEncoding.text.toString()
        if (!Utils.isEncodingSupported(encoding)) {
            encoding = "hex"
        }
        //保存到本地
        val data = BleApp.instance.getCommonDevPageSettings()
        data.writeEncoding = encoding
        data.writeDelay = page.writeCell.writeDelay
        data.showWriteSetting = this.isWriteSettingsViewShowing
        BleApp.instance.updateCommonDevPageSettings(data)
        //数据实体
        page.writeCell.writeEncoding = encoding
        page.writeCell.showWriteSetting = this.isWriteSettingsViewShowing
        page.writeCell.isLoopEnabled = binding.chkLoop.isChecked
        // Content comes from the box that matches the label, so it must be read before the label
        // changes.
        page.writeCell.writeContent = getValueEditText().text.toString()
    }

    /**
     * Swaps the visible box first, then converts the text between representations.
     */
    private fun changeWriteEditText(oldEncoding: String, newEncoding: String) {
        if (oldEncoding == newEncoding) {
            return
        }
        // 1. 切换EditText
        binding.etAsciiValue.visibility = if (newEncoding == "hex") View.GONE else View.VISIBLE
        binding.etHexValue.visibility = if (newEncoding == "hex") View.VISIBLE else View.GONE
        // 2. 设置文本和光标
        val text = binding.etAsciiValue.text.toString()
        // To hex, the text is encoded with the old charset and written as hex digits, so "AB" in
        // UTF-8 becomes "4142". If the text box is empty, the hex box keeps its previous content.
        if (newEncoding == "hex" && text.isNotEmpty()) {
            val hex = StringUtils.toHex(
                text.toByteArray(
                    charset(
                        oldEncoding
                    )
                ), ""
            )
            binding.etHexValue.setText(hex)
            binding.etHexValue.setSelection(hex.length)
        } else {
            // 从hex切换过来，需要转换成对应的内容
            if (oldEncoding == "hex") {
                // Spaces are stripped first. Only a string of pure hex digits is decoded, so
                // "4142" becomes "AB" in the new charset; anything else leaves the text box
                // unchanged.
                val hexValue = binding.etHexValue.text.toString().replace(" ", "")
                if (hexValue.isNotEmpty() && Regex("[0-9a-fA-F]+").matches(hexValue)) {
                    val bytes = StringUtils.toByteArray(hexValue, "")
                    val valueStr = String(bytes, charset(newEncoding))
                    binding.etAsciiValue.setText(valueStr)
                    binding.etAsciiValue.setSelection(valueStr.length)
                }
            }
        }
    }

    /**
     * Only runs when both values are non-empty. It does not convert existing content: it sets the
     * cell encoding, the label and the matching box, overwriting that box's text.
     */
    private fun fillDataToWriteInputBox(encoding: String, value: String) {
        if (encoding.isNotEmpty() && value.isNotEmpty()) {
            // 1. 填充到页面缓存
            page.writeCell.writeEncoding = encoding
            // 2. 显示写入框
            binding.etAsciiValue.visibility = if (encoding == "hex") View.GONE else View.VISIBLE
            binding.etHexValue.visibility = if (encoding == "hex") View.VISIBLE else View.GONE
            binding.tvEncoding.text = encoding
            // 3. 填入数据
            if (encoding == "hex") {
                binding.etHexValue.setText(value)
                binding.etHexValue.setSelection(value.length)
            } else {
                binding.etAsciiValue.setText(value)
                binding.etAsciiValue.setSelection(value.length)
            }
        }
    }


    /**
     * The choice rests on the label text, not on visibility, so every swap of the boxes must
     * update tvEncoding as well.
     */
    private fun getValueEditText(): EditText {
        return if (binding.tvEncoding.text.toString() == "hex") binding.etHexValue else binding.etAsciiValue
    }

}
