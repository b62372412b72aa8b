package top.valvanix.blehelper.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import top.valvanix.blehelper.data.local.entity.WriteHistory

@Suppress("DEPRECATION")
@Deprecated("弃用", ReplaceWith("使用WriteHistory2Dao"))
@Dao
interface WriteHistoryDao {
    /**
     * Writing the same hex flag and value again replaces the row, so its updateTime moves up.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(history: WriteHistory)

    @Delete
    fun delete(history: WriteHistory)

    @Query("DELETE FROM WriteHistory")
    fun deleteAll()

    /**
     * At most [index] rows, newest first.
     */
    @Query("SELECT * FROM WriteHistory ORDER BY updateTime DESC LIMIT :index")
    fun load(index: Int): LiveData<List<WriteHistory>>

    @Query("SELECT * FROM WriteHistory WHERE hex = :flag ORDER BY updateTime DESC LIMIT :index")
    fun load(flag: Boolean, index: Int): LiveData<List<WriteHistory>>

    @Query("SELECT * FROM WriteHistory")
    fun loadAll(): List<WriteHistory>
}
