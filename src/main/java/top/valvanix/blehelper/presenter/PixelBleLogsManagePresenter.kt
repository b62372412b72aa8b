/*
 * Shows log dates as checkable items and tracks a manage mode and a selected count. It turns the
 * checked dates into one zipped set of text files. Loading fills the list from the model. Item
 * clicks toggle checks in manage mode and navigate otherwise. Sharing and exporting run on the app
 * executor: each checked date is loaded and written to its own file in a cache directory. The call
 * that handles the last date zips the directory and hands the archive to the share sheet or to an
 * output stream. Results reach the view through a main-thread handler.
 */
package top.valvanix.blehelper.presenter

import android.app.Activity
import android.os.Environment
import android.os.Handler
import android.os.Looper
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.helper.ZipHelper
import cn.wandersnail.commons.util.FileUtils
import cn.wandersnail.commons.util.SysShareUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.Deflater
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.callback.LoadCallback
import top.valvanix.blehelper.contract.LogsManageContract
import top.valvanix.blehelper.data.DataSourceFactory
import top.valvanix.blehelper.data.local.entity.Logs
import top.valvanix.blehelper.data.local.source.LogsDataSource
import top.valvanix.blehelper.mvp.PixelBleBasePresenter
import top.valvanix.blehelper.util.Utils

class PixelBleLogsManagePresenter(view: LogsManageContract.View, model: LogsManageContract.Model) : PixelBleBasePresenter<LogsManageContract.View, LogsManageContract.Model>(view, model), LogsManageContract.Presenter{
    /**
     * One entry per log date; the checked flag marks selection and is also read from executor
     * threads during sharing or export.
     */
    private val list = arrayListOf<CheckableItem<String>>()
    private var isManageMode = false
    /**
     * Kept in step with the checked flags by handleListItemClick and selectAllOrNot, and compared
     * with list.size to decide what the next bulk action does.
     */
    private var selectedCount = 0
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * timeStamp chooses whether each written line keeps its time prefix; share chooses the share
     * sheet over writing the archive to an output stream.
     */
    private fun shareOrExport(context: Activity, timeStamp: Boolean, share: Boolean){
        view?.showLoading()
        BleApp.instance.executor.execute {
            // The directory is emptied first so files from an earlier run do not end up in the new
            // archive.
            val tempDir = File(context.cacheDir, "logs")
            if (tempDir.exists()){
                FileUtils.emptyDir(tempDir)
            }else{
                tempDir.mkdir()
            }
            val dataSource = DataSourceFactory().getDataSource(LogsDataSource::class.java)
            // Every checked date is collected before any load starts, so a load that finishes
            // quickly cannot empty the list early and trigger zipping before the other dates are
            // written.
            val dateList = arrayListOf<String>()
            list.forEach {
                if (it.isChecked) {
                    dateList.add(it.data)
                }
            }
            list.forEach {
                val date = it.data
                if (it.isChecked) {
                    dataSource.load(date, object : LoadCallback<List<Logs>> {
                        // A date with no logs still counts as done, so the remaining-dates list
                        // can reach empty.
                        override fun onDataNotAvailable() {
                            checkExportResult(context, dataSource, tempDir, dateList, date, share)
                        }

                        override fun onLoaded(data: List<Logs>) {
                            BleApp.instance.executor.execute {
                                try {
                                    // One file per date, named by the date string with a .txt
                                    // suffix.
                                    val file = File(tempDir, "${date}.txt")
                                    BufferedOutputStream(FileOutputStream(file)).use { outputStream ->
                                    data.forEach { logs ->
                                        var content = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(logs.createTime) + ">"
                                        // With timeStamp, a line looks like 08:15:30.250> message;
                                        // without it, the time prefix built above is replaced by
                                        // the bare content.
                                        if (timeStamp){
                                            content += " ${logs.content}\n"
                                        }else{
                                            content = "${logs.content}\n"
                                        }
                                        outputStream.write(content.toByteArray())
                                    }
                                    }
                                }catch (e: Exception){
                                    promptExportFailed()
                                    // Returning here skips checkExportResult, so this date stays
                                    // in dateList and the zip step does not run for this export.
                                    return@execute
                                }
                                checkExportResult(context, dataSource, tempDir, dateList, date, share)
                            }
                        }
                    })
                }
            }
        }
    }

