/*
 * Shows the user's favourite devices in a list and lets them edit a device's alias and
 * auto-connect setting. The presenter owns the device list. The adapter takes the presenter and
 * reads from it, and notifyDeviceListChanged reloads the adapter from presenter.getFavorDevices().
 * In onViewCreated the order matters: the adapter is created first, then the touch callback that
 * wraps it, then the RecyclerView wiring, and only then the start of presenter observation. Edits
 * made in the dialog reach the device object only when OK is pressed, and are then saved through
 * presenter.update.
 */
package top.valvanix.blehelper.ui.common.fragment

import android.annotation.SuppressLint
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

class MyFavorFragment : PixelBleBaseMvpFragment<MyFavorContract.View, MyFavorContract.Presenter, MyFavorFragmentBinding>(),
    MyFavorContract.View {
    /**
     * These stay null until onViewCreated builds them; only the adapter is read later, through a
     * safe call.
     */
    private var recyclerAdapter: PixelBleMyFavorDeviceRecyclerAdapter? = null
    private var simpleItemTouchCallback: SimpleItemTouchCallback? = null
    private var itemTouchHelper: ItemTouchHelper? = null

    override fun createPresenter(): MyFavorContract.Presenter {
        return PixelBleMyFavorPresenter(this, PixelBleMyFavorModel())
    }

    override fun getLayoutResId(): Int {
        return R.layout.my_favor_fragment
    }

    override fun getToolbar(): Toolbar = binding.toolbar

    override fun hasMenu(): Boolean {
        return true
    }

    /**
     * The loading hooks do nothing here, so presenter calls to show or hide loading have no
     * visible effect.
     */
    override fun hideLoading() {
    }

    override fun notifyDeviceListChanged() {
        // Replaces the adapter contents with the presenter's full current list rather than
        // applying a diff.
        recyclerAdapter?.refresh(presenter.getFavorDevices())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerAdapter = PixelBleMyFavorDeviceRecyclerAdapter(presenter)
        // Long-press dragging is turned off, so rows cannot be reordered by holding them; any
        // other gestures follow the callback's defaults.
        simpleItemTouchCallback = SimpleItemTouchCallback(recyclerAdapter!!).apply {
            setLongPressDragEnabled(false)
        }
        binding.recyclerView.adapter = recyclerAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        // Declares that item changes never resize the RecyclerView itself, which lets it skip
        // relayout of its parent.
        binding.recyclerView.setHasFixedSize(true)
        itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback!!).also {
            it.attachToRecyclerView(binding.recyclerView)
        }
        // Called last so the adapter is already attached when the first change notification
        // triggers notifyDeviceListChanged.
        presenter.observeDataChange(requireActivity())
    }

    override fun setNoRecordViewVisibile(visibile: Boolean) {
        // INVISIBLE rather than GONE keeps the placeholder's space in the layout.
        binding.noRecordView.visibility = if (visibile) View.VISIBLE else View.INVISIBLE
    }

    override fun showLoading() {
    }

    @SuppressLint("CutPasteId")
    override fun showModifyFavorDialog(device: FavorDevice) {
        val dialog = DefaultAlertDialog(requireActivity())
        val view = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_favor, null)
        val etAlias = view.findViewById<EditText>(R.id.etAlias)
        etAlias.setText(device.alias)
        // Puts the cursor after the existing alias so typing appends to it.
        etAlias.setSelection(etAlias.length())
        val chkAutoConnect = view.findViewById<CheckBox>(R.id.chkAutoConnect)
        chkAutoConnect.isChecked = device.autoConnect
        //lite 版本隐藏
        val isCurrentLite = BleApp.mmkv().decodeBool("is_current_lite")
        // On lite builds the checkbox is only hidden, still holding device.autoConnect, so OK
        // writes the unchanged value back.
        if (isCurrentLite) {
            chkAutoConnect.visibility = View.GONE
        }
        dialog.setTitle(R.string.modify_favor_device)
            .setContentViewPadding(0, 0, 0, 0)
            .setContentView(view)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) {
                // The fields change only inside the OK handler, so Cancel leaves the device
                // untouched; the alias is trimmed, e.g. "  Lamp " is saved as "Lamp".
                device.autoConnect = chkAutoConnect.isChecked
                device.alias = etAlias.text.toString().trim()
                presenter.update(device)
            }.show()
    }
}
