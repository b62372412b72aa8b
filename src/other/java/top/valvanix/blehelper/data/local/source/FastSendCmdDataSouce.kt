/*
 * A deprecated contract for storing quick-send commands, looked up by a hex flag plus the command
 * text. Writes report through an optional OperateCallback, lookups report through a LoadCallback,
 * and loadAll returns observable LiveData.
 */
package top.valvanix.blehelper.data.local.source

import androidx.lifecycle.LiveData
import top.valvanix.blehelper.callback.LoadCallback
import top.valvanix.blehelper.callback.OperateCallback
import top.valvanix.blehelper.data.DataSource
import top.valvanix.blehelper.data.local.entity.FastSendCmd

@Deprecated("弃用")
interface FastSendCmdDataSouce : DataSource {
    fun add(fastSendCmd: FastSendCmd, callback: OperateCallback? = null)

    fun delete(id: Long)

    fun deleteAll()

    fun exists(hex: Boolean, cmd: String, callback: LoadCallback<Boolean>)

    fun loadAll(): LiveData<List<FastSendCmd>>

    fun query(hex: Boolean, cmd: String, callback: LoadCallback<FastSendCmd>)

    fun update(fastSendCmd: FastSendCmd, callback: OperateCallback? = null)
}