    // Once every selected date has been handled, zips the directory and shares or exports it
    private fun checkExportResult(context: Activity, dataSource: LogsDataSource, tempDir: File, dateList: MutableList<String>, date: String, share: Boolean){
        // Removal and the emptiness check happen under one lock, so among concurrent callbacks
        // only the one that empties the list goes on to zip.
        val isLast = synchronized(dateList) {
            dateList.remove(date)
            dateList.isEmpty()
        }
        if (isLast){
            // The archive is named after the directory, logs.zip, and any earlier copy is deleted
            // first.
            val zipFile = File(context.cacheDir, tempDir.name + ".zip")
            if (zipFile.exists()){
                zipFile.delete()
            }
            // A null result or a missing file counts as failure in both branches below.
            val target = ZipHelper.zip()
                .addSourceFile(tempDir)
                .setReplace(true)
                .setLevel(Deflater.BEST_COMPRESSION)
                .setTarget(context.cacheDir.absolutePath, tempDir.name)
                .execute()
            if (share){
                // The share call and view updates are posted to the main thread because this
                // method runs on executor threads.
                mainHandler.post {
                    view?.hideLoading()
                    if (target != null && target.exists()){
                        SysShareUtils.shareFile(context, context.getString(R.string.share), target)
                        // Clears all checks once sharing has been started.
                        selectAllOrNot(false)
                    }else{
                        ToastUtils.showShort(R.string.sharing_failed)
                    }
                }
            }else{
                if (target != null && target.exists()){
                    try {
                        // Copies the archive into the stream from Utils.openOutputStream in 10 KB
                        // chunks; use closes both streams even when a write throws.
                        val outputStream = Utils.openOutputStream(context, "日志", target.name)
                        val output = BufferedOutputStream(outputStream)
                        val input = FileInputStream(target)
                        input.use {
                            output.use {
                                var len: Int
                                val buffer = ByteArray(1024 * 10)
                                while (input.read(buffer).also { len = it } != -1) {
                                    output.write(buffer, 0, len)
                                }
                            }
                        }
                        mainHandler.post {
                            view?.hideLoading()
                            selectAllOrNot(false)
                            DefaultAlertDialog(context)
                                .setTitle("导出成功")
                                .setMessage("文件已导出到：${Environment.DIRECTORY_DOWNLOADS}/${AppInfoUtil.getAppName()}/日志/${target.name}")
                                .setPositiveButton(R.string.ok, null)
                                .show()
                        }
                        // Returning here means the failure prompt below is reached only when the
                        // archive is missing or the copy threw.
                        return
                    }catch (ignored: Exception){}
                }
                promptExportFailed()
            }
        }
    }

    /**
     * Posts to the main thread because it is called from executor threads.
     */
    private fun promptExportFailed(){
        mainHandler.post {
            view?.hideLoading()
            ToastUtils.showShort(R.string.export_fail)
        }
    }

    override fun getItemSize(): Int = list.size
    override fun isManageModeEnabled(): Boolean = isManageMode

    override fun setManageModeEnabled(isManageMode: Boolean) {
        this.isManageMode = isManageMode
        view?.toggleManageView(isManageMode)
    }

    /**
     * In manage mode, toggles the item and moves selectedCount by one, then tells the view whether
     * anything is still unselected. Outside manage mode, the date is passed to navigation.
     */
    override fun handleListItemClick(position: Int) {
        if (isManageMode) {
            if (position >= 0 && position < list.size) {
                val isChecked = list[position].isChecked
                list[position].isChecked = !isChecked
                selectedCount = if (isChecked) selectedCount - 1 else selectedCount + 1
                view?.onSelectStateChange(selectedCount != list.size)
                view?.updateAdapterData(list)
                if (list.isEmpty()) view?.setNoRecordViewVisibility(true)
            }
        } else {
            view?.navigation(list[position].data)
        }
    }

    /**
     * Sets every item to the given state and makes selectedCount match, either 0 or list.size.
     */
    private fun selectAllOrNot(isSelectAll: Boolean) {
        val iterator: Iterator<*> = list.iterator()
        while (iterator.hasNext()) {
            (iterator.next() as CheckableItem<*>).setChecked(isSelectAll)
        }
        selectedCount = if (isSelectAll) list.size else 0
        view?.updateAdapterData(list)
        view?.onSelectStateChange(!isSelectAll)
    }

    override fun selectAllOrNot() {
        // Acts as a toggle: with 3 of 3 selected it clears all, and with 2 of 3 it selects all.
        selectAllOrNot(selectedCount != list.size)
    }

    /**
     * Only prompts; the deletion itself is done in decidedSelectedItems.
     */
    override fun deleteSelectedItems() {
        if (selectedCount > 0) {
            view?.showDeleteConfirmationPrompt()
        } else {
            ToastUtils.showShort(R.string.no_item_selected)
        }
    }

    override fun hasItemSelected(): Boolean {
        return selectedCount > 0
    }

    override fun loadLogDates() {
        model!!.loadLogDates(object : LoadCallback<List<String>> {
            override fun onDataNotAvailable() {
                view?.setNoRecordViewVisibility(true)
            }

            // Replaces the whole list, so every item starts unchecked.
            override fun onLoaded(data: List<String>) {
                view?.setNoRecordViewVisibility(false)
                list.clear()
                data.forEach {
                    list.add(CheckableItem(it))
                }
                view?.updateAdapterData(list)
            }
        })
    }

    override fun decidedSelectedItems() {
        val iterator = list.iterator()
        while (iterator.hasNext()){
            val item = iterator.next()
            if (item.isChecked){
                // Removing through the iterator lets checked items be dropped while the list is
                // being traversed.
                model!!.delete(item.data!!)
                iterator.remove()
            }
        }
        isManageMode = false
        view?.toggleManageView(false)
        if (list.isEmpty()) view?.setNoRecordViewVisibility(true)
        // Sets selectedCount back to 0 after the checked items have been removed.
        selectAllOrNot(false)
        view?.updateAdapterData(list)
    }

    override fun share(context: Activity, timeStamp: Boolean) {
        // At least one date must be selected before sharing starts.
        if (selectedCount > 0){
            shareOrExport(context,  timeStamp, true)
        }else{
            ToastUtils.showShort(R.string.no_item_selected)
        }
    }

    override fun exportSelected(context: Activity, timeStamp: Boolean) {
        shareOrExport(context,  timeStamp, false)
    }
}
