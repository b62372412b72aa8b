/*
 * Holds the device page's display and write options, with defaults of hex encoding both ways,
 * auto-scroll on and a write delay of 10. clone copies every field.
 */
package cn.wandersnail.bleutility.ui.standard.main

/**
 * 设备页面的设置
 *
 */
class DevPageSettings: Cloneable {
    /**
     * 展示编码
     */
    var showEncoding = "hex"
    /**
     * 写入编码
     */
    var writeEncoding = "hex"

    /**
     * 自动滚动
     */
    var autoScroll = true

    /**
     * 隐藏数据源
     */
    var hideDataSource = false

    /**
     * 自动写入间隔
     */
    var writeDelay = 10L

    /**
     * 是否显示写入
     */
    var showWrite = true

    /**
     * 是否显示写入设置
     */
    var showWriteSetting = true

    /**
     * 是否显示接收设置
     */
    var showReceiveSetting = true

    /**
     * Made public so callers can copy settings and change the copy without altering this instance.
     */
    public override fun clone(): DevPageSettings {
        return super.clone() as DevPageSettings
    }
}
