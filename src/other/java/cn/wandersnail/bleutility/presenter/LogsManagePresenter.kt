/*
 * Shows stored log dates as a checkable list, tracks a manage mode and a running count of checked
 * entries, and turns the checked dates into a zipped text archive that is either shared or copied
 * out. loadLogDates fills the shared list from the model, clicks toggle check flags, and
 * selectAllOrNot sets every flag and the count together. deleteSelectedItems only asks the view
 * for confirmation; the removal itself happens in decidedSelectedItems. Sharing and exporting run
 * on IO threads: each checked date's logs are written to a text file, and checkExportResult counts
 * finished dates down so that only the last one zips the folder and reports back on the main
 * thread.
 */
package cn.wandersnail.bleutility.presenter

import android.app.Activity
import android.os.Environment

import cn.wandersnail.bleutility.callback.LoadCallback
import cn.wandersnail.bleutility.contract.LogsManageContract
import cn.wandersnail.bleutility.data.DataSourceFactory
import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.bleutility.data.local.source.LogsDataSource
import cn.wandersnail.bleutility.mvp.BasePresenter
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.helper.ZipHelper
import cn.wandersnail.commons.util.FileUtils
import cn.wandersnail.commons.util.SysShareUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.widget.dialog.DefaultAlertDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

import top.valvanix.blehelper.R

class LogsManagePresenter (view: LogsManageContract.View, model: LogsManageContract.Model) : BasePresenter<LogsManageContract.View, LogsManageContract.Model>(view, model), LogsManageContract.Presenter {
    /**
     * Decides whether a list click toggles selection or opens the clicked date.
     */
    private var isManageMode = false
    /**
     * Kept in step with the check flags by handleListItemClick and selectAllOrNot instead of being
     * recounted, so every flag change must go through them.
     */
    private var selectedCount = 0
    /**
     * The same list is handed to the adapter on each refresh, and its check flags are the
     * selection that export and deletion read.
     */
    private val list = ArrayList<CheckableItem<String>>()

    override fun loadLogDates() {
        model.loadLogDates(object : LoadCallback<List<String>> {
            // The list keeps its previous contents here; only the empty view is shown.
            override fun onDataNotAvailable() {
                view?.setNoRecordViewVisibility(true)
            }

            override fun onLoaded(data: List<String>) {
                view?.setNoRecordViewVisibility(false)
                // Clearing first makes a reload replace the entries instead of appending to them.
                list.clear()
                for (str in data) {
                    list.add(CheckableItem(str))
                }
                view?.updateAdapterData(list)
            }
        })
    }

    override fun deleteSelectedItems() {
        if (selectedCount > 0) {
            view?.showDeleteConfirmationPrompt()
        } else {
            ToastUtils.showShort(R.string.no_item_selected)
        }
    }

    override fun selectAllOrNot() {
        // Selects all unless all are already selected. Example: with 3 items and 2 checked, 2 != 3
        // selects all and the count becomes 3; a second call sees 3 == 3 and clears it to 0.
        selectAllOrNot(selectedCount != list.size)
    }

    override fun hasItemSelected(): Boolean {
        return selectedCount > 0
    }

    override fun setManageModeEnabled(isManageMode: Boolean) {
        this.isManageMode = isManageMode
        view?.toggleManageView(isManageMode)
    }

    override fun isManageModeEnabled(): Boolean {
        return isManageMode
    }

