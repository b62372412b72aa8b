/*
 * Runs a firmware update (DFU) screen for a BleDevice passed as the "device" intent extra,
 * finishing at once if it is absent. The user picks a zip file with the system document picker,
 * falling back to ACTION_GET_CONTENT if that cannot start; the result is checked for existence and
 * size, then shown as a path and kept as a Uri. The action button's text doubles as state: it
 * reads start until presenter.start is called, then cancel. Presenter callbacks drive the progress
 * bar and log list, and success, abort or failure each end in a dialog that closes the activity.
 */
package top.valvanix.blehelper.ui.standard.others

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import cn.wandersnail.commons.util.FileUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import java.io.File
import top.valvanix.blehelper.R
import top.valvanix.blehelper.contract.DfuContract
import top.valvanix.blehelper.databinding.DfuActivityBinding
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.mvp.PixelBleBaseMvpActivity
import top.valvanix.blehelper.presenter.PixelBleDfuPresenter
import top.valvanix.blehelper.ui.common.adapter.PixelBleRealtimeLogListAdapter

class PixelBleDfuActivity : PixelBleBaseMvpActivity<DfuContract.View, DfuContract.Presenter, DfuActivityBinding>(), DfuContract.View {
    private var logsAdapter : PixelBleRealtimeLogListAdapter? = null
    private var uri: Uri? = null
    private var isOldWaySelectFile = false
    private var selectFileLauncher: ActivityResultLauncher<Intent>? = null
    
    override fun createPresenter(): DfuContract.Presenter {
        return PixelBleDfuPresenter(this)
    }

    override fun getLayoutId(): Int = R.layout.dfu_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        title = "DFU"
        // Without a device the method returns before any listener or launcher is set up, so
        // nothing below runs.
        val device = intent.getParcelableExtra<BleDevice?>("device")
        if (device == null) {
            finish()
            return
        }
        presenter.initialize(this)
        logsAdapter = PixelBleRealtimeLogListAdapter(this)
        binding.lv.adapter = logsAdapter
        binding.btnAction.setOnClickListener {
            // Compares the visible label rather than a flag, so the label must be switched to
            // cancel after starting for the next click to cancel.
            if (binding.btnAction.text.toString() == getString(R.string.start)) {
                // tvPath is filled only by updateFileInfo on success, after which the picker
                // callback assigns uri, so a non-empty path means uri is set.
                if (binding.tvPath.text.isEmpty()) {
                    ToastUtils.showShort(R.string.select_firmware_first)
                } else {
                    presenter.start(device, uri!!)
                    binding.btnAction.text = getString(R.string.cancel)
                    // Locks file selection so the firmware cannot change mid-update.
                    binding.btnSelectFile.isEnabled = false
                }
            } else {
                presenter.cancel()
            }
        }

        binding.btnSelectFile.setOnClickListener {
            if (!doSelect(Intent.ACTION_OPEN_DOCUMENT)) {
                // Set before the fallback launch so the result callback takes the file-path
                // branch; it is never reset, so later picks also use that branch.
                isOldWaySelectFile = true
                if (!doSelect(Intent.ACTION_GET_CONTENT)) {
                    ToastUtils.showShort(R.string.miss_sys_components)
                }
            }
        }
        
        // Registered during onCreate, as the result API requires; doSelect reads this field, which
        // is safe because clicks only arrive after onCreate returns.
        selectFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data?.data != null) {
                if (isOldWaySelectFile) {
                    // If no real path can be resolved the selection is dropped silently, with no
                    // toast.
                    val file = File(FileUtils.getFileRealPath(this, result.data!!.data!!) ?: return@registerForActivityResult)
                    if (!file.exists()) {
                        ToastUtils.showShort("文件不存在")
                        return@registerForActivityResult
                    }
                    if (!updateFileInfo(file.absolutePath, file.length())) {
                        return@registerForActivityResult
                    }
                    // The stored Uri comes from the resolved File, not from the picker's own Uri.
                    uri = FileUtils.toUri(file, this)
                } else {
                    val doc = DocumentFile.fromSingleUri(this, result.data!!.data!!) ?: return@registerForActivityResult
                    if (!doc.exists()) {
                        ToastUtils.showShort("文件不存在")
                        return@registerForActivityResult
                    }
                    // Shows the resolved path when available, otherwise the raw content Uri
                    // string; the size comes from the DocumentFile.
                    if (!updateFileInfo(FileUtils.getFileRealPath(this, result.data!!.data!!) ?: result.data!!.data!!.toString(), doc.length())) {
                        return@registerForActivityResult
                    }
                    uri = doc.uri
                }
            }
        }
    }

    /**
     * Back is swallowed with a toast while the presenter reports an update in progress.
     */
    override fun onBackPressed() {
        if (presenter.isUpdating) {
            ToastUtils.showShort(R.string.dfu_updating)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Launches the zip file picker with the given action; returns false if it could not be started.
     */
    private fun doSelect(action: String): Boolean {
        // Any exception, such as no app handling the intent, yields false so the caller can try
        // the other action.
        return try {
            val intent = Intent(action)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "application/zip"
            selectFileLauncher!!.launch(intent)
            true
        } catch (e: Exception) {
            false
        }
    }


    override fun showLoading() {}

    override fun hideLoading() {}

    override fun onProgress(percent: Int) {
        binding.progressBar.progress = percent
        "$percent%".also { binding.tvPercent.text = it }
    }

    override fun onSuccess() {
        updateOver(getString(R.string.update_success))
    }

    override fun onAborted() {
        updateOver(getString(R.string.update_aborted))
    }

    override fun onLog(msg: String) {
        logsAdapter!!.add(PixelBleRealtimeLogListAdapter.Item(System.currentTimeMillis(), msg, ContextCompat.getColor(this, R.color.textColor)))
        // Scrolls to the newest entry after each append.
        binding.lv.setSelection(logsAdapter!!.count - 1)
    }

    override fun onFail(msg: String) {
        updateOver(getString(R.string.update_failed) + ": " + msg)
    }

    /**
     * Returns true only when the file is accepted. Zero or negative lengths are rejected, as is
     * anything above 512 * 1024 * 1024 = 536,870,912 bytes; rejections show a toast and leave the
     * previous path and uri untouched.
     */
    private fun updateFileInfo(path: String, length: Long): Boolean {
        var msg: String? = null
        if (length <= 0) {
            msg = "请选择非空文件"
        } else if (length > 512 * 1024 * 1024L) {
            msg = getString(R.string.file_too_large_pattern, 512)
        } else {
            // If reading the storage root throws, the empty result makes the path show unchanged;
            // otherwise a path such as /storage/emulated/0/fw.zip has its root replaced by a fixed
            // label, leaving /fw.zip after it.
            val rootPath = try {
                val root = Environment.getExternalStorageDirectory()
                root?.absolutePath ?: "/storage/emulated/0"
            } catch (ignore: Exception) {
                ""
            }
            binding.tvPath.text = if (rootPath.isNotEmpty()) path.replace(rootPath, "内部存储") else path
            // Enables the action button only after a file has been accepted.
            binding.btnAction.isEnabled = true
            return true
        }
        ToastUtils.showShort(msg)
        return false
    }

    private fun updateOver(msg: String) {
        // Not cancelable, so the only way out is OK, which finishes the activity.
        DefaultAlertDialog(this).setCancelable(false).setMessage(msg).setPositiveButton(R.string.ok) {
            finish()
        }.show()
    }
}
