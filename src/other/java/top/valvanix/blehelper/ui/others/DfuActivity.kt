/*
 * Runs a firmware update screen for a BleDevice passed in the launching intent. The user picks a
 * zip through a system picker, and the result is checked for size and existence. The accepted Uri
 * is stored in uri and later handed with the device to the presenter's start. The presenter
 * reports back through onLog, onProgress and the three outcome callbacks, and every outcome ends
 * in a dialog whose ok action finishes the activity. The picker launcher is registered in
 * onCreate, so any click that reaches doSelect finds it already set.
 */
package top.valvanix.blehelper.ui.others

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import cn.wandersnail.commons.util.l_2
import cn.wandersnail.commons.util.q0_2
import cn.wandersnail.widget.dialog.h_2
import java.io.File
import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.contract.DfuContract
import top.valvanix.blehelper.databinding.DfuActivityBinding
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.mvp.BaseMvpActivity
import top.valvanix.blehelper.presenter.PixelBleDfuPresenter
import top.valvanix.blehelper.ui.common.adapter.PixelBleRealtimeLogListAdapter

class DfuActivity : BaseMvpActivity<DfuContract.View, DfuContract.Presenter, DfuActivityBinding>(), DfuContract.View {
    private var logsAdapter: PixelBleRealtimeLogListAdapter? = null
    private var selectFileLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Set to true once launching OPEN_DOCUMENT throws, and never reset, so every later picker
     * result takes the file-path route instead of the DocumentFile route.
     */
    private var isOldWaySelectFile = false
    /**
     * Firmware Uri; it is assigned only when updateFileInfo accepts the chosen file, and is passed
     * to presenter.start.
     */
    private var uri: Uri? = null
    override fun handleOnBackPressed() {
        // Leaving is refused while the presenter reports an update in progress, showing a notice
        // through q0_2 instead.
        if (presenter.isUpdating) {
            q0_2.x(AppResources.StringRes.dfu_updating)
        } else {
            super.handleOnBackPressed()
        }
    }

    override fun getLayoutId(): Int {
        return AppResources.LayoutRes.dfu_activity
    }

