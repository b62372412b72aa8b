/*
 * Lets the user open this app's listing in a chosen app market, leave a review there, and then
 * submit the same text through ScoreViewModel. onCreate decodes a ScoreSubmitConfig from a JSON
 * string extra and passes it to the view model. It then wires two click listeners that share the
 * hasJumped flag. The listener on binding.r tries to open the market selected in binding.x and
 * sets the flag. The listener on binding.s submits only once the flag is set and the user confirms
 * in a dialog.
 */
package top.valvanix.blehelper.ui.score

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.internal.api.entity.resp.ScoreSubmitConfig
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.ScoreActivityBinding
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingActivity

class ScoreActivity: PixelBleBaseBindingActivity<ScoreViewModel, ScoreActivityBinding>() {
    companion object {
        /**
         * Key of the intent extra that must hold a ScoreSubmitConfig as a JSON string; if it is
         * absent, onCreate throws on the !!.
         */
        const val EXTRA_CONFIG = "config"
    }

    private val loadDialog by lazy {
        LoadDialog(this)
    }
    /**
     * Set by the binding.r listener after any jump attempt, failed ones included; it lives only in
     * this instance, so a recreated activity starts again at false.
     */
    private var hasJumped = false
    override fun getLayoutId(): Int {
        return R.layout.score_activity
    }

    override fun getViewModelClass(): Class<ScoreViewModel> {
        return ScoreViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.y)
        binding.viewModel = viewModel
        // Gson decodes the extra; a missing extra throws NullPointerException from the !! before
        // init can run.
        val config = BleApp.gson.fromJson(intent.getStringExtra(EXTRA_CONFIG)!!, ScoreSubmitConfig::class.java)
        viewModel.init(config)
        binding.s.setOnClickListener { 
            // commentContent starts as "", so the !! holds unless something stores null; blank
            // means empty or whitespace only.
            if (viewModel.commentContent.value!!.isBlank()) {
                ToastUtils.showShort("评论内容不能为空")
            } else {
                // Submission is refused until the user has tried to open a market at least once in
                // this activity instance.
                if (hasJumped) {
                    val market = binding.x.selectedItem.toString()
                    // The selected label is shown twice in the message; only the positive button
                    // calls submit, and it passes that raw label, which ScoreViewModel maps to a
                    // market code.
                    AlertDialog.Builder(this)
                        .setTitle("提醒")
                        .setMessage("请确保已在【${market}】发布评论，并且在【${market}】评论内容与当前提交内容一致")
                        .setPositiveButton("已评论，立即提交") { _, _ ->
                            viewModel.submit(market)
                        }
                        .setNegativeButton("取消", null)
                        .show()
                } else {
                    ToastUtils.showShort("请先前往选择的应用市场评论再返回提交")
                }
            }
        }
        binding.r.setOnClickListener { 
            if (viewModel.commentContent.value!!.isBlank()) {
                ToastUtils.showShort("请先填写评论内容")
                return@setOnClickListener
            } 
            // The dialog is shown before startActivity and made cancelable, so the user can close
            // it if nothing opens; onStop dismisses it once the market screen covers this one.
            loadDialog.show()
            loadDialog.setCancelable(true)
            try {
                when (binding.x.selectedItem.toString()) {
                    "vivo应用商店" -> {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("market://details?id=${packageName}")
                        intent.setPackage("com.bbk.appstore")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                    }
                    "华为应用市场" -> {
                        val intent = Intent("com.huawei.appmarket.intent.action.AppDetail")
                        intent.setPackage("com.huawei.appmarket")
                        intent.putExtra("APP_PACKAGENAME", packageName)
                        startActivity(intent)
                    }
                    "小米应用商店" -> {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("market://details?id=${packageName}")
                        intent.setPackage("com.xiaomi.market")
                        startActivity(intent)
                    }
                    "一加应用商店" -> {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("market://details?id=${packageName}&atd=false")
                        intent.setPackage("com.oneplus.market")
                        startActivity(intent)
                    }
                    "OPPO软件商店" -> {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("market://details?id=${packageName}&atd=false")
                        intent.setPackage("com.oppo.market")
                        startActivity(intent)
                    }
                    "真我软件商店" -> {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("market://details?id=${packageName}&atd=false")
                        intent.setPackage("com.heytap.market")
                        startActivity(intent)
                    }
                    "荣耀应用市场" -> {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("honormarket://details?id=${packageName}")
                        intent.setPackage("com.hihonor.appmarket")
                        startActivity(intent)
                    }
                    else -> {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("market://details?id=${packageName}")
                        startActivity(intent)
                    }
                }
            } catch (e: Throwable) {
                ToastUtils.showShort("应用市场自动跳转失败，请手动前往")
                loadDialog.dismiss()
            }
            // Set after the try, so a failed jump still unlocks submission, matching the toast
            // that tells the user to go to the market manually.
            hasJumped = true
        }
    }

    override fun onStop() {
        // Runs once the market app covers this screen, which clears the dialog shown before the
        // jump.
        super.onStop()
        loadDialog.dismiss()
    }
}
