/*
 * Wraps a WriteHistory2Dao so callers can write history records from coroutines: delete, deleteAll
 * and both inserts suspend while the DAO call runs on ioDispatcher, which defaults to
 * Dispatchers.IO. The two selects return the DAO's LiveData directly without switching threads.
 */
package top.valvanix.blehelper.data.local.source

import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.valvanix.blehelper.data.local.dao.WriteHistory2Dao
import top.valvanix.blehelper.data.local.entity.WriteHistory2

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

    suspend fun insert(histories: List<WriteHistory2>) {
        withContext(ioDispatcher) {
            dao.insert(histories)
        }
    }

    suspend fun insert(history: WriteHistory2) {
        withContext(ioDispatcher) {
            dao.insert(history)
        }
    }

    /**
     * No dispatcher switch here, since the LiveData is passed straight through from the DAO and
     * delivers its results when observed.
     */
    fun select(limit: Int): LiveData<List<WriteHistory2>> {
        return dao.select(limit)
    }

    fun select(encoding: String, limit: Int): LiveData<List<WriteHistory2>> {
        return dao.select(encoding, limit)
    }
}
