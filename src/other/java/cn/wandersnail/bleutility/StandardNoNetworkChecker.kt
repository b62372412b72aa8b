/*
 * Polls network reachability every 10 seconds once start() is called and exposes the result
 * through isNetworkAvailable. One success resets the failure count, sets the flag true and
 * dismisses the app's no-network dialog. The flag turns false only after three failures in a row.
 * checkImmediately runs a single check outside the timer, which can only restore availability.
 */
package cn.wandersnail.bleutility

import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.base.entity.AbstractTimer
import com.tencent.mmkv.MMKV

class StandardNoNetworkChecker {
    var isNetworkAvailable = true
        private set
    private var noNetworkCount = 0
    // 定时检查网络状态，连续3次没有网络则告诉外部网络不可用
    private val timer = object : AbstractTimer(true) {
        override fun onTick() {
            // If the "is_current_lite" MMKV flag is set, no check runs and the failure streak is
            // cleared; when the app is in the background, no check runs and the count is left as
            // it is.
            if (MMKV.defaultMMKV().decodeBool("is_current_lite")) {
                noNetworkCount = 0
            } else if (MyApplication.instance.isOnForeground) {
                Utils.checkNetwork { result ->
                    if (result) {
                        noNetworkCount = 0
                        isNetworkAvailable = true
                        MyApplication.instance.noNetDialog?.dismiss()
                    } else {
                        noNetworkCount++
                    }
                    // Example: three failed ticks, 30 seconds apart, push the count from 0 to 3,
                    // so the flag turns false and the count returns to 0.
                    if (noNetworkCount >= 3) {
                        noNetworkCount = 0
                        isNetworkAvailable = false
                    }
                }
            }
        }
    }

    fun checkImmediately() {
        Utils.checkNetwork { result ->
            if (result) {
                noNetworkCount = 0
                isNetworkAvailable = true
                MyApplication.instance.noNetDialog?.dismiss()
            }
        }
    }

    fun start() {
        timer.start(0, 10000)
    }

    fun stop() {
        timer.stop()
    }
}
