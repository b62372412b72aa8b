/*
 * Loads one day's log entries through the model and keeps the last loaded list and date. It writes
 * that list as text either to an export stream or to a cache file for sharing. load must run
 * first: both writers read the stored list and date, and with no list loaded they write an empty
 * file. Each writer shows the view's loading indicator and reports the outcome on the main thread
 * with a dialog, a toast or a share sheet.
 */
package cn.wandersnail.bleutility.presenter

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.text.TextUtils
import cn.wandersnail.bleutility.callback.LoadCallback
import cn.wandersnail.bleutility.contract.DailyLogsContract
import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.bleutility.mvp.BasePresenter
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.util.SysShareUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.http.util.SchedulerUtils
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import top.valvanix.blehelper.R

class DailyLogsPresenter(view: DailyLogsContract.View, model: DailyLogsContract.Model) : BasePresenter<DailyLogsContract.View, DailyLogsContract.Model>(view, model), DailyLogsContract.Presenter {
    /**
     * Set only by a successful load and read by both writers; null until then.
     */
    private var logsList: List<Logs>? = null
    private var date: String = ""
    override fun handleSelectResult(context: Activity, withTime: Boolean) {
        // Hyphens are dropped from the stored date, so a date in yyyy-MM-dd form gives a name like
        // log_yyyyMMdd.txt.
        val displayName = "log_" + date.replace("-", "") + ".txt"
        try {
            getView()?.showLoading()
            // The stream is opened on the caller's thread, so a failure here lands in the outer
            // catch, which hides the loading indicator and shows the export failure toast.
            val stream = Utils.openOutputStream(context, "日志", displayName)
            Observable.create<Boolean> { emitter: ObservableEmitter<Boolean> ->
                var result: Boolean
                try {
                    val bos = BufferedOutputStream(stream)
                    logsList?.forEach {
                        // With withTime each line is the time plus the text, for example
                        // 12:05:09.007> hello. Without it the formatted time is discarded and only
                        // hello and a newline are written.
                        var content = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(it.createTime) + ">"
                        if (withTime) {
                            content += " " + it.content + '\n'
                        } else {
                            content = it.content + '\n'
                        }
                        bos.write(content.toByteArray())
                    }
                    bos.close()
                    result = true
                } catch (_: Exception) {
                    result = false
                }
                emitter.onNext(result)
            }.compose(SchedulerUtils.applyGeneralObservableSchedulers()).subscribe { result: Boolean ->
                getView()?.hideLoading()
                if (result) {
                    DefaultAlertDialog(context).setTitle("导出成功").setMessage("文件已导出到：" + Environment.DIRECTORY_DOWNLOADS + '/' + AppInfoUtil.getAppName() + "/日志/" + displayName)
                            .setPositiveButton(R.string.ok, null).show()
                } else {
                    ToastUtils.showShort(R.string.export_fail)
                }
            }
        } catch (e: Exception) {
            getView()?.hideLoading()
            ToastUtils.showShort(R.string.export_fail)
        }
    }

    override fun load(date: String, keyword: String?) {
        this.date = date
        getView()?.showLoading()
        val callback = object : LoadCallback<List<Logs>> {
            override fun onLoaded(data: List<Logs>) {
                logsList = data
                getView()?.updateData(data)
                getView()?.hideLoading()
            }

            override fun onDataNotAvailable() {
                getView()?.hideLoading()
            }
        }
        // A null or empty keyword loads the whole day; otherwise the keyword filter goes to
        // loadLike.
        if (TextUtils.isEmpty(keyword)) {
            model!!.load(this.date, callback)
        } else {
            model!!.loadLike(this.date, keyword!!, callback)
        }
    }

    override fun share(context: Context, withTime: Boolean) {
        getView()?.showLoading()
        // The file is written in a task posted through Schedulers.d(), and the outcome is posted
        // back through the main-thread scheduler, where the view is touched.
        Schedulers.d().scheduleDirect {
            val fileName = AppInfoUtil.getAppName() + "_log_" + date.replace("-", "") + ".txt"
            val file = File(context.cacheDir, fileName)
            // Deleting a file left from an earlier share of the same date leaves only the current
            // entries in it.
            if (file.exists()) {
                file.delete()
            }
            val bos = BufferedOutputStream(FileOutputStream(file))
            logsList?.forEach {
                var content = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(it.createTime) + ">"
                if (withTime) {
                    content += " " + it.content + '\n'
                } else {
                    content = it.content + '\n'
                }
                bos.write(content.toByteArray())
            }
            bos.close()
            AndroidSchedulers.mainThread().scheduleDirect {
                getView()?.hideLoading()
                if (file.exists()) {
                    SysShareUtils.shareFile(context, context.getString(R.string.share), file)
                } else {
                    ToastUtils.showShort(R.string.sharing_failed)
                }
            }
        }
    }
}
