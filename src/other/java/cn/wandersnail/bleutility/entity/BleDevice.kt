/*
 * Extends the library Device with DFU-mode, alias and favorite fields and makes it Parcelable.
 * writeToParcel writes the base state and then the three extras. The Parcel constructor reads a
 * BluetoothDevice, lets readFromParcel restore the base fields, and then reads the extras. Both
 * sides must keep the same order, or fields get read from the wrong positions.
 */
package cn.wandersnail.bleutility.entity

import android.bluetooth.BluetoothDevice
import android.os.Parcel
import android.os.Parcelable

import cn.wandersnail.ble.Device

import kotlin.jvm.JvmField

class BleDevice : Device, Parcelable {
    constructor(originDevice: BluetoothDevice) : super(originDevice)

    var isDfuMode = false//是否为dfu模式
    var alias: String? = null
    var isFavor = false

    /**
     * The !! throws if the parcel yields no BluetoothDevice.
     */
    constructor(source: Parcel) : this(source.readParcelable<BluetoothDevice>(BluetoothDevice::class.java.classLoader)!!) {
        readFromParcel(source)
        isDfuMode = source.readInt() == 1
        alias = source.readString()
        isFavor = source.readInt() == 1
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Booleans are stored as 1 or 0; reading treats only 1 as true.
        dest.writeInt(if (isDfuMode) 1 else 0)
        dest.writeString(alias)
        dest.writeInt(if (isFavor) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BleDevice> = object : Parcelable.Creator<BleDevice> {
            override fun createFromParcel(source: Parcel): BleDevice {
                return BleDevice(source)
            }

            override fun newArray(size: Int): Array<BleDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
