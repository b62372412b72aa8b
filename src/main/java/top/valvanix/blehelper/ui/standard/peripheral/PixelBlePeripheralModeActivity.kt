/*
 * Hosts the peripheral mode screen: it reads UUIDs and values from the launching intent, obtains
 * the Bluetooth advertise and connect permissions on Android 12 and later, then passes them to the
 * view model's init. The view model's LiveData drive the UI. connectedDevices switches the ripple
 * animation on or off, and refreshUiEvent rebuilds the log list from viewModel.logs. Long-pressing
 * a log opens a dialog showing the entries around it. The menu can export the logs to a folder the
 * user picks or share them as a cache file; the writing runs on BleApp's executor and the result
 * is reported on the UI thread. Leaving goes through a confirmation dialog that calls release on
 * the view model before finishing.
 */
package top.valvanix.blehelper.ui.standard.peripheral

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.documentfile.provider.DocumentFile
import cn.wandersnail.commons.helper.PermissionsRequester2
import cn.wandersnail.commons.util.DateUtils
import cn.wandersnail.commons.util.SysShareUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.internal.entity.EventObserver
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.PeripheralModeActivityBinding
import top.valvanix.blehelper.ui.common.adapter.PixelBleRealtimeLogListAdapter
import top.valvanix.blehelper.ui.common.dialog.PixelBleSelectableTextDialog
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingActivity
import top.valvanix.blehelper.ui.standard.others.PixelBleExitAlertDialog
import top.valvanix.blehelper.util.Utils

class PixelBlePeripheralModeActivity : PixelBleBaseBindingActivity<PixelBlePeripheralModeViewModel, PeripheralModeActivityBinding>() {
    companion object {
        /**
         * Request code passed to startActivityForResult for the folder picker; onActivityResult
         * acts only on results that carry this code.
         */
        private const val REQUEST_CODE_EXPORT_LOG = 100
    }