    override fun decidedSelectedItems() {
        // Removal goes through the iterator so items can be dropped while walking the list without
        // a ConcurrentModificationException.
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.isChecked) {
                model.delete(item.data)
                iterator.remove()
            }
        }
        isManageMode = false
        view?.toggleManageView(false)
        if (list.isEmpty()) {
            view?.setNoRecordViewVisibility(true)
        }
        // Leaves the remaining items unchecked with a count of 0.
        selectAllOrNot(false)
        view?.updateAdapterData(list)
    }

    override fun exportSelected(context: Activity, addTimestamp: Boolean) {
        shareOrExport(context, addTimestamp, false)
    }

    override fun share(context: Activity, addTimestamp: Boolean) {
        if (selectedCount > 0) {
            shareOrExport(context, addTimestamp, true)
        } else {
            ToastUtils.showShort(R.string.no_item_selected)
        }
    }

    override fun handleListItemClick(position: Int) {
        if (isManageModeEnabled()) {
            // The bounds check guards only the toggle path.
            if (position >= 0 && position < list.size) {
                list[position].apply {
                    val checked = isChecked
                    isChecked = !checked
                    // The count moves with the flag: a previously checked item takes 1 off, an
                    // unchecked one adds 1.
                    selectedCount += if(checked) -1 else 1
                    // Passes true while not every item is checked, the same meaning selectAllOrNot
                    // gives with !selectAll.
                    view?.onSelectStateChange(selectedCount != list.size)
                    view?.updateAdapterData(list)
                    if (list.isEmpty()) {
                        view?.setNoRecordViewVisibility(true)
                    }
                }
            }
        } else {
            view?.navigation(list[position].data)
        }
    }

    override fun getItemSize(): Int {
        return list.size
    }

    private fun shareOrExport(activity: Activity, addTimestamp: Boolean, shareFile: Boolean) {
        view?.showLoading()
        // All file work runs on the RxJava IO scheduler; the loading indicator is hidden later by
        // checkExportResult or promptExportFailed.
        Schedulers.io().scheduleDirect {
            val cacheDir = File(activity.cacheDir, "logs")
            // Emptying or creating the folder makes the archive hold only this run's files.
            if (cacheDir.exists()) {
                FileUtils.emptyDir(cacheDir)
            } else {
                cacheDir.mkdir()
            }
            val dataSource = DataSourceFactory().getDataSource(LogsDataSource::class.java)
            // Every checked date is recorded before any load starts, so the countdown in
            // checkExportResult cannot reach empty while a date is still pending.
            val exportingList = ArrayList<String>()
            for (item in list) {
                if (item.isChecked) {
                    exportingList.add(item.data)
                }
            }
            for (item in list) {
                if (item.isChecked) {
                    val date = item.data
                    dataSource.load(date, object : LoadCallback<List<Logs>> {
                        override fun onLoaded(data: List<Logs>) {
                            // Writing is moved to another IO task, so the load callback returns
                            // without waiting on file output.
                            Schedulers.io().scheduleDirect {
                                try {
                                    // One text file per date, named after the date string.
                                    val outputFile = File(cacheDir, "${item.data}.txt")
                                    BufferedOutputStream(FileOutputStream(outputFile)).use { outputStream ->
                                    for (logs in data) {
                                        // Each line is the time as
                                        // hours:minutes:seconds.milliseconds followed by ">", then
                                        // the message, for example "14:03:07.250> text"; without
                                        // addTimestamp only the message is written.
                                        var content =
                                            SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(logs.createTime) +
                                                    ">"
                                        content = if (addTimestamp) {
                                            "$content ${logs.content}\n"
                                        } else {
                                            "${logs.content}\n"
                                        }
                                        // Kotlin's toByteArray encodes as UTF-8.
                                        outputStream.write(content.toByteArray())
                                    }
                                    }
                                } catch (ignored: Exception) {

                                }
                                // Runs whether or not the write succeeded, so each checked date is
                                // counted down once.
                                checkExportResult(
                                    activity,
                                    dataSource,
                                    cacheDir,
                                    exportingList,
                                    item.data,
                                    shareFile
                                )
                            }
                        }

                        // A date without logs still counts down but leaves no file.
                        override fun onDataNotAvailable() {
                            checkExportResult(
                                activity,
                                dataSource,
                                cacheDir,
                                exportingList,
                                date,
                                shareFile
                            )
                        }
                    })
                }
            }
        }
    }


    private fun checkExportResult(
        activity: Activity,
        dataSource: LogsDataSource,
        cacheDir: File,
        exportingList: MutableList<String>,
        date: String,
        shareFile: Boolean
    ) {
        // Removing and testing for empty under one lock lets exactly one concurrent caller see the
        // list empty. Example: with dates A and B, A finishing leaves [B] and false; B leaves []
        // and true, so only B builds the archive.
        val allDone = synchronized(exportingList) {
            exportingList.remove(date)
            exportingList.isEmpty()
        }
        if (allDone) {
            dataSource.clear()
            // Any earlier archive next to the folder is deleted first.
            var outputFile = File(activity.cacheDir, "${cacheDir.name}.zip")
            if (outputFile.exists()) {
                outputFile.delete()
            }
            // Zips the whole folder at level 9 into the app cache directory; a null or missing
            // result is treated as failure below.
            val resultFile: File? =
                ZipHelper.zip().addSourceFile(cacheDir).setReplace(true).setLevel(9).setTarget(
                    activity.cacheDir.absolutePath,
                    cacheDir.name
                ).execute()

            if (shareFile) {
                // View and toast calls are posted to the main thread because this code runs on an
                // IO thread.
                AndroidSchedulers.mainThread().scheduleDirect {
                    view?.hideLoading()
                    if (resultFile != null && resultFile.exists()) {
                        val title: String = activity.getString(R.string.share)
                        SysShareUtils.shareFile(activity, title, resultFile)
                        // The selection is cleared only when sharing actually starts.
                        selectAllOrNot(false)
                    } else {
                        ToastUtils.showShort(R.string.sharing_failed)
                    }
                }
            } else {
                if (resultFile != null && resultFile.exists()) {
                    try {
                        // The archive is copied into the stream from Utils.openOutputStream in 10
                        // KB chunks.
                        val stream = Utils.openOutputStream(activity, "日志", resultFile.name)
                        val output = BufferedOutputStream(stream)
                        val inputStream = resultFile.inputStream()
                        inputStream.use {
                            output.use {
                                val buffer = ByteArray(10240)
                                while (true) {
                                    // read returns -1 at end of stream, which ends the loop.
                                    val count = inputStream.read(buffer)
                                    if (count != -1) {
                                        output.write(buffer, 0, count)
                                    } else {
                                        break
                                    }
                                }
                            }
                        }
                        AndroidSchedulers.mainThread().scheduleDirect {
                            view?.hideLoading()
                            selectAllOrNot(false)
                            DefaultAlertDialog(activity)
                                .setTitle("导出成功")
                                .setMessage("文件已导出到：${Environment.DIRECTORY_DOWNLOADS}/${AppInfoUtil.getAppName()}/日志/${resultFile.name}")
                                .setPositiveButton(R.string.ok, null)
                                .show()
                        }
                        // Returning here skips the failure prompt; it is reached only when the
                        // copy finished without an exception.
                        return
                    } catch (e: Exception) {
                        // ignored
                    }
                }
                // Reached when the archive is missing or the copy threw.
                promptExportFailed()
            }
        }
    }


    private fun selectAllOrNot(selectAll: Boolean) {
        for (item in list) {
            item.isChecked = selectAll
        }
        // The count is set directly so it matches the flags just written.
        selectedCount = if (selectAll) list.size else 0
        view?.updateAdapterData(list)
        // Passes true when nothing is selected, the same meaning as in handleListItemClick.
        view?.onSelectStateChange(!selectAll)
    }

    private fun promptExportFailed() {
        AndroidSchedulers.mainThread().scheduleDirect {
            view?.hideLoading()
            ToastUtils.showShort(R.string.export_fail)
        }
    }
}
