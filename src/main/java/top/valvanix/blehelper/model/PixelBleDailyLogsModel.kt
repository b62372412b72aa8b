/*
 * Daily log model that passes each query straight to a LogsDataSource from DataSourceFactory.
 * Results reach the caller through its LoadCallback, not as return values.
 */
package top.valvanix.blehelper.model

import top.valvanix.blehelper.callback.LoadCallback
import top.valvanix.blehelper.contract.DailyLogsContract
import top.valvanix.blehelper.data.DataSourceFactory
import top.valvanix.blehelper.data.local.entity.Logs
import top.valvanix.blehelper.data.local.source.LogsDataSource

class PixelBleDailyLogsModel : DailyLogsContract.Model {
    private val logsDataSource: LogsDataSource = DataSourceFactory().getDataSource(LogsDataSource::class.java)

    /**
     * No state is held, so there is nothing to release.
     */
    override fun destory() {
    }

    override fun load(date: String, callback: LoadCallback<List<Logs>>) {
        logsDataSource.load(date, callback)
    }

    /**
     * The keyword goes to the data source together with the date, and the data source decides how
     * it matches.
     */
    override fun loadLike(date: String, keyword: String, callback: LoadCallback<List<Logs>>) {
        logsDataSource.loadLike(date, keyword, callback)
    }
}
