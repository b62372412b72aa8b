/*
 * Exposes the favourite-device list from its data source as LiveData, loaded once at construction,
 * using the constructor shape that BaseAndroidViewModel.Factory expects.
 */
package top.valvanix.blehelper.data.local.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import top.valvanix.blehelper.data.local.entity.FavorDevice
import top.valvanix.blehelper.data.local.source.FavorDeviceDataSource

class FavorDeviceViewModel(application: Application, dataSource: FavorDeviceDataSource) :
    BaseAndroidViewModel<FavorDeviceDataSource>(application, dataSource) {

    val favorDevices: LiveData<List<FavorDevice>> = dataSource.loadAll()
}
