/*
 * Deprecated Room row for a sent value, keyed by the hex flag plus the text; toString shows only
 * the text.
 */
package top.valvanix.blehelper.data.local.entity

import androidx.room.Entity

@Deprecated("弃用", ReplaceWith("使用WriteHistory2"))
@Entity(tableName = "WriteHistory", primaryKeys = ["hex", "value"])
class WriteHistory(
    val hex: Boolean,
    val value : String,
    val updateTime : Long
) {
    override fun toString(): String {
        return value
    }
}
