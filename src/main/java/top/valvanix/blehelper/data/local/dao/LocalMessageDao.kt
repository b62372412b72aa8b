package top.valvanix.blehelper.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import top.valvanix.blehelper.data.local.entity.LocalMessage

@Dao
interface LocalMessageDao {
    /**
     * Newest first.
     */
    @Query("SELECT * FROM LocalMessage ORDER BY createTime DESC")
    fun loadAll(): List<LocalMessage>

    /**
     * A message whose id is already stored is replaced, so a changed copy (e.g. marked read) can
     * be written back.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun batchInsert(messages: List<LocalMessage>)
}
