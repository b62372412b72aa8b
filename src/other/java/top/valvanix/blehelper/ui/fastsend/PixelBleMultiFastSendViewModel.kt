/*
 * Holds the target device, service, characteristic and a list of saved commands, and writes those
 * commands on a background executor. loadCmds fills the list asynchronously, while write copies it
 * under the same lock. Each command is turned into bytes, given an optional line break and sent,
 * with a pause of the delay text in milliseconds between commands. The loop flag decides whether
 * the whole pass repeats, and onDestroy clears it.
 */
package top.valvanix.blehelper.ui.fastsend

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import cn.wandersnail.ble.f0_2
import cn.wandersnail.ble.p0_2
import cn.wandersnail.ble.t0_2
import cn.wandersnail.internal.uicommon.BaseViewModel

import java.util.UUID

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.data.local.Result
import top.valvanix.blehelper.data.local.entity.FastSendCmd2
import top.valvanix.blehelper.data.local.source.FastSendCmd2DataSource
import top.valvanix.blehelper.data.local.succeeded
import top.valvanix.blehelper.entity.BleDevice

class PixelBleMultiFastSendViewModel : BaseViewModel() {
    private val dataSource: FastSendCmd2DataSource

    /**
     * Locked on itself because loadCmds coroutines add to it while write may be copying it on an
     * executor thread.
     */
    val list = arrayListOf<FastSendCmd2>()

    init {
        dataSource = DataSourceManager.getFastSendCmd2DataSource()
    }

    /**
     * Must be set before write runs; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var service: UUID
    lateinit var characteristics: UUID
    lateinit var device: BleDevice
    val delay = MutableLiveData<String>()
    val loop = MutableLiveData(false)


    /**
     * Null ids load nothing. One coroutine is launched per id; each command is appended when its
     * lookup finishes, and failed lookups are skipped.
     */
    fun loadCmds(ls: LongArray?) {
        if (ls != null) {
            ls.forEach {
                MainScope().launch {
                    val ret = dataSource.selectOne(it)
                    if (ret.succeeded) {
                        ret as Result.Success
                        synchronized(list) { list.add(ret.data!!) }
                    }
                }
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        loop.value = false
    }

    fun write() {
        val connection = f0_2.F().z(device) ?: return
        BleApp.getInstance().executor.execute {
            // Sends the list at least once, then repeats while loop is true; the flag is checked
            // only at the end of each pass, so a stop takes effect after the current pass.
            do {
                // Iterates over a copy, so commands added mid-pass are sent only on the next pass.
                for (cmd in synchronized(list) { list.toList() }) {
                    var bytes = if (cmd.encoding == "hex") {
                        // Spaces are dropped and an odd digit count gets a leading zero, so "A 1B"
                        // becomes "0A1B", giving bytes 0x0A and 0x1B; a non-hex pair makes
                        // toInt(16) throw.
                        var text = cmd.cmd.replace(" ", "")
                        if (text.length % 2 != 0) {
                            text = "0$text"
                        }
                        val buf = ByteArray(text.length / 2)
                        var j = 0
                        var i = 0
                        while (i < buf.size) {
                            buf[i] = text.substring(j, j + 2).toInt(16).toByte()
                            i++
                            j += 2
                        }
                        buf
                    } else {
                        // Any other encoding name goes to charset, which throws for an unknown
                        // name.
                        cmd.cmd.toByteArray(charset(cmd.encoding))
                    }
                    val mmkv = BleApp.mmkv()
                    // 1 appends CR LF, 2 appends LF
                    when (mmkv.decodeInt("line_break", 0)) {
                        1 -> {
                            // copyOf pads with zero bytes that are then overwritten; any other
                            // setting, including the default 0, leaves the bytes unchanged.
                            bytes = bytes.copyOf(bytes.size + 2)
                            bytes[bytes.size - 2] = 13
                            bytes[bytes.size - 1] = 10
                        }
                        2 -> {
                            bytes = bytes.copyOf(bytes.size + 1)
                            bytes[bytes.size - 1] = 10
                        }
                    }
                    val builder = p0_2().i(service, characteristics, bytes).d(cmd.encoding)
                    builder.h(t0_2.b_2().i(connection.d() - 3).g())
                    connection.k(builder.a())
                    val value = delay.value
                    // A null or empty delay sends commands back to back.
                    if (value != null && value.isNotEmpty()) {
                        Thread.sleep(value.toLong())
                    }
                }
            } while (loop.value == true)
        }
    }
}
