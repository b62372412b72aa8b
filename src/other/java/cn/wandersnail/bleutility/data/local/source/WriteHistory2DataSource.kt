/*
 * Wraps a WriteHistory2 DAO so that the suspending writes run on a given dispatcher, IO by
 * default, while the selects return the DAO's LiveData directly without switching context.
 */
package cn.wandersnail.bleutility.data.local.source

import androidx.lifecycle.LiveData

import cn.wandersnail.bleutility.data.local.dao.WriteHistory2Dao
import cn.wandersnail.bleutility.data.local.entity.WriteHistory2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WriteHistory2DataSource(
    private val dao: WriteHistory2Dao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    suspend fun delete(history: WriteHistory2) {
        withContext(ioDispatcher) {
            dao.delete(history)
        }
    }

    suspend fun deleteAll() {
        withContext(ioDispatcher) {
            dao.deleteAll()
        }
    }

    suspend fun insert(history: WriteHistory2) {
        // Callers suspend until the DAO insert finishes on ioDispatcher, and any value the DAO
        // returns is dropped because this function returns Unit.
        return withContext(ioDispatcher) {
            dao.insert(history)
        }
    }

    suspend fun insert(list: List<WriteHistory2>) {
        return withContext(ioDispatcher) {
            dao.insert(list)
        }
    }

    /**
     * This call does not suspend, so any threading of the query is left to the DAO's LiveData.
     */
    fun select(type: Int): LiveData<List<WriteHistory2>> {
        return dao.select(type)
    }

    fun select(encoding: String, type: Int): LiveData<List<WriteHistory2>> {
        return dao.select(encoding, type)
    }
}
