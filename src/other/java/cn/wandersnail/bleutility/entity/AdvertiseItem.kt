/*
 * Holds one advertising entry's length, type byte and value bytes.
 */
package cn.wandersnail.bleutility.entity

data class AdvertiseItem(var len: Int, var type: Byte, var value: ByteArray) {
    /**
     * These overrides compare and hash value by content, because a ByteArray otherwise compares by
     * reference. As a result, items with equal bytes also hash alike.
     */
    override fun hashCode(): Int {
        var result = len
        result = 31 * result + type
        result = 31 * result + value.contentHashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdvertiseItem) return false
        if (len != other.len) return false
        if (type != other.type) return false
        if (!value.contentEquals(other.value)) return false
        return true
    }
}
