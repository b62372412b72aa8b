/*
 * Deletes one or all write-history records through the shared data source, and each call launches
 * its own coroutine on a new MainScope. Histories keeps the result of select(200), taken once when
 * the view model is built.
 */
package top.valvanix.blehelper.ui.his

import cn.wandersnail.internal.uicommon.BaseViewModel
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.data.local.entity.WriteHistory2

class PixelBleHistoryViewModel: BaseViewModel() {
    private val dataSource = DataSourceManager.writeHistory2DataSource
    val histories = dataSource.select(200)

    fun clear() {
        MainScope().launch {
            dataSource.deleteAll()
        }
    }

    fun delete(history: WriteHistory2) {
        MainScope().launch {
            dataSource.delete(history)
        }
    }
}
