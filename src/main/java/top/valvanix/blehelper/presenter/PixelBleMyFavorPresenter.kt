/*
 * Keeps a local copy of favorite devices in step with the model. The observer registered in
 * observeDataChange replaces the whole list and refreshes the view. Updates and deletions go
 * straight to the model, and the list changes only when the observer fires.
 */
package top.valvanix.blehelper.presenter

import androidx.fragment.app.FragmentActivity
import top.valvanix.blehelper.contract.MyFavorContract
import top.valvanix.blehelper.data.local.entity.FavorDevice
import top.valvanix.blehelper.mvp.PixelBleBasePresenter

class PixelBleMyFavorPresenter(view: MyFavorContract.View, model: MyFavorContract.Model) : PixelBleBasePresenter<MyFavorContract.View, MyFavorContract.Model>(view, model), MyFavorContract.Presenter {
    private val favorDevices = arrayListOf<FavorDevice>()
    override fun update(favorDevice: FavorDevice) {
        model!!.update(favorDevice)
    }

    /**
     * Returns the live list, so callers see its contents change on the next observed update.
     */
    override fun getFavorDevices(): List<FavorDevice> {
        return favorDevices
    }

    override fun observeDataChange(activity: FragmentActivity) {
        model!!.observeDataChange(activity) { favorDevices ->
            this.favorDevices.clear()
            this.favorDevices.addAll(favorDevices)
            view?.notifyDeviceListChanged()
            view?.setNoRecordViewVisibile(favorDevices.isEmpty())
        }
    }

    override fun delete(addr: String) {
        model!!.delete(addr)
    }
}
