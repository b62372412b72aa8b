/*
 * Gives LastNotifyCharacteristicDao the same suspend wrapper: each call moves onto ioDispatcher,
 * writes let DAO failures propagate, and loads report them through Result.
 */
package top.valvanix.blehelper.data.local.source

import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.valvanix.blehelper.data.local.Result
import top.valvanix.blehelper.data.local.dao.LastNotifyCharacteristicDao
import top.valvanix.blehelper.data.local.entity.LastNotifyCharacteristic

/**
 * Any CoroutineDispatcher can replace the default Dispatchers.IO for every DAO call below.
 */
class LastNotifyCharacteristicDataSource(
    private val dao: LastNotifyCharacteristicDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    suspend fun delete(address: String) {
        withContext(ioDispatcher) {
            dao.delete(address)
        }
    }

    suspend fun deleteItem(address: String, service: UUID, characteristic: UUID) {
        withContext(ioDispatcher) {
            dao.deleteItem(address, service, characteristic)
        }
    }

    /**
     * Checks the address's stored rows before writing; a record equal to one already there is
     * skipped, so repeated calls leave one copy.
     */
    suspend fun insert(characteristic: LastNotifyCharacteristic) {
        withContext(ioDispatcher) {
            val list = dao.load(characteristic.address)
            if (!list.contains(characteristic)) {
                dao.insert(characteristic)
            }
        }
    }

    suspend fun load(address: String): Result<List<LastNotifyCharacteristic>> {
        return withContext(ioDispatcher) {
            try {
                return@withContext Result.Success(dao.load(address))
            } catch (e: Exception) {
                return@withContext Result.Error(e)
            }
        }
    }

    /**
     * An exception thrown by dao.loadAll is caught and returned as Result.Error instead of thrown.
     */
    suspend fun loadAll(): Result<List<LastNotifyCharacteristic>> {
        return withContext(ioDispatcher) {
            try {
                return@withContext Result.Success(dao.loadAll())
            } catch (e: Exception) {
                return@withContext Result.Error(e)
            }
        }
    }

}
