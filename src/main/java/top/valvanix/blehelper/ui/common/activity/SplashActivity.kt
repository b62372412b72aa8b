/*
 * Runs the launch screen and decides what happens before the main screen opens. A launch with the
 * "show_ad_only" extra only shows a splash ad and then closes. Any other launch moves old
 * quick-send and write-history rows into the newer tables in the background. It then waits for the
 * remote config, asks for privacy consent if it hasn't been given, and may show the one-time ad
 * settings dialog. Last, it waits for the ad library, shows a splash ad and opens MainActivity.
 * The splash ad is kept in splashAd so onDestroy can release it.
 */
package top.valvanix.blehelper.ui.common.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.internal.uicommon.privacy.PrivacyMgr
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.freesdk.easyads.EasyAds
import org.freesdk.easyads.SimpleAdListener
import org.freesdk.easyads.base.IAd
import org.freesdk.easyads.option.SplashAdOption
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.local.AppDatabase
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.data.local.entity.FastSendCmd2
import top.valvanix.blehelper.data.local.entity.WriteHistory2
import top.valvanix.blehelper.databinding.SplashActivityBinding
import top.valvanix.blehelper.model.AdHelper
import top.valvanix.blehelper.model.AppConfigHelper
import top.valvanix.blehelper.ui.common.dialog.PrivacyPolicyDialog
import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingActivity
import top.valvanix.blehelper.ui.standard.main.MainActivity
import top.valvanix.blehelper.util.Utils

class SplashActivity : PixelBleBaseSimpleBindingActivity<SplashActivityBinding>() {
    /**
     * Set by the ad listener in both the ad-only path and the normal path, and destroyed in
     * onDestroy. It stays null if no ad object is created.
     */
    var splashAd: IAd? = null

