/*
 * Lists the dates that have logs and deletes one date's logs, delegating both to a LogsDataSource
 * from DataSourceFactory. destory calls clear on that source when the model is torn down.
 */
package cn.wandersnail.bleutility.model

import cn.wandersnail.bleutility.callback.LoadCallback
import cn.wandersnail.bleutility.contract.LogsManageContract
import cn.wandersnail.bleutility.data.DataSourceFactory
import cn.wandersnail.bleutility.data.local.source.LogsDataSource

class LogsManageModel : LogsManageContract.Model {
    private val logsDataSource = DataSourceFactory().getDataSource(LogsDataSource::class.java)

    override fun loadLogDates(callback: LoadCallback<List<String>>) {
        logsDataSource.loadAllDates(callback)
    }

    override fun delete(date: String) {
        logsDataSource.delete(date)
    }

    override fun destory() {
        logsDataSource.clear()
    }
}
