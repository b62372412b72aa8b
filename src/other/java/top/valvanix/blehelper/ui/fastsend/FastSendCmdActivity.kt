/*
 * Shows the saved quick-send commands for one BLE write channel and lets the user add, edit, sort,
 * delete, multi-send, export and import them. The activity owns a list of CheckableItem wrappers
 * that it shares with the adapter. The presenter refills that list through updateData, and
 * callbacks such as toggleManageView and onSelectStateChange mirror the adapter's state in the
 * toolbar and the bottom manage bar. Import goes through the launcher registered in onCreate, then
 * parseImport reads the file on the app executor and passes each new command to presenter.add. Ads
 * are loaded before picking a file or exporting (loadAd) and shown later by showAd, coordinated
 * through the loadingAd, waitingShowAd and ad fields.
 */
package top.valvanix.blehelper.ui.fastsend

import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.ParcelUuid
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import cn.wandersnail.ble.Device
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.util.CipherUtils
import cn.wandersnail.commons.util.DisplayUtils
import cn.wandersnail.commons.util.FileUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.widget.dialog.MessageDialog
import cn.wandersnail.widget.recyclerview.SimpleItemTouchCallback
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.Random
import org.freesdk.easyads.SimpleAdListener
import org.freesdk.easyads.base.IAd
import org.freesdk.easyads.option.FullVideoAdOption
import org.freesdk.easyads.option.InterstitialAdOption
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.contract.FastSendCmdContract
import top.valvanix.blehelper.data.local.entity.FastSendCmd2
import top.valvanix.blehelper.databinding.FastSendCmdActivityBinding
import top.valvanix.blehelper.entity.ActionEvent
import top.valvanix.blehelper.model.AdHelper
import top.valvanix.blehelper.model.PixelBleFastSendCmdModel
import top.valvanix.blehelper.mvp.BaseMvpActivity
import top.valvanix.blehelper.presenter.PixelBleFastSendCmdPresenter
import top.valvanix.blehelper.ui.common.adapter.PixelBleFastSendCmdRecyclerAdapter
import top.valvanix.blehelper.ui.common.dialog.LoadingDialog
import top.valvanix.blehelper.ui.common.dialog.PixelBleEditFastSendCmdDialog
import top.valvanix.blehelper.util.Utils

/**
 * 快捷发送界面
 */
