package top.valvanix.blehelper.entity

/**
 * Device identifiers, each fetched once: null means not fetched yet, "" means the fetch failed.
 */
class PhoneInfo {
    var mac: String? = null
    var imei: String? = null
    var oaid: String? = null
}
