package top.valvanix.blehelper.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 记录APP的Log
 */
@Entity(tableName = "Logs")
class Logs(
    val createTime: Long,
    val color: Int,
    val content: String
) {
    /**
     * A value of 0 lets Room assign the key on insert.
     */
    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var createDate: String = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(createTime)

}
