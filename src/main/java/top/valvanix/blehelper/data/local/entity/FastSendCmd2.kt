/*
 * Room row for the FastSendCmd2 table: a named command with an encoding and an index, with an id
 * generated into _id.
 */
package top.valvanix.blehelper.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "FastSendCmd2"
)
class FastSendCmd2(
    var name: String = "",

    var encoding: String,

    var cmd: String,

    var index: Int = 0
) {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Long = 0

    /**
     * Only encoding and cmd decide equality, so rows differing just in name, index or id are
     * equal; hashCode uses the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FastSendCmd2) return false

        if (encoding != other.encoding) return false
        return cmd == other.cmd
    }

    override fun hashCode(): Int {
        return 31 * encoding.hashCode() + cmd.hashCode()
    }
}
