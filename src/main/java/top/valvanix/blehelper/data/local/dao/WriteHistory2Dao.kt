package top.valvanix.blehelper.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import top.valvanix.blehelper.data.local.entity.WriteHistory2

@Dao
interface WriteHistory2Dao {
    /**
     * Writing the same encoding and value again replaces the row, so its updateTime moves up.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(history: WriteHistory2)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(histories: List<WriteHistory2>)

    @Delete
    fun delete(history: WriteHistory2)

    @Query("DELETE FROM WriteHistory2")
    fun deleteAll()

    /**
     * At most [index] rows, newest first.
     */
    @Query("SELECT * FROM WriteHistory2 ORDER BY updateTime DESC LIMIT :index")
    fun select(index: Int): LiveData<List<WriteHistory2>>

    @Query("SELECT * FROM WriteHistory2 WHERE encoding = :encoding ORDER BY updateTime DESC LIMIT :index")
    fun select(encoding: String, index: Int): LiveData<List<WriteHistory2>>
}
