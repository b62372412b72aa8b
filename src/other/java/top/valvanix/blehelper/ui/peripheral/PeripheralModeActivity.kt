/*
 * Runs the BLE peripheral-mode screen. It reads advertising and service UUID and value strings
 * from the launching intent, makes sure the Android 12+ advertise and connect permissions are
 * held, and then passes those strings to viewModel.init. The view model's LiveData drives the UI:
 * connectedDevices switches between a waiting view and a one-time tip, and each refreshUiEvent
 * rebuilds the log list from viewModel.logs. Users can copy the logs in three ways: a long-press
 * excerpt dialog, a shared cache file, or an export to a folder they pick. Files are written on
 * BleApp's executor, and the results are handled back on the UI thread.
 */
package top.valvanix.blehelper.ui.peripheral

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.documentfile.provider.DocumentFile
import cn.wandersnail.commons.util.b0_2
import cn.wandersnail.commons.util.q0_2
import cn.wandersnail.internal.entity.EventObserver
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.internal.uicommon.privacy.WithExplanationPermissionRequester
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.widget.dialog.h_2
import top.valvanix.blehelper.AppResources.IdRes
import top.valvanix.blehelper.AppResources.LayoutRes
import top.valvanix.blehelper.AppResources.MenuRes
import top.valvanix.blehelper.AppResources.StringRes
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.databinding.PeripheralModeActivityBinding
import top.valvanix.blehelper.ui.BaseBindingActivity
import top.valvanix.blehelper.ui.common.adapter.PixelBleRealtimeLogListAdapter
import top.valvanix.blehelper.ui.common.dialog.PixelBleSelectableTextDialog
import top.valvanix.blehelper.ui.others.PixelBleExitAlertDialog
import top.valvanix.blehelper.util.Utils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import kotlin.LazyThreadSafetyMode

class PeripheralModeActivity : BaseBindingActivity<PixelBlePeripheralModeViewModel, PeripheralModeActivityBinding>() {

    /**
     * This is built in onCreate. Until then, handleOnBackPressed does nothing because it calls
     * show through ?.
     */
    private var exitAlertDialog: PixelBleExitAlertDialog? = null
    /**
     * This is created on the first long press and reused after that.
     */
    private var selectableTextDialog: PixelBleSelectableTextDialog? = null
    private lateinit var settingsDialog: PixelBleSettingsDialog
    /**
     * NONE mode skips locking, so first access must not race across threads. Every dismiss here is
     * posted through runOnUiThread.
     */
    private val loadDialog by lazy(LazyThreadSafetyMode.NONE) { LoadDialog(this) }
    private val permissionsRequester by lazy { WithExplanationPermissionRequester(this) }

    /**
     * Share and export both check this first. An empty log list calls q0_2.x with no_log and
     * returns false.
     */
    private fun hasLog(): Boolean {
        if (viewModel.logs.isEmpty()) {
            q0_2.x(StringRes.no_log)
            return false
        }
        return true
    }

    /**
     * Writes every log to a .txt file in cacheDir on the executor, one line per entry as
     * "HH:mm:ss.SSS> content". Back on the UI thread, it hands the file to b0_2.a only if the file
     * exists.
     */
    private fun shareLog() {
        loadDialog.show()
        BleApp.instance.executor.execute {
            val timeString = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(System.currentTimeMillis())
            val file = File(cacheDir, AppInfoUtil.getAppName() + "_peripheral_mode_log_" + timeString + ".txt")
            // A leftover file with the same name, created in the same second, is removed first.
            if (file.exists()) {
                file.delete()
            }
            try {
                val bos = BufferedOutputStream(FileOutputStream(file))
                bos.use {
                    // Iterates a copy, so changes to viewModel.logs during the write do not affect
                    // this loop.
                    for (log in ArrayList(viewModel.logs)) {
                        val text = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(log.time) + ">"
                        bos.write((text + " " + log.content + "\n").toByteArray())
                    }
                }
            } catch (e: Exception) {
                // Any write error deletes the partial file. That makes file.exists() below act as
                // the success test.
                file.delete()
            }
            runOnUiThread {
                loadDialog.dismiss()
                if (file.exists()) {
                    b0_2.a(this, getString(StringRes.share), file)
                } else {
                    q0_2.x(StringRes.sharing_failed)
                }
            }
        }
    }

