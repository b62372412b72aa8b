/*
 * Extends the library Device with DFU-mode, alias and favourite fields and makes it Parcelable.
 * writeToParcel writes the superclass state and then the three extra fields, and the Parcel
 * constructor reads them back in that same order, so the two must change together.
 */
package top.valvanix.blehelper.entity

import android.bluetooth.BluetoothDevice
import android.os.Parcel
import android.os.Parcelable
import cn.wandersnail.ble.Device

class BleDevice: Device,Parcelable{

    constructor(originDevice: BluetoothDevice): super(originDevice)

    var isDfuMode: Boolean = false

    var alias: String? = null

    var isFavor: Boolean = false

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest,flags)
        // Booleans are stored as ints, and reading treats only 1 as true.
        dest.writeInt(if(isDfuMode) 1 else 0)
        dest.writeString(alias)
        dest.writeInt(if(isFavor) 1 else 0)
    }

    /**
     * Expects the parcel to start with a BluetoothDevice and throws if that entry is null.
     */
    constructor(source: Parcel) : this(source.readParcelable<Parcelable>(BluetoothDevice::class.java.classLoader)!! as BluetoothDevice) {
        readFromParcel(source)
        this.isDfuMode = source.readInt() == 1
        this.alias = source.readString()
        this.isFavor = source.readInt() == 1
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
