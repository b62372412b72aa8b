/*
 * Shows the stored fast-send commands for one device write channel and lets the user add, edit,
 * sort, delete, fill or multi-send them. A presenter does the loading and editing and reports back
 * through the view callbacks here. updateData refills the list that the adapter was built with, so
 * both read the same items. Two pairs of mode flags exist: the adapter's flags drive how rows
 * behave, while this activity's own isMgrMode and isSortMode decide which menu items show. The
 * channel comes from the "device", "writeService" and "writeCharacteristic" extras, and without
 * all three the screen closes at once.
 */
package cn.wandersnail.bleutility.ui.standard.fastsend

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.ParcelUuid
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import cn.wandersnail.ble.Device
import cn.wandersnail.bleutility.contract.FastSendCmdContract
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import cn.wandersnail.bleutility.databinding.FastSendCmdActivityBinding
import cn.wandersnail.bleutility.entity.ActionEvent
import cn.wandersnail.bleutility.model.FastSendCmdModel
import cn.wandersnail.bleutility.mvp.BaseMvpActivity
import cn.wandersnail.bleutility.presenter.FastSendCmdPresenter
import cn.wandersnail.bleutility.ui.common.adapter.FastSendCmdRecyclerAdapter
import cn.wandersnail.bleutility.ui.common.dialog.EditFastSendCmdDialog
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.recyclerview.SimpleItemTouchCallback

import org.greenrobot.eventbus.EventBus

import top.valvanix.blehelper.R

class FastSendCmdActivity : BaseMvpActivity<FastSendCmdContract.View, FastSendCmdContract.Presenter, FastSendCmdActivityBinding>(), FastSendCmdContract.View {
    /**
     * Holds the same list instance the adapter is given below, so clearing and refilling it in
     * updateData changes what the adapter reads.
     */
    private val list: MutableList<CheckableItem<FastSendCmd2>> = ArrayList()
    private val adapter = FastSendCmdRecyclerAdapter(presenter, list)
    private val itemTouchCallback = SimpleItemTouchCallback(adapter)

    private var editFastSendCmdDialog: EditFastSendCmdDialog? = null

    /**
     * Each call builds a new dialog and keeps only the latest one, so hideEditItemView dismisses
     * just that one. A null command is passed when adding from the menu.
     */
    private fun showEditItemDialog(fastSendCmd2: FastSendCmd2?) {
        editFastSendCmdDialog = EditFastSendCmdDialog(this, presenter, fastSendCmd2)
        editFastSendCmdDialog!!.show()
    }

    override fun createPresenter() = FastSendCmdPresenter(this, FastSendCmdModel())

    /**
     * Hands the command's encoding and value to any EventBus subscriber of the fill action, then
     * asks whether to leave. Choosing view finishes this activity, and cancel keeps it open.
     */
    override fun fillDataToWriteInput(fastSendCmd: FastSendCmd2) {
        val bundle = Bundle()
        bundle.putString("encoding", fastSendCmd.encoding)
        bundle.putString("value", fastSendCmd.cmd)
        EventBus.getDefault().post(ActionEvent("cn.wandersnail.bleutility.ACTION_FILL_DATA_TO_WRITE_BOX", bundle))
        DefaultAlertDialog(this)
                .setMessage(R.string.data_fill_over_warn_msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.view) { finish() }
                .show()
    }

    override fun getData() = list

    override fun getLayoutId() = R.layout.fast_send_cmd_activity

    override fun hideEditItemView() {
        editFastSendCmdDialog?.dismiss()
    }

    override fun hideLoading() {
    }

    /**
     * While the adapter is in management mode, back only leaves that mode. A second press closes
     * the screen.
     */
    override fun onBackPressed() {
        if (adapter.isMgrMode) {
            adapter.isMgrMode = false
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.h)
        setTitle(R.string.fast_send)
        binding.g.adapter = adapter
        binding.g.layoutManager = LinearLayoutManager(this)
        binding.g.setHasFixedSize(true)
        itemTouchCallback.isLongPressDragEnabled = false
        itemTouchCallback.isItemViewSwipeEnabled = false
        val itemTouchHelper = ItemTouchHelper(itemTouchCallback)
        itemTouchHelper.attachToRecyclerView(binding.g)
        adapter.setItemTouchHelper(itemTouchHelper)
        // Any missing extra ends the activity before the presenter gets a channel or starts
        // observing data.
        val device: Device? = intent.getParcelableExtra("device")
        val serviceUuid: ParcelUuid? = intent.getParcelableExtra("writeService")
        val characteristicUuid: ParcelUuid? = intent.getParcelableExtra("writeCharacteristic")
        if (device == null || serviceUuid == null || characteristicUuid == null) {
            finish()
        } else {
            presenter.setChannel(device, serviceUuid.uuid, characteristicUuid.uuid)
            presenter.observeDataChange(this)
            binding.d.setColorFilter(ContextCompat.getColor(this, R.color.subTextColor))
            binding.b.setOnClickListener { adapter.deleteSelectedItems() }
            binding.d.setOnClickListener { adapter.selectAllOrNot() }
            // Collects the ids of checked rows in list order. For example, with three rows where
            // the first and third are checked, the array is [id1, id3]. The same three channel
            // extras are forwarded so the next screen can write to the same characteristic.
            binding.e.setOnClickListener {
                val newList = ArrayList<Long>()
                list.forEach {
                    if (it.isChecked) {
                        newList.add(it.data.id)
                    }
                }
                if (newList.isEmpty()) {
                    ToastUtils.showShort(R.string.no_item_selected)
                } else {
                    Utils.startActivity(this, Intent(this, MultiFastSendActivity::class.java).apply {
                        putExtra(MultiFastSendActivity.EXTRA_IDS, newList.toLongArray())
                        putExtra("device", device)
                        putExtra("writeService", serviceUuid)
                        putExtra("writeCharacteristic", characteristicUuid)
                    })
                }
            }
        }
    }

