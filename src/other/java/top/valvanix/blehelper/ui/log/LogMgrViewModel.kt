/*
 * Holds the state of the log management screen: log dates as checkable items, a running selected
 * count, and LiveData flags for manage mode, select-all and loading. onCreate fills the list, and
 * taps or select-all change check marks and then reassign logs so observers redraw. Share and
 * export run on the app executor. There each checked date's logs are written to a text file in a
 * cache folder, and once every date has reported back, the folder is zipped and shared or copied
 * out, with UI updates posted to the main thread.
 */
package top.valvanix.blehelper.ui.log

import android.app.Activity
import android.os.Environment
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import cn.wandersnail.commons.base.entity.d_2
import cn.wandersnail.commons.helper.z_2
import cn.wandersnail.commons.util.b0_2
import cn.wandersnail.commons.util.l_2
import cn.wandersnail.commons.util.q0_2
import cn.wandersnail.internal.uicommon.BaseViewModel
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.widget.dialog.h_2

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.callback.LoadCallback
import top.valvanix.blehelper.data.DataSourceFactory
import top.valvanix.blehelper.data.local.entity.Logs
import top.valvanix.blehelper.data.local.source.LogsDataSource
import top.valvanix.blehelper.util.Utils

/**
 * 日志管理界面viewmodel<br>
 */

class LogMgrViewModel : BaseViewModel() {
    private val dataSource = DataSourceFactory().getDataSource(LogsDataSource::class.java)
    /**
     * This is kept in step with the check marks only by onItemClickOnMgrMode and selectAllOrNot,
     * and hasItemSelected, share and the select-all flag all read it, so any new code that flips
     * isChecked must adjust it too.
     */
    private var selectedCount = 0
    /**
     * Background tasks post LiveData writes and UI calls through this handler, because value may
     * only be set on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val isManageMode = MutableLiveData(false)
    private val isSelectAll = MutableLiveData(false)
    val loading = MutableLiveData(false)
    val logs: MutableLiveData<List<d_2<String>>> = MutableLiveData(emptyList())

    /**
     * This runs once per selected date, after that date's file is written or its data is reported
     * unavailable. It removes the date from the shared pending list, and only the call that
     * empties the list zips and delivers. Example: with A and B selected, the call for A leaves
     * [B] and does nothing more, and the call for B leaves [] and proceeds.
     */
    fun checkExportResult(activity: Activity, dataSource: LogsDataSource,
                                  cacheDir: File, selectedItems: MutableList<String>, date: String, share: Boolean) {
        selectedItems.remove(date)
        if (selectedItems.isEmpty()) {
            val zipFile = File(activity.cacheDir, cacheDir.name + ".zip")
            if (zipFile.exists()) {
                zipFile.delete()
            }
            // The result is checked for null and existence before use, so a missing archive ends
            // in the failure toast or prompt.
            val compressedFile = z_2.b().d(cacheDir)
                    .k(true)
                    .i(9)
                    .l(activity.cacheDir.absolutePath, cacheDir.name)
                    .f()
            if (share) {
                mainHandler.post {
                    loading.value = false
                    if (compressedFile != null && compressedFile.exists()) {
                        // 调用系统分享
                        b0_2.a(activity, activity.getString(AppResources.StringRes.share), compressedFile)
                        // Check marks are cleared only after a successful share; on failure the
                        // selection is kept.
                        selectAllOrNot(false)
                    } else {
                        q0_2.x(AppResources.StringRes.sharing_failed)
                    }
                }
            } else {
                if (compressedFile != null && compressedFile.exists()) {
                    try {
                        val outputStream = BufferedOutputStream(Utils.openOutputStream(activity, "日志", compressedFile.name))
                        val inputStream = FileInputStream(compressedFile)
                        inputStream.use { ins ->
                            outputStream.use { os ->
                                val buffer = ByteArray(10240)
                                // This copies the file in 10240-byte chunks. read returns -1 at
                                // the end of the file, and each write takes only count bytes, so a
                                // short final read is not padded.
                                var count = ins.read(buffer)
                                while (count != -1) {
                                    os.write(buffer, 0, count)
                                    count = ins.read(buffer)
                                }
                            }
                        }
                        // Both streams are already closed by use when this is posted, so the
                        // dialog appears only after the copy finished without throwing.
                        mainHandler.post {
                            loading.value = false
                            selectAllOrNot(false)
                            h_2(activity).Q("导出成功")
                                    .r(
                                            "文件已导出到：${Environment.DIRECTORY_DOWNLOADS}/${AppInfoUtil.getAppName()}/日志/${compressedFile.name}"
                                    )
                                    .C(AppResources.StringRes.ok, null)
                                    .show()
                        }
                    } catch (e: Exception) {
                        promptExportFailed()
                    }
                } else {
                    promptExportFailed()
                }
            }
        }
    }

    private fun promptExportFailed() {
        mainHandler.post {
            loading.value = false
            q0_2.x(AppResources.StringRes.export_fail)
        }
    }

