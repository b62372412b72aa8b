/*
 * Holds the score page's LiveData state and sends the review to the server. init derives reward
 * and inReview from the config. submit maps the market label to a code and posts the comment
 * through API.inst().submitScore. On success it marks the review as pending and posts an event
 * string on the default EventBus.
 */
package top.valvanix.blehelper.ui.score

import androidx.lifecycle.MutableLiveData
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.internal.api.API
import cn.wandersnail.internal.api.callback.SimpleRespCallback
import cn.wandersnail.internal.api.entity.resp.ScoreSubmitConfig
import cn.wandersnail.internal.uicommon.BaseViewModel
import org.greenrobot.eventbus.EventBus

class ScoreViewModel: BaseViewModel() {
    val reward = MutableLiveData("")
    val inReview = MutableLiveData(false)
    val commentContent = MutableLiveData("")
    val loading = MutableLiveData(false)

    fun init(config: ScoreSubmitConfig) {
        reward.value = "${config.awardVipDays}天VIP时长"
        // A null record list gives -1 through the elvis and so false; record statuses of (other,
        // PROCESSING) give index 1, so inReview is true.
        inReview.value = (config.reviewRecords?.indexOfFirst { 
            it.status == "PROCESSING"
        } ?: -1) != -1
    }

    fun submit(marketName: String) {
        // Three different labels share the "oppo" code, and any unlisted label is sent as
        // "unknown".
        val market = when (marketName) {
            "华为应用市场" -> "huawei"
            "vivo应用商店" -> "vivo"
            "OPPO软件商店" -> "oppo"
            "荣耀应用市场" -> "honor"
            "小米应用商店" -> "xiaomi"
            "真我软件商店" -> "oppo"
            "一加应用商店" -> "oppo"
            else -> "unknown"
        }
        loading.value = true
        // Calling toString() on a nullable value yields the text "null" instead of throwing.
        API.inst().submitScore(market, commentContent.value.toString(), object : SimpleRespCallback {
            override fun onResponse(success: Boolean, code: Int, msg: String) {
                loading.value = false
                if (success) {
                    ToastUtils.showShort("提交成功")
                    // inReview is set locally, with no reload of the config, matching what init
                    // would derive from a PROCESSING record.
                    inReview.value = true
                    EventBus.getDefault().post("top.valvanix.blehelper.ACTION_ON_SCORE_SUBMIT_SUCCESS")
                } else {
                    ToastUtils.showShort("提交失败，$msg")
                }
            }
        })
    }
}
