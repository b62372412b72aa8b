/*
 * Deprecated Room row for the FastSendCmd table: a named command with a hex flag and an index,
 * with an id Room generates into _id.
 */
package top.valvanix.blehelper.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Deprecated("弃用", replaceWith = ReplaceWith("使用FastSendCmd2"))
@Entity(tableName = "FastSendCmd")
class FastSendCmd(
    var name: String = "",

    var hex: Boolean,

    var cmd: String,

    var index: Int = 0
) {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Long = 0
}
