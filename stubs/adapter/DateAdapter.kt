// Stand-in for the maker's Gson date adapter (package adapter), not served: java.util.Date to and from JSON.
package adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes a Date as its epoch milliseconds. Reads epoch milliseconds, as a number or as a string of
 * digits, or a "yyyy-MM-dd HH:mm:ss" string in the local time zone; anything else reads as null.
 */
class DateAdapter : TypeAdapter<Date>() {
    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value.time)
        }
    }

    override fun read(reader: JsonReader): Date? {
        return when (reader.peek()) {
            JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            JsonToken.NUMBER -> Date(reader.nextLong())
            JsonToken.STRING -> parse(reader.nextString())
            else -> {
                reader.skipValue()
                null
            }
        }
    }

    private fun parse(text: String): Date? {
        text.toLongOrNull()?.let { return Date(it) }
        return try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(text)
        } catch (e: ParseException) {
            null
        }
    }
}
