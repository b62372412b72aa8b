/*
 * Runs a firmware update over BLE for the device passed in the launching intent, letting the user
 * pick a zip file and handing the update itself to DfuPresenter. Picking a file launches the
 * system document picker, or falls back to the older content picker if that fails to launch. The
 * result handler checks that the file exists and is within the size limit, then stores its Uri.
 * Start passes the device and Uri to the presenter, which reports back through onProgress and
 * onLog and then one of onSuccess, onFail or onAborted. Each of those shows a dialog that closes
 * the screen, and Back is refused while the presenter reports an update in progress.
 */
package cn.wandersnail.bleutility.ui.standard.others

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import cn.wandersnail.bleutility.contract.DfuContract
import cn.wandersnail.bleutility.databinding.DfuActivityBinding
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.mvp.BaseMvpActivity
import cn.wandersnail.bleutility.presenter.DfuPresenter
import cn.wandersnail.bleutility.ui.common.adapter.RealtimeLogListAdapter
import cn.wandersnail.commons.util.FileUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import java.io.File
import top.valvanix.blehelper.R

class DfuActivity : BaseMvpActivity<DfuContract.View, DfuContract.Presenter, DfuActivityBinding>(), DfuContract.View {
    /**
     * Firmware location given to presenter.start; assigned only after updateFileInfo has accepted
     * the file.
     */
    private var uri: Uri? = null
    private var logsAdapter: RealtimeLogListAdapter? = null
    private var selectFileLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Set once the document picker fails to launch and never reset, so every later result is read
     * as a plain file path.
     */
    private var isOldWaySelectFile = false

    override fun createPresenter() = DfuPresenter(this)

    override fun getLayoutId() = R.layout.dfu_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        title = "DFU"
        val device = intent.getParcelableExtra<BleDevice>("device")
        // With no device there is nothing to update, so the screen closes before the presenter is
        // initialized.
        if (device == null) {
            finish()
            return
        }
        presenter.initialize(this)
        logsAdapter = RealtimeLogListAdapter(this)
        binding.listViewLog.adapter = logsAdapter
        binding.btnStart.setOnClickListener {
            // The button label doubles as state: the start label means idle, and any other label
            // means an update is running and a click cancels it.
            if (binding.btnStart.text.toString() == getString(R.string.start)) {
                // tvPath only gets text through updateFileInfo, whose success is followed by the
                // uri assignment, so a non-empty path is taken as proof a firmware was chosen.
                if (binding.tvPath.text.isNullOrEmpty()) {
                    ToastUtils.showShort(R.string.select_firmware_first)
                } else {
                    presenter.start(device, uri!!)
                    binding.btnStart.setText(R.string.cancel)
                    // File selection is locked so the chosen Uri cannot change during the update.
                    binding.btnSelectFile.isEnabled = false
                }
            } else {
                presenter.cancel()
            }
        }
        binding.btnSelectFile.setOnClickListener {
            //先用文档选择器，失败时改用传统方式选择文件
            if (!doSelect(Intent.ACTION_OPEN_DOCUMENT)) {
                // The flag is set before the second launch so the result handler takes the
                // file-path branch.
                isOldWaySelectFile = true
                if (!doSelect(Intent.ACTION_GET_CONTENT)) {
                    ToastUtils.showShort(R.string.miss_sys_components)
                }
            }
        }
        //来自系统文件选择器的返回
        selectFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK && result.data?.data != null) {
                val filePath: String
                val fileSize: Long
                if (isOldWaySelectFile) {//传统方式选择文件，添加选择的文件
                    // If no real path can be resolved, the result is dropped without a message.
                    val file = File(
                        FileUtils.getFileRealPath(
                            this,
                            result.data!!.data!!
                        ) ?: return@registerForActivityResult
                    )
                    //检查文件是否存在
                    if (!file.exists()) {
                        ToastUtils.showShort("文件不存在")
                        return@registerForActivityResult
                    }
                    filePath = file.absolutePath
                    fileSize = file.length()
                    if (!updateFileInfo(filePath, fileSize)) {
                        return@registerForActivityResult
                    }
                    uri = FileUtils.toUri(file, this)
                } else {
                    // The display path prefers the real file path and falls back to the Uri
                    // string, but the stored Uri stays the picked content Uri.
                    val file = DocumentFile.fromSingleUri(this, result.data!!.data!!)
                        ?: return@registerForActivityResult
                    //检查文件是否存在
                    if (!file.exists()) {
                        ToastUtils.showShort("文件不存在")
                        return@registerForActivityResult
                    }
                    filePath = FileUtils.getFileRealPath(this, result.data!!.data!!) ?: result.data!!.data!!.toString()
                    fileSize = file.length()
                    if (!updateFileInfo(filePath, fileSize)) {
                        return@registerForActivityResult
                    }
                    uri = file.uri
                }
            }
        }
    }

    override fun onBackPressed() {
        // Leaving mid-update is refused.
        if (presenter.isUpdating) {
            ToastUtils.showShort(R.string.dfu_updating)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Builds an openable-file intent limited to the zip MIME type and returns true only if
     * launching did not throw; the exception itself is discarded.
     */
    private fun doSelect(action: String): Boolean {
        try {
            val intent = Intent(action)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "application/zip"
            selectFileLauncher!!.launch(intent)
            return true
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Accepts sizes from 1 to 536,870,912 bytes (512 * 1024 * 1024). A size of 0 or an unknown
     * size gives an empty-file toast and false, and a 600 MB file gives the too-large toast with
     * 512. On success it shows the path with the storage root swapped for a fixed label, for
     * example "/storage/emulated/0/fw.zip" becomes label + "/fw.zip", and it enables Start.
     */
    private fun updateFileInfo(path: String, size: Long): Boolean {
        if (size <= 0) {
            ToastUtils.showShort("请选择非空文件")
            return false
        } else if (size <= 512 * 1024 * 1024) {
            var internalStoragePath = ""
            try {
                // If the lookup throws, the root stays empty and the path is shown unchanged.
                internalStoragePath = Environment.getExternalStorageDirectory()?.absolutePath ?: "/storage/emulated/0"
            } catch (ignore: Exception) {
            }
            binding.tvPath.text =
                if (internalStoragePath.isNotEmpty()) path.replace(internalStoragePath, "内部存储") else path
            binding.btnStart.isEnabled = true
            return true
        } else {
            ToastUtils.showShort(getString(R.string.file_too_large_pattern, 512))
        }
        return false
    }

    /**
     * Shared end of every outcome: a dialog that cannot be cancelled, whose OK button finishes the
     * activity.
     */
    private fun updateOver(msg: String) {
        DefaultAlertDialog(this)
            .setCancelable(false)
            .setMessage(msg)
            .setPositiveButton(R.string.ok) { finish() }
            .show()
    }

    override fun onProgress(progress: Int) {
        binding.progress.progress = progress
        binding.tvProgress.text = "$progress%"
    }

    override fun onLog(msg: String) {
        // Each log line gets the current time and the normal text color, then the list scrolls to
        // the newest entry.
        logsAdapter!!.add(RealtimeLogListAdapter.Item(System.currentTimeMillis(), msg, ContextCompat.getColor(this, R.color.textColor)))
        binding.listViewLog.setSelection(logsAdapter!!.count - 1)
    }

    override fun onSuccess() {
        updateOver(getString(R.string.update_success))
    }

    override fun onFail(msg: String) {
        updateOver(getString(R.string.update_failed) + ": " + msg)
    }

    override fun onAborted() {
        updateOver(getString(R.string.update_aborted))
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }
}
