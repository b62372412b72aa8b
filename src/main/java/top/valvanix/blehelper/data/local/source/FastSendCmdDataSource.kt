/*
 * Deprecated callback-based contract for fast-send commands, identified by a hex flag and command
 * text. Lookups report through LoadCallback, writes through an optional OperateCallback, and
 * loadAll exposes a LiveData list.
 */
package top.valvanix.blehelper.data.local.source

import androidx.lifecycle.LiveData
import top.valvanix.blehelper.callback.LoadCallback
import top.valvanix.blehelper.callback.OperateCallback
import top.valvanix.blehelper.data.DataMarker
import top.valvanix.blehelper.data.local.entity.FastSendCmd

/**
 * 快速发送数据
 */
@Deprecated(message = "弃用")
interface FastSendCmdDataSource : DataMarker {
    fun delete(id: Long)

    fun deleteAll()
    /**
     * Results arrive through the callback, not as a return value.
     */
    fun exists(hex: Boolean, cmd: String, callback: LoadCallback<Boolean>)
    fun query(hex: Boolean, cmd: String, callback: LoadCallback<FastSendCmd>)
    fun loadAll(): LiveData<List<FastSendCmd>>
    fun add(cmd: FastSendCmd, callback: OperateCallback? = null)
    fun update(cmd: FastSendCmd, callback: OperateCallback? = null)
}
