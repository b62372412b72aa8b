/*
 * Holds the device page's display and write settings, with defaults of hex encodings, a 10 ms
 * write delay and all areas shown.
 */
package top.valvanix.blehelper.ui.standard.main

/**
 * 设备页设置
 */
class PixelBleDevPageSettings : Cloneable {
    /**
     * 是否隐藏数据源
     */
    var hideDataSource = false

    /**
     * 数据接收方式，ASCII、hex等
     */
    var showEncoding = "hex"

    /**
     * 是否显示数据写入区域
     */
    var showWrite = true

    /**
     * 是否自动滚动
     */
    var autoScroll = true

    /**
     * 是否显示接收区域设置界面
     */
    var showReceiveSetting = true

    /**
     * 数据写入方式
     */
    var writeEncoding = "hex"

    /**
     * 数据写入延迟
     */
    var writeDelay = 10L

    /**
     * 是否显示发送区域设置
     */
    var showWriteSetting = true

    /**
     * Object.clone makes a field-by-field copy; all fields are primitives or immutable strings, so
     * the copy can change apart from the original.
     */
    public override fun clone(): PixelBleDevPageSettings {
        return (super.clone() as PixelBleDevPageSettings)
    }
}
