package top.valvanix.blehelper.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import top.valvanix.blehelper.data.local.entity.Logs

@Dao
interface LogsDao {
    @Insert
    fun insert(logs: Logs)

    @Query("DELETE FROM Logs WHERE createDate = :date")
    fun delete(date: String)

    @Query("DELETE FROM Logs")
    fun deleteAll()

    /**
     * One day's lines, oldest first.
     */
    @Query("SELECT * FROM Logs WHERE createDate = :date ORDER BY createTime, _id")
    fun load(date: String): List<Logs>

    /**
     * One day's lines whose content contains keyword, oldest first.
     */
    @Query("SELECT * FROM Logs WHERE createDate = :date AND content LIKE '%' || :keyword || '%' ORDER BY createTime, _id")
    fun loadLike(date: String, keyword: String): List<Logs>

    /**
     * The days that have lines, newest first.
     */
    @Query("SELECT DISTINCT createDate FROM Logs ORDER BY createDate DESC")
    fun loadAllDates(): List<String>
}
