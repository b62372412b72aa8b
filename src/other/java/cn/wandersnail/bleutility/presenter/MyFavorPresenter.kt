/*
 * Holds a local copy of the favourite devices that the model pushes on each change and forwards
 * updates and deletions to the model. The list stays empty until observeDataChange is called, and
 * the same instance is always returned, so callers see later refreshes.
 */
package cn.wandersnail.bleutility.presenter

import androidx.fragment.app.FragmentActivity

import cn.wandersnail.bleutility.contract.MyFavorContract
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.mvp.BasePresenter

class MyFavorPresenter(view: MyFavorContract.View, model: MyFavorContract.Model) : BasePresenter<MyFavorContract.View, MyFavorContract.Model>(view, model), MyFavorContract.Presenter {
    private val favorDevices = ArrayList<FavorDevice>()

    override fun getFavorDevices(): MutableList<FavorDevice> {
        return favorDevices
    }

    override fun update(favorDevice: FavorDevice) {
        model.update(favorDevice)
    }

    override fun delete(addr: String) {
        model.delete(addr)
    }

    override fun observeDataChange(activity: FragmentActivity) {
        // Each emission replaces the contents wholesale before the view redraws.
        model.observeDataChange(activity) {
            favorDevices.clear()
            favorDevices.addAll(it)
            view?.notifyDeviceListChanged()
            view?.setNoRecordViewVisibile(it.isEmpty())
        }
    }
}