    private var exitAlertDialog: PixelBleExitAlertDialog? = null
    private var selectableTextDialog: PixelBleSelectableTextDialog? = null
    /**
     * Assigned in onCreate; the settings menu item, which calls show on it, only appears after
     * that.
     */
    private lateinit var settingsDialog: PixelBleSettingsDialog
    /**
     * Lazy without locking, because the code shown only calls show and dismiss on it from the UI
     * thread, including the calls made inside runOnUiThread.
     */
    private val loadDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadDialog(this)
    }
    private val permissionsRequester by lazy {
        PermissionsRequester2(this)
    }

    override fun getLayoutId() = R.layout.peripheral_mode_activity

    override fun getViewModelClass() = PixelBlePeripheralModeViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        binding.viewModel = viewModel
        // Back presses only show this dialog, so its positive button is the only way this screen
        // calls release and then finish.
        exitAlertDialog = PixelBleExitAlertDialog(this).apply {
            setNegativeText(R.string.cancel)
            setPositiveText(R.string.exit)
            setPositiveClickListener {
                viewModel.release()
                finish()
            }
        }
        settingsDialog = PixelBleSettingsDialog(this, viewModel)
        // Each of the five UUID and value extras must be present, because the init calls unwrap
        // them with !!; a missing extra throws a NullPointerException when init runs.
        val adServiceUuid = intent.getStringExtra("ad_service_uuid")
        val serviceUuid = intent.getStringExtra("service_uuid")
        val characteristicUuid = intent.getStringExtra("characteristic_uuid")
        val characteristicValue = intent.getStringExtra("characteristic_value")
        val notifyValue = intent.getStringExtra("notify_value")
        viewModel.deviceName = intent.getStringExtra("device_name")
        // The callback runs init only when the list it receives is empty; any other list records
        // the current time as the last denial.
        permissionsRequester.setCallback {
            if (it.isEmpty()) {
                viewModel.init(
                    adServiceUuid!!,
                    serviceUuid!!,
                    characteristicUuid!!,
                    characteristicValue!!,
                    notifyValue!!
                )
            } else {
                // A denial time stored here makes the check below show only a toast, with no
                // rationale dialog, on a later launch that falls on the same day.
                BleApp.mmkv().encode("deny_advertising_permission_time", System.currentTimeMillis())
            }
        }
        // BLUETOOTH_ADVERTISE and BLUETOOTH_CONNECT (GATT server) are runtime permissions only from
        // Android 12 (S); on older versions, or when both are held, init runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !permissionsRequester.hasPermissions(mutableListOf(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT))) {
            val lastDenyAdvertisingPermissionTime = BleApp.mmkv().decodeLong("deny_advertising_permission_time")
            // Compares the current time and the stored denial time using the DAY_OF_MONTH field,
            // so the rationale dialog is shown again once that day has passed.
            if (DateUtils.isSame(Calendar.DAY_OF_MONTH, System.currentTimeMillis(), lastDenyAdvertisingPermissionTime)) {
                ToastUtils.showShort("APP未获得蓝牙广播权限，无法开启外围模式")
            } else {
                DefaultAlertDialog(this)
                    .setTitle("权限申请")
                    .setMessage("蓝牙广播权限是开启外围模式的必需权限，否则无法被其他蓝牙设备搜索到，应用需要先获取此权限，请授权")
                    .setNegativeButton(R.string.deny) {
                        // Declining the rationale also stores the denial time, so the dialog is
                        // not shown again that day.
                        BleApp.mmkv().encode("deny_advertising_permission_time", System.currentTimeMillis())
                    }
                    .setPositiveButton("立即授权") {
                        permissionsRequester.checkAndRequest(mutableListOf(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT))
                    }
                    .setCancelable(false)
                    .show()
            }
        } else {
            viewModel.init(adServiceUuid!!, serviceUuid!!, characteristicUuid!!, characteristicValue!!, notifyValue!!)
        }
        viewModel.connectedDevices.observe(this) {
            // LiveData can deliver a value while the activity is finishing, so the view is only
            // updated while it is still alive.
            if (!isFinishing && !isDestroyed) {
                if (it.isEmpty()) {
                    binding.rippleLayout.visibility = View.VISIBLE
                    binding.rippleLayout.startRippleAnimation()
                } else {
                    binding.rippleLayout.visibility = View.GONE
                    binding.rippleLayout.stopRippleAnimation()
                    // 日志选择提示只显示一次
                    if (!BleApp.mmkv().decodeBool("to_enter_log_selection_tip_shown")) {
                        // 当有连接上的设备时，才弹提示
                        BleApp.mmkv().encode("to_enter_log_selection_tip_shown", true)
                        binding.contentLayout.visibility = View.VISIBLE
                    }
                }
            }
        }
        // The animation starts at once instead of waiting for the first connectedDevices value, so
        // the screen shows the waiting state from the start.
        binding.rippleLayout.startRippleAnimation()
        val adapter = PixelBleRealtimeLogListAdapter(this)
        binding.deviceList.adapter = adapter
        viewModel.refreshUiEvent.observe(this, EventObserver {
            if (!isFinishing && !isDestroyed) {
                // The count is taken before the list is rebuilt. For example, with 10 rows shown
                // and 12 logs now present, the sizes differ, so the list scrolls to row 11. An
                // equal size means nothing new arrived, and no scroll happens.
                val count = adapter.count
                adapter.clear(false)
                adapter.addAll(viewModel.logs)
                // 有新的项，则自动滚动到最后一项
                if (viewModel.autoScroll.value!! && count != viewModel.logs.size) {
                    binding.deviceList.setSelection(adapter.count - 1)
                }
            }
        })
        binding.deviceList.setOnItemLongClickListener { _, _, position, _ ->
            showSelectDialog(position)
            true
        }
        // Tapping the action text hides the one-time tip that the connectedDevices observer made
        // visible.
        binding.actionText.setOnClickListener { binding.contentLayout.visibility = View.GONE }
    }

    private fun showSelectDialog(position: Int) {
        // Works on a copy, so changes the view model makes to logs during the loop cannot shift
        // the indexes.
        val tempList: MutableList<PixelBleRealtimeLogListAdapter.Item> = ArrayList(viewModel.logs)
        // The window covers up to three entries on each side of the pressed row, clamped to the
        // list. In a list of 5, position 1 gives the range 0..4, and position 4 gives 1..4.
        var start = position - 3
        if (start < 0) {
            start = 0
        }
        var end = position + 3
        if (end >= tempList.size) {
            end = tempList.size - 1
        }
        val sb = StringBuilder()
        val sb1 = StringBuilder()
        // Builds two texts from the same entries: one with each line prefixed by its HH:mm:ss.SSS
        // time, and one with the content only. Both are passed to the dialog.
        for (i in start..end) {
            val log = tempList[i]
            sb.append(
                "${SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(log.time)}> ${log.content}\n"
            )
            sb1.append("${log.content}\n")
        }
        tempList.clear()
        // One dialog instance is created on first use and reused for later long presses.
        if (selectableTextDialog == null) {
            selectableTextDialog = PixelBleSelectableTextDialog(this)
        }
        selectableTextDialog!!.show(sb.toString(), sb1.toString())
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.peripheral_mode, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuExport -> {
                if (hasLog()) {
                    Utils.checkNetAndWarn(this) {
                        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                        startActivityForResult(intent, REQUEST_CODE_EXPORT_LOG)
                    }
                }
            }
            R.id.menuShare -> {
                if (hasLog()) {
                    Utils.checkNetAndWarn(this) { shareLog() }
                }
            }
            // Settings has no log check, unlike export and share, which both do nothing but show a
            // toast when there are no logs.
            R.id.menuSettings -> Utils.checkNetAndWarn(this) { settingsDialog.show() }
            else -> {
                //不做任何操作
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun hasLog(): Boolean {
        if (viewModel.logs.isEmpty()) {
            ToastUtils.showShort(R.string.no_log)
            return false
        }
        return true
    }

    private fun shareLog() {
        loadDialog.show()
        BleApp.instance.executor.execute {
            val format = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(System.currentTimeMillis())
            val logFileName = "${AppInfoUtil.getAppName()}_peripheral_mode_log_$format.txt"
            val logFile = File(cacheDir, logFileName)
            // The timestamp in the name has one-second resolution, so a share within the same
            // second reuses the name; the old file is removed first.
            if (logFile.exists()) {
                logFile.delete()
            }
            try {
                BufferedOutputStream(FileOutputStream(logFile)).use { os ->
                    viewModel.logs.forEach {
                        os.write("${SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(it.time)}> ${it.content}\n".toByteArray())
                    }
                }
            } catch (e: Exception) {
                // A partly written file is deleted, so the exists check on the UI thread works as
                // the success signal.
                logFile.delete()
            }
            runOnUiThread {
                loadDialog.dismiss()
                if (logFile.exists()) {
                    SysShareUtils.shareFile(this, getString(R.string.share), logFile)
                } else {
                    ToastUtils.showShort(R.string.sharing_failed)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the ACTION_OPEN_DOCUMENT_TREE result; a cancelled picker or a result without a
        // URI is ignored.
        if (requestCode == REQUEST_CODE_EXPORT_LOG && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            val treeDoc = try {
                DocumentFile.fromTreeUri(this, data.data!!)
            } catch (e: Exception) {
                Utils.showFolderOpenFailedDialog(this)
                return
            }
            if (treeDoc != null && treeDoc.canWrite()) {
                val format = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(System.currentTimeMillis())
                val saveFile = treeDoc.createFile("text/plain", "${AppInfoUtil.getAppName()}_peripheral_mode_log_$format.txt")
                if (saveFile != null) {
                    loadDialog.show()
                    // The output stream is opened on the UI thread so that a failure can be
                    // reported before any background work starts.
                    val os = try {
                        BleApp.instance.contentResolver.openOutputStream(saveFile.uri)
                    } catch (e: Exception) {
                        null
                    }
                    if (os == null) {
                        loadDialog.dismiss()
                        ToastUtils.showShort(getString(R.string.export_fail) + ": " + getString(R.string.no_write_permission))
                        return
                    }
                    // Set on the executor thread before runOnUiThread posts the toast, so the UI
                    // lambda reads the final value.
                    var success = false
                    BleApp.instance.executor.execute {
                        try {
                            // Closing the buffered wrapper through use also closes the content
                            // resolver stream beneath it.
                            BufferedOutputStream(os).use { buffer ->
                                viewModel.logs.forEach {
                                    buffer.write("${SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(it.time)}> ${it.content}\n".toByteArray())
                                }
                            }
                            success = true
                        } catch (ignore: Exception) {
                        }
                        runOnUiThread {
                            loadDialog.dismiss()
                            ToastUtils.showShort(
                                if (success) getString(R.string.export_success) + ": " + saveFile.name else getString(R.string.export_fail)
                            )
                        }
                    }
                }
            } else {
                ToastUtils.showShort(getString(R.string.export_fail) + ": " + getString(R.string.no_write_permission))
            }
        }
    }

    /**
     * Replaces the default back action, so the screen only closes through the exit dialog.
     */
    override fun handleOnBackPressed() {
        exitAlertDialog?.show()
    }
}