    /**
     * Collects up to seven entries centred on pos, clamped to the list bounds. With 10 logs, pos 1
     * gives from -2→0 and to 4, which is five entries. Pos 8 gives from 5 and to 11→9. sb gets
     * timestamped lines and sb2 gets the contents only, and the dialog receives both.
     */
    private fun showSelectDialog(pos: Int) {
        val logs = ArrayList(viewModel.logs)
        var from = pos - 3
        from = if (from < 0) 0 else from
        var to = pos + 3
        to = if (to >= logs.size) logs.size - 1 else to
        val sb = StringBuilder()
        val sb2 = StringBuilder()
        for (i in from..to) {
            val log = logs[i]
            sb.append(SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(log.time) + "> " + log.content + "\n")
            sb2.append(log.content + "\n")
        }
        // Clears only the local copy. viewModel.logs is untouched.
        logs.clear()
        (selectableTextDialog ?: PixelBleSelectableTextDialog(this).also {
            selectableTextDialog = it
        }).show(sb.toString(), sb2.toString())
    }

    override fun getLayoutId(): Int {
        return LayoutRes.peripheral_mode_activity
    }

    override fun getViewModelClass(): Class<PixelBlePeripheralModeViewModel> {
        return PixelBlePeripheralModeViewModel::class.java
    }

