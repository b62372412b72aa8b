/*
 * Manages the quick-send commands stored for one device's write characteristic. The user can add,
 * edit, sort, select, delete, multi-send, export and import them. The presenter stores and sends
 * the commands, pushes rows into the shared list through updateData, and calls back view methods
 * such as toggleManageView and onSelectStateChange. Export writes the checked rows as encrypted
 * JSON on the executor thread; import reads such a file back through the result launcher
 * registered in onCreate. Around both actions, loadAd preloads a full-screen video or interstitial
 * ad and showAd displays it later, coordinated through the ad, loadingAd and waitingShowAd fields.
 */
package top.valvanix.blehelper.ui.standard.fastsend

import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.ParcelUuid
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import cn.wandersnail.ble.Device
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.util.EncryptUtils
import cn.wandersnail.commons.util.FileUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.internal.api.Api
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.recyclerview.SimpleItemTouchCallback

import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Random

import org.freesdk.easyads.SimpleAdListener
import org.freesdk.easyads.base.IAd
import org.freesdk.easyads.option.FullVideoAdOption
import org.freesdk.easyads.option.InterstitialAdOption
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.contract.FastSendCmdContract
import top.valvanix.blehelper.data.local.entity.FastSendCmd2
import top.valvanix.blehelper.databinding.FastSendCmdActivityBinding
import top.valvanix.blehelper.entity.ActionEvent
import top.valvanix.blehelper.model.AdHelper
import top.valvanix.blehelper.model.PixelBleFastSendCmdModel
import top.valvanix.blehelper.mvp.PixelBleBaseMvpActivity
import top.valvanix.blehelper.presenter.PixelBleFastSendCmdPresenter
import top.valvanix.blehelper.ui.common.adapter.PixelBleFastSendCmdRecyclerAdapter
import top.valvanix.blehelper.ui.common.dialog.LoadingDialog
import top.valvanix.blehelper.ui.common.dialog.PixelBleEditFastSendCmdDialog
import top.valvanix.blehelper.util.Utils

/**
 * Implements the view side of FastSendCmdContract and overrides createPresenter and getLayoutId
 * from the base MVP activity.
 */
