/*
 * Launch screen that first moves old fast-send commands and write history into the newer data
 * sources on a background executor. Entry is gated behind the privacy policy: if the policy has
 * not been agreed, a dialog shows after one second, and declining it finishes the activity. Once
 * the policy is agreed, READ_PHONE_STATE may be requested, and after that step a splash ad is
 * shown whose end opens MainActivity. The ad object is kept so that it follows the activity's
 * pause, resume, stop and destroy.
 */
package cn.wandersnail.bleutility.ui.common.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import cn.wandersnail.ad.core.SplashAd
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.local.AppDatabase
import cn.wandersnail.bleutility.data.local.DataSourceManager
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import cn.wandersnail.bleutility.data.local.entity.WriteHistory2
import cn.wandersnail.bleutility.databinding.SplashActivityBinding
import cn.wandersnail.bleutility.model.SplashAdHelper
import cn.wandersnail.bleutility.ui.common.dialog.PrivacyPolicyDialog
import cn.wandersnail.bleutility.ui.standard.BaseSimpleBindingActivity
import cn.wandersnail.bleutility.ui.standard.main.MainActivity
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.helper.PermissionsRequester2
import cn.wandersnail.commons.util.DateUtils
import cn.wandersnail.commons.util.UiUtils
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import top.valvanix.blehelper.R

class SplashActivity : BaseSimpleBindingActivity<SplashActivityBinding>() {
    private var permissionRequester: PermissionsRequester2? = null
    /**
     * Filled in when the ad responds; it stays null until then, so every lifecycle forward is
     * null-safe.
     */
    internal var splashAd: SplashAd? = null
    
    override fun autoApplyTheme() = false

    override fun getLayoutId() = R.layout.splash_activity

    /**
     * Each old row's hex flag becomes the encoding name "hex" or "us-ascii" in the new entity. The
     * old tables are then cleared, so on later launches both lists are empty and no insert is
     * launched.
     */
    private fun handleFastSendDbDataUpgrade() {
        MyApplication.instance.executorService.execute {
            val dataSource = DataSourceManager.getFastSendCmd2DataSource()
            val list = ArrayList<FastSendCmd2>()
            AppDatabase.instance.fastSendCmdDao().loadAllImmediately().forEach {
                list.add(FastSendCmd2(it.name, if (!it.hex) "us-ascii" else "hex", it.cmd, it.index))
            }
            AppDatabase.instance.fastSendCmdDao().deleteAll()

            if (list.isNotEmpty()) {
                // The insert runs in a new MainScope coroutine, not on the executor thread, and it
                // starts after the old rows have already been deleted.
                MainScope().launch { dataSource.insert(list) }
            }

            val dataSource2 = DataSourceManager.getWriteHistory2DataSource()
            val list2 = ArrayList<WriteHistory2>()
            AppDatabase.instance.writeHistoryDao().loadAll().forEach {
                list2.add(WriteHistory2( if (it.hex) "hex" else "us-ascii", it.value, it.updateTime))
            }
            AppDatabase.instance.writeHistoryDao().deleteAll()
            if (list2.isNotEmpty()) {
                MainScope().launch { dataSource2.insert(list2) }
            }
        }
    }

    private fun handlePermissionRequest(permissions: MutableList<String>) {
        permissionRequester?.let {
            // When permissions are requested, the callback set in onCreate calls showAd whatever
            // the outcome, so both branches lead to the ad.
            if (!it.hasPermissions(permissions)) {
                it.checkAndRequest(permissions)
            } else {
                showAd()
            }
        }
    }

    /**
     * The splash is finished so that back from MainActivity does not return here.
     */
    internal fun navigate() {
        Utils.startActivity(this, Intent(this, MainActivity::class.java))
        finish()
    }

    private fun showAd() {
        // The ad is shown only once getClientIp invokes this callback.
        MyApplication.instance.getClientIp {
            val address = MyApplication.instance.geoAddress
            val topOffset = UiUtils.getDisplayScreenHeight()
            // onResponseCallback stores the ad for the lifecycle forwards below, and onEndCallback
            // leaves for MainActivity.
            SplashAdHelper.show(
                this,
                binding.adContainer,
                topOffset,
                false,
                5000,
                onResponseCallback = {
                    splashAd = it.ad
                },
                onEndCallback = {
                    navigate()
                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleFastSendDbDataUpgrade()
        val permissions = arrayListOf<String>()
        
        permissionRequester = PermissionsRequester2(this).apply {
            val denyReadPhoneStateTime = MMKV.defaultMMKV().decodeLong("deny_read_phone_state_permission_time")
            val shownTime = MMKV.defaultMMKV().decodeLong("privacy_policy_shown_time")
            // A shownTime that was never stored reads as 0 and fails the first check, so the first
            // launch never asks. On Android Q and above this permission is never added.
            if (shownTime > 0 && !DateUtils.isToday(shownTime) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // 隐私政策在今天之前已显示过，且今天未拒绝过时才申请
                if (!DateUtils.isToday(denyReadPhoneStateTime)) {
                    permissions.add(Manifest.permission.READ_PHONE_STATE)
                }
            }
            
            setCallback { deniedList ->
                if (deniedList.isNotEmpty()) {
                    // Storing the time means the isToday check above skips the request for the
                    // rest of the day.
                    MMKV.defaultMMKV().encode("deny_read_phone_state_permission_time", System.currentTimeMillis())
                }
                showAd()
            }
        }
        if (MyApplication.instance.policyAgreed) {
            handlePermissionRequest(permissions)
        } else {
            val dialog = PrivacyPolicyDialog(this)
            dialog.callback = {
                if (it) {
                    MyApplication.instance.onPolicyAgreed()
                    handlePermissionRequest(permissions)
                } else {
                    finish()
                }
            }
            // The dialog is posted through the ad container with a 1000 ms delay rather than shown
            // during onCreate.
            binding.adContainer.postDelayed({ dialog.show() }, 1000)
        }
    }

    override fun onDestroy() {
        // The ad is destroyed before super.onDestroy, while the activity still exists.
        splashAd?.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes Home and Back, so these keys cannot leave the splash.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        splashAd?.onActivityPause()
    }

    override fun onResume() {
        super.onResume()
        splashAd?.onActivityResume()
    }

    override fun onStop() {
        super.onStop()
        splashAd?.onActivityStop()
    }
}
