/*
 * Holds the commands and send settings for the multi-send screen and writes them to the device.
 * loadCmds fills list in a coroutine, while write runs on the app's executor, so list is guarded
 * by its own lock. Each command is turned into bytes, given the line break chosen in stored
 * settings, and sent in packets of MTU minus 3. After each command it waits delay milliseconds.
 * The whole list repeats while loop is true, and onDestroy sets it false.
 */
package top.valvanix.blehelper.ui.standard.fastsend

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.WriteOptions
import cn.wandersnail.internal.uicommon.BaseViewModel

import java.nio.charset.Charset
import java.util.UUID

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.data.local.Result
import top.valvanix.blehelper.data.local.succeeded
import top.valvanix.blehelper.data.local.entity.FastSendCmd2
import top.valvanix.blehelper.entity.BleDevice

class PixelBleMultiFastSendViewModel: BaseViewModel(){
    lateinit var device: BleDevice
    lateinit var service: UUID
    lateinit var characteristics: UUID
    // 命令列表
    val list = ArrayList<FastSendCmd2>()
    private val dataSource = DataSourceManager.fastSendCmd2DataSource
    // 延时
    val delay = MutableLiveData<String>()
    // 是否循环发送
    val loop = MutableLiveData<Boolean>()

    init {
        // Starts false, so write sends the list once unless looping is switched on.
        loop.value = false
    }

    fun loadCmds(ls: LongArray?) {
        if (ls != null) {
            // One coroutine loads the ids in turn, so the list keeps their order. Lookups that
            // fail are skipped, so the list can end up shorter than the ids given.
            MainScope().launch {
                for (id in ls) {
                    val result = dataSource.selectOne(id)
                    if (result.succeeded) {
                        val cmd = (result as Result.Success<FastSendCmd2?>).data
                        synchronized(list) { list.add(cmd!!) }
                    }
                }
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Ends a running write loop after its current pass, since the loop condition is checked
        // only after each full pass.
        loop.value = false
    }

    fun write() {
        val connection = EasyBLE.getInstance().getConnection(device)
        // Without a connection for the device, write sends nothing.
        if (connection != null) {
            BleApp.instance.executor.execute {
                do {
                    // Iterates over a copy taken under the lock, so commands still being loaded
                    // don't disturb the pass; they show up in the next pass.
                    synchronized(list) { ArrayList(list) }.forEach {
                        var bytes: ByteArray
                        if (it.encoding == "hex") {
                            val text = it.cmd.replace(" ", "")
                            // An odd length gets a leading zero. For example, "A 1F" becomes
                            // "A1F", then "0A1F", which gives the bytes 0x0A and 0x1F.
                            val data = if (text.length % 2 == 0) text else {
                                "0${text}"
                            }
                            bytes = ByteArray(data.length/2)
                            for (index in bytes.indices) {
                                bytes[index] = data.substring(index * 2, index * 2 + 2).toInt(16).toByte()
                            }
                        } else {
                            // Any other encoding value is used as a charset name.
                            bytes = it.cmd.toByteArray(Charset.forName(it.encoding))
                        }
                        // 处理换行
                        when (BleApp.mmkv().decodeInt("line_break", 0)) {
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
                        val builder = RequestBuilderFactory().getWriteCharacteristicBuilder(
                            service,
                            characteristics,
                            bytes,
                        ).setTag(it.encoding)
                        // 分包大小为 MTU 减去 3 字节
                        builder.setWriteOptions(
                            WriteOptions.Builder().setPackageSize(connection.mtu - 3).build()
                        )
                        connection.execute(builder.build())
                        // A delay of "200" sleeps 200 ms after each command, including the last in
                        // a pass. An empty or unset delay doesn't sleep.
                        delay.value?.apply {
                            if (isNotEmpty()) {
                                Thread.sleep(toLong())
                            }
                        }
                    }
                } while (loop.value == true)
            }
        }
    }

}
