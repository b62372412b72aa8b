/*
 * Room DAO for favourite devices looked up and deleted by address. loadAll is observed but has no
 * ORDER BY, so the row order is not fixed. The other calls run on the caller's thread.
 */
package top.valvanix.blehelper.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import top.valvanix.blehelper.data.local.entity.FavorDevice

@Dao
interface FavorDeviceDao {
    @Query("SELECT * FROM FavorDevice")
    fun loadAll(): LiveData<List<FavorDevice>>

    @Query("SELECT * FROM FavorDevice WHERE addr = :addr")
    fun load(addr: String): FavorDevice?

    /**
     * Adding an address that is already a favourite replaces its row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(favorDevice: FavorDevice)

    /**
     * Matches the row by the entity's primary key and changes nothing when no row has that key.
     */
    @Update
    fun update(favorDevice: FavorDevice)

    @Query("DELETE FROM FavorDevice WHERE addr = :addr")
    fun delete(addr: String)
}
