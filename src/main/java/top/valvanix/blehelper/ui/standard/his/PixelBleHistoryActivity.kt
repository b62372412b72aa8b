/*
 * Shows the stored write history in a list where entries can be reused, swiped away or cleared all
 * at once. The view model's histories reach the list through the layout's data binding, which
 * refreshes the adapter created here. The adapter's swipe and click callbacks lead back into the
 * view model or out to an EventBus event. Clearing goes through a confirmation dialog before the
 * view model is asked to delete everything.
 */
package top.valvanix.blehelper.ui.standard.his

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.recyclerview.SimpleItemTouchCallback

import org.greenrobot.eventbus.EventBus

import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.HistoryActivityBinding
import top.valvanix.blehelper.entity.ActionEvent
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingActivity

class PixelBleHistoryActivity : PixelBleBaseBindingActivity<PixelBleHistoryViewModel, HistoryActivityBinding>() {
    override fun getLayoutId(): Int = R.layout.history_activity
    override fun getViewModelClass(): Class<PixelBleHistoryViewModel> = PixelBleHistoryViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)

        val adapter = WriteHistoryAdapter()
        binding.viewModel = viewModel
        binding.recyclerView.apply {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(this@PixelBleHistoryActivity)
            setHasFixedSize(true)
            val itemTouchHelper = ItemTouchHelper(SimpleItemTouchCallback(adapter).apply {
                // Rows can only be removed by swiping, because long-press dragging is turned off.
                setLongPressDragEnabled(false)
            })
            itemTouchHelper.attachToRecyclerView(this)
        }
        // The swiped row has already been taken out of the adapter, so this only removes it from
        // storage.
        adapter.onItemDeleteCallback = {
            viewModel.delete(it)
        }
        // Passes the tapped entry's encoding and value to any listener of this action, then closes
        // the screen so the user returns to where the data is used.
        adapter.onItemClickCallback = {
            val data = Bundle()
            data.putString("encoding", it.encoding)
            data.putString("value", it.value)
            EventBus.getDefault().post(ActionEvent("top.valvanix.blehelper.ACTION_FILL_DATA_TO_WRITE_BOX", data))
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.single_item_menu, menu)
        menu?.findItem(R.id.menuAction)?.apply {
            setTitle(R.string.clear)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuAction) {
            // Nothing is deleted unless the user confirms, and cancelling just closes the dialog.
            DefaultAlertDialog(this).setMessage(R.string.clear_record_warn)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) {
                    viewModel.clear()
                }.show()
            // Returning true marks the menu action as handled, so it is not passed on to the
            // superclass.
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