class PixelBleFastSendCmdActivity :
    PixelBleBaseMvpActivity<FastSendCmdContract.View, FastSendCmdContract.Presenter, FastSendCmdActivityBinding>(),
    FastSendCmdContract.View {
    /**
     * Backing rows for the adapter. The same instance is handed to the adapter at construction and
     * returned by getData, so updateData refills it in place rather than replacing it.
     */
    private val list = arrayListOf<CheckableItem<FastSendCmd2>>()
    /**
     * Holds the most recent dialog from showEditItemDialog so hideEditItemView can dismiss it.
     */
    private var editFastSendCmdDialog: PixelBleEditFastSendCmdDialog? = null
    /**
     * Assigned only in onCreate's valid-intent branch; doSelect launches it with !! inside a try,
     * so a null launcher makes doSelect return false.
     */
    private var selectFileLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Mirrors the state last passed to toggleManageView; it drives menu visibility and lets
     * toggleManageView ignore repeated calls.
     */
    private var isMgrMode = false
    /**
     * Set by the sort menu item and cleared by the finish item; while true, the add, import and
     * sort entries are hidden.
     */
    private var isSortMode = false
    /**
     * Set by importCmd after ACTION_OPEN_DOCUMENT fails, so the result callback resolves the uri
     * to a file path instead of wrapping it as a DocumentFile.
     */
    private var isOldWaySelectFile = false
    /**
     * Built during field initialization with presenter and list, so the adapter reads the same
     * list instance the activity mutates.
     */
    private val adapter = PixelBleFastSendCmdRecyclerAdapter(presenter, list)
    /**
     * Long-press drag and swipe are switched off in onCreate; the adapter receives the
     * ItemTouchHelper built on this callback.
     */
    private val itemTouchCallback = SimpleItemTouchCallback(adapter)
    /**
     * Kept so a new toggle can strip the previous animator's update listeners before replacing it.
     */
    private var toggleAnimator: ValueAnimator? = null
    /**
     * Passed together with seed to EncryptUtils.encrypt in export and to EncryptUtils.decrypt in
     * parseImport, so a file imports only under the same pair of values it was exported with.
     */
    private val iv = "YOUR_IV_16_CHARS"
    private val seed = "YOUR_KEY_16CHARS"
    /**
     * Ad delivered by the loader's onCreate callback; it is cleared on close or load failure and
     * destroyed in onDestroy.
     */
    private var ad: IAd? = null
    /**
     * True from the start of a load until render success, render failure or load failure, so
     * loadAd does not start a second load.
     */
    private var loadingAd = false
    /**
     * Set when an ad object arrives and cleared by showAd before it tries to display that ad.
     */
    private var waitingShowAd = false
    /**
     * Created on first use; it is shown during export and while an ad is pending, and dismissed by
     * the export result, the ad callbacks or the 3-second timer in showAd.
     */
    private val loadDialog by lazy {
        LoadDialog(this)
    }

    // 可返回
    private var canBack = true

    /**
     * Sets up the list and drag helper, then reads the device and the write service and
     * characteristic UUIDs from the intent; if any of the three is missing, the screen finishes at
     * once.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setSupportActionBar(binding.toolbar)
        setTitle(R.string.fast_send)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.setHasFixedSize(true)
        itemTouchCallback.isLongPressDragEnabled = false
        itemTouchCallback.isItemViewSwipeEnabled = false
        val helper = ItemTouchHelper(itemTouchCallback)
        helper.attachToRecyclerView(binding.recyclerView)
        adapter.itemTouchHelper = helper
        val device = intent.getParcelableExtra<Device>("device")
        val writePuid = intent.getParcelableExtra<ParcelUuid>("writeService")
        val characteristicPuid = intent.getParcelableExtra<ParcelUuid>("writeCharacteristic")
        if (device != null && writePuid != null && characteristicPuid != null) {
            val serviceUuid = writePuid.uuid
            val characteristicUuid = characteristicPuid.uuid
            // The device and UUIDs are given to the presenter before it starts observing data with
            // this activity.
            presenter.setChannel(device, serviceUuid, characteristicUuid)
            presenter.observeDataChange(this)
            // The initial select-all tint and label match the notAllSelected state of
            // onSelectStateChange.
            binding.ivSelectAll.setColorFilter(ContextCompat.getColor(this, R.color.subTextColor))
            binding.tvSelectAll.text = "全选"
            binding.btnDelete.setOnClickListener {
                adapter.deleteSelectedItems()
            }
            binding.btnSelectAll.setOnClickListener {
                adapter.selectAllOrNot()
            }
            binding.btnExport.setOnClickListener {
                export()
            }
            binding.btnMultiSend.setOnClickListener {
                // Collects the ids of checked rows in list order; for example, rows 1 and 3
                // checked give [id1, id3]. The ids are passed as a long array with the same device
                // and UUID extras, so the next screen targets the same characteristic.
                val selectedIds = arrayListOf<Long>()
                list.forEach {
                    if (it.isChecked) {
                        selectedIds.add(it.data.id)
                    }
                }
                if (selectedIds.isEmpty()) {
                    ToastUtils.showShort(R.string.no_item_selected)
                } else {
                    val i = Intent(this, PixelBleMultiFastSendActivity::class.java)
                    i.putExtra("ids", selectedIds.toLongArray())
                    i.putExtra("device", device)
                    i.putExtra("writeService", writePuid)
                    i.putExtra("writeCharacteristic", characteristicPuid)
                    Utils.startActivity(this, i)
                }
            }
            // Handles the picker result. On the GET_CONTENT route the uri is turned into a real
            // path and checked on disk; otherwise it is wrapped as a DocumentFile. An unresolvable
            // uri ends silently, a missing file shows a toast, and an existing file is parsed.
            selectFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == RESULT_OK) {
                    val uri = it.data?.data
                    if (uri != null) {
                        val fileExists = if (isOldWaySelectFile) {
                            val path = FileUtils.getFileRealPath(this, uri)
                            if (path == null) {
                                return@registerForActivityResult
                            } else {
                                FileUtils.isFileExist(path)
                            }
                        } else {
                            val f = DocumentFile.fromSingleUri(this, uri)
                            if (f == null) {
                                return@registerForActivityResult
                            } else {
                                f.exists()
                            }
                        }
                        if (fileExists) {
                            parseImport(uri)
                        } else {
                            ToastUtils.showShort("文件不存在")
                        }
                    }
                }
            }
        } else {
            finish()
        }
    }

    /**
     * Back first leaves manage mode; only outside manage mode does it close the activity.
     */
    override fun onBackPressed() {
        if (adapter.isMgrMode) {
            adapter.isMgrMode = false
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Builds an openable picker intent of any type for the given action, launches it and starts an
     * ad preload. Any exception, such as no activity for the action or a null launcher, yields
     * false so importCmd can try the next route.
     */
    private fun doSelect(action: String): Boolean {
        return try {
            val intent = Intent(action)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            selectFileLauncher!!.launch(intent)
            loadAd()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Gathers the checked rows and wraps them with package and version info. That JSON is
     * encrypted and written as an outer JSON object with type fast_cmds and the ciphertext under
     * data. With nothing checked, only a toast appears.
     */
    private fun export() {
        val exportList = arrayListOf<FastSendCmd2>()
        list.forEach {
            if (it.isChecked) {
                exportList.add(it.data)
            }
        }
        if (exportList.isEmpty()) {
            ToastUtils.showShort(R.string.no_item_selected)
        } else {
            loadAd()
            val map = HashMap<String, Any?>()
            map["items"] = exportList
            // parseImport compares this pkgName with the running package, so a file exported by
            // another package is refused.
            map["pkgName"] = packageName
            map["versionCode"] = AppInfoUtil.getVersionCode(this)
            map["versionName"] = AppInfoUtil.getVersionName(this)
            map["channel"] = AppInfoUtil.getChannel(this)
            map["buildVersion"] = AppInfoUtil.getBuildVersion(this)
            val data = EncryptUtils.encrypt(seed, Api.gson().toJson(map), iv)
            val map1 = HashMap<String, Any?>()
            map1["type"] = "fast_cmds"
            map1["data"] = data
            val json = Api.gson().toJson(map1)

            try {
                // The dialog and any pending ad are shown before the stream is opened; if opening
                // throws, the outer catch dismisses the dialog and reports failure.
                loadDialog.show()
                showAd()
                // The current millisecond time in the name keeps exports made at different moments
                // from overwriting each other.
                val fileName = "fast_cmds_${System.currentTimeMillis()}.txt"
                val os = Utils.openOutputStream(this, "快捷发送", fileName)

                // The write runs on the app executor, and use closes the stream. The result then
                // returns to the UI thread to dismiss the dialog and report either the Downloads
                // path or a failure.
                BleApp.instance.executor.execute {
                    val success = try {
                        BufferedOutputStream(os).use { it.write(json.toByteArray()) }
                        true
                    } catch (e: Exception) {
                        false
                    }
                    runOnUiThread {
                        loadDialog.dismiss()
                        if (success) {
                            DefaultAlertDialog(this)
                                .setTitle("导出成功")
                                .setMessage("文件已导出到：${Environment.DIRECTORY_DOWNLOADS}/${AppInfoUtil.getAppName()}/快捷发送/$fileName")
                                .setPositiveButton(R.string.ok, null)
                                .show()
                        } else {
                            ToastUtils.showShort(R.string.export_fail)
                        }
                    }
                }
            } catch (e: Exception) {
                loadDialog.dismiss()
                ToastUtils.showShort(R.string.export_fail)
            }
        }
    }
    /**
     * Tries ACTION_OPEN_DOCUMENT first, then falls back to ACTION_GET_CONTENT and flags that route
     * for the result handler; the toast appears only when both fail.
     */
    private fun importCmd() {
        val documentPickerOpened = doSelect(Intent.ACTION_OPEN_DOCUMENT)
        if (!documentPickerOpened) {
            isOldWaySelectFile = true
            val succeed = doSelect(Intent.ACTION_GET_CONTENT)
            if (!succeed) {
                ToastUtils.showShort(R.string.miss_sys_components)
            }
        }
    }

    /**
     * Starts a load-only ad when ads are allowed, no ready ad exists and none is loading. A coin
     * flip picks a full video ad if the last one was shown more than 10 * 60 * 1000 = 600000 ms
     * ago; otherwise an interstitial is tried under its own timestamp. For example, heads with a
     * video shown 4 minutes ago falls through to the interstitial check.
     */
    private fun loadAd() {
        if (BleApp.instance.canShowAd() && (ad == null || ad?.isReady() == false)) {
            if (!loadingAd) {
                // An existing ad that is not ready is destroyed before it is replaced.
                ad?.destroy()
                ad = null
                val y = Random().nextBoolean()
                val kv = BleApp.mmkv()
                val l = kv.decodeLong("full_video_ad_showing_millis")
                val c = System.currentTimeMillis() - l > 10 * 60 * 1000
                if (c && y) {
                    loadingAd = true
                    // With isLoadOnly set, the ad is displayed later by showAd, after onCreate has
                    // stored it and set waitingShowAd.
                    AdHelper.showFullVideo(this, FullVideoAdOption().apply {
                        loadingMask = LoadingDialog(this@PixelBleFastSendCmdActivity)
                        isLoadOnly = true
                        listener = object : SimpleAdListener() {
                            // The callbacks keep the activity's ad fields in step, and onShow
                            // records the display time that starts the next 10-minute window for
                            // this ad type.
                            override fun onClose(ad: IAd) {
                                ad.destroy()
                                loadDialog.dismiss()
                                canBack = true
                                this@PixelBleFastSendCmdActivity.ad = null
                            }

                            override fun onCreate(ad: IAd) {
                                this@PixelBleFastSendCmdActivity.ad = ad
                                waitingShowAd = true
                            }

                            override fun onLoadFail(ad: IAd?) {
                                ad?.destroy()
                                canBack = true
                                this@PixelBleFastSendCmdActivity.ad = null
                                waitingShowAd = false
                                loadingAd = false
                            }

                            override fun onRenderFail(ad: IAd) {
                                loadDialog.dismiss()
                                loadingAd = false
                            }

                            override fun onRenderSuccess(ad: IAd) {
                                loadingAd = false
                            }

                            override fun onShow(ad: IAd) {
                                canBack = true
                                loadDialog.dismiss()
                                kv.encode("full_video_ad_showing_millis", System.currentTimeMillis())
                            }
                        }
                    })
                } else {
                    val l = kv.decodeLong("inst_ad_showing_millis")
                    val c = System.currentTimeMillis() - l > 10 * 60 * 1000
                    if (c) {
                        loadingAd = true
                        // Follows the same flow as the video branch but reads and writes the
                        // interstitial timestamp key.
                        AdHelper.showInterstitial(this, InterstitialAdOption().apply {
                            isLoadOnly = true
                            listener = object : SimpleAdListener() {
                                override fun onClose(ad: IAd) {
                                    ad.destroy()
                                    loadDialog.dismiss()
                                    canBack = true
                                    this@PixelBleFastSendCmdActivity.ad = null
                                }

                                override fun onCreate(ad: IAd) {
                                    this@PixelBleFastSendCmdActivity.ad = ad
                                    waitingShowAd = true
                                }

                                override fun onLoadFail(ad: IAd?) {
                                    ad?.destroy()
                                    canBack = true
                                    this@PixelBleFastSendCmdActivity.ad = null
                                    waitingShowAd = false
                                    loadingAd = false
                                }

                                override fun onRenderFail(ad: IAd) {
                                    loadDialog.dismiss()
                                    loadingAd = false
                                }

                                override fun onRenderSuccess(ad: IAd) {
                                    loadingAd = false
                                }

                                override fun onShow(ad: IAd) {
                                    canBack = true
                                    loadDialog.dismiss()
                                    kv.encode("inst_ad_showing_millis", System.currentTimeMillis())
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Runs on the executor. It reads the whole file, requires type fast_cmds, decrypts data with
     * the same seed and iv as export, and requires the decrypted pkgName to equal this package.
     * Any parse or decrypt exception ends in the generic failure toast.
     */
    private fun parseImport(uri: Uri) {
        BleApp.instance.executor.execute {
            val reader = try {
                BufferedReader(InputStreamReader(contentResolver.openInputStream(uri)))
            } catch (e: Exception) {
                ToastUtils.showShort("导入失败")
                return@execute
            }

            try {
                reader.use {
                    val json = it.readText()
                    val obj = JSONObject(json)
                    if ("fast_cmds" == obj.optString("type")) {
                        val encrypt = obj.optString("data")
                        val cmdsJson = EncryptUtils.decrypt(seed, encrypt, iv)
                        val data = JSONObject(cmdsJson)
                        if (data.optString("pkgName") == packageName) {
                            // The !! turns a missing items array into an exception, which the
                            // outer catch reports as a failed import.
                            val items = data.optJSONArray("items")!!
                            for (i in 0 until items.length()) {
                                val item = items.optJSONObject(i)
                                val name = item.optString("name")
                                val encoding = item.optString("encoding")
                                val cmd = item.optString("cmd")
                                // An item needs a non-blank encoding and cmd to be added, while a
                                // blank name still passes; an item with an empty cmd is skipped
                                // without a message.
                                if (encoding.isNotBlank() && cmd.isNotBlank()) {
                                    presenter.add(name, encoding, cmd)
                                }
                            }
                            ToastUtils.showShort("导入成功")
                        } else {
                            ToastUtils.showShort("导入失败，请选择正确的文件")
                        }
                    } else {
                        ToastUtils.showShort("导入失败，请选择正确的文件")
                    }
                }
            } catch (e: Exception) {
                ToastUtils.showShort("导入失败")
            }
        }
    }

    /**
     * Add and import show only in the normal state; sort also needs at least one row; finish shows
     * in manage or sort mode. For example, an empty list in the normal state shows only add and
     * import.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.fast_send, menu)
        menu?.findItem(R.id.menuAdd)?.isVisible =
            !isMgrMode && !isSortMode
        menu?.findItem(R.id.menuImport)?.isVisible =
            !isMgrMode && !isSortMode
        menu?.findItem(R.id.menuSort)?.isVisible =
            !isMgrMode && !isSortMode && list.isNotEmpty()
        menu?.findItem(R.id.menuFinish)?.isVisible =
            isMgrMode || isSortMode
        return super.onCreateOptionsMenu(menu)
    }

    override fun createPresenter(): FastSendCmdContract.Presenter {
        return PixelBleFastSendCmdPresenter(this, PixelBleFastSendCmdModel())
    }

    override fun getLayoutId(): Int {
        return R.layout.fast_send_cmd_activity
    }

    override fun showEditItemView(fastSendCmd: FastSendCmd2) {
        showEditItemDialog(fastSendCmd)
    }

    override fun showNoRecord() {
        binding.noRecordView.visibility = View.VISIBLE
    }

    override fun hideEditItemView() {
        editFastSendCmdDialog?.dismiss()
    }

    /**
     * Ignores a repeated state. Otherwise it slides the manage bar by animating its bottom margin
     * from -60dp to 0 when entering, and back when leaving, over 200 ms with overshoot, then
     * redraws the menu.
     */
    override fun toggleManageView(isMgrMode: Boolean) {
        if (this.isMgrMode == isMgrMode) return
        this.isMgrMode = isMgrMode
        toggleAnimator?.removeAllUpdateListeners()
        toggleAnimator = ValueAnimator.ofInt(
            if (isMgrMode) -UiUtils.dp2px(60f) else 0,
            if (isMgrMode) 0 else -UiUtils.dp2px(60f),
        )
        toggleAnimator?.addUpdateListener {
            val params = binding.manageBar.layoutParams
            val p = params as? LinearLayout.LayoutParams
            p?.bottomMargin = it.animatedValue as Int
            binding.manageBar.layoutParams = p
        }
        toggleAnimator?.duration = 200
        toggleAnimator?.interpolator = OvershootInterpolator(1f)
        toggleAnimator?.start()
        invalidateOptionsMenu()
    }

    override fun onSendResult(result: Boolean) {
        ToastUtils.showShort(
            if (result) R.string.send_success else R.string.send_failed
        )
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun showFormatError() {
        ToastUtils.showShort(R.string.error_format)
    }

    /**
     * OK commits the deletion through adapter.decidedSelectedItems and leaves manage mode; cancel
     * keeps the current selection.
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

    /**
     * Rebuilds the rows from the presenter's data, so every row starts unchecked. It then exits
     * manage mode, shows the empty view only for an empty list and redraws the menu, since the
     * sort entry depends on the row count.
     */
    override fun updateData(data: MutableList<FastSendCmd2>) {
        list.clear()
        data.forEach {
            list.add(CheckableItem(it))
        }
        adapter.isMgrMode = false
        binding.noRecordView.visibility = if (list.isNotEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        invalidateOptionsMenu()
    }

    /**
     * Returns the live list rather than a copy.
     */
    override fun getData(): MutableList<CheckableItem<FastSendCmd2>> {
        return list
    }

    /**
     * Switches the label and tint between select-all and deselect-all, depending on whether some
     * rows are still unchecked.
     */
    override fun onSelectStateChange(notAllSelected: Boolean) {
        if (notAllSelected) {
            binding.ivSelectAll.setColorFilter(ContextCompat.getColor(this, R.color.subTextColor))
            binding.tvSelectAll.text = "全选"
        } else {
            binding.ivSelectAll.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryOrange))
            binding.tvSelectAll.text = "全不选"
        }
    }

    /**
     * Handled ids still fall through to super, and its result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuAdd -> {
                showEditItemDialog(null)
            }

            R.id.menuSort -> {
                isSortMode = true
                adapter.isSortMode = true
                invalidateOptionsMenu()
            }

            // Finish clears manage and sort mode in the adapter and the sort flag here before
            // redrawing the menu.
            R.id.menuFinish -> {
                adapter.isMgrMode = false
                adapter.isSortMode = false
                isSortMode = false
                invalidateOptionsMenu()
            }

            R.id.menuImport -> {
                importCmd()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Posts the command's encoding and value on EventBus under the fill-write-box action, then
     * offers to close this screen so the user can view the filled box.
     */
    override fun fillDataToWriteInput(fastSendCmd: FastSendCmd2) {
        val bundle = Bundle()
        bundle.putString("encoding", fastSendCmd.encoding)
        bundle.putString("value", fastSendCmd.cmd)
        EventBus.getDefault().post(
            ActionEvent("top.valvanix.blehelper.ACTION_FILL_DATA_TO_WRITE_BOX", bundle)
        )
        DefaultAlertDialog(this)
            .setMessage(R.string.data_fill_over_warn_msg)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.view) {
                finish()
            }
            .show()
    }

    /**
     * Each call replaces the stored reference; a null argument opens the dialog for adding, and a
     * command opens it for editing.
     */
    private fun showEditItemDialog(fastSendCmd: FastSendCmd2?) {
        editFastSendCmdDialog = PixelBleEditFastSendCmdDialog(this, presenter, fastSendCmd)
        editFastSendCmdDialog?.show()
    }

    /**
     * On resume, for example after the file picker, an ad that finished loading in the meantime is
     * displayed.
     */
    override fun onResume() {
        super.onResume()
        showAd()
    }

    override fun onDestroy() {
        ad?.destroy()
        super.onDestroy()
    }

    override fun onExists() {
        ToastUtils.showShort(R.string.exist_same_data)
    }

    /**
     * Acts only when an ad is waiting. It shows the ad immediately if ready; otherwise it polls
     * every 50 ms for up to 3000 ms on the executor and shows the ad if it became ready.
     * Separately, after 3 seconds the loading dialog is dismissed and canBack restored. Because
     * waitingShowAd is already cleared, an ad that stays unready is not shown by a later call.
     */
    private fun showAd() {
        if (waitingShowAd && ad != null) {
            waitingShowAd = false
            canBack = false
            loadDialog.show()
            if (ad?.isReady() == true) {
                ad?.show()
            } else {
                BleApp.instance.executor.execute {
                    val startLoading = System.currentTimeMillis()
                    while (System.currentTimeMillis() - startLoading < 3000) {
                        if (ad?.isReady() == true) {
                            break
                        }
                        Thread.sleep(50)
                    }
                    runOnUiThread {
                        if (ad?.isReady() == true) {
                            ad?.show()
                        }
                    }
                }
            }
            binding.recyclerView.postDelayed({
                canBack = true
                loadDialog.dismiss()
            }, 3000)
        }
    }
}
