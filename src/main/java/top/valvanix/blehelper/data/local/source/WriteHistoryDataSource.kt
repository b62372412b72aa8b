package top.valvanix.blehelper.data.local.source

import androidx.lifecycle.LiveData
import top.valvanix.blehelper.callback.OperateCallback
import top.valvanix.blehelper.data.DataMarker
import top.valvanix.blehelper.data.local.entity.WriteHistory

/**
 * Callback-based counterpart of WriteHistory2DataSource. Writes here return at once, and
 * completion is reported only through the optional insert callback.
 */
@Deprecated("弃用")
interface WriteHistoryDataSource : DataMarker {

    /**
     * 删除历史记录
     * @param history WriteHistory；要删除的历史记录。
     */
    fun delete(history: WriteHistory)

    /**
     * 删除全部的历史记录。
     */
    fun deleteAll()

    /**
     * 插入一条新的历史记录。
     * @param history WriteHistory；要插入的历史记录。
     * @param callback OperateCallback? ；操作结果。默认为 null
     */
    fun insert(history: WriteHistory, callback: OperateCallback? = null)

    /**
     * 加载历史记录。
     * @param index Int；数据集合类型。
     * @return LiveData<List<WriteHistory>>
     */
    fun load(index: Int): LiveData<List<WriteHistory>>

    /**
     * 按 flag 加载历史记录。
     * @param flag Boolean；筛选条件。
     * @param index Int；数据集合类型。
     * @return LiveData<List<WriteHistory>>
     */
    fun load(flag: Boolean, index: Int): LiveData<List<WriteHistory>>
}
