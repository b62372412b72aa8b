/*
 * Room type converters that turn Date, UUID and Boolean values into the Long, String and Int forms
 * kept in columns.
 */
package top.valvanix.blehelper.data.local.converter

import androidx.room.TypeConverter
import java.util.Date
import java.util.UUID

class DateConverter {
    @TypeConverter
    fun toDate(value: Long?): Date? = value?.let { Date(value) }

    @TypeConverter
    fun toTimestamp(date: Date?): Long? = date?.time

    @TypeConverter
    fun toUUID(value: String): UUID = UUID.fromString(value)

    @TypeConverter
    fun toString(uuid: UUID): String = uuid.toString()

    @TypeConverter
    fun toInteger(boolean: Boolean): Int = if (boolean) 1 else 0

    /**
     * Any stored value other than 1, null included, reads back as false.
     */
    @TypeConverter
    fun toBoolean(int: Int?): Boolean = int != null && int == 1
}
