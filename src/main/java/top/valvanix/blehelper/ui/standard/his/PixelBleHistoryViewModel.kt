/*
 * Exposes the write history from the data source's select(200) query as LiveData and deletes one
 * entry or all entries on request. Each delete runs in a coroutine on a fresh main scope, so the
 * call returns before the deletion finishes.
 */
package top.valvanix.blehelper.ui.standard.his

import androidx.lifecycle.LiveData

import cn.wandersnail.internal.uicommon.BaseViewModel

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.data.local.entity.WriteHistory2
import top.valvanix.blehelper.data.local.source.WriteHistory2DataSource

class PixelBleHistoryViewModel : BaseViewModel() {

    private val dataSource: WriteHistory2DataSource = DataSourceManager.writeHistory2DataSource
    val histories: LiveData<List<WriteHistory2>> = dataSource.select(200)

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
