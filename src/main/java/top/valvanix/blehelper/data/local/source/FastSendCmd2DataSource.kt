/*
 * Wraps FastSendCmd2Dao so that each suspend write or lookup runs on ioDispatcher, which defaults
 * to Dispatchers.IO. Writes return whatever the dao returns. The two selectOne lookups catch any
 * Exception and return Result.Error instead of throwing. selectAll hands back the dao's LiveData
 * without switching dispatcher.
 */
package top.valvanix.blehelper.data.local.source

import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.valvanix.blehelper.data.local.Result
import top.valvanix.blehelper.data.local.dao.FastSendCmd2Dao
import top.valvanix.blehelper.data.local.entity.FastSendCmd2

/**
 * 快速发送数据
 */
class FastSendCmd2DataSource(
    private val dao: FastSendCmd2Dao,
    private val ioDispatcher : CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * Exceptions from dao writes reach the caller, unlike in selectOne.
     */
    suspend fun delete(id: Long) =
        withContext(ioDispatcher) {
            dao.delete(id)
        }

    suspend fun deleteAll() =
        withContext(ioDispatcher) {
            dao.deleteAll()
        }

    suspend fun insert(entries: List<FastSendCmd2>) =
        withContext(ioDispatcher) {
            dao.insert(entries)
        }

    suspend fun insert(entry: FastSendCmd2) =
        withContext(ioDispatcher) {
            dao.insert(entry)
        }

    /**
     * This is not a suspend call; the caller observes the returned LiveData.
     */
    fun selectAll(): LiveData<List<FastSendCmd2>> = dao.selectAll()

    /**
     * Success may carry null, and only a thrown Exception becomes Error.
     */
    suspend fun selectOne(id: Long) : Result<FastSendCmd2?> =
        withContext(ioDispatcher) {
            try {
                Result.Success(dao.selectOne(id))
            } catch (e : Exception) {
                Result.Error(e)
            }
        }

    /**
     * Looks up by the encoding and command pair, with the same error handling as the id lookup.
     */
    suspend fun selectOne(encoding: String, cmd: String): Result<FastSendCmd2?>
    = withContext(ioDispatcher) {
        try {
            Result.Success(dao.selectOne(encoding, cmd))
        } catch (e : Exception) {
            Result.Error(e)
        }
    }

    suspend fun update(entries: List<FastSendCmd2>) =
        withContext(ioDispatcher) {
            dao.update(entries)
        }

    suspend fun update(entry: FastSendCmd2) =
        withContext(ioDispatcher) {
            dao.update(entry)
        }
}
