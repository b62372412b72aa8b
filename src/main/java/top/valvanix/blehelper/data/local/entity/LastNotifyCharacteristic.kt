/*
 * Room row for the LastNotifyCharacteristic table that pairs a device address with a service UUID
 * and a characteristic UUID, keyed by a generated _id.
 */
package top.valvanix.blehelper.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "LastNotifyCharacteristic")
class LastNotifyCharacteristic(
    val address: String
) {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Long = 0

    /**
     * Service and characteristic share one fixed constant UUID as their starting value.
     */
    var service: UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB")

    var characteristic: UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB")

    /**
     * id is left out, so equality means same address, service and characteristic; hashCode
     * combines those three in that order as result = 31 * result + next.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LastNotifyCharacteristic) return false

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
