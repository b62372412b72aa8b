/*
 * Declares the favourite-device store keyed by an address string: writes take an OperateCallback
 * that defaults to null so callers may omit it, lookups answer through a LoadCallback, and loadAll
 * exposes a LiveData list.
 */
package top.valvanix.blehelper.data.local.source

import androidx.lifecycle.LiveData
import top.valvanix.blehelper.callback.LoadCallback
import top.valvanix.blehelper.callback.OperateCallback
import top.valvanix.blehelper.data.DataMarker
import top.valvanix.blehelper.data.local.entity.FavorDevice

interface FavorDeviceDataSource : DataMarker {

    fun delete(addr: String)

    fun insert(favorDevice: FavorDevice, callback: OperateCallback?=null)

    fun load(addr: String, callback: LoadCallback<FavorDevice>)

    fun loadAll(): LiveData<List<FavorDevice>>

    fun update(favorDevice: FavorDevice, callback: OperateCallback?=null)
}
