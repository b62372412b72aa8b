/*
 * Favorite device model. Delete and update go straight to a FavorDeviceDataSource. Observing goes
 * through a FavorDeviceViewModel scoped to the given activity, and its favorDevices LiveData is
 * watched with that activity as lifecycle owner.
 */
package top.valvanix.blehelper.model

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import top.valvanix.blehelper.contract.MyFavorContract
import top.valvanix.blehelper.data.DataSourceFactory
import top.valvanix.blehelper.data.local.entity.FavorDevice
import top.valvanix.blehelper.data.local.source.FavorDeviceDataSource
import top.valvanix.blehelper.data.local.viewmodel.BaseAndroidViewModel
import top.valvanix.blehelper.data.local.viewmodel.FavorDeviceViewModel

class PixelBleMyFavorModel : MyFavorContract.Model {
    private val favorDeviceSource: FavorDeviceDataSource = DataSourceFactory().getDataSource(FavorDeviceDataSource::class.java)
    override fun destory() {
    }

    override fun delete(addr: String) {
        // Devices are identified by their address string.
        favorDeviceSource.delete(addr)
    }

    override fun observeDataChange(owner: FragmentActivity, observer: Observer<List<FavorDevice>>) {
        // ViewModelProvider hands back the same FavorDeviceViewModel on repeat calls for one
        // activity, so later observers share it. The factory is given the application and this
        // model's data source to build it.
        ViewModelProvider(owner, BaseAndroidViewModel.Factory(FavorDeviceDataSource::class.java, owner.application, favorDeviceSource)).get(FavorDeviceViewModel::class.java).favorDevices.observe(owner, observer)
    }

    override fun update(favorDevice: FavorDevice) {
        favorDeviceSource.update(favorDevice)
    }
}
