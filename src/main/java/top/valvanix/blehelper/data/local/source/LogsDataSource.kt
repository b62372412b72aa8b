/*
 * Contract for daily log lines keyed by a date string. Writes return nothing, and the three loads
 * hand their result to a LoadCallback instead of returning it.
 */
package top.valvanix.blehelper.data.local.source

import top.valvanix.blehelper.callback.LoadCallback
import top.valvanix.blehelper.data.DataMarker
import top.valvanix.blehelper.data.local.entity.Logs

/**
 * Daily app logs. Loads answer through the callback.
 */
interface LogsDataSource : DataMarker {
    fun delete(date: String)

    fun deleteAll()

    fun insert(logs: Logs)

    fun load(date: String, callback: LoadCallback<List<Logs>>)

    fun loadAllDates(callback: LoadCallback<List<String>>)

    fun loadLike(date: String, keyword: String, callback: LoadCallback<List<Logs>>)
}
