/*
 * Exposes favorite devices as LiveData, taken once from the data source's loadAll at construction.
 * Its constructor has the (Application, FavorDeviceDataSource) shape that the base Factory looks
 * up.
 */
package cn.wandersnail.bleutility.data.local.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData

import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.data.local.source.FavorDeviceDataSource

class FavorDeviceViewModel(application: Application, dataSource: FavorDeviceDataSource)
    : BaseAndroidViewModel<FavorDeviceDataSource>(application, dataSource) {
    val favorDevices: LiveData<List<FavorDevice>> = dataSource.loadAll()
}
