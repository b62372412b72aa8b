/*
 * Exposes the favourite devices. observeDataChange feeds a FavorDeviceViewModel's list to the
 * observer, while delete, update and destory act directly on the same FavorDeviceDataSource.
 */
package cn.wandersnail.bleutility.model

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.wandersnail.bleutility.contract.MyFavorContract
import cn.wandersnail.bleutility.data.DataSourceFactory
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.data.local.source.FavorDeviceDataSource
import cn.wandersnail.bleutility.data.local.viewmodel.BaseAndroidViewModel
import cn.wandersnail.bleutility.data.local.viewmodel.FavorDeviceViewModel

class MyFavorModel : MyFavorContract.Model {
    private val favorDeviceSource: FavorDeviceDataSource = DataSourceFactory().getDataSource(FavorDeviceDataSource::class.java)

    override fun observeDataChange(owner: FragmentActivity, observer: Observer<List<FavorDevice?>?>) {
        // The provider is scoped to the activity, so repeated calls with the same owner reuse one
        // FavorDeviceViewModel. The factory, which receives this model's data source and the
        // application, is used only when no instance exists yet.
        val viewModel = ViewModelProvider(
            owner,
            BaseAndroidViewModel.Factory(
                FavorDeviceDataSource::class.java,
                owner.application,
                favorDeviceSource
            )
        )[FavorDeviceViewModel::class.java]
        // Observation stops on its own when the owner is destroyed.
        viewModel.favorDevices.observe(owner, observer)
    }

    override fun delete(addr: String) {
        favorDeviceSource.delete(addr)
    }

    override fun destory() {
        favorDeviceSource.clear()
    }

    override fun update(favorDevice: FavorDevice) {
        favorDeviceSource.update(favorDevice)
    }
}
