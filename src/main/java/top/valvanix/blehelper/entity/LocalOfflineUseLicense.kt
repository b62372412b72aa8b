/*
 * Mutable holder of three Long time values and a device-id string.
 */
package top.valvanix.blehelper.entity

class LocalOfflineUseLicense {
    var startTime: Long = 0
    var elapsedRealtime: Long = 0
    var expireTime: Long = 0
    var devIds: String = ""
}
