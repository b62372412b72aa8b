/*
 * Stores, per device address, the service and characteristic UUIDs that a command was last written
 * to, as a Room row keyed by address. Equality covers all three fields, so two objects for one
 * address with different UUIDs are unequal.
 */
package top.valvanix.blehelper.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * 记录最后发送命令的characteristic
 */
@Entity(tableName = "LastWriteCharacteristic")
class LastWriteCharacteristic(
    @PrimaryKey
    val address: String
) {
    /**
     * Both UUIDs start at the same fixed value and are mutable, so callers assign them after
     * construction.
     */
    var service: UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB")
    var characteristic: UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LastWriteCharacteristic) return false
        if (address != other.address) return false
        if (service != other.service) return false
        if (characteristic != other.characteristic) return false
        return true
    }

    /**
     * Mixes the same three fields equals compares, so equal objects always hash equally.
     */
    override fun hashCode(): Int {
        var result = address.hashCode()
        result = 31 * result + service.hashCode()
        result = 31 * result + characteristic.hashCode()
        return result
    }
}
