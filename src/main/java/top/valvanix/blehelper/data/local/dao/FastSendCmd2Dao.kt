/*
 * Room DAO for the FastSendCmd2 table. Room re-queries selectAll's observed list after writes to
 * the table. The other reads run at once on the calling thread, which Room refuses on the main
 * thread unless the database is built to allow it.
 */
package top.valvanix.blehelper.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import top.valvanix.blehelper.data.local.entity.FastSendCmd2

@Dao
interface FastSendCmd2Dao {
    /**
     * In the user's order (the index column).
     */
    @Query("SELECT * FROM FastSendCmd2 ORDER BY `index`, _id")
    fun selectAll(): LiveData<List<FastSendCmd2>>

    @Query("SELECT * FROM FastSendCmd2 WHERE _id = :id")
    fun selectOne(id: Long): FastSendCmd2?

    @Query("SELECT * FROM FastSendCmd2 WHERE encoding = :encoding AND cmd = :cmd LIMIT 1")
    fun selectOne(encoding: String, cmd: String): FastSendCmd2?

    @Insert
    fun insert(entry: FastSendCmd2)

    /**
     * All entries go in one transaction. With the default conflict strategy, a duplicate key
     * aborts the insert.
     */
    @Insert
    fun insert(entries: List<FastSendCmd2>)

    @Update
    fun update(entry: FastSendCmd2)

    @Update
    fun update(entries: List<FastSendCmd2>)

    @Query("DELETE FROM FastSendCmd2 WHERE _id = :id")
    fun delete(id: Long)

    @Query("DELETE FROM FastSendCmd2")
    fun deleteAll()
}
