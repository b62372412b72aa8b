/*
 * Room row for the FavorDevice table, keyed by addr, with a name, an editable alias and an
 * auto-connect flag.
 */
package top.valvanix.blehelper.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "FavorDevice")
class FavorDevice(
    @PrimaryKey
    val addr: String,
    val name: String = "",
    var alias: String = "",
    var autoConnect: Boolean = false
) {

    /**
     * Identity rests on addr alone, so changing alias or autoConnect keeps two objects equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FavorDevice) return false

        return addr == other.addr
    }

    override fun hashCode(): Int {
        return addr.hashCode()
    }
}
