/*
 * Lists favorite devices and lets the user edit one device's alias and auto-connect flag in a
 * dialog. The presenter owns the data. It calls notifyDeviceListChanged to push a fresh list and
 * setNoRecordViewVisibile to toggle the empty view, and it receives edits through update.
 * onViewCreated first builds the adapter and touch helper, then starts the presenter's
 * observation.
 */
package top.valvanix.blehelper.ui.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.recyclerview.SimpleItemTouchCallback

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.contract.MyFavorContract
import top.valvanix.blehelper.data.local.entity.FavorDevice
import top.valvanix.blehelper.databinding.MyFavorFragmentBinding
import top.valvanix.blehelper.model.PixelBleMyFavorModel
import top.valvanix.blehelper.mvp.PixelBleBaseMvpFragment
import top.valvanix.blehelper.presenter.PixelBleMyFavorPresenter
import top.valvanix.blehelper.ui.common.adapter.PixelBleMyFavorDeviceRecyclerAdapter

/**
 * 我的收藏列表
 */
class PixelBleMyFavorFragment : PixelBleBaseMvpFragment<MyFavorContract.View, MyFavorContract.Presenter, MyFavorFragmentBinding>(), MyFavorContract.View {
    private var recyclerAdapter: PixelBleMyFavorDeviceRecyclerAdapter? = null
    private var simpleItemTouchCallback: SimpleItemTouchCallback? = null
    private var itemTouchHelper: ItemTouchHelper? = null

    override fun getToolbar(): Toolbar {
        return binding.toolbar
    }

    override fun hasMenu(): Boolean {
        return true
    }

    override fun getLayoutResId(): Int {
        return R.layout.my_favor_fragment
    }

    override fun createPresenter(): MyFavorContract.Presenter {
        return PixelBleMyFavorPresenter(this, PixelBleMyFavorModel())
    }

    override fun notifyDeviceListChanged() {
        // Until onViewCreated creates the adapter, this does nothing, so an earlier change notice
        // is dropped.
        recyclerAdapter?.refresh(presenter.getFavorDevices())
    }

    override fun setNoRecordViewVisibile(visibile: Boolean) {
        // INVISIBLE rather than GONE keeps the empty view's space in the layout while it is
        // hidden.
        binding.noRecordView.visibility = if (visibile) View.VISIBLE else View.INVISIBLE
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun showModifyFavorDialog(device: FavorDevice) {
        val dialog = DefaultAlertDialog(requireActivity())
        val contentView = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_favor, null)
        val etAlias = contentView.findViewById<EditText>(R.id.etAlias)
        etAlias.setText(device.alias)
        // Places the cursor after the existing alias so typing continues from its end.
        etAlias.setSelection(etAlias.length())
        val chkAutoConnect = contentView.findViewById<CheckBox>(R.id.chkAutoConnect)
        chkAutoConnect.setChecked(device.autoConnect)
        // 精简版本无自动重连
        if (BleApp.mmkv().decodeBool("is_current_lite")) {
            chkAutoConnect.visibility = View.GONE
        }
        dialog.setTitle(R.string.modify_favor_device)
        dialog.setContentViewPadding(0, 0, 0, 0)
        dialog.setContentView(contentView)
        dialog.setNegativeButton(R.string.cancel, null)
        dialog.setPositiveButton(R.string.ok) {
            // The device object is changed in place before the presenter saves it, while Cancel
            // leaves it untouched. The alias is trimmed, so input of only spaces is saved as an
            // empty string.
            device.autoConnect = chkAutoConnect.isChecked()
            device.alias = etAlias.text.toString().trim()
            presenter.update(device)
        }
        dialog.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerAdapter = PixelBleMyFavorDeviceRecyclerAdapter(presenter)
        simpleItemTouchCallback = SimpleItemTouchCallback(recyclerAdapter!!)
        // Long-press drag is turned off, so rows cannot be reordered by a long press.
        simpleItemTouchCallback!!.setLongPressDragEnabled(false)
        binding.recyclerView.adapter = recyclerAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.setHasFixedSize(true)
        itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback!!)
        itemTouchHelper!!.attachToRecyclerView(binding.recyclerView)
        val activity = requireActivity()
        // This runs last and is tied to the activity, so any list update it triggers finds the
        // adapter already attached.
        presenter.observeDataChange(activity)
    }
}