    /**
     * Back only opens the exit confirmation. The activity finishes from that dialog's positive
     * button, after viewModel.release().
     */
    override fun handleOnBackPressed() {
        exitAlertDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to the folder picker started from the export menu. data.data is the tree URI
        // returned by ACTION_OPEN_DOCUMENT_TREE.
        if (requestCode == REQUEST_CODE_EXPORT_LOG && resultCode == RESULT_OK && data != null && data.data != null) {
            val dir: DocumentFile?
            try {
                // If fromTreeUri throws, Utils.showFolderOpenFailedDialog is shown and export
                // stops.
                dir = DocumentFile.fromTreeUri(this, data.data!!)
            } catch (e: Exception) {
                Utils.showFolderOpenFailedDialog(this)
                return
            }
            if (dir == null || !dir.canWrite()) {
                q0_2.y(getString(StringRes.export_fail) + ": " + getString(StringRes.no_write_permission))
                return
            }
            val timeString = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(System.currentTimeMillis())
            val name = AppInfoUtil.getAppName() + "_peripheral_mode_log_" + timeString + ".txt"
            // A null result from createFile skips the rest of the export.
            dir.createFile("text/plain", name)?.let { file ->
                loadDialog.show()
                // The stream is opened here, before the executor task starts. A throwing or null
                // open dismisses the load dialog and reports no_write_permission.
                val os = try {
                    BleApp.instance.contentResolver.openOutputStream(file.uri)
                } catch (ignore: Exception) {
                    null
                }
                if (os == null) {
                    loadDialog.dismiss()
                    q0_2.y(getString(StringRes.export_fail) + ": " + getString(StringRes.no_write_permission))
                    return
                }
                // The background task sets this flag. The runOnUiThread block it posts afterwards
                // reads the flag to pick the message.
                var success = false
                BleApp.instance.executor.execute {
                    try {
                        val bos = BufferedOutputStream(os)
                        bos.use {
                            // Uses the same line format as shareLog, taken from a copy of the
                            // list.
                            for (log in ArrayList(viewModel.logs)) {
                                val text = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(log.time) + ">"
                                bos.write((text + " " + log.content + "\n").toByteArray())
                            }
                        }
                        success = true
                    } catch (ignore: Exception) {
                    }

                    runOnUiThread {
                        loadDialog.dismiss()
                        q0_2.y(
                            if (success) {
                                getString(StringRes.export_success) + ": " + file.name
                            } else {
                                getString(StringRes.export_fail)
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Order matters here. The exit dialog and settings dialog come first. Then the extras are
     * read, and the permission callback is set before any request can be made. After that, init
     * runs directly or after the user grants permission, and finally the observers and listeners
     * are attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        binding.viewModel = viewModel
        PixelBleExitAlertDialog(this).also {
            exitAlertDialog = it
            it.setNegativeText(StringRes.cancel)
            it.setPositiveText(StringRes.exit)
            it.setPositiveClickListener {
                viewModel.release()
                finish()
            }
        }
        settingsDialog = PixelBleSettingsDialog(this, viewModel)
        // All five extras must be present, because each is passed to init with !!, which throws on
        // null.
        val adServiceUuid = intent.getStringExtra("ad_service_uuid")
        val serviceUuid = intent.getStringExtra("service_uuid")
        val characteristicUuid = intent.getStringExtra("characteristic_uuid")
        val characteristicValue = intent.getStringExtra("characteristic_value")
        val notifyValue = intent.getStringExtra("notify_value")
        // An empty list from the requester leads to init. Any other list shows the refusal message
        // instead.
        permissionsRequester.setCallback {
            if (it.isEmpty()) {
                viewModel.init(adServiceUuid!!, serviceUuid!!, characteristicUuid!!, characteristicValue!!, notifyValue!!)
            } else {
                q0_2.y("权限被拒绝，无法开启外围模式")
            }
        }
        // android 12 以下不需要额外权限申请
        if (Build.VERSION.SDK_INT < 31 || permissionsRequester.hasPermissions(
                mutableListOf(
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            )
        ) {
            // This branch is also taken on Android 12+ when both permissions are already held.
            viewModel.init(adServiceUuid!!, serviceUuid!!, characteristicUuid!!, characteristicValue!!, notifyValue!!)
        } else {
            // The explanation is set, and the h_2 chain is shown with setCancelable(false). The
            // lambda given to D calls checkAndRequest, whose result arrives in the callback set
            // above. The v lambda only reports that permission was not obtained.
            permissionsRequester.explanationDialog.setExplanation("蓝牙广播和连接权限是开启外围模式的必需权限，否则无法被其他蓝牙设备搜索并连接")
            h_2(this).Q("权限申请")
                .r("蓝牙广播和连接权限是开启外围模式的必需权限，否则无法被其他蓝牙设备搜索并连接，应用需要先获取此权限，请授权")
                .v(StringRes.deny) { q0_2.y("未获得相关权限，无法开启外围模式") }
                .D("立即授权") {
                    permissionsRequester.checkAndRequest(
                        mutableListOf(
                            Manifest.permission.BLUETOOTH_ADVERTISE,
                            Manifest.permission.BLUETOOTH_CONNECT
                        )
                    )
                }
                .setCancelable(false)
                .show()
        }
        // An empty device list makes waitingView visible and calls e(). A non-empty list hides it
        // and calls f().
        viewModel.connectedDevices.observe(this) {
            if (!isFinishing && !isDestroyed) {
                if (it.isEmpty()) {
                    binding.waitingView.visibility = View.VISIBLE
                    binding.waitingView.e()
                } else {
                    binding.waitingView.visibility = View.GONE
                    binding.waitingView.f()
                    // 当连接设备列表中有设备时，显示提示
                    if (!BleApp.mmkv().decodeBool("to_enter_log_selection_tip_shown")) {
                        BleApp.mmkv().encode("to_enter_log_selection_tip_shown", true)
                        binding.layoutTip.visibility = View.VISIBLE
                    }
                }
            }
        }
        // Calls e() once up front, before connectedDevices delivers any value.
        binding.waitingView.e()
        val adapter = PixelBleRealtimeLogListAdapter(this)
        binding.lvLogs.adapter = adapter
        // Each event rebuilds the adapter from the full log list. It scrolls to the last row only
        // when autoScroll is on and the count changed. For example, with 5 rows shown and 6 logs
        // now, the selection becomes 5.
        viewModel.refreshUiEvent.observe(this, EventObserver {
            if (!isFinishing && !isDestroyed) {
                val old = adapter.count
                adapter.clear(false)
                adapter.addAll(viewModel.logs)
                // autoScroll.value!! requires the LiveData to already hold a value.
                if (viewModel.autoScroll.value!! && old != viewModel.logs.size) {
                    binding.lvLogs.setSelection(adapter.count - 1)
                }
            }
        })
        // Returning true marks the long press as consumed.
        binding.lvLogs.setOnItemLongClickListener { _, _, position, _ ->
            showSelectDialog(position)
            true
        }
        binding.ivCloseTip.setOnClickListener { binding.layoutTip.visibility = View.GONE }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(MenuRes.peripheral_mode, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Share and export first require hasLog. All three actions run inside the callback passed to
     * Utils.checkNetAndWarn, and the method always ends with the super call.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            IdRes.menuShare -> if (hasLog()) {
                Utils.checkNetAndWarn(this) { shareLog() }
            }

            IdRes.menuExport -> if (hasLog()) {
                Utils.checkNetAndWarn(this) {
                    // The chosen folder comes back in onActivityResult under
                    // REQUEST_CODE_EXPORT_LOG.
                    startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CODE_EXPORT_LOG)
                }
            }

            IdRes.menuSettings -> Utils.checkNetAndWarn(this) {
                settingsDialog.show()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * onActivityResult compares against this code to recognize the export picker's result.
         */
        private const val REQUEST_CODE_EXPORT_LOG = 100
    }
}
