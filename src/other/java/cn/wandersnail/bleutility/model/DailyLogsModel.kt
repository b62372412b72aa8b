/*
 * Serves one day's log entries, either all of them or those matching a keyword. Each request goes
 * straight to a LogsDataSource obtained from DataSourceFactory, and results come back through the
 * caller's LoadCallback.
 */
package cn.wandersnail.bleutility.model

import cn.wandersnail.bleutility.callback.LoadCallback
import cn.wandersnail.bleutility.contract.DailyLogsContract
import cn.wandersnail.bleutility.data.DataSourceFactory
import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.bleutility.data.local.source.LogsDataSource

class DailyLogsModel : DailyLogsContract.Model {
    private val logsDataSource = DataSourceFactory().getDataSource(LogsDataSource::class.java)

    override fun load(date: String, callback: LoadCallback<List<Logs>>) {
        logsDataSource.load(date, callback)
    }

    /**
     * Calls clear on the data source when the model is torn down.
     */
    override fun destory() {
        logsDataSource.clear()
    }

    override fun loadLike(date: String, keyword: String, callback: LoadCallback<List<Logs>>) {
        logsDataSource.loadLike(date, keyword, callback)
    }
}
