/*
 * Lists write records in a RecyclerView where a swipe deletes a record and a tap reuses it. Swipes
 * go to the view model's delete. Taps post a fill-data event on the default EventBus and close the
 * screen. The toolbar's one menu item clears all records after the user confirms. The
 * writeHistories binding adapter casts the RecyclerView's adapter to WriteHistoryAdapter, so that
 * adapter is installed here.
 */
package top.valvanix.blehelper.ui.his

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import cn.wandersnail.widget.dialog.CommonDialog
import cn.wandersnail.widget.recyclerview.SimpleItemTouchCallback
import org.greenrobot.eventbus.EventBus
import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.databinding.HistoryActivityBinding
import top.valvanix.blehelper.entity.ActionEvent
import top.valvanix.blehelper.ui.BaseBindingActivity

class HistoryActivity : BaseBindingActivity<PixelBleHistoryViewModel, HistoryActivityBinding>() {
    override fun getLayoutId() = AppResources.LayoutRes.history_activity
    override fun getViewModelClass() = PixelBleHistoryViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        val adapter = WriteHistoryAdapter()
        binding.viewModel = viewModel
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // The RecyclerView's own size does not change when records are added or removed.
        binding.recyclerView.setHasFixedSize(true)
        val callback = SimpleItemTouchCallback(adapter)
        // With dragging off, swiping is the only touch gesture, and it reaches the adapter's
        // onItemSwiped.
        callback.setDragEnabled(false)
        ItemTouchHelper(callback).attachToRecyclerView(binding.recyclerView)

        // The adapter passes the swiped record here, and the view model removes it from the data
        // source.
        adapter.onItemDeleteCallback = {
            viewModel.delete(it)
        }

        // Send the selected record back to the write box
        adapter.onItemClickCallback = {
            val bundle = Bundle()
            bundle.putString("encoding", it.encoding)
            bundle.putString("value", it.value)
            EventBus.getDefault().post(
                ActionEvent(
                    "top.valvanix.blehelper.ACTION_FILL_DATA_TO_WRITE_BOX",
                    bundle
                )
            )
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(AppResources.MenuRes.single_item_menu, menu)
        // The safe calls skip the title change when the menu or the item is null.
        menu?.findItem(AppResources.IdRes.menuAction)?.setTitle(AppResources.StringRes.clear)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The records are cleared only if the user confirms in the dialog; returning true marks
        // the menu item as handled either way.
        if (item.itemId == AppResources.IdRes.menuAction) {
            CommonDialog(this).setTitle(AppResources.StringRes.clear_record_warn)
                .setNegativeButton(AppResources.StringRes.cancel, null)
                .setPositiveButton(AppResources.StringRes.ok) {
                    viewModel.clear()
                }.show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
