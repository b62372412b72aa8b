/*
 * Edits an existing fast-send command or creates a new one from a name, an encoding label and
 * content. Two EditTexts share the content area. The hex field is visible when the label reads
 * "hex", and the text field is visible otherwise. Tapping the label opens an encoding picker, and
 * changeEditText() then converts the content to the new form. Save passes the fields to the
 * presenter: update() when a command was supplied, add() otherwise.
 */
package top.valvanix.blehelper.ui.common.dialog

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView

import top.valvanix.blehelper.contract.FastSendCmdContract
import top.valvanix.blehelper.data.local.entity.FastSendCmd2
import top.valvanix.blehelper.util.Utils
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.widget.dialog.BaseDialog

import com.umeng.analytics.MobclickAgent

import java.nio.charset.Charset

import top.valvanix.blehelper.R

class PixelBleEditFastSendCmdDialog(activity: Activity, presenter: FastSendCmdContract.Presenter, cmd: FastSendCmd2?): BaseDialog<PixelBleEditFastSendCmdDialog>(activity, R.layout.dialog_edit_fast_send_cmd) {
    private val tvEncoding = view.findViewById<TextView>(R.id.tvEncoding)
    private val etHexValue = view.findViewById<EditText>(R.id.etHexValue)
    private val etAsciiValue = view.findViewById<EditText>(R.id.etAsciiValue)
    private val etName = view.findViewById<EditText>(R.id.etName)

    init {
        // In edit mode, the stored encoding picks which field shows the command, and each cursor
        // is placed at the end.
        if (cmd != null) {
            tvEncoding.text = cmd.encoding
            if (cmd.encoding == "hex") {
                etHexValue.visibility = View.VISIBLE
                etAsciiValue.visibility = View.INVISIBLE
                etHexValue.setText(cmd.cmd)
                etHexValue.setSelection(cmd.cmd.length)
            } else {
                etHexValue.visibility = View.INVISIBLE
                etAsciiValue.visibility = View.VISIBLE
                etAsciiValue.setText(cmd.cmd)
                etAsciiValue.setSelection(cmd.cmd.length)
            }
            etName.setText(cmd.name)
            etName.setSelection(cmd.name.length)
        } else {
            // A new command starts labelled "hex", and both fields keep their layout visibility.
            tvEncoding.text = "hex"
        }
        view.findViewById<View>(R.id.btnSave).setOnClickListener {
            // The label text decides the encoding, and that choice also selects which field is
            // saved.
            val encoding = tvEncoding.text.toString()
            val content = if (encoding == "hex") {
                etHexValue.text.toString()
            } else {
                etAsciiValue.text.toString()
            }
            val name = etName.text.toString()
            // This handler does not dismiss the dialog.
            if (cmd != null) {
                presenter.update(name, encoding, content, cmd)
            } else {
                presenter.add(name, encoding, content)
            }
        }
        tvEncoding.setOnClickListener {
            // If the label holds an encoding that is not supported, "hex" is used as the old
            // encoding.
            val old = tvEncoding.text.toString().run {
                if (!Utils.isEncodingSupported(this)) {
                    "hex"
                } else {
                    this
                }
            }
            Utils.showSelectEncodingDialog(activity, old) {
                tvEncoding.text = it
                changeEditText(old, it)
            }
        }
    }

    // Converts the current content between hex and text when the encoding changes
    internal fun changeEditText(oldEncoding: String, newEncoding: String) {
        if (oldEncoding == newEncoding) {
            return
        }
        if (newEncoding == "hex" && !etAsciiValue.text.isNullOrEmpty()) {
            val content = etAsciiValue.text.toString()
            // This encodes the text with the old charset and writes the bytes as hex with no
            // separator; for example, "AB" in UTF-8 becomes 4142. charset() throws if the name is
            // not a supported charset.
            val str = StringUtils.toHex(content.toByteArray(charset(oldEncoding)), "")
            etHexValue.setText(str)
            etHexValue.setSelection(str.length)
        } else if (oldEncoding == "hex") {
            // Spaces are removed first, so "41 42" is read as 4142 and decodes to "AB".
            val content = etHexValue.text.toString().replace(" ", "")
            // Empty input, or input with any non-hex character, leaves the text field unchanged.
            if (content.isNotEmpty() && content.matches(Regex("[0-9a-fA-F]+"))) {
                val str = String(StringUtils.toByteArray(content, ""), charset(newEncoding))
                etAsciiValue.setText(str)
                etAsciiValue.setSelection(str.length)
            }
        }
        // The visibility switch runs whether or not a conversion happened.
        if (newEncoding == "hex") {
            etHexValue.visibility = View.VISIBLE
            etAsciiValue.visibility = View.INVISIBLE
        } else {
            etHexValue.visibility = View.INVISIBLE
            etAsciiValue.visibility = View.VISIBLE
        }
    }

    override fun onDismiss() {
        MobclickAgent.onPageEnd("EditFastSendCmdDialog")
    }

    override fun onShow() {
        MobclickAgent.onPageStart("EditFastSendCmdDialog")
    }
}
