/*
 * Runs the launch screen: each creation first moves rows from the old fast-send and write-history
 * tables into the newer data sources on a background executor, then gates startup on the privacy
 * policy. With the policy already agreed it goes straight to the ad-settings step; otherwise it
 * waits up to five seconds for the app config before showing the policy dialog. The ad-settings
 * step may show a one-time dialog, then hands a splash ad to SplashAdLoader, keeping its handle so
 * lifecycle calls reach it, and navigate opens the main activity.
 */
package top.valvanix.blehelper.ui.common.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent

import cn.wandersnail.ad.core.SplashAd
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.internal.uicommon.privacy.PrivacyMgr
import cn.wandersnail.widget.dialog.DefaultAlertDialog

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import top.valvanix.blehelper.PixelBleApplication
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.local.AppDatabase
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.data.local.entity.FastSendCmd2
import top.valvanix.blehelper.data.local.entity.WriteHistory2
import top.valvanix.blehelper.databinding.SplashActivityBinding
import top.valvanix.blehelper.model.PixelBleAppConfigHelper
import top.valvanix.blehelper.model.SplashAdLoader
import top.valvanix.blehelper.ui.common.dialog.PixelBlePrivacyPolicyDialog
import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingActivity
import top.valvanix.blehelper.ui.standard.main.PixelBleMainActivity
import top.valvanix.blehelper.util.PixelBleUtils

class PixelBleSplashActivity : PixelBleBaseSimpleBindingActivity<SplashActivityBinding>() {
    /**
     * Main-looper handler, so the delayed ad call in showAd runs on the UI thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Set from the SplashAdLoader callback; while null, the lifecycle forwards below do nothing.
     */
    var splashAd: SplashAd? = null


    /**
     * Runs off the main thread, and runBlocking waits for each insert before the old table is
     * cleared, so rows are copied before deletion. Once the old tables are empty, later launches
     * read nothing and delete nothing.
     */
    private fun handleFastSendDbDataUpgrade() {
        PixelBleApplication.getInstance().executorService.execute {
            val cmd1DataSource = DataSourceManager.getFastSendCmd2DataSource()
            val cmd2Data = ArrayList<FastSendCmd2>()
            val cmd1Dao = AppDatabase.getInstance().fastSendCmdDao()
            for (e in cmd1Dao.loadAllImmediately()) {
                // The old boolean hex flag becomes an encoding name: false maps to "us-ascii" and
                // true to "hex"; name, cmd and index carry over unchanged.
                val version = if (!e.hex) {
                    "us-ascii"
                } else {
                    "hex"
                }
                cmd2Data.add(FastSendCmd2(e.name, version, e.cmd, e.index))
            }

            // The insert is only run when at least one row was read.
            if (cmd2Data.isNotEmpty()) {
                runBlocking {
                    cmd1DataSource.insert(cmd2Data)
                }
            }
            cmd1Dao.deleteAll()

            val history1DataSource = DataSourceManager.getWriteHistory2DataSource()

            val history2Data = ArrayList<WriteHistory2>()
            val history1Dao = AppDatabase.getInstance().writeHistoryDao()
            for (e in history1Dao.loadAll()) {
                val version = if (e.hex) {
                    "hex"
                } else {
                    "us-ascii"
                }
                // The old updateTime is kept, so migrated history keeps its original time.
                history2Data.add(WriteHistory2(version, e.value, e.updateTime))
            }
            if (history2Data.isNotEmpty()) {
                runBlocking {
                    history1DataSource.insert(history2Data)
                }
            }
            history1Dao.deleteAll()
        }
    }

    override fun getLayoutId() = R.layout.splash_activity

    override fun autoApplyTheme() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleFastSendDbDataUpgrade()
        if (PixelBleApplication.getInstance().policyAgreed) {
            showAdSettings(false)
        } else {
            //用户没有同意则显示隐私政策
            val dialog = PixelBlePrivacyPolicyDialog(this)
            dialog.setCallback {
                if (it) {
                    PixelBleApplication.getInstance().onPolicyAgreed()
                    // Delay is true because the user has just dismissed the policy dialog.
                    showAdSettings(true)
                } else {
                    finish()
                }
            }
            val activity = this@PixelBleSplashActivity
            // Polls the config flag every 100 ms for at most 5000 ms on the executor, so the UI
            // thread is not blocked; an interrupted sleep is ignored and polling goes on.
            PixelBleApplication.getInstance().executorService.execute {
                val startTime = System.currentTimeMillis()
                while (!PixelBleAppConfigHelper.isReady && System.currentTimeMillis() - startTime < 5000) {
                    try {
                        Thread.sleep(100)
                    } catch (_: Throwable) {
                    }
                }
                activity.runOnUiThread {
                    if (PixelBleAppConfigHelper.isReady) {
                        dialog.show()
                    } else {
                        // The config never became ready, so a non-cancelable alert is shown whose
                        // button finishes the activity.
                        DefaultAlertDialog(activity).setMessage("首次使用需要联网初始化，当前网络异常，请稍后重试").setPositiveButton(
                            R.string.ok
                        ) {
                            activity.finish()
                        }.setCancelable(false).show()
                    }
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consumes Back, and Home when it is delivered, so the splash cannot be left early.
        return if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        splashAd?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        splashAd?.onActivityPause()
    }

    override fun onRestart() {
        super.onRestart()
        splashAd?.onActivityRestart()

    }

    override fun onResume() {
        super.onResume()
        splashAd?.onActivityResume()

    }

    override fun onStop() {
        super.onStop()
        splashAd?.onActivityStop()
    }

    fun navigate() {
        PixelBleUtils.startActivity(this, Intent(this, PixelBleMainActivity::class.java))
        finish()
    }

    private fun showAd(delay: Boolean) {
        val start = System.currentTimeMillis()
        PixelBleApplication.getInstance().getClientIpGeo {
            // The delay is 1500 ms when delay is true, otherwise 500 ms minus the time spent in
            // getClientIpGeo. For example, 200 ms elapsed gives 300 ms; past 500 ms the value
            // turns negative and the Handler runs it without waiting.
            handler.postDelayed({
                // The first lambda stores the ad so the lifecycle overrides reach it; the last one
                // calls navigate.
                SplashAdLoader.show(this, binding.a, UiUtils.getDisplayScreenHeight(), false, 5000, {
                    this.splashAd = it.ad
                }) {
                    navigate()
                }
            }, if (delay) 1500 else 500 - (System.currentTimeMillis() - start))
        }
    }

    private fun showAdSettings(delay: Boolean) {
        val mmkv = PixelBleApplication.mmkv()
        // A stored time of zero or less means the ad-settings dialog has not been shown; its
        // callback then saves the current time, so it appears once while that value persists.
        if (mmkv.decodeLong("ad_settings_shown_time") <= 0L && PixelBleApplication.getInstance()
                .canAdShow()
        ) {
            PrivacyMgr.showAdSettingsDialog(this) {
                showAd(delay)
                mmkv.encode("ad_settings_shown_time", System.currentTimeMillis())
            }
        } else {
            showAd(delay)
        }
    }
}
