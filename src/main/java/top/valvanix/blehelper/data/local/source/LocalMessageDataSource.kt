package top.valvanix.blehelper.data.local.source

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.valvanix.blehelper.data.local.dao.LocalMessageDao
import top.valvanix.blehelper.data.local.entity.LocalMessage

/**
 * Messages kept on the device. Every DAO call runs on ioDispatcher, so callers may suspend from
 * the main thread.
 */
class LocalMessageDataSource(
    private val dao: LocalMessageDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    suspend fun loadAll(): List<LocalMessage> {
        return withContext(ioDispatcher) {
            dao.loadAll()
        }
    }

    /**
     * Messages with an id already stored replace the stored ones.
     */
    suspend fun batchInsert(messages: List<LocalMessage>) {
        withContext(ioDispatcher) {
            dao.batchInsert(messages)
        }
    }
}
