/*
 * Room DAO for rows that tie a device address to a service UUID and a characteristic UUID. Every
 * call runs on the caller's thread, and the loads return plain lists in ascending _id.
 */
package top.valvanix.blehelper.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import java.util.UUID
import top.valvanix.blehelper.data.local.entity.LastIndicateCharacteristic

@Dao
interface LastIndicateCharacteristicDao {
    @Insert
    fun insert(characteristic: LastIndicateCharacteristic)

    @Query("DELETE FROM LastIndicateCharacteristic WHERE address = :address")
    fun delete(address: String)

    /**
     * Insert uses the default conflict strategy, so the same triple stored twice can leave two
     * rows; this deletes every row that matches all three values.
     */
    @Query("DELETE FROM LastIndicateCharacteristic WHERE address = :address AND service = :service AND characteristic = :characteristic")
    fun deleteItem(address: String, service: UUID, characteristic: UUID)

    @Query("SELECT * FROM LastIndicateCharacteristic WHERE address = :address ORDER BY _id")
    fun load(address: String): List<LastIndicateCharacteristic>

    @Query("SELECT * FROM LastIndicateCharacteristic ORDER BY _id")
    fun loadAll(): List<LastIndicateCharacteristic>
}
