/*
 * Runs the peripheral-mode screen. On creation it reads five UUID and value extras from the
 * launching Intent, asks for the advertise permission when needed, and then passes those extras to
 * PeripheralModeViewModel.init. The activity observes the view model's connected-device list and
 * refresh events to toggle an empty-state animation and to redraw the realtime log list from
 * viewModel.logs. That log list feeds three consumers: a long-press dialog of nearby entries, a
 * share file written to the cache directory, and an export into a user-picked document tree
 * through onActivityResult. Back presses go through an exit dialog whose confirm button releases
 * the view model before finishing.
 */
package cn.wandersnail.bleutility.ui.standard.peripheral

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.documentfile.provider.DocumentFile
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.databinding.PeripheralModeActivityBinding
import cn.wandersnail.bleutility.ui.common.adapter.RealtimeLogListAdapter
import cn.wandersnail.bleutility.ui.common.dialog.SelectableTextDialog
import cn.wandersnail.bleutility.ui.standard.BaseBindingActivity
import cn.wandersnail.bleutility.ui.standard.others.ExitAlertDialog
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.helper.PermissionsRequester2
import cn.wandersnail.commons.util.DateUtils
import cn.wandersnail.commons.util.SysShareUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.internal.entity.EventObserver
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import com.tencent.mmkv.MMKV
import io.reactivex.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.File
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import top.valvanix.blehelper.R

