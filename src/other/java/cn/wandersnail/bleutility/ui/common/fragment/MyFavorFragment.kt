/*
 * Shows the saved favourite devices in a list and lets the user edit a device's alias and
 * auto-connect flag in a dialog. The presenter is built with a model and owns the device list. The
 * adapter is created from that presenter and gets the presenter's favorDevices again each time
 * notifyDeviceListChanged is called. Touch gestures come from an ItemTouchHelper whose callback
 * wraps the adapter, with long-press drag turned off. Edits confirmed in the dialog are written
 * into the FavorDevice object itself, then passed to presenter.update.
 */
package cn.wandersnail.bleutility.ui.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import cn.wandersnail.bleutility.contract.MyFavorContract
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.databinding.MyFavorFragmentBinding
import cn.wandersnail.bleutility.model.MyFavorModel
import cn.wandersnail.bleutility.mvp.BaseMvpFragment
import cn.wandersnail.bleutility.presenter.MyFavorPresenter
import cn.wandersnail.bleutility.ui.common.adapter.MyFavorDeviceRecyclerAdapter
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.recyclerview.SimpleItemTouchCallback
import com.tencent.mmkv.MMKV
import top.valvanix.blehelper.R

/**
 * description: 我的收藏设备
 */
class MyFavorFragment : BaseMvpFragment<MyFavorContract.View, MyFavorContract.Presenter, MyFavorFragmentBinding>(),
    MyFavorContract.View {
    /**
     * These three are nullable because they can only be built in onViewCreated, once the binding
     * and presenter exist.
     */
    private var recyclerAdapter: MyFavorDeviceRecyclerAdapter? = null
    private var itemTouchHelper: ItemTouchHelper? = null
    private var simpleItemTouchCallback: SimpleItemTouchCallback? = null

    override fun createPresenter(): MyFavorContract.Presenter {
        return MyFavorPresenter(this, MyFavorModel())
    }

    /**
     * Does nothing if it runs before onViewCreated, because the adapter is still null then.
     */
    override fun notifyDeviceListChanged() {
        recyclerAdapter?.refresh(presenter.favorDevices)
    }

    override fun getLayoutResId(): Int {
        return R.layout.my_favor_fragment
    }

    override fun getToolbar(): Toolbar {
        return binding.toolbar
    }

    override fun hasMenu(): Boolean {
        return true
    }

    override fun hideLoading() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must be created first, because the touch callback is built around it.
        recyclerAdapter = MyFavorDeviceRecyclerAdapter(presenter)
        simpleItemTouchCallback = SimpleItemTouchCallback(recyclerAdapter!!)
        // Only long-press drag is switched off here; any other gesture the callback handles stays
        // active.
        simpleItemTouchCallback?.setLongPressDragEnabled(false)
        binding.recyclerView.adapter = recyclerAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.setHasFixedSize(true)
        itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback!!)
        // Attaching after the adapter and layout manager are set means the helper works on a fully
        // configured list; data-change observation begins only after this.
        itemTouchHelper?.attachToRecyclerView(binding.recyclerView)
        //监听数据改变
        presenter.observeDataChange(requireActivity())
    }

    override fun setNoRecordViewVisibile(visible: Boolean) {
        // INVISIBLE rather than GONE, so the empty-state view still takes up its layout space when
        // hidden.
        binding.noRecordView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun showLoading() {

    }

    override fun showModifyFavorDialog(device: FavorDevice) {
        val dialog = DefaultAlertDialog(requireActivity())
        // Inflated with no parent because the dialog becomes the view's container through
        // setContentView.
        val view = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_favor, null)
        val etAlias = view.findViewById<EditText>(R.id.etAlias)
        etAlias.setText(device.alias)
        // Puts the cursor after the existing alias so the user can keep typing.
        etAlias.setSelection(etAlias.length())
        val chkAutoConnect = view.findViewById<CheckBox>(R.id.chkAutoConnect)
        chkAutoConnect.isChecked = device.autoConnect
        // When the "is_current_lite" flag in the default MMKV store is true, the auto-connect
        // choice is hidden, but its checked state is still written back on OK.
        if (MMKV.defaultMMKV().decodeBool("is_current_lite")) {
            chkAutoConnect.visibility = View.GONE
        }
        dialog.setTitle(R.string.modify_favor_device)
        dialog.setContentViewPadding(0, 0, 0, 0)
        dialog.setContentView(view)
        dialog.setNegativeButton(R.string.cancel, null)
        // Changes reach the device only on OK; Cancel passes null and leaves the object as it was.
        // Surrounding spaces are trimmed from the alias.
        dialog.setPositiveButton(R.string.ok) {
            device.autoConnect = chkAutoConnect.isChecked
            device.alias = etAlias.text.toString().trim()
            presenter.update(device)
        }
        dialog.show()
    }
}
