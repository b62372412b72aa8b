/*
 * Shows a device page's write settings and sends the typed content through page.writeCell, which
 * holds the state that this fragment restores in onViewCreated and saves back in onStop.
 * onViewCreated sets up the click and text listeners, restores encoding, content, delay and loop
 * flag, and installs a callback that writeCell uses to push enable state, write type, text and
 * errors into the views. Changing the encoding switches between f, used for "hex", and d,
 * converting the content where it can. Panel k is shown or hidden by animating its bottom margin
 * between 0 and minus its measured height.
 */
package cn.wandersnail.bleutility.ui.standard.dev

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.os.Bundle
import android.os.ParcelUuid
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.databinding.WriteFragmentBinding
import cn.wandersnail.bleutility.entity.ActionEvent
import cn.wandersnail.bleutility.exception.FormatException
import cn.wandersnail.bleutility.ui.standard.BaseSimpleBindingFragment
import cn.wandersnail.bleutility.ui.standard.fastsend.FastSendCmdActivity
import cn.wandersnail.bleutility.ui.standard.his.HistoryActivity
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import java.nio.charset.Charset
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.valvanix.blehelper.R

class WriteFragment(val page: DevPage) : BaseSimpleBindingFragment<WriteFragmentBinding>() {
    /**
     * Set once in onViewCreated from k's measured height; toggleWriteSettingsView hides k by
     * animating its bottom margin to the negative of this value, so it must be set before any
     * toggle.
     */
    private var writeSettingsViewHeight = 0

    override fun getLayoutId(): Int {
        return R.layout.write_fragment
    }

    /**
     * 获取对应的写入内容输入框
     */
    private fun getValueEditText(): EditText {
        // Decides by q's displayed text, not by writeCell.writeEncoding, so the two must be kept
        // in step; any text other than exactly "hex" selects d.
        return if (binding.q.text.toString() == "hex") binding.f else binding.d
    }

    private fun isWriteSettingsViewShowing(): Boolean {
        // The panel counts as showing only when its bottom margin is exactly 0, so a panel partway
        // through an animation reads as hidden.
        val layoutParams = binding.k.layoutParams as RelativeLayout.LayoutParams
        return layoutParams.bottomMargin == 0
    }

