/*
 * Room DAO pairing device addresses with service and characteristic UUIDs. Its calls run on the
 * caller's thread, and loads return rows in ascending _id order.
 */
package top.valvanix.blehelper.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import java.util.UUID
import top.valvanix.blehelper.data.local.entity.LastNotifyCharacteristic

@Dao
interface LastNotifyCharacteristicDao {
    @Insert
    fun insert(characteristic: LastNotifyCharacteristic)

    @Query("DELETE FROM LastNotifyCharacteristic WHERE address = :address")
    fun delete(address: String)

    /**
     * Removes every row with this address, service and characteristic, so duplicates inserted
     * earlier go too.
     */
    @Query("DELETE FROM LastNotifyCharacteristic WHERE address = :address AND service = :service AND characteristic = :characteristic")
    fun deleteItem(address: String, service: UUID, characteristic: UUID)

    @Query("SELECT * FROM LastNotifyCharacteristic WHERE address = :address ORDER BY _id")
    fun load(address: String): List<LastNotifyCharacteristic>

    @Query("SELECT * FROM LastNotifyCharacteristic ORDER BY _id")
    fun loadAll(): List<LastNotifyCharacteristic>
}
