/*
 * Room DAO for the older FastSendCmd table, marked deprecated in favour of FastSendCmd2Dao; its
 * commands are told apart by a hex flag rather than an encoding. Only loadAll is observed, and the
 * other calls run on the caller's thread.
 */
package top.valvanix.blehelper.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import top.valvanix.blehelper.data.local.entity.FastSendCmd

@Suppress("DEPRECATION")
@Deprecated("弃用", replaceWith = ReplaceWith("使用FastSendCmd2Dao"))
@Dao
interface FastSendCmdDao {
    @Query("SELECT * FROM FastSendCmd ORDER BY `index`")
    fun loadAll(): LiveData<List<FastSendCmd>>

    /**
     * Same rows as loadAll, read at once on the calling thread.
     */
    @Query("SELECT * FROM FastSendCmd ORDER BY `index`")
    fun loadAllImmediately(): List<FastSendCmd>

    /**
     * Returns null when nothing matches. With duplicates, LIMIT 1 and no ORDER BY return any one
     * of them.
     */
    @Query("SELECT * FROM FastSendCmd WHERE hex = :hex AND cmd = :cmd LIMIT 1")
    fun load(hex: Boolean, cmd: String): FastSendCmd?

    @Insert
    fun insert(fastSendCmd: FastSendCmd)

    @Update
    fun update(fastSendCmd: FastSendCmd)

    @Query("DELETE FROM FastSendCmd WHERE _id = :id")
    fun delete(id: Long)

    @Query("DELETE FROM FastSendCmd")
    fun deleteAll()
}
