/*
 * Room row for a sent value, keyed by encoding plus text; toString shows only the text.
 */
package top.valvanix.blehelper.data.local.entity

import androidx.room.Entity

@Entity(tableName = "WriteHistory2", primaryKeys = ["encoding", "value"])
class WriteHistory2(
    val encoding: String,
    val value : String,
    val updateTime : Long
) {
    override fun toString(): String {
        return value
    }
}
