package top.valvanix.blehelper.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import top.valvanix.blehelper.data.local.entity.LastWriteCharacteristic

@Dao
interface LastWriteCharacteristicDao {
    /**
     * One row per address: a new selection for the same address replaces the old one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(characteristic: LastWriteCharacteristic)

    @Update
    fun update(characteristic: LastWriteCharacteristic)

    /**
     * Null when nothing was saved for this address.
     */
    @Query("SELECT * FROM LastWriteCharacteristic WHERE address = :address")
    fun load(address: String): LastWriteCharacteristic?

    @Query("SELECT * FROM LastWriteCharacteristic")
    fun loadAll(): List<LastWriteCharacteristic>
}
