/*
 * Mutable scan filter options; by default only the BLE option is on and rssi is -100.
 */
package top.valvanix.blehelper.entity

class ScanFilter {
    var onlyFavor = false
    var onlyNameNonnull = false
    var onlyBle = true
    var nameOrAddr: String = ""
    var uuid: String = ""
    var rssi: Int = -100

}
