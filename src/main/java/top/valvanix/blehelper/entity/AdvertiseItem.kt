/*
 * Holds one advertising record's length, type byte and value bytes.
 */
package top.valvanix.blehelper.entity

data class AdvertiseItem(var len: Int, var type:Byte,var value:ByteArray) {

    /**
     * Compares value by content, since a data class's generated equals would compare the array
     * references.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdvertiseItem) return false
        if (len != other.len) return false
        if (type != other.type) return false
        if (!value.contentEquals(other.value)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = len
        result = 31 * result + type
        result = 31 * result + value.contentHashCode()
        return result
    }
}
