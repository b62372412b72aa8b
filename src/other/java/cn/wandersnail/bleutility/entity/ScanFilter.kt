package cn.wandersnail.bleutility.entity

class ScanFilter {
    var onlyFavor = false//只要收藏的
    var onlyNameNonnull = false//只扫描有名称的
    var onlyBle = true//只扫描BLE(默认true)
    var nameOrAddr = ""//搜索内容
    var uuid = ""//uuid过滤值
    /**
     * RSSI threshold in dBm, defaulting to -100.
     */
    var rssi = -100
}
