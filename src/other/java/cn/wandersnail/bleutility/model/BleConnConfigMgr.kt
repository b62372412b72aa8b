/*
 * Holds the BLE connection settings and builds a ConnectionConfiguration from them. Auto-reconnect
 * is persisted in the default MMKV store and the transport is kept on MyApplication.instance. Both
 * are read again on every access, so getConnectionConfig picks up whatever the setters last
 * stored.
 */
package cn.wandersnail.bleutility.model

import android.content.Context
import android.os.Build

import cn.wandersnail.ble.ConnectionConfiguration
import cn.wandersnail.bleutility.MyApplication

import com.tencent.mmkv.MMKV

import top.valvanix.blehelper.R

class BleConnConfigMgr {
    companion object {
        /**
         * Maps a BluetoothDevice transport constant to a display label; below API 23 no lookup is
         * done and the blank initial value is returned.
         */
        fun getTransportString(context: Context, transport: Int): String {
            var transportString = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                transportString = context.getString(when (transport) {
                    android.bluetooth.BluetoothDevice.TRANSPORT_LE -> R.string.trans_le
                    android.bluetooth.BluetoothDevice.TRANSPORT_BREDR -> R.string.trans_bredr
                    else -> R.string.trans_auto
                })
            }
            return transportString
        }

        fun getConnectionConfig(): ConnectionConfiguration {
            // Service discovery starts 500 ms after connecting, and the transport is applied only
            // from API 23 on.
            val config = ConnectionConfiguration().setAutoReconnect(isAutoReconnect)
                .setDiscoverServicesDelayMillis(500)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                config.setTransport(transport)
            }
            return config
        }

        var transport: Int
            get() {
                // Below API 23 the stored value is ignored and LE is reported, though the setter
                // still stores whatever it is given.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MyApplication.instance.transport
                } else {
                    android.bluetooth.BluetoothDevice.TRANSPORT_LE
                }
            }
            set(transport) {
                MyApplication.instance.transport = transport
            }

        var isAutoReconnect: Boolean
            get() = MMKV.defaultMMKV().decodeBool("auto_reconnect", true)
            set(autoReconnect) {
                MMKV.defaultMMKV().encode("auto_reconnect", autoReconnect)
            }
    }
}
