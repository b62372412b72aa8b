/*
 * Wraps LastIndicateCharacteristicDao in suspend functions that each switch to ioDispatcher, which
 * is Dispatchers.IO unless another dispatcher is injected. Reads come back as Result.Success or
 * Result.Error, while delete, deleteItem and insert let DAO exceptions reach the caller.
 */
package cn.wandersnail.bleutility.data.local.source

import cn.wandersnail.bleutility.data.local.Result
import cn.wandersnail.bleutility.data.local.dao.LastIndicateCharacteristicDao
import cn.wandersnail.bleutility.data.local.entity.LastIndicateCharacteristic
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LastIndicateCharacteristicDataSource(private val dao: LastIndicateCharacteristicDao, private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) {
    suspend fun delete(address: String) = withContext(ioDispatcher) {
        dao.delete(address)
    }

    suspend fun deleteItem(address: String, service: UUID, characteristic: UUID) = withContext(ioDispatcher) {
        dao.deleteItem(address, service, characteristic)
    }

    /**
     * Skips the insert when an equal entry is already stored for the same address, as judged by
     * the entity's equals, so repeated calls with the same record store it once.
     */
    suspend fun insert(characteristic: LastIndicateCharacteristic) = withContext(ioDispatcher) {
        //先读取，判断是否已存在，不存在则插入
        if (!dao.load(characteristic.address).contains(characteristic)) {
            dao.insert(characteristic)
        }
    }

    suspend fun load(address: String) = withContext(ioDispatcher) {
        try {
            Result.Success(dao.load(address))
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    suspend fun loadAll() = withContext(ioDispatcher) {
        try {
            Result.Success(dao.loadAll())
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
}