    /**
     * Add is shown only outside both modes. Sort also needs at least one command, and Finish shows
     * only inside either mode. The flags read here are this activity's own, which toggleManageView
     * and the menu handlers update before calling invalidateOptionsMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.fast_send, menu)
        menu?.findItem(R.id.menuAdd)?.isVisible = !isMgrMode && !isSortMode
        menu?.findItem(R.id.menuSort)?.isVisible = !isMgrMode && !isSortMode && list.isNotEmpty()
        menu?.findItem(R.id.menuFinish)?.isVisible = isMgrMode || isSortMode
        return super.onCreateOptionsMenu(menu)
    }

    override fun onExists() {
        ToastUtils.showShort(R.string.exist_same_data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuAdd -> {
                showEditItemDialog(null)
            }
            // Finish clears both adapter modes and the local sort flag, but it does not set the
            // local isMgrMode itself.
            R.id.menuFinish -> {
                adapter.isMgrMode = false
                adapter.isSortMode = false
                isSortMode = false
                invalidateOptionsMenu()
            }
            R.id.menuSort -> {
                isSortMode = true
                adapter.isSortMode = true
                invalidateOptionsMenu()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The tint follows the selection state the adapter reports, switching between the sub-text
     * colour and the orange primary colour.
     */
    override fun onSelectStateChange(selected: Boolean) {
        binding.d.setColorFilter(ContextCompat.getColor(this, if (selected) R.color.subTextColor else R.color.colorPrimaryOrange))
    }

    override fun onSendResult(data: Boolean) {
        ToastUtils.showShort(if (data) R.string.send_success else R.string.send_failed)
    }

    /**
     * On confirm, the adapter applies the deletion first and then leaves management mode. Cancel
     * leaves both the selection and the mode unchanged.
     */
    override fun showDeleteConfirmationPrompt() {
        DefaultAlertDialog(this)
                .setMessage(R.string.ensure_delete_selected_items)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) {
                    adapter.decidedSelectedItems()
                    adapter.isMgrMode = false
                }
                .show()
    }

    override fun showEditItemView(fastSendCmd: FastSendCmd2) {
        showEditItemDialog(fastSendCmd)
    }

    override fun showFormatError() {
        ToastUtils.showShort(R.string.error_format)
    }

    override fun showLoading() {
    }

    override fun showNoRecord() {
        binding.c.visibility = View.VISIBLE
    }

    private var isSortMode: Boolean = false
    private var isMgrMode: Boolean = false
    private var toggleAnimator: ValueAnimator? = null

    /**
     * Returning early on an unchanged mode keeps a repeated call from restarting the animation.
     * Entering the mode animates the bottom margin from -60dp up to 0, and leaving it goes from 0
     * down to -60dp. At a density of 2 that is -120px to 0px. Update listeners on the previous
     * animator are removed so that it no longer writes the margin.
     */
    override fun toggleManageView(isMgrMode: Boolean) {
        if (this.isMgrMode == isMgrMode) {
            return
        }
        this.isMgrMode = isMgrMode
        toggleAnimator?.removeAllUpdateListeners()
        toggleAnimator = ValueAnimator.ofInt(if (isMgrMode) -UiUtils.dp2px(60f) else 0, if (isMgrMode) 0 else -UiUtils.dp2px(60f)).apply {
            addUpdateListener {
                binding.f.layoutParams = (binding.f.layoutParams as? LinearLayout.LayoutParams)?.apply {
                    bottomMargin = it.animatedValue as Int
                }
            }
            duration = 200L
            // With a tension of 1, the margin slightly passes its end value before settling on it.
            interpolator = OvershootInterpolator(1f)
            start()        }
        invalidateOptionsMenu()
    }

    /**
     * Every refresh rebuilds the CheckableItem wrappers from the new data, drops the adapter out
     * of management mode, switches the empty view and refreshes the menu, because Sort depends on
     * whether the list is empty.
     */
    override fun updateData(data: List<FastSendCmd2>) {
        list.clear()
        data.forEach {
            list.add(CheckableItem(it))
        }
        adapter.isMgrMode = false
        binding.c.visibility = if (list.isNotEmpty()) View.GONE else View.VISIBLE
        invalidateOptionsMenu()
    }
}