class PeripheralModeActivity : BaseBindingActivity<PeripheralModeViewModel, PeripheralModeActivityBinding>() {
    private var exitAlertDialog: ExitAlertDialog? = null
    private var selectableTextDialog: SelectableTextDialog? = null
    /**
     * Created on first use and shared by export and share; it is shown before a write starts and
     * dismissed on the UI thread when the write ends.
     */
    private val loadDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadDialog(this)
    }
    /**
     * Assigned in onCreate with the view model, so the settings menu entry depends on onCreate
     * having run first.
     */
    private lateinit var settingsDialog: SettingsDialog
    private val permissionsRequester by lazy { PermissionsRequester2(this) }

    override fun getLayoutId() = R.layout.peripheral_mode_activity

    override fun getViewModelClass() = PeripheralModeViewModel::class.java

    /**
     * Guards share and export: when viewModel.logs is empty it shows the no_log toast and returns
     * false, so neither writer produces an empty file.
     */
    private fun hasLog(): Boolean {
        if (viewModel.logs.isEmpty()) {
            ToastUtils.showShort(R.string.no_log)
            return false
        }
        return true
    }

    companion object {
        /**
         * Ties the document-tree picker started from the export menu to the branch handled in
         * onActivityResult.
         */
        private const val REQUEST_CODE_EXPORT_LOG = 100
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked tree URI becomes a DocumentFile, and a text/plain file is created in it. The
        // file name is the app name, then "_peripheral_mode_log_", then a 14-digit yyyyMMddHHmmss
        // stamp. Each log entry is written as "HH:mm:ss.SSS> content" plus a newline. Any other
        // request code, or a result that is not OK, does nothing here.
        if (requestCode == REQUEST_CODE_EXPORT_LOG) {
            if (resultCode == RESULT_OK) {
                data?.data?.let {
                    val bakDir: DocumentFile? = try {
                        DocumentFile.fromTreeUri(this, it)
                    } catch (e: Exception) {
                        // 无法打开所选目录时提示
                        Utils.showFolderOpenFailedDialog(this)
                        return
                    }
                    // A null DocumentFile, or one without write access, ends with the export_fail
                    // and no_write_permission toast. If createFile returns null, the let block is
                    // skipped and nothing is shown.
                    if (bakDir != null && bakDir.canWrite()) {
                        val fileName = "${AppInfoUtil.getAppName()}_peripheral_mode_log_${
                            SimpleDateFormat(
                                "yyyyMMddHHmmss", Locale.ENGLISH
                            ).format(System.currentTimeMillis())
                        }.txt"
                        bakDir.createFile("text/plain", fileName)?.let { file ->
                            loadDialog.show()
                            var os: OutputStream? = null
                            try {
                                // A failure to open the stream is swallowed here, so the null
                                // check below reports it as a missing write permission.
                                os = MyApplication.instance.contentResolver.openOutputStream(file.uri)
                            } catch (ignore: Exception) {
                            }
                            if (os == null) {
                                loadDialog.dismiss()
                                ToastUtils.showShort("${getString(R.string.export_fail)}: ${getString(R.string.no_write_permission)}")
                                return
                            }
                            var result = false
                            // result stays false unless every entry was written and the stream
                            // closed, so any exception inside the scheduled block leads to the
                            // plain export_fail toast.
                            Schedulers.d().scheduleDirect {
                                try {
                                    BufferedOutputStream(os).use { bos ->
                                    viewModel.logs.forEach { item ->
                                        bos.write(
                                            "${
                                                SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(item.time)
                                            }> ${item.content}\n".toByteArray()
                                        )
                                    }
                                    bos.close()
                                    result = true
                                    }
                                } catch (ex: Exception) {
                                }
                                // The dialog and toast calls are posted back with runOnUiThread
                                // because this code runs inside the scheduleDirect block.
                                runOnUiThread {
                                    loadDialog.dismiss()
                                    val msg: String = if (result) {
                                        "${getString(R.string.export_success)}: ${file.name}"
                                    } else {
                                        getString(R.string.export_fail)
                                    }
                                    ToastUtils.showShort(msg)
                                }
                            }
                        }
                    } else {
                        ToastUtils.showShort("${getString(R.string.export_fail)}: ${getString(R.string.no_write_permission)}")
                    }
                }
            }
        }
    }

    /**
     * Writes the whole log to a timestamped file in cacheDir and hands it to
     * SysShareUtils.shareFile. Whether the file exists afterwards is the success signal.
     */
    private fun shareLog() {
        loadDialog.show()
        Schedulers.d().scheduleDirect {
            val time = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(System.currentTimeMillis())
            val file = File(cacheDir, "${AppInfoUtil.getAppName()}_peripheral_mode_log_$time.txt")
            // Any file already at this name is deleted before writing.
            if (file.exists()) {
                file.delete()
            }
            try {
                BufferedOutputStream(file.outputStream()).use { bos ->
                    viewModel.logs.forEach {
                        bos.write("${SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(it.time)}> ${it.content}\n".toByteArray())
                    }
                    bos.close()
                }
            } catch (e: Exception) {
                // A failed write deletes the partial file, so the later exists() check falls
                // through to the sharing_failed toast.
                file.delete()
            }
            runOnUiThread {
                loadDialog.dismiss()
                if (file.exists()) {
                    SysShareUtils.shareFile(this@PeripheralModeActivity, getString(R.string.share), file)
                } else {
                    ToastUtils.showShort(R.string.sharing_failed)
                }
            }
        }
    }

    /**
     * Does not call super, so back never closes the screen directly. Leaving happens only through
     * the exit dialog's positive button.
     */
    override fun onBackPressed() {
        exitAlertDialog?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        binding.viewModel = viewModel
        exitAlertDialog = ExitAlertDialog(this).apply {
            setNegativeText(R.string.cancel)
            setPositiveText(R.string.exit)
            setPositiveClickListener {
                // release runs before finish, and only on this confirmed exit path.
                viewModel.release()
                finish()
            }
        }
        settingsDialog = SettingsDialog(this, viewModel)
        // All five extras must be present. Each is passed with !!, so a missing one throws
        // NullPointerException when init is reached.
        val adServiceUuid = intent.getStringExtra("ad_service_uuid")
        val serviceUuid = intent.getStringExtra("service_uuid")
        val characteristicUuid = intent.getStringExtra("characteristic_uuid")
        val characteristicValue = intent.getStringExtra("characteristic_value")
        val notifyValue = intent.getStringExtra("notify_value")
        // The requester's callback runs init only when its list is empty. A non-empty list stores
        // the current time under deny_advertising_permission_time, the same key the deny button
        // writes.
        permissionsRequester.setCallback {
            if (it.isEmpty()) {
                viewModel.init(adServiceUuid!!, serviceUuid!!, characteristicUuid!!, characteristicValue!!, notifyValue!!)
            } else {
                MMKV.defaultMMKV().encode("deny_advertising_permission_time", System.currentTimeMillis())
            }
        }
        // BLUETOOTH_ADVERTISE exists only from API 31 (VERSION_CODES.S). On older versions, or
        // when the permission is already granted, init runs at once in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !permissionsRequester.hasPermissions(
                mutableListOf(Manifest.permission.BLUETOOTH_ADVERTISE)
            )
        ) {
            val lastDesc = MMKV.defaultMMKV().decodeLong("deny_advertising_permission_time")
            // If the stored denial time falls on the same calendar date as now, only the toast
            // appears and init is not called. The screen then stays without advertising until a
            // prompt on a later day is accepted.
            if (DateUtils.isSame(Calendar.DATE, System.currentTimeMillis(), lastDesc)) {
                ToastUtils.showShort("APP未获得蓝牙广播权限，无法开启外围模式")
            } else {
                // The dialog cannot be cancelled, so the user must choose. Deny records the
                // current time, which suppresses this dialog until the date changes. Authorize
                // starts the request, and its result reaches the callback above.
                DefaultAlertDialog(this)
                    .setTitle("权限申请")
                    .setMessage("蓝牙广播权限是开启外围模式的必需权限，否则无法被其他蓝牙设备搜索到，应用需要先获取此权限，请授权")
                    .setNegativeButton(R.string.deny) {
                        MMKV.defaultMMKV().encode("deny_advertising_permission_time", System.currentTimeMillis())
                    }
                    .setPositiveButton("立即授权") {
                        permissionsRequester.checkAndRequest(mutableListOf(Manifest.permission.BLUETOOTH_ADVERTISE))
                    }
                    .setCancelable(false)
                    .show()
            }
        } else {
            viewModel.init(adServiceUuid!!, serviceUuid!!, characteristicUuid!!, characteristicValue!!, notifyValue!!)
        }
        // Views are touched only while the activity is neither finishing nor destroyed. An empty
        // list shows and animates the no-device layout. A non-empty list hides that layout and may
        // reveal the log-selection tip.
        viewModel.connectedDevices.observe(this) { devices ->
            if (!isFinishing && !isDestroyed) {
                if (devices.isEmpty()) {
                    binding.noDeviceLayout.visibility = View.VISIBLE
                    binding.noDeviceLayout.startAnim()
                } else {
                    binding.noDeviceLayout.visibility = View.GONE
                    binding.noDeviceLayout.stopAnim()
                    // The flag is stored before the tip becomes visible, so the tip appears at
                    // most once across launches, even if the user never taps the dismiss button.
                    if (!MMKV.defaultMMKV().decodeBool("to_enter_log_selection_tip_shown")) {
                        MMKV.defaultMMKV().encode("to_enter_log_selection_tip_shown", true)
                        binding.layoutToEnterLogSelectTip.visibility = View.VISIBLE
                    }
                }
            }
        }
        binding.noDeviceLayout.startAnim()
        val adapter = RealtimeLogListAdapter(this)
        binding.lv.adapter = adapter
        // Each refresh rebuilds the adapter from viewModel.logs. The list scrolls to the last row
        // only when autoScroll's value, which must be non-null, is true and the count changed. For
        // example, with 12 rows before and 13 logs now, row 12 is selected.
        viewModel.refreshUiEvent.observe(this, EventObserver {
            if (!isFinishing && !isDestroyed) {
                val oldCount = adapter.count
                adapter.clear(false)
                adapter.addAll(viewModel.logs)
                if (viewModel.autoScroll.value!! && oldCount != viewModel.logs.size) {
                    binding.lv.setSelection(adapter.count - 1)
                }
            }
        })
        binding.lv.setOnItemLongClickListener { _, _, position, _ ->
            showSelectDialog(position)
            // Returning true consumes the long press.
            true
        }
        binding.tvGotIt.setOnClickListener {
            binding.layoutToEnterLogSelectTip.visibility = View.GONE
        }
    }

    /**
     * Builds a window of up to seven entries centred on the pressed row and clamped to the list.
     * Position 1 in 5 logs gives indices 0..4, and position 10 in 20 logs gives 7..13. The
     * displayed text carries timestamps, while the copy text holds only the contents.
     */
    private fun showSelectDialog(position: Int) {
        // Works on a copy, so the clamped indices are checked against a list whose size stays
        // fixed during the loop.
        val list = viewModel.logs.toMutableList()
        var start = position - 3
        if (start < 0) {
            start = 0
        }
        var end = position + 3
        if (end >= list.size) {
            end = list.size - 1
        }
        val displayBuilder = StringBuilder()
        val clipBuilder = StringBuilder()
        for (i in start..end) {
            val item = list[i]
            displayBuilder.append("${SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(item.time)}> ${item.content}\n")
            clipBuilder.append("${item.content}\n")
        }
        list.clear()
        // The dialog is created on the first long press and reused afterwards.
        if (selectableTextDialog == null) {
            selectableTextDialog = SelectableTextDialog(this)
        }
        selectableTextDialog!!.show(displayBuilder.toString(), clipBuilder.toString())
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.peripheral_mode, menu)
        return super.onCreateOptionsMenu(menu)
    }

    @Suppress("DEPRECATION")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Share and export require a non-empty log. Each of the three actions is passed as the
        // callback to Utils.checkNetAndWarn rather than run directly.
        when (item.itemId) {
            R.id.menuShare -> {
                if (hasLog()) {
                    Utils.checkNetAndWarn(this) { shareLog() }
                }
            }
            R.id.menuExport -> {
                if (hasLog()) {
                    Utils.checkNetAndWarn(this) {
                        // ACTION_OPEN_DOCUMENT_TREE lets the user pick a folder, whose URI comes
                        // back in onActivityResult under REQUEST_CODE_EXPORT_LOG.
                        startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CODE_EXPORT_LOG)
                    }
                }
            }
            R.id.menuSettings -> {
                Utils.checkNetAndWarn(this) {
                    settingsDialog.show()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
