/*
 * Log management model that lists the dates that have logs and deletes a date's logs. Both calls
 * go straight to a LogsDataSource from DataSourceFactory.
 */
package top.valvanix.blehelper.model

import top.valvanix.blehelper.callback.LoadCallback
import top.valvanix.blehelper.contract.LogsManageContract
import top.valvanix.blehelper.data.DataSourceFactory
import top.valvanix.blehelper.data.local.source.LogsDataSource

class PixelBleLogsManageModel : LogsManageContract.Model {
    private val logsDataSource: LogsDataSource = DataSourceFactory().getDataSource(LogsDataSource::class.java)

    override fun destory() {
    }

    /**
     * The list of dates is delivered through the callback, not returned.
     */
    override fun loadLogDates(callback: LoadCallback<List<String>>) {
        logsDataSource.loadAllDates(callback)
    }

    override fun delete(date: String) {
        // Removes the logs stored under this date string.
        logsDataSource.delete(date)
    }
}
