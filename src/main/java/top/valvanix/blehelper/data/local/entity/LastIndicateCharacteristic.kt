/*
 * Room row for the LastIndicateCharacteristic table that ties a device address to one service UUID
 * and one characteristic UUID, with a generated _id key.
 */
package top.valvanix.blehelper.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "LastIndicateCharacteristic")
class LastIndicateCharacteristic(
    val address: String
) {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Long = 0

    /**
     * Both UUIDs start at the same fixed constant until assigned.
     */
    var service: UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB")

    var characteristic: UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB")

    /**
     * Compares address, service and characteristic but not id, so rows saved under different _id
     * values still count as equal; hashCode folds the same three fields with multiplier 31.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LastIndicateCharacteristic) return false

        if (address != other.address) return false
        if (service != other.service) return false
        if (characteristic != other.characteristic) return false

        return true
    }

    override fun hashCode(): Int {
        var result = address.hashCode()
        result = 31 * result + service.hashCode()
        result = 31 * result + characteristic.hashCode()
        return result
    }
}
