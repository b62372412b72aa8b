/*
 * Handles the two choices of the recommended-app dialog, and either choice finishes the activity.
 * The finish is posted through binding.q, so it runs after the current callback has returned.
 */
package top.valvanix.blehelper.ui.main

import cn.wandersnail.internal.api.entity.resp.RecommendApp
import cn.wandersnail.internal.utils.MarketUtil

import top.valvanix.blehelper.ui.common.dialog.HighRecommendAppDialog

class MainActivityRecommendAppCallback(
    private val activity: MainActivity,
    private val recommendApp: RecommendApp
) : HighRecommendAppDialog.Callback {
    override fun onIgnore(): Boolean {
        activity.binding.q.post { activity.finish() }
        return true
    }

    override fun onViewDetail(): Boolean {
        MarketUtil.navigateToAppMarket(
            activity,
            recommendApp.pkgName!!,
            recommendApp.detailUrl,
            recommendApp.defaultDetailUrl
        )
        activity.binding.q.post { activity.finish() }
        return true
    }
}
