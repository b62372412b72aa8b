/*
 * Presenter for one day's log list. It loads entries through the model, keeps the last delivered
 * list, and writes that list as text lines either to an export file or to a cache file that is
 * then shared. load must run first, because it sets the date used in both file names and fills
 * logsList. Writing runs on the app executor, and the result (dialog, toast or share sheet) is
 * shown on the main thread.
 */
package top.valvanix.blehelper.presenter

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import cn.wandersnail.commons.util.SysShareUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.widget.dialog.DefaultAlertDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.callback.LoadCallback
import top.valvanix.blehelper.contract.DailyLogsContract
import top.valvanix.blehelper.data.local.entity.Logs
import top.valvanix.blehelper.mvp.PixelBleBasePresenter
import top.valvanix.blehelper.util.Utils

class PixelBleDailyLogsPresenter(view: DailyLogsContract.View, model: DailyLogsContract.Model)
    : PixelBleBasePresenter<DailyLogsContract.View, DailyLogsContract.Model>(view, model), DailyLogsContract.Presenter {
    /**
     * This stays empty until load runs; exporting before that yields the name log_.txt.
     */
    private var date: String = ""
    private var logsList: List<Logs>? = null
    /**
     * The output stream is opened on the calling thread, so a failure there lands in the outer
     * catch. The writing runs on the executor, and function runs once on either path after loading
     * ends.
     */
    override fun handleSelectResult(context: Activity, withTime: Boolean, function: () -> Unit) {
        val fileName: String = "log_".plus(date.replace("-", "")).plus(".")
            .plus("txt")
        try {
            getView()?.showLoading()
            val outputStream = Utils.openOutputStream(context, "日志", fileName)
            BleApp.instance.executor.execute {
                var success = true
                try {
                    // use closes the buffered stream and the stream beneath it even when a write
                    // throws.
                    outputStream.buffered().use { bufStream ->
                    logsList?.forEach {
                        // Each line is the time, then ">", a space and the content, for example
                        // "12:00:00.000> text"; when withTime is false, the line is the content
                        // alone.
                        val time = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(it.createTime)
                        val prefix = time.plus(">")

                        bufStream.write(
                            (if (withTime) {
                                "$prefix ${it.content}\n"
                            } else {
                                "${it.content}\n"
                            }).toByteArray()
                        )
                    }

                    }
                } catch (ignore: Exception) {
                    // A write error only clears the flag; the outcome is reported on the UI thread
                    // below.
                    success = false
                }
                context.runOnUiThread {
                    getView()?.hideLoading()
                    if (success) {
                        DefaultAlertDialog(context).setTitle("导出成功")
                            .setMessage("文件已导出到：${Environment.DIRECTORY_DOWNLOADS}/${AppInfoUtil.getAppName()}/日志/$fileName")
                            .setPositiveButton(R.string.ok, null)
                            .show()
                    } else {
                        ToastUtils.showShort(R.string.export_fail)
                    }
                    function()
                }
            }
        } catch (ignore: Exception) {
            // This is reached when opening the stream fails, so the indicator is hidden and the
            // callback runs here instead.
            getView()?.hideLoading()
            ToastUtils.showShort(R.string.export_fail)
            function()
        }
    }

    override fun load(date: String, like: String?) {
        this.date = date
        getView()?.showLoading()
        val loadCallback = object : LoadCallback<List<Logs>> {
            override fun onDataNotAvailable() {
                onLoaded(emptyList())
            }

            override fun onLoaded(data: List<Logs>) {
                // Export and share write only this last delivered list. No match delivers an
                // empty list, so they write what is shown.
                logsList = data
                getView()?.updateData(data)
                getView()?.hideLoading()
            }
        }
        if (TextUtils.isEmpty(like)) {
            // model!! throws if the presenter was built with a null model. A null or empty like
            // loads every entry for the date.
            model!!.load(this.date, loadCallback)
        } else {
            model!!.loadLike(this.date, like!!, loadCallback)
        }
    }

    override fun share(context: Context, withTime: Boolean) {
        getView()?.showLoading()
        BleApp.instance.executor.execute {
            val fileName: String =
                AppInfoUtil.getAppName().plus("_log_").plus(date.replace("-", ""))
                    .plus(".").plus("txt")
            // The name depends only on the date, so an earlier file for the same day is deleted
            // and then rewritten.
            val file = File(context.cacheDir, fileName)
            if (file.exists()) {
                file.delete()
            }
            var success = true
            try {
            file.outputStream().buffered().use { bufStream ->
            logsList?.forEach {
                val time = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(it.createTime)
                val prefix = time.plus(">")
                bufStream.write(
                    (if (withTime) {
                        "$prefix ${it.content}\n"
                    } else {
                        "${it.content}\n"
                    }).toByteArray()
                )
            }
            }
            } catch (ignore: Exception) {
                success = false
            }
            // The result is posted to the main looper so the view updates and sharing run on the
            // main thread.
            Handler(Looper.getMainLooper()).post {
                getView()?.hideLoading()
                // A null or empty list still creates the file, so an empty file gets shared in
                // that case.
                if (success && file.exists()) {
                    SysShareUtils.shareFile(context, context.getString(R.string.share), file)
                } else {
                    ToastUtils.showShort(R.string.sharing_failed)
                }
            }
        }
    }
}