    override fun createPresenter(): DfuContract.Presenter {
        return PixelBleDfuPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.v)
        title = "DFU"
        val device: BleDevice? = intent.getParcelableExtra("device")
        // Without a device extra there is nothing to update, so the activity finishes before the
        // presenter is initialized.
        if (device == null) {
            finish()
            return
        }
        presenter.initialize(this)
        logsAdapter = PixelBleRealtimeLogListAdapter(this)
        binding.t.adapter = logsAdapter
        binding.q.setOnClickListener {
            // One view toggles between start and cancel by comparing its text with the start
            // string. After start it shows the cancel string, so the next click reaches
            // presenter.cancel. binding.r, whose click opens the picker, is disabled so the file
            // cannot change mid-update.
            if (binding.q.text.toString() == getString(AppResources.StringRes.start)) {
                // Empty text in binding.w means no file was accepted, because updateFileInfo
                // writes it only on acceptance.
                if (binding.w.text.isEmpty()) {
                    q0_2.x(AppResources.StringRes.select_firmware_first)
                } else {
                    presenter.start(device, uri!!)
                    binding.q.text = getString(AppResources.StringRes.cancel)
                    binding.r.isEnabled = false
                }
            } else {
                presenter.cancel()
            }
        }
        binding.r.setOnClickListener {
            // OPEN_DOCUMENT is tried first. If launching it throws, GET_CONTENT is the fallback,
            // and the flag switches how the result is read.
            if (!doSelect("android.intent.action.OPEN_DOCUMENT")) {
                isOldWaySelectFile = true
                if (!doSelect("android.intent.action.GET_CONTENT")) {
                    q0_2.x(AppResources.StringRes.miss_sys_components)
                }
            }
        }
        // Registered during onCreate, as the Activity Result API requires registration before the
        // activity is started.
        selectFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK && it.data?.data != null) {
                if (isOldWaySelectFile) {
                    // Path route: the returned Uri is resolved by l_2.w, the file must exist, and
                    // on acceptance uri comes from l_2.R for that file.
                    val path = l_2.w(this, it.data!!.data!!)
                    if (path != null) {
                        val file = File(path)
                        if (!file.exists()) {
                            q0_2.y("文件不存在")
                            return@registerForActivityResult
                        }
                        if (updateFileInfo(file.absolutePath, file.length())) {
                            uri = l_2.R(file, this)
                        }
                    }
                } else {
                    // Document route: existence and length come from DocumentFile, and the
                    // picker's own Uri is kept. The path only feeds the displayed text.
                    val df = DocumentFile.fromSingleUri(this, it.data!!.data!!)
                    if (df != null) {
                        if (!df.exists()) {
                            q0_2.y("文件不存在")
                            return@registerForActivityResult
                        }
                        var path = l_2.w(this, it.data!!.data!!)
                        if (path == null) {
                            // Fall back to the raw uri when it can't be resolved to a path
                            path = it.data!!.data!!.toString()
                        }
                        if (updateFileInfo(path, df.length())) {
                            uri = df.uri
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts lengths from 1 byte to 512 * 1024 * 1024 = 536,870,912 bytes. For example, 0 or
     * 536,870,913 bytes shows a notice and returns false, leaving uri untouched. On acceptance the
     * displayed path is updated and binding.q enabled.
     */
    private fun updateFileInfo(path: String, length: Long): Boolean {
        if (length <= 0) {
            q0_2.y("请选择非空文件")
            return false
        }
        if (length > 512 * 1024 * 1024) {
            q0_2.y(getString(AppResources.StringRes.file_too_large_pattern, 512))
            return false
        }

        var disPath = ""
        try {
            // If the storage lookup throws, disPath stays empty and the path is shown unchanged.
            // Otherwise "/storage/emulated/0/fw.zip" displays as "内部存储/fw.zip".
            disPath = Environment.getExternalStorageDirectory()?.absolutePath ?: "/storage/emulated/0"
        } catch (ignore: Exception) {
        }
        binding.w.text = if (disPath.isNotEmpty()) path.replace(disPath, "内部存储") else path
        binding.q.isEnabled = true
        return true
    }

    private fun doSelect(action: String): Boolean {
        // Returns false only when building or launching the intent throws, for example when no app
        // handles the action, letting the caller try the next action.
        try {
            val intent = Intent(action)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "application/zip"
            selectFileLauncher!!.launch(intent)
        } catch (e: Exception) {
            return false
        }
        return true
    }

    override fun onLog(msg: String) {
        // Each message is stamped with the current time and the theme text color, then the list is
        // scrolled to its last row (count - 1).
        logsAdapter!!.add(
            PixelBleRealtimeLogListAdapter.Item(
                System.currentTimeMillis(),
                msg,
                ContextCompat.getColor(this, AppResources.ColorRes.textColor)
            )
        )
        binding.t.setSelection(logsAdapter!!.count - 1)
    }

    override fun onProgress(progress: Int) {
        // The value is shown unchanged, so 42 becomes a 42% label.
        binding.u.progress = progress
        binding.x.text = "$progress%"
    }

    override fun onSuccess() {
        updateOver(getString(AppResources.StringRes.update_success))
    }

    override fun onAborted() {
        updateOver(getString(AppResources.StringRes.update_aborted))
    }

    override fun onFail(msg: String) {
        updateOver(getString(AppResources.StringRes.update_failed) + ": " + msg)
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    /**
     * Shared end for success, abort and failure. The dialog is made non-cancelable, and the
     * callback given with the ok string finishes the activity.
     */
    private fun updateOver(msg: String) {
        h_2(this)
            .setCancelable(false)
            .r(msg)
            .C(AppResources.StringRes.ok) { finish() }
            .show()
    }
}
