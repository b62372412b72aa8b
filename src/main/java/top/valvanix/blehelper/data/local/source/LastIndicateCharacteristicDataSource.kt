/*
 * Runs every LastIndicateCharacteristicDao call for one address or for all records on a switchable
 * dispatcher, so callers can suspend instead of blocking. Deletes and inserts let DAO exceptions
 * reach the caller, while the two reads return them as Result.Error.
 */
package top.valvanix.blehelper.data.local.source

import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.valvanix.blehelper.data.local.Result
import top.valvanix.blehelper.data.local.dao.LastIndicateCharacteristicDao
import top.valvanix.blehelper.data.local.entity.LastIndicateCharacteristic

/**
 * ioDispatcher defaults to Dispatchers.IO; passing another dispatcher moves all DAO work onto it.
 */
class LastIndicateCharacteristicDataSource(
    private val dao: LastIndicateCharacteristicDao,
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
     * Loads the address's current rows first and inserts only if none is equal by equals, so
     * inserting an equal object twice stores one row.
     */
    suspend fun insert(characteristic: LastIndicateCharacteristic) {
        withContext(ioDispatcher) {
            val list = dao.load(characteristic.address)
            if (!list.contains(characteristic)) {
                dao.insert(characteristic)
            }
        }
    }

    /**
     * Success carries whatever list the DAO returns, including an empty one; any Exception becomes
     * Result.Error.
     */
    suspend fun load(address: String): Result<List<LastIndicateCharacteristic>> {
        return withContext(ioDispatcher) {
            try {
                return@withContext Result.Success(dao.load(address))
            } catch (e: Exception) {
                return@withContext Result.Error(e)
            }
        }
    }

    suspend fun loadAll(): Result<List<LastIndicateCharacteristic>> {
        return withContext(ioDispatcher) {
            try {
                return@withContext Result.Success(dao.loadAll())
            } catch (e: Exception) {
                return@withContext Result.Error(e)
            }
        }
    }

}
