/*
 * Builds BLE connection settings from app-wide state: the transport lives on the `BleApp` instance
 * and auto-reconnect is persisted in MMKV, defaulting to true. `connectionConfig` creates a new
 * `ConnectionConfiguration` on every read, so changed settings reach the next connection that
 * reads it. `getTransportString` maps transport constants to labels and shows any unknown value as
 * auto.
 */
package top.valvanix.blehelper.model

import android.bluetooth.BluetoothDevice
import android.content.Context
import cn.wandersnail.ble.ConnectionConfiguration
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R

class PixelBleBleConnConfigMgr {
    companion object {
        var transport: Int
            set(value) {
                BleApp.instance.transport = value
            }
            get() = BleApp.instance.transport

        fun getTransportString(context: Context, transport: Int): String {
            return context.getString(
                when (transport) {
                    BluetoothDevice.TRANSPORT_AUTO -> R.string.trans_auto
                    BluetoothDevice.TRANSPORT_LE -> R.string.trans_le
                    BluetoothDevice.TRANSPORT_BREDR -> R.string.trans_bredr
                    else -> R.string.trans_auto
                }
            )
        }

        var isAutoReconnect: Boolean
            get() = BleApp.mmkv().decodeBool("auto_reconnect", true)
            set(value) {
                BleApp.mmkv().encode("auto_reconnect", value)
            }
        /**
         * Service discovery is delayed by 500 ms after connecting.
         */
        val connectionConfig: ConnectionConfiguration
            get() {
                val connConfig = ConnectionConfiguration()
                    .setAutoReconnect(isAutoReconnect)
                    .setDiscoverServicesDelayMillis(500)
                connConfig.setTransport(transport)
                return connConfig
            }
    }
}
