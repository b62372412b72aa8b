/*
 * Keeps a list of saved quick-send commands through the model and writes a chosen command to one
 * BLE characteristic through EasyBLE. add and update validate the input, normalise hex with
 * handleCmd, ask the model whether an equal command exists and only then save. send turns a
 * command into bytes, appends the configured line break and writes it in MTU-sized packets once
 * setChannel has supplied device, service and characteristic. Write results arrive through
 * eventObserver, registered between onAttachView and onDetachView, and reach the view only while
 * the page is resumed.
 */
package top.valvanix.blehelper.presenter

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.WriteOptions
import cn.wandersnail.commons.util.StringUtils

import java.nio.charset.Charset
import java.util.UUID

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.callback.LoadCallback
import top.valvanix.blehelper.contract.FastSendCmdContract
import top.valvanix.blehelper.data.local.entity.FastSendCmd2
import top.valvanix.blehelper.mvp.PixelBleBasePresenter

class PixelBleFastSendCmdPresenter(view: FastSendCmdContract.View, model: FastSendCmdContract.Model) :
    PixelBleBasePresenter<FastSendCmdContract.View, FastSendCmdContract.Model>(view, model), FastSendCmdContract.Presenter {
    /**
     * The request is not filtered, so any write or failed request that EasyBLE reports while the
     * page is visible reaches the view.
     */
    private val eventObserver = object : EventObserver {
        override fun onCharacteristicWrite(request: Request, value: ByteArray) {
            if (isPageVisible) {
                view?.onSendResult(true)
            }
        }

        override fun onRequestFailed(request: Request, status: Int, value: Any?) {
            if (isPageVisible) {
                view?.onSendResult(false)
            }
        }
    }
    private var isPageVisible = false
    /**
     * Holds the list size last reported by observeDataChange; add passes it into each new
     * FastSendCmd2, so a record added before the first report gets 0.
     */
    private var cmdSize = 0
    private var device: Device? = null
    private var service: UUID? = null
    private var characteristics: UUID? = null

    /**
     * Only spaces are stripped, so a name or command made only of tabs or newlines still counts as
     * valid.
     */
    private fun checkValid(name: String, cmd: String): Boolean {
        return name.replace(" ", "").length > 0 && cmd.replace(" ", "").length > 0
    }

    /**
     * For hex, "A 1F" becomes "A1F", is padded to "0A1F" because of the odd length, and yields
     * bytes 0x0A and 0x1F before StringUtils.toHex formats them. A non-hex pair makes toInt throw
     * NumberFormatException, which add and update catch. Other encodings return the text
     * unchanged.
     */
    private fun handleCmd(encoding: String, cmd: String): String {
        var result = cmd
        if (encoding == "hex") {
            var handledCmd = cmd.replace(" ", "")
            if (handledCmd.length % 2 != 0) {
                handledCmd = "0$handledCmd"
            }
            val bytes = ByteArray(handledCmd.length / 2)
            for (i in bytes.indices) {
                bytes[i] = handledCmd.substring(i * 2, i * 2 + 2).toInt(16).toByte()
            }
            result = StringUtils.toHex(bytes)
        }
        return result
    }

    override fun add(name: String, encoding: String, cmd: String) {
        if (checkValid(name, cmd)) {
            val handledCmd = try { handleCmd(encoding, cmd) } catch (e: NumberFormatException) { view?.showFormatError(); return }
            // A null id goes to the existence check, and onDataNotAvailable is treated the same as
            // "not found".
            model!!.exists(null, encoding, handledCmd, object : LoadCallback<Boolean> {
                override fun onDataNotAvailable() {
                    model!!.add(FastSendCmd2(name, encoding, handledCmd, cmdSize))
                    view?.hideEditItemView()
                }

                override fun onLoaded(data: Boolean) {
                    if (data) {
                        view?.onExists()
                    } else {
                        model!!.add(FastSendCmd2(name, encoding, handledCmd, cmdSize))
                        view?.hideEditItemView()
                    }
                }
            })
        } else {
            view?.showFormatError()
        }
    }

    override fun delete(id: Long) {
        model!!.delete(id)
        // After the delete, the items the view currently holds are renumbered from 0.
        saveSort()
    }

    override fun deleteAll() {
        model!!.deleteAll()
    }

    override fun observeDataChange(activity: FragmentActivity) {
        model!!.observeDataChange(activity) { data ->
            cmdSize = data.size
            if (data.isEmpty()) {
                view?.showNoRecord()
            } else {
                view?.updateData(data)
            }
        }
    }

    override fun onAttachView() {
        EasyBLE.getInstance().registerObserver(eventObserver)
    }

    override fun onDetachView() {
        EasyBLE.getInstance().unregisterObserver(eventObserver)
    }

    override fun onPause(owner: LifecycleOwner) {
        super<PixelBleBasePresenter>.onPause(owner)
        isPageVisible = false
    }

    override fun onResume(owner: LifecycleOwner) {
        super<PixelBleBasePresenter>.onResume(owner)
        isPageVisible = true
    }

    /**
     * Each item's index becomes its position in the view's list, so the third item gets 2, and
     * each item is written back through the model.
     */
    override fun saveSort() {
        view?.data?.forEachIndexed { index, item ->
            item.data.index = index
            model?.update(item.data)
        }
    }

    override fun send(fastSendCmd: FastSendCmd2) {
        // Without a connection for the stored device, the command is dropped without notice.
        val connection = EasyBLE.getInstance().getConnection(device) ?: return
        // Hex is parsed the same way as in handleCmd; any other encoding is taken as a charset
        // name such as "UTF-8", and Charset.forName throws if the name is unknown.
        var bytes = if (fastSendCmd.encoding == "hex") {
            var handledCmd = fastSendCmd.cmd.replace(" ", "")
            if (handledCmd.length % 2 != 0) {
                handledCmd = "0$handledCmd"
            }
            val result = ByteArray(handledCmd.length / 2)
            for (i in result.indices) {
                result[i] = handledCmd.substring(i * 2, i * 2 + 2).toInt(16).toByte()
            }
            result
        } else {
            fastSendCmd.cmd.toByteArray(Charset.forName(fastSendCmd.encoding))
        }
        // 添加换行符号
        when(BleApp.mmkv().decodeInt("line_break", 0)) {
            // The line_break setting picks the ending: 1 appends CR LF, so [0x41] becomes [0x41,
            // 0x0D, 0x0A]; 2 appends only LF; 0, the default, and any other value leave the bytes
            // unchanged.
            1 -> {
                bytes = bytes.copyOf(bytes.size + 2)
                bytes[bytes.size - 2] = '\r'.code.toByte()
                bytes[bytes.size - 1] = '\n'.code.toByte()
            }
            2 -> {
                bytes = bytes.copyOf(bytes.size + 1)
                bytes[bytes.size - 1] = '\n'.code.toByte()
            }
        }

        (service ?: return).let { service ->
            (characteristics ?: return).let { characteristics ->
                val builder = RequestBuilderFactory().getWriteCharacteristicBuilder(service, characteristics, bytes)
                    .setTag(fastSendCmd.encoding)
                // An ATT write uses 3 bytes of header, so each packet carries mtu - 3 bytes; the
                // default MTU of 23 gives 20.
                builder.setWriteOptions(
                    WriteOptions.Builder()
                        .setPackageSize(connection.mtu - 3)
                        .build()
                )
                connection.execute(builder.build())
            }
        }
    }

    /**
     * send needs these values; while service or characteristics is unset, it stops before writing.
     */
    override fun setChannel(device: Device, service: UUID, characteristics: UUID) {
        this.device = device
        this.service = service
        this.characteristics = characteristics
    }

    override fun update(name: String, encoding: String, cmd: String, fastSendCmd: FastSendCmd2) {
        if (checkValid(name, cmd)) {
            // The passed object is the listed one, so it takes the new values only once they are
            // accepted; a refused edit would otherwise be saved by the next saveSort.
            val handledCmd = try { handleCmd(encoding, cmd) } catch (e: NumberFormatException) { view?.showFormatError(); return }
            // Unlike add, this passes the record's own id to the existence check, and a missing
            // answer counts as no duplicate.
            model!!.exists(fastSendCmd.id, encoding, handledCmd, object : LoadCallback<Boolean> {
                override fun onDataNotAvailable() {
                    onLoaded(false)
                }

                override fun onLoaded(data: Boolean) {
                    if (data) {
                        view?.onExists()
                    } else {
                        fastSendCmd.name = name
                        fastSendCmd.encoding = encoding
                        fastSendCmd.cmd = handledCmd
                        model!!.update(fastSendCmd)
                        view?.hideEditItemView()
                    }
                }
            })
        } else {
            view?.showFormatError()
        }

    }
}
