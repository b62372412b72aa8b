/*
 * Holds the display and write options for a device page, with defaults; clone returns a shallow
 * field-by-field copy that can be edited apart from the original.
 */
package top.valvanix.blehelper.ui.main

class PixelBleDevPageSettings:Cloneable {
    var showEncoding = "hex"
    var hideDataSource = false
    var showWrite = true
    var autoScroll = true
    var showWriteSetting = true
    var writeEncoding = "hex"
    var writeDelay = 10L
    var showReceiveSetting = true

    public override fun clone(): PixelBleDevPageSettings {
        return super.clone() as PixelBleDevPageSettings
    }

}