    /**
     * Walks group recursively and sets every descendant, but skips chkLoop together with anything
     * inside it. The tint step for h and g runs again on each nested ViewGroup it visits.
     */
    private fun setEnabled(group: ViewGroup, enabled: Boolean) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child.id != R.id.chkLoop) {
                child.isEnabled = enabled
                if (child is ViewGroup) {
                    setEnabled(child, enabled)
                }
            }
        }
        if (enabled) {
            binding.h.setColorFilter(Utils.getColorByAttrId(requireContext(), R.attr.colorPrimary))
            binding.g.setColorFilter(Utils.getColorByAttrId(requireContext(), R.attr.colorPrimary))
        } else {
            binding.h.clearColorFilter()
            binding.g.clearColorFilter()
        }
    }

    private fun setWriteEnabled(enabled: Boolean) {
        setEnabled(binding.m, enabled)
        // i is re-enabled after the recursive pass, so its click still toggles the panel while
        // writing is disabled.
        binding.i.isEnabled = true
        // Enabling opens a hidden panel, but disabling never closes an open one.
        if (enabled && !isWriteSettingsViewShowing()) {
            toggleWriteSettingsView()
        }
    }

    private fun showLoopLimitDialog() {
        // The 5 fills the format argument of the loop_at_least_delay_pattern string.
        DefaultAlertDialog(requireActivity())
            .setMessage(getString(R.string.loop_at_least_delay_pattern, 5))
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    private fun toggleWriteSettingsView() {
        val layoutParams = binding.k.layoutParams
        val marginLayoutParams = if (layoutParams is RelativeLayout.LayoutParams) layoutParams else null
        // If k's params are not RelativeLayout params, the start margin is taken as 0, so the
        // panel is treated as showing and animates toward hidden.
        val startMargin = marginLayoutParams?.bottomMargin ?: 0
        // Any nonzero margin counts as hidden. For example, with a height of 120, a showing panel
        // animates from 0 to -120 and a hidden one animates from -120 to 0.
        val endMargin = if (startMargin == 0) -writeSettingsViewHeight else 0
        Utils.startAnimator(startMargin, endMargin) { value: Int ->
            if (marginLayoutParams != null) {
                marginLayoutParams.bottomMargin = value
            }
            // Reassigning layoutParams makes k lay itself out again with the new margin on every
            // animator step.
            binding.k.layoutParams = marginLayoutParams
            //显示出来了，箭头向下
            if (startMargin != 0 && value == 0) {
                binding.i.rotation = 0f
            } else if (startMargin == 0 && value == -writeSettingsViewHeight) {
                //隐藏了，箭头向上
                binding.i.rotation = 180f
            }
        }
    }

    private fun fillDataToWriteInputBox(encoding: String, value: String) {
        // Events that carry an empty encoding or value, such as those missing a key in onEvent,
        // are ignored. The value is placed into the box as it is, with no conversion between
        // encodings.
        if (encoding.isNotEmpty() && value.isNotEmpty()) {
            page.writeCell.writeEncoding = encoding
            binding.d.visibility = if (encoding == "hex") View.GONE else View.VISIBLE
            binding.f.visibility = if (encoding == "hex") View.VISIBLE else View.GONE
            binding.q.text = encoding
            if (encoding == "hex") {
                binding.f.setText(value)
                binding.f.setSelection(value.length)
            } else {
                binding.d.setText(value)
                binding.d.setSelection(value.length)
            }
        }
    }

    override fun onDestroy() {
        // Each callback method checks for a null callback first, so calls from writeCell after
        // this point do not touch the views.
        page.writeCell.callback = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ActionEvent) {
        if (event.action == "cn.wandersnail.bleutility.ACTION_FILL_DATA_TO_WRITE_BOX") {
            // Missing "encoding" or "value" keys become "", which fillDataToWriteInputBox then
            // ignores.
            val bundle = event.data as Bundle
            val encoding = bundle.getString("encoding", "")
            val value = bundle.getString("value", "")
            fillDataToWriteInputBox(encoding, value)
        }
    }

    override fun onStop() {
        super.onStop()
        // Saves the current view state on every stop, so it can be restored when the view is
        // created again.
        updatePageSettings()
    }

    private fun updatePageSettings() {
        val settings = MyApplication.instance.getCommonDevPageSettings()
        var encoding = binding.q.text.toString()
        // An unsupported encoding text falls back to "hex" before it is saved both to the app
        // settings and to writeCell.
        if (!Utils.isEncodingSupported(encoding)) {
            encoding = "hex"
        }
        settings.writeEncoding = encoding
        // The delay comes from writeCell, which the text watcher on e keeps current, not from the
        // view itself.
        settings.writeDelay = page.writeCell.writeDelay
        settings.showWriteSetting = isWriteSettingsViewShowing()
        MyApplication.instance.updateCommonDevPageSettings(settings)
        page.writeCell.writeEncoding = encoding
        page.writeCell.showWriteSetting = isWriteSettingsViewShowing()
        page.writeCell.isLoopEnabled = binding.b.isChecked
        // Saves the text of whichever box q's text selects, so content in the hidden box is not
        // saved.
        page.writeCell.writeContent = getValueEditText().text.toString()
    }

    /**
     * 编码变化时切换输入框的显示
     *
     * @param oldEncoding   旧的编码
     * @param newEncoding   新的编码
     */
    private fun changeWriteEditText(oldEncoding: String, newEncoding: String) {
        // Picking the same encoding again leaves both boxes and their visibility untouched.
        if (oldEncoding == newEncoding) {
            return
        }
        binding.d.visibility = if (newEncoding == "hex") View.GONE else View.VISIBLE
        binding.f.visibility = if (newEncoding == "hex") View.VISIBLE else View.GONE
        // Only d's text is converted into hex. When d is empty, f keeps its previous content.
        val oldValue = binding.d.text.toString()
        if (newEncoding == "hex" && oldValue.isNotEmpty()) {
            // Encodes the old text with the charset named by oldEncoding, so the hex shown
            // reflects the bytes in that encoding, not in the new one.
            val oldBytes = oldValue.toByteArray(Charset.forName(oldEncoding))
            val hex = StringUtils.toHex(oldBytes, "")
            binding.f.setText(hex)
            binding.f.setSelection(hex.length)
        } else if (oldEncoding == "hex") {
            // Spaces are removed first, so "41 42" becomes "4142" and passes the check, while any
            // other non-hex character leaves d unchanged.
            val hex = binding.f.text.toString().replace(" ", "")
            if (hex.isNotEmpty() && hex.matches(Regex("[0-9a-fA-F]+"))) {
                val bytes = StringUtils.toByteArray(hex, "")
                val newValue = String(bytes, Charset.forName(newEncoding))
                binding.d.setText(newValue)
                binding.d.setSelection(newValue.length)
            }
        }
    }

    /**
     * 更新写入方式
     */
    private fun updateWriteType(type: Int) {
        // Each known write type selects exactly one of o, n and p. Any other value leaves the
        // selection as it was.
        when (type) {
            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE -> {
                binding.o.isSelected = true
                binding.p.isSelected = false
                binding.n.isSelected = false
            }

            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT -> {
                binding.n.isSelected = true
                binding.p.isSelected = false
                binding.o.isSelected = false
            }

            BluetoothGattCharacteristic.WRITE_TYPE_SIGNED -> {
                binding.p.isSelected = true
                binding.o.isSelected = false
                binding.n.isSelected = false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 避免重复注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        binding.q.setOnClickListener {
            // An unsupported stored encoding is reset to "hex" in writeCell first, so the dialog
            // and the later conversion start from a usable value.
            val oldEncoding = if (Utils.isEncodingSupported(page.writeCell.writeEncoding)) page.writeCell.writeEncoding else {
                page.writeCell.writeEncoding = "hex"
                "hex"
            }
            Utils.showSelectEncodingDialog(requireActivity(), oldEncoding) { encoding ->
                page.writeCell.writeEncoding = encoding
                binding.q.text = encoding
                // The conversion is from the encoding stored before the dialog opened to the one
                // just chosen.
                changeWriteEditText(oldEncoding, encoding)
            }
        }
        binding.n.setOnClickListener {
            // The type is stored in writeCell before the buttons are updated. checkNetAndWarn is
            // called here with no follow-up block.
            page.writeCell.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            updateWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
            Utils.checkNetAndWarn(requireActivity())
        }
        binding.o.setOnClickListener {
            page.writeCell.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            updateWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
            Utils.checkNetAndWarn(requireActivity())
        }
        binding.p.setOnClickListener {
            page.writeCell.writeType = BluetoothGattCharacteristic.WRITE_TYPE_SIGNED
            updateWriteType(BluetoothGattCharacteristic.WRITE_TYPE_SIGNED)
            Utils.checkNetAndWarn(requireActivity())
        }
        binding.h.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity()) {
                Utils.startActivity(requireContext(), Intent(requireContext(), HistoryActivity::class.java))
            }
        }
        binding.h.setColorFilter(Utils.getColorByAttrId(requireContext(), R.attr.colorPrimary))
        binding.g.setColorFilter(Utils.getColorByAttrId(requireContext(), R.attr.colorPrimary))
        binding.g.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity()) {
                val intent = Intent(requireActivity(), FastSendCmdActivity::class.java)
                intent.putExtra("device", page.device)
                intent.putExtra("writeService", ParcelUuid(page.writeCell.service))
                intent.putExtra("writeCharacteristic", ParcelUuid(page.writeCell.characteristic))
                Utils.startActivity(requireActivity(), intent)
            }
        }
        binding.i.setColorFilter(Utils.getColorByAttrId(requireContext(), R.attr.colorPrimary))
        binding.i.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity())
            toggleWriteSettingsView()
        }
        // measure(0, 0) passes UNSPECIFIED specs, so the height is k's natural height, available
        // before the first layout pass.
        binding.k.measure(0, 0)
        writeSettingsViewHeight = binding.k.measuredHeight
        binding.a.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity()) {
                page.writeCell.write(getValueEditText().text.toString())
            }
        }
        binding.e.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = binding.e.text.toString()
                // Empty text means a delay of 0. Non-empty text is parsed with toLong.
                val delay = if (text.isNotEmpty()) text.toLong() else 0L
                page.writeCell.writeDelay = delay
            }
        })
        binding.b.setOnCheckedChangeListener { _, isChecked ->
            page.writeCell.isLoopEnabled = isChecked
            // Turning the loop off also calls clearWriteQueue on writeCell.
            if (!isChecked) {
                page.writeCell.clearWriteQueue()
            }
        }
        // With "hex" stored, the equal encodings make this return at once and leave f and d as the
        // layout set them. Otherwise it shows d, hides f and tries to convert f's text into d.
        changeWriteEditText("hex", page.writeCell.writeEncoding)
        binding.q.text = page.writeCell.writeEncoding
        // Restores the saved content into the box chosen by q, which was set just before,
        // overwriting anything the conversion put there.
        getValueEditText().apply {
            setText(page.writeCell.writeContent)
            setSelection(this.length)
        }
        binding.e.setText(page.writeCell.writeDelay.toString())
        binding.e.setSelection(binding.e.length)
        binding.b.isChecked = page.writeCell.isLoopEnabled
        setWriteEnabled(page.writeCell.canWrite())
        // The write type buttons are restored only once services have been discovered. Otherwise
        // none of them is selected here.
        page.connection?.let {
            if (it.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                updateWriteType(page.writeCell.writeType)
            }
        }
        // Compares the layout's initial panel state with the saved flag and toggles once,
        // animated, if they differ.
        if (isWriteSettingsViewShowing() != page.writeCell.showWriteSetting) {
            toggleWriteSettingsView()
        }
        // writeCell calls back through this object to drive the views. The null check at the start
        // of each method makes calls that arrive after onDestroy do nothing.
        page.writeCell.callback = object : DevPage.WriteCell.Callback {
            override fun onNotMetMinDelayCondition() {
                if (page.writeCell.callback == null) return
                showLoopLimitDialog()
            }

            override fun disableLoop() {
                if (page.writeCell.callback == null) return
                binding.b.isChecked = false
            }

            override fun setWriteEnabled(enabled: Boolean) {
                if (page.writeCell.callback == null) return
                this@WriteFragment.setWriteEnabled(enabled)
            }

            override fun updateWriteType(type: Int) {
                if (page.writeCell.callback == null) return
                this@WriteFragment.updateWriteType(type)
            }

            override fun setToBeSendText(text: String) {
                if (page.writeCell.callback == null) return
                getValueEditText().apply {
                    setText(text)
                    setSelection(text.length)
                }
            }

            override fun onError(throwable: Throwable) {
                if (page.writeCell.callback == null) return
                // Only a FormatException shows a toast. Other errors are dropped here.
                if (throwable is FormatException) {
                    ToastUtils.showShort(R.string.error_format)
                }
            }

            override fun onSelectChange() {
                if (page.writeCell.callback == null) return
                // Recomputes whether writing is possible when the selection changes, and refreshes
                // the write type buttons only when it is. invalidateOptionsMenu makes the activity
                // rebuild its menu.
                val canWrite = page.writeCell.canWrite()
                this@WriteFragment.setWriteEnabled(canWrite)
                if (canWrite) {
                    this@WriteFragment.updateWriteType(page.writeCell.writeType)
                }
                activity?.invalidateOptionsMenu()
            }
        }
    }
}