class FastSendCmdActivity : BaseMvpActivity<FastSendCmdContract.View, FastSendCmdContract.Presenter,
        FastSendCmdActivityBinding>(), FastSendCmdContract.View {
    /**
     * The single backing list, handed by reference to the adapter and returned by getData;
     * updateData clears and refills it in place, so the adapter never needs a new list instance.
     */
    private val list = arrayListOf<CheckableItem<FastSendCmd2>>()

    override fun getData(): MutableList<CheckableItem<FastSendCmd2>> = list

    private val adapter = PixelBleFastSendCmdRecyclerAdapter(presenter, list)
    private val itemTouchCallback: SimpleItemTouchCallback = SimpleItemTouchCallback(adapter)
    /**
     * Kept so the listeners of a previous toggle animation can be removed before a new one starts.
     */
    private var toggleAnimator: ValueAnimator? = null
    private var editFastSendCmdDialog: PixelBleEditFastSendCmdDialog? = null
    /**
     * Local copies of the adapter's modes, read by onCreateOptionsMenu to decide which menu items
     * are visible.
     */
    private var isMgrMode = false
    private var isSortMode = false
    /**
     * Selects which existence check the picker result uses; it is set to true only when
     * ACTION_OPEN_DOCUMENT could not be launched.
     */
    private var isOldWaySelectFile = false
    private lateinit var selectFileLauncher: ActivityResultLauncher<Intent>
    /**
     * Passed together with seed to CipherUtils.decrypt when reading the JSON import format.
     */
    private val iv = "dotA1PRp0tMTzM0a"
    private val seed = "HiU5z4uLWtbcPvR2"
    private val loadDialog: LoadDialog by lazy { LoadDialog(this) }
    /**
     * loadingAd blocks a second load while one is in flight; waitingShowAd marks an ad that was
     * created but not yet shown.
     */
    private var loadingAd = false
    private var waitingShowAd = false
    private var ad: IAd? = null
    /**
     * Set false while showAd is presenting an ad, and set back to true on close, load failure,
     * show, or after the 3 s timeout in showAd.
     */
    private var canBack = true

    override fun getLayoutId(): Int = AppResources.LayoutRes.fast_send_cmd_activity

    /**
     * In management mode the first back press only leaves that mode; a later press closes the
     * screen.
     */
    override fun onBackPressed() {
        if (adapter.isMgrMode()) {
            adapter.setMgrMode(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setSupportActionBar(binding.toolbar)
        title = "自定义按键"

        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.setHasFixedSize(true)

        // Swipe and long-press drag are turned off, so dragging can only start through the helper
        // given to the adapter below.
        itemTouchCallback.setItemViewSwipeEnabled(false)
        itemTouchCallback.setLongPressDragEnabled(false)
        val itemTouchHelper = ItemTouchHelper(itemTouchCallback)
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)
        adapter.setItemTouchHelper(itemTouchHelper)

        // All three extras are required; if any one is missing the activity finishes before the
        // presenter gets a channel or starts observing data.
        val device: Device? = intent.getParcelableExtra("device")
        val serviceUuid: ParcelUuid? = intent.getParcelableExtra("writeService")
        val characteristicUuid: ParcelUuid? =
            intent.getParcelableExtra("writeCharacteristic")
        if (device == null || serviceUuid == null || characteristicUuid == null) {
            finish()
            return
        }
        presenter.setChannel(device, serviceUuid.uuid, characteristicUuid.uuid)
        presenter.observeDataChange(this)

        // Starts the select-all button in the same grey "全选" state that onSelectStateChange(true)
        // sets.
        binding.ivSelectAll.setColorFilter(ContextCompat.getColor(this@FastSendCmdActivity, AppResources.ColorRes.subTextColor))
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
        // Collects the IDs of checked items in list order. With nothing checked it shows a toast
        // and starts nothing; otherwise the device and UUIDs are forwarded under the same extra
        // names this activity received.
        binding.btnMultiSend.setOnClickListener {
            // 多重发送
            val selectedIds = mutableListOf<Long>()
            list.forEach {
                if (it.isChecked()) {
                    selectedIds.add(it.data.id)
                }
            }
            if (selectedIds.isEmpty()) {
                ToastUtils.showRes(AppResources.StringRes.no_item_selected)
                return@setOnClickListener
            }
            val intent = Intent(this, MultiFastSendActivity::class.java)
                .apply {
                    putExtra("ids", selectedIds.toLongArray())
                    putExtra("device", device)
                    putExtra("writeService", serviceUuid)
                    putExtra("writeCharacteristic", characteristicUuid)
                }
            Utils.startActivity(this, intent)
        }
        // Both picker paths check that the file exists before parseImport reads it through the
        // URI. Cancelled results, a null URI, a null path or a null DocumentFile end silently with
        // no message.
        selectFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                val uri = it.data?.data
                if (uri != null) {
                    if (isOldWaySelectFile) {
                        // 通过旧方式选择
                        val path = FileUtils.getPathFromUri(this, uri)
                        if (path != null) {
                            val file = File(path)
                            if (file.exists()) {
                                parseImport(uri)
                            } else {
                                ToastUtils.showText("文件不存在")
                            }
                        }
                    } else {
                        // 通过SAF选择
                        val df = DocumentFile.fromSingleUri(this, uri)
                        if (df != null) {
                            if (df.exists()) {
                                parseImport(uri)
                            } else {
                                ToastUtils.showText("文件不存在")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Add, Import and Sort appear only outside management and sort mode, and Sort also needs a
     * non-empty list; Finish appears only inside one of those modes. Rebuilt through
     * invalidateOptionsMenu whenever those flags or the list change.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(AppResources.MenuRes.fast_send, menu)
        menu?.findItem(AppResources.IdRes.menuAdd)?.isVisible = !isMgrMode && !isSortMode
        menu?.findItem(AppResources.IdRes.menuImport)?.isVisible = !isMgrMode && !isSortMode
        menu?.findItem(AppResources.IdRes.menuSort)?.isVisible = !isMgrMode && !isSortMode && list.isNotEmpty()
        menu?.findItem(AppResources.IdRes.menuFinish)?.isVisible = isMgrMode || isSortMode
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        ad?.destroy()
        super.onDestroy()
    }

    /**
     * Called when a command being saved already exists.
     */
    override fun onExists() {
        ToastUtils.showRes(AppResources.StringRes.exist_same_data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            AppResources.IdRes.menuAdd -> {
                showEditItemDialog(null)
            }
            // Finish leaves both modes. isSortMode is reset here directly, while isMgrMode changes
            // only inside toggleManageView.
            AppResources.IdRes.menuFinish -> {
                adapter.setMgrMode(false)
                adapter.setSortMode(false)
                isSortMode = false
                invalidateOptionsMenu()
            }
            AppResources.IdRes.menuSort -> {
                isSortMode = true
                adapter.setSortMode(true)
                invalidateOptionsMenu()
            }
            AppResources.IdRes.menuImport -> {
                // Removes the brackets from the collection's string form for display, so "[A, B]"
                // becomes "A, B".
                val charsets = Utils.supportedCharsets.toString().replace("[", "").replace("]", "")
                AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(
                        "导入格式：\n\n" +
                                "名称,hex,数据\n" +
                                "名称,utf-8,数据\n\n" +
                                "每行一条命令，名称、编码格式和数据以英文逗号隔开，中间不能带空格。" +
                                "支持编码：$charsets")
                    .setPositiveButton("确定") { _, _ ->
                        importCmd()
                    }
                    .show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Shows an ad that finished loading while the file picker or another screen was in front;
        // showAd does nothing unless one is waiting.
        showAd()
    }

    /**
     * selected=true puts the button in grey "全选"; false puts it in orange "全不选".
     */
    override fun onSelectStateChange(selected: Boolean) {
        if (selected) {
            binding.ivSelectAll.setColorFilter(ContextCompat.getColor(
                this@FastSendCmdActivity, AppResources.ColorRes.subTextColor))
            binding.tvSelectAll.text = "全选"
        } else {
            binding.ivSelectAll.setColorFilter(ContextCompat.getColor(
                this@FastSendCmdActivity, AppResources.ColorRes.colorPrimaryOrange))
            binding.tvSelectAll.text = "全不选"
        }
    }

    override fun onSendResult(success: Boolean) {
        ToastUtils.showRes(if (success) AppResources.StringRes.send_success else AppResources.StringRes.send_failed)
    }

    override fun showDeleteConfirmationPrompt() {
        // Confirming calls decidedSelectedItems on the adapter first and then leaves management
        // mode.
        MessageDialog(this)
            .setMessageRes(AppResources.StringRes.ensure_delete_selected_items)
            .setNegativeButton(AppResources.StringRes.cancel, null)
            .setPositiveButton(AppResources.StringRes.ok) { adapter.decidedSelectedItems(); adapter.setMgrMode(false) }
            .show()
    }

    override fun showEditItemView(fastSendCmd: FastSendCmd2) {
        showEditItemDialog(fastSendCmd)
    }

    override fun showFormatError() {
        ToastUtils.showRes(AppResources.StringRes.error_format)
    }

    override fun showNoRecord() {
        binding.noRecordView.visibility = View.VISIBLE
    }

    /**
     * The early return stops the same state from restarting the animation. The manage bar's
     * bottomMargin slides between -60dp (hidden) and 0: entering goes from -60dp to 0, and leaving
     * goes from 0 to -60dp. The overshoot interpolator makes it pass the target briefly.
     */
    override fun toggleManageView(isMgrMode: Boolean) {
        if (this.isMgrMode == isMgrMode) {
            return
        }
        this.isMgrMode = isMgrMode
        // Once its update listeners are removed, an animator that is still running no longer
        // writes margins that conflict with the new one.
        toggleAnimator?.removeAllUpdateListeners()
        toggleAnimator = ValueAnimator.ofInt(
            if (isMgrMode) -DisplayUtils.dpToPx(60f) else 0,
            if (isMgrMode.not()) -DisplayUtils.dpToPx(60f) else 0
        ).apply {
            addUpdateListener { animation ->
                binding.manageBar.layoutParams = (binding.manageBar.layoutParams as? LinearLayout.LayoutParams)
                    ?.apply {
                        bottomMargin = animation.animatedValue as Int
                    }
            }
            duration = 200
            interpolator = OvershootInterpolator(1.0f)
        }
        toggleAnimator?.start()
        invalidateOptionsMenu()
    }

    /**
     * Wraps every command in a new CheckableItem, so earlier check states are dropped. It also
     * leaves management mode and switches between the list and the empty view.
     */
    override fun updateData(data: MutableList<FastSendCmd2>) {
        list.clear()
        data.forEach {
            list.add(CheckableItem(it))
        }
        adapter.setMgrMode(false)
        binding.noRecordView.visibility = if (list.isNotEmpty()) View.GONE else View.VISIBLE
        invalidateOptionsMenu()
    }

    /**
     * 填入数据到主界面的发送框中
     */
    override fun fillDataToWriteInput(fastSendCmd: FastSendCmd2) {
        // Sends the encoding and data under the keys "encoding" and "value" through EventBus, then
        // offers to close this screen so the filled input can be seen.
        val b = Bundle()
        b.putString("encoding", fastSendCmd.encoding)
        b.putString("value", fastSendCmd.cmd)
        EventBus.getDefault().post(ActionEvent("top.valvanix.blehelper.ACTION_FILL_DATA_TO_WRITE_BOX", b))
        MessageDialog(this)
            .setMessageRes(AppResources.StringRes.data_fill_over_warn_msg)
            .setNegativeButton(AppResources.StringRes.cancel, null)
            .setPositiveButton(AppResources.StringRes.view) { finish() }
            .show()
    }

    override fun hideEditItemView() {
        editFastSendCmdDialog?.dismiss()
    }

    override fun createPresenter() = PixelBleFastSendCmdPresenter(this, PixelBleFastSendCmdModel())

    override fun hideLoading() {}

    override fun showLoading() {}

    /**
     * Tries the storage access framework picker first. If that launch throws, it falls back to
     * ACTION_GET_CONTENT and marks the result for the path-based check, and if both fail it shows
     * a toast.
     */
    private fun importCmd() {
        if (!doSelect(Intent.ACTION_OPEN_DOCUMENT)) {
            // 旧方式选择
            isOldWaySelectFile = true
            if (!doSelect(Intent.ACTION_GET_CONTENT)) {
                ToastUtils.showRes(AppResources.StringRes.miss_sys_components)
            }
        }
    }

    /**
     * Returns true only if launching did not throw. An ad load starts at the same time, so it may
     * be ready for showAd when onResume runs after the picker returns.
     */
    private fun doSelect(action: String): Boolean {
        try {
            val intent = Intent(action)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            selectFileLauncher.launch(intent)
            loadAd()
            return true
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Builds newline-separated "name,encoding,cmd" lines from the checked items, the same format
     * the plain-text branch of parseImport reads. For example, two checked items give
     * "a,hex,01\nb,utf-8,hi", because the newline is added only before entries after the first.
     */
    private fun export() {
        var newCmds = ""
        list.forEach {
            if (it.isChecked()) {
                newCmds += if (newCmds.isEmpty()) {
                    "${it.data.name},${it.data.encoding},${it.data.cmd}"
                } else {
                    "\n${it.data.name},${it.data.encoding},${it.data.cmd}"
                }
            }
        }
        if (newCmds.isEmpty()) {
            ToastUtils.showRes(AppResources.StringRes.no_item_selected)
            return
        }
        loadAd()
        try {
            loadDialog.show()
            showAd()
            // The millisecond timestamp in the file name gives each export its own name. A failure
            // to open the stream lands in the outer catch; a failure while writing on the executor
            // leaves st false.
            val backupName = "fast_cmds_${System.currentTimeMillis()}.txt"
            val os = Utils.openOutputStream(
                this@FastSendCmdActivity, "快捷发送", backupName)
            BleApp.instance.executor.execute {
                var st = false
                try {
                    val bos = BufferedOutputStream(os)
                    bos.write(newCmds.toByteArray(Charsets.UTF_8))
                    bos.close()
                    st = true
                } catch (e: java.lang.Exception) {
                }
                // The result is reported back on the UI thread. The path shown is built from these
                // fixed strings, not read from the stream.
                runOnUiThread {
                    loadDialog.dismiss()
                    if (st) {
                        MessageDialog(this)
                            .setTitle("导出成功")
                            .setMessage("文件已导出到：${Environment.DIRECTORY_DOWNLOADS}/${AppInfoUtil.getAppName()}/快捷发送/$backupName")
                            .setPositiveButton(AppResources.StringRes.ok, null)
                            .show()
                    } else {
                        ToastUtils.showRes(AppResources.StringRes.export_fail)
                    }
                }
            }
        } catch (e: Exception) {
            loadDialog.dismiss()
            ToastUtils.showRes(AppResources.StringRes.export_fail)
        }
    }

    /**
     * Returns early when ads are not allowed, an ad is already ready, or a load is in progress.
     * Otherwise it drops an unready ad and flips a coin. A full-screen video loads only if the
     * coin is true and the last video was shown more than 600000 ms ago; otherwise an interstitial
     * loads if its own last show is older than that. For example, with a video shown 5 minutes
     * ago, a true coin still falls through to the interstitial check.
     */
    private fun loadAd() {
        if (BleApp.instance.canShowAd()) {
            if (ad != null && ad?.isReady() == true) {
                return
            }
            if (loadingAd) {
                return
            }
            // 二选一
            ad?.destroy()
            ad = null
            val showFirst = Random().nextBoolean()
            val kv = BleApp.mmkv()
            // An absent key reads as 0, so until a first video has been shown the 10-minute check
            // passes.
            val lastTime = kv.decodeLong("full_video_ad_showing_millis")
            if (System.currentTimeMillis() - lastTime > 10 * 60 * 1000 && showFirst) {
                // 视频
                val opt = FullVideoAdOption()
                opt.setLoadingMask(LoadingDialog(this))
                // Load-only means the ad is not shown here; showAd shows it later once
                // waitingShowAd is set.
                opt.setLoadOnly(true)
                opt.setListener(object : SimpleAdListener() {
                    override fun onClose(ad: IAd) {
                        ad.destroy()
                        loadDialog.dismiss()
                        canBack = true
                        this@FastSendCmdActivity.ad = null
                    }

                    // The created ad is stored and marked as waiting, which is what showAd checks
                    // before presenting anything.
                    override fun onCreate(ad: IAd) {
                        this@FastSendCmdActivity.ad = ad
                        waitingShowAd = true
                    }

                    // Clears every ad flag so a later loadAd call can try again.
                    override fun onLoadFail(ad: IAd?) {
                        ad?.destroy()
                        canBack = true
                        this@FastSendCmdActivity.ad = null
                        waitingShowAd = false
                        loadingAd = false
                    }

                    override fun onRenderFail(ad: IAd) {
                        loadingAd = false
                        loadDialog.dismiss()
                    }

                    override fun onRenderSuccess(ad: IAd) {
                        loadingAd = false
                    }

                    // The stored show time drives the 10-minute cooldown checked in loadAd.
                    override fun onShow(ad: IAd) {
                        canBack = true
                        loadDialog.dismiss()
                        kv.encode("full_video_ad_showing_millis", System.currentTimeMillis())
                    }
                })
                loadingAd = true
                AdHelper.showFullVideo(this, opt)
                return
            }
            val lastTime2 = kv.decodeLong("inst_ad_showing_millis")
            if (System.currentTimeMillis() - lastTime2 > 10 * 60 * 1000) {
                // 插屏
                val opt2 = InterstitialAdOption()
                opt2.setLoadOnly(true)
                opt2.setListener(object : SimpleAdListener() {
                    override fun onClose(ad: IAd) {
                        ad.destroy()
                        loadDialog.dismiss()
                        canBack = true
                        this@FastSendCmdActivity.ad = null
                    }

                    override fun onCreate(ad: IAd) {
                        this@FastSendCmdActivity.ad = ad
                        waitingShowAd = true
                    }

                    // Clears the same flags as the video listener so the next loadAd can retry.
                    override fun onLoadFail(ad: IAd?) {
                        canBack = true
                        this@FastSendCmdActivity.ad = null
                        waitingShowAd = false
                        loadingAd = false
                    }

                    override fun onRenderFail(ad: IAd) {
                        loadingAd = false
                        loadDialog.dismiss()
                    }

                    override fun onRenderSuccess(ad: IAd) {
                        loadingAd = false
                    }

                    override fun onShow(ad: IAd) {
                        canBack = true
                        loadDialog.dismiss()
                        kv.encode("inst_ad_showing_millis", System.currentTimeMillis())
                    }
                })
                loadingAd = true
                AdHelper.showInterstitial(this, opt2)
            }
        }
    }

    /**
     * Runs on the app executor. The content is parsed as JSON first, and if that throws it is read
     * as plain "name,encoding,data" lines.
     */
    private fun parseImport(uri: Uri) {
        BleApp.instance.executor.execute {
            try {
                BufferedReader(InputStreamReader(contentResolver.openInputStream(uri))).use { reader ->
                    val cs = reader.readText()
                    val jsonObj = try {
                        JSONObject(cs)
                    } catch (e: Exception) {
                        // 纯文本格式（名称,编码,命令）
                        cs.trimEnd('\n').split("\n").forEach { line ->
                            val arr = line.split(",")
                            if (arr.size < 3) {
                                ToastUtils.showText("导入失败，请选择正确格式的文件")
                                return@use
                            }
                            val name = arr[0]
                            val encoding = arr[1]
                            // The data is everything after the second comma, so commas inside the
                            // data are kept. For example, "led,hex,01,02" gives offset 3+3+2=8 and
                            // cmd "01,02".
                            val cmd = line.substring(arr[0].length + arr[1].length + 2)
                            // 如果数据不是有效的，则跳过
                            if (!Utils.supportedCharsets.contains(encoding)) {
                                return@forEach
                            }
                            if (cmd.isBlank()) {
                                return@forEach
                            }
                            // 目前认为，完全相同的不能导入
                            var has = false
                            list.forEach {
                                if (it.data.encoding == encoding && it.data.cmd == cmd) {
                                    has = true
                                    return@forEach
                                }
                            }
                            if (has.not()) {
                                presenter.add(name, encoding, cmd)
                            }
                        }
                        ToastUtils.showText("导入成功")
                        return@use
                    }
                    // The JSON form must carry type "fast_cmds". Its "data" field decrypts to a
                    // second JSON object whose pkgName must equal this app's package name.
                    if (jsonObj.optString("type") != "fast_cmds") {
                        ToastUtils.showText("导入失败，请选择正确的文件")
                        return@use
                    }
                    val data = jsonObj.optString("data")
                    val originJsonStr = CipherUtils.decrypt(seed, data, iv)
                    val obj = JSONObject(originJsonStr)
                    if (obj.optString("pkgName") != packageName) {
                        ToastUtils.showText("导入失败，请选择正确的文件")
                        return@use
                    }
                    // Items with blank encoding or data are skipped. Unlike the text format, the
                    // encoding is not checked against supportedCharsets here.
                    val jsonArray = obj.optJSONArray("items")
                    for (i in 0 until jsonArray.length()) {
                        val jsonObj1 = jsonArray.optJSONObject(i)
                        val name = jsonObj1.optString("name")
                        val encoding = jsonObj1.optString("encoding")
                        val cmd = jsonObj1.optString("cmd")
                        // 如果数据不是有效的，则跳过
                        if (encoding.isBlank() || cmd.isBlank()) {
                            continue
                        }
                        // 目前认为，完全相同的不能导入
                        var has = false
                        list.forEach {
                            if (it.data.encoding == encoding && it.data.cmd == cmd) {
                                has = true
                                return@forEach
                            }
                        }
                        if (has.not()) {
                            presenter.add(name, encoding, cmd)
                        }
                    }
                    ToastUtils.showText("导入成功")
                }
            } catch (e: Exception) {
                ToastUtils.showText("导入失败")
            }
        }
    }

    /**
     * Acts only on an ad that was created and not yet shown. It shows the load dialog and sets
     * canBack false, then shows the ad at once if it is ready. Otherwise the executor polls every
     * 50 ms for up to 3 s and shows the ad on the UI thread if it became ready. In both cases the
     * dialog is dismissed and canBack restored 3 s later.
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
                    val start = System.currentTimeMillis()
                    // 最多等待3秒
                    while (System.currentTimeMillis() - start < 3000) {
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

    /**
     * A new dialog is created on every call, with null for adding or an existing command for
     * editing. The reference is kept so hideEditItemView can dismiss it.
     */
    private fun showEditItemDialog(cmd: FastSendCmd2?) {
        editFastSendCmdDialog = PixelBleEditFastSendCmdDialog(this, presenter, cmd)
        editFastSendCmdDialog?.show()
    }
}
