/*
 * Wraps LastWriteCharacteristicDao so that each call runs on ioDispatcher, which defaults to
 * Dispatchers.IO and can be replaced, for example in tests. Reads return a Result, while writes
 * return whatever the DAO returns.
 */
package top.valvanix.blehelper.data.local.source

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.valvanix.blehelper.data.local.Result
import top.valvanix.blehelper.data.local.dao.LastWriteCharacteristicDao
import top.valvanix.blehelper.data.local.entity.LastWriteCharacteristic

class LastWriteCharacteristicDataSource(
    private val dao: LastWriteCharacteristicDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * Unlike load and loadAll, insert and update catch nothing, so a DAO exception reaches the
     * suspending caller.
     */
    suspend fun insert(characteristic: LastWriteCharacteristic) = withContext(ioDispatcher) {
        dao.insert(characteristic)
    }

    suspend fun load(address: String): Result<LastWriteCharacteristic?> = withContext(ioDispatcher) {
        try {
            // A missing row for the address still comes back as Success(null), so callers must
            // tell "not stored" apart from Error.
            Result.Success(dao.load(address))
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    suspend fun loadAll(): Result<List<LastWriteCharacteristic>> = withContext(ioDispatcher) {
        try {
            Result.Success(dao.loadAll())
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    suspend fun update(characteristic: LastWriteCharacteristic) = withContext(ioDispatcher) {
        dao.update(characteristic)
    }

}