    override fun autoApplyTheme(): Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.splash_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyFullScreen()
        // 初始化App名
        binding.appName = AppInfoUtil.getAppName(this)
        val size = UiUtils.getRealScreenResolution(this)
        // This path skips the data upgrade, the consent check and the config wait, and it never
        // opens MainActivity. It only finishes, which returns to whatever screen was below.
        if (intent.getBooleanExtra("show_ad_only", false)) {
            AdHelper.showSplash(this, binding.container, SplashAdOption().also {
                // The ad area is the full physical screen height minus 60dp. For example, a
                // 2400px-tall screen at 3x density gives 2400 - 180 = 2220px.
                it.height = size[1] - UiUtils.dp2px(60f)
                it.onFinish = { adReady ->
                    if (adReady) {
                        // The show time is recorded only when an ad was actually ready. Unlike
                        // showAd, this path leaves enterSplashAdShown unchanged.
                        BleApp.mmkv().encode("main_splash_ad_showing_millis", System.currentTimeMillis())
                    }
                    finish()
                }
                it.listener = object : SimpleAdListener() {
                    override fun onCreate(ad: IAd) {
                        splashAd = ad
                    }
                }
            })
            return
        }
        // 处理老的FastSend表升级
        handleFastSendDbDataUpgrade()
        // 重置为还没有显示过广告
        BleApp.instance.enterSplashAdShown = false
        // 是否已经同意过隐私政策
        if (BleApp.instance.policyAgreed) {
            waitForGetConfig {
                showAdSettings()
            }
        } else {
            // The dialog is built now but shown only once the config is ready. So after consent,
            // showAdSettings can run at once without a second config wait.
            val dialog = PrivacyPolicyDialog(this)
            dialog.setCallback {
                if (it) {
                    BleApp.instance.onPolicyAgreed()
                    showAdSettings()
                } else {
                    finish()
                }
            }
            waitForGetConfig { dialog.show() }
        }
    }

    private fun handleFastSendDbDataUpgrade() {
        // The upgrade runs on the app executor, in parallel with the consent and config steps.
        // Navigation does not wait for it to finish.
        BleApp.instance.executor.execute {
            val fastSendCmd2DataSource = DataSourceManager.fastSendCmd2DataSource
            val newCmds = arrayListOf<FastSendCmd2>()
            AppDatabase.getInstance().fastSendCmdDao().let { dao ->
                for (cmd in dao.loadAllImmediately()) {
                    // The old boolean hex flag becomes an encoding name: "hex" when set, otherwise
                    // "us-ascii". The name, command text and index are carried over unchanged.
                    newCmds.add(FastSendCmd2(cmd.name, if (cmd.hex) "hex" else "us-ascii", cmd.cmd, cmd.index))
                }
                // The old rows are deleted only after the new insert has finished. An empty old
                // table means nothing is inserted.
            }
            if (newCmds.isNotEmpty()) {
                MainScope().launch {
                    fastSendCmd2DataSource.insert(newCmds)
                    BleApp.instance.executor.execute {
                        AppDatabase.getInstance().fastSendCmdDao().deleteAll()
                    }
                }
            }
            // 处理老的WriteHistory表升级
            val writeHistory2DataSource = DataSourceManager.writeHistory2DataSource
            val newHistories = arrayListOf<WriteHistory2>()
            AppDatabase.getInstance().writeHistoryDao().let { dao ->
                for (history in dao.loadAll()) {
                    // History rows get the same flag-to-encoding mapping and keep their original
                    // updateTime.
                    newHistories.add(WriteHistory2(if (history.hex) "hex" else "us-ascii", history.value, history.updateTime))
                }
            }
            if (newHistories.isNotEmpty()) {
                MainScope().launch {
                    writeHistory2DataSource.insert(newHistories)
                    BleApp.instance.executor.execute {
                        AppDatabase.getInstance().writeHistoryDao().deleteAll()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        splashAd?.destroy()
        super.onDestroy()
    }

    /**
     * 屏蔽Home和返回键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true marks the key as handled, so Back can't close the splash before the flow
        // calls finish itself.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Polls every 100ms for up to 5000ms, which is about 50 checks. The loop ends early as soon as
     * the config is ready. The ready state is checked again on the UI thread, so a config that
     * arrives right at the limit still counts.
     */
    private fun waitForGetConfig(callback: () -> Unit) {
        BleApp.instance.executor.execute {
            val startTime = System.currentTimeMillis()
            while (!AppConfigHelper.isReady()) {
                if (System.currentTimeMillis() - startTime < 5000) {
                    try {
                        Thread.sleep(100)
                    } catch (e: Throwable) {
                        // ignore
                    }
                } else {
                    break
                }
            }
            runOnUiThread {
                if (AppConfigHelper.isReady()) {
                    // 获取到配置了
                    callback()
                } else {
                    // 超时，提示用户检查网络和时间
                    DefaultAlertDialog(this)
                        .setTitle("初始化超时")
                        .setMessage("应用需要联网初始化，请注意以下情形：")
                        .setSubMessage("1、网络设置是否正确，确保可以联网；\n2、时间是否准确，不能与实际时间相差超过30分钟")
                        .setPositiveButton(R.string.ok) {
                            // Confirming the timeout dialog closes the splash without opening the
                            // main screen. Because the dialog can't be cancelled, this is the only
                            // way out.
                            finish()
                        }
                        .setCancelable(false)
                        .show()
                }
            }
        }
    }

    /**
     * 显示是否允许使用广告的设置界面，如果用户没点确定，下次进入还要再次显示
     */
    private fun showAdSettings() {
        val mmkv = BleApp.mmkv()
        // A missing key reads as 0 in MMKV, so the dialog appears until a time has been saved. If
        // ads can't be shown, the dialog is skipped without saving a time.
        val adSettingsShownTime = mmkv.decodeLong("ad_settings_shown_time")
        if (adSettingsShownTime <= 0 && BleApp.instance.canShowAd()) {
            PrivacyMgr.showAdSettingsDialog(this) {
                showAd(BleApp.instance)
                // showAd starts before the time is saved. The saved time is what stops the dialog
                // from appearing on later launches.
                mmkv.encode("ad_settings_shown_time", System.currentTimeMillis())
            }
        } else {
            showAd(BleApp.instance)
        }
    }

    private fun showAd(app: BleApp) {
        // The ad step starts only after the client IP geo callback fires. The waiting loop is then
        // moved onto the executor so it doesn't block the UI thread.
        BleApp.instance.getClientIpGeo {
            BleApp.instance.executor.execute {
                val startTime = System.currentTimeMillis()
                // 等待EasyAds初始化完成，最多8秒
                while (app.canShowAd()) {
                    if (!EasyAds.isReady
                        && System.currentTimeMillis() - startTime < 8000
                    ) {
                        try {
                            Thread.sleep(100)
                        } catch (e: Throwable) {
                            //ignore
                        }
                        AppConfigHelper.initEasyAds()
                        if (EasyAds.isReady) {
                            break
                        }
                    } else {
                        break
                    }
                }
                runOnUiThread {
                    val size = UiUtils.getRealScreenResolution(this)
                    AdHelper.showSplash(this, binding.container, SplashAdOption().also {
                        it.height = size[1] - UiUtils.dp2px(60f)
                        it.onFinish = { adReady ->
                            if (adReady) {
                                // This flag was reset to false in onCreate. It is set to true only
                                // when a splash ad was really ready on this launch.
                                app.enterSplashAdShown = true
                                BleApp.mmkv().encode("main_splash_ad_showing_millis", System.currentTimeMillis())
                            }
                            navigate()
                        }
                        it.listener = object : SimpleAdListener() {
                            override fun onCreate(ad: IAd) {
                                splashAd = ad
                            }
                        }
                    })
                }
            }
        }
    }

    private fun navigate() {
        // Finishing after the start removes the splash from the back stack, so Back from
        // MainActivity doesn't return here.
        Utils.startActivity(this, Intent(this, MainActivity::class.java))
        finish()
    }
}
