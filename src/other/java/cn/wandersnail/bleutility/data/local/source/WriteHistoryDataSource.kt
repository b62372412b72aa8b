/*
 * Deprecated contract for write history: deletes return nothing, insert takes an OperateCallback
 * that defaults to null, and both loads return LiveData filtered by type, with one also filtered
 * by a flag.
 */
package cn.wandersnail.bleutility.data.local.source

import androidx.lifecycle.LiveData

import cn.wandersnail.bleutility.callback.OperateCallback
import cn.wandersnail.bleutility.data.DataSource
import cn.wandersnail.bleutility.data.local.entity.WriteHistory

@Deprecated("弃用")
interface WriteHistoryDataSource: DataSource {
    fun delete(his: WriteHistory)
    fun deleteAll()
    fun insert(his: WriteHistory, callback: OperateCallback? = null)
    fun load(type: Int): LiveData<List<WriteHistory>>
    fun load(flag: Boolean, type: Int): LiveData<List<WriteHistory>>

}