    /**
     * This sets every item's flag and resets the count to the list size or to zero. It then
     * reassigns logs to itself, so observers are notified even though the list object is
     * unchanged.
     */
    private fun selectAllOrNot(selectAll: Boolean) {
        logs.value!!.forEach {
            it.isChecked = selectAll
        }
        selectedCount = if (selectAll) logs.value!!.size else 0
        isSelectAll.value = selectAll
        logs.value = logs.value
    }

    fun delete(date: String) {
        dataSource.delete(date)
    }

    /**
     * The work is done on a copy, so removals never touch the list that observers hold. Each
     * checked entry is deleted from storage before it leaves the copy, and the trimmed list is
     * published last.
     */
    fun deleteSelectedItems() {
        val list = ArrayList(logs.value!!)
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val d = iterator.next()
            if (d.isChecked) {
                delete(d.d())
                iterator.remove()
            }
        }
        isManageMode.value = false
        selectAllOrNot(false)
        logs.value = list
    }

    fun exportSelected(context: Activity, keepTimeStamp: Boolean) {
        shareOrExport(context, keepTimeStamp, false)
    }

    fun hasItemSelected(): Boolean {
        return selectedCount > 0
    }

    fun isManageMode() = isManageMode

    fun isSelectAll() = isSelectAll

    /**
     * Each stored date becomes an unchecked item. If no data is available, logs keeps its initial
     * empty list.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        dataSource.loadAllDates(object : LoadCallback<List<String>> {
            override fun onLoaded(data: List<String>) {
                val items = arrayListOf<d_2<String>>()
                data.forEach {
                    items.add(d_2(it, false))
                }
                logs.value = items
            }

            override fun onDataNotAvailable() {
            }
        })
    }

    /**
     * This toggles one row and moves the count by one in the matching direction. Select-all
     * becomes true exactly when the count equals the list size. Example: with 3 rows and 2
     * checked, tapping the unchecked row gives a count of 3 and isSelectAll true.
     */
    fun onItemClickOnMgrMode(i: Int) {
        logs.value!![i].let {
            val isSelected = it.isChecked
            it.isChecked = !isSelected
            selectedCount += if (isSelected) -1 else 1
            isSelectAll.value = selectedCount == logs.value!!.size
            logs.value = logs.value
        }
    }

    fun share(context: Activity, keepTimeStamp: Boolean) {
        if (selectedCount <= 0) {
            q0_2.x(AppResources.StringRes.no_item_selected)
        } else {
            shareOrExport(context, keepTimeStamp, true)
        }
    }

    /**
     * loading is set directly, so this must be called on the main thread. Everything after that
     * runs on the app executor.
     */
    fun shareOrExport(context: Activity, keepTimeStamp: Boolean, share: Boolean) {
        loading.value = true
        val app = BleApp.getInstance()
        app.executor.execute {
            val cacheDir = File(context.cacheDir, "logs")
            if (cacheDir.exists()) {
                l_2.n(cacheDir)
            } else {
                cacheDir.mkdir()
            }
            val dataSource = DataSourceFactory().getDataSource(LogsDataSource::class.java)
            // The full pending list is built before any load starts, so checkExportResult cannot
            // find it empty until every selected date has reported.
            val selectedItems = arrayListOf<String>()
            logs.value!!.forEach {
                if (it.isChecked) {
                    selectedItems.add(it.d())
                }
            }
            logs.value!!.forEach { item ->
                if (item.isChecked) {
                    // Each loaded result is written in a further executor task. checkExportResult
                    // runs even if writing threw, so one failed file does not block the zip.
                    dataSource.load(item.d(), object : LoadCallback<List<Logs>> {
                        override fun onLoaded(data: List<Logs>) {
                            val executor = BleApp.getInstance().executor
                            executor.execute {
                                try {
                                    val file = File(cacheDir, "${item.d()}.txt")
                                    BufferedOutputStream(FileOutputStream(file)).use { os ->
                                    data.forEach { log ->
                                        var logStr = "${SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(log.createTime)}>"
                                        // The HH:mm:ss.SSS> prefix is always computed but is kept
                                        // only when keepTimeStamp is true; otherwise the line
                                        // holds just the content and a newline.
                                        logStr = if (keepTimeStamp) {
                                            "$logStr ${log.content}\n"
                                        } else {
                                            "${log.content}\n"
                                        }
                                        os.write(logStr.toByteArray())
                                    }
                                    }
                                } catch (e: Exception) {

                                }
                                checkExportResult(context, dataSource, cacheDir, selectedItems, item.d(), share)
                            }
                        }

                        // A date with no data still counts as done, so it leaves the pending list
                        // without producing a file.
                        override fun onDataNotAvailable() {
                            checkExportResult(context, dataSource, cacheDir, selectedItems, item.d(), share)
                        }
                    })
                }
            }
        }
    }

    /**
     * This clears all rows when every row is checked and otherwise checks all of them. Example:
     * with 2 of 3 checked, it calls selectAllOrNot(true).
     */
    fun selectAllOrNot() {
        selectAllOrNot(selectedCount != logs.value!!.size)
    }
}
