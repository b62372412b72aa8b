/*
 * Tracks whether the network is available by polling it on a timer while the app is in the
 * foreground. Lite mode skips the poll.
 */
package top.valvanix.blehelper

import cn.wandersnail.commons.base.entity.AbstractTimer

import top.valvanix.blehelper.util.Utils

class PixelBleNoNetworkChecker {
    private val timer = object : AbstractTimer(true) {
        override fun onTick() {
            // In lite mode no check runs, and the failure count is only reset.
            if (BleApp.mmkv().decodeBool("is_current_lite")) {
                noNetworkCount = 0
            } else {
                if (BleApp.instance.isOnForeground) {
                    Utils.checkNetwork {
                        if (it) {
                            noNetworkCount = 0
                            isNetworkAvailable = true
                            BleApp.instance.noNetDialog?.let {
                                it.dismiss()
                            }
                        } else {
                            noNetworkCount++
                        }
                        // Three failed checks in a row mark the network as unavailable. The count
                        // then starts over, so that takes three more failures.
                        if (noNetworkCount >= 3) {
                            noNetworkCount = 0
                            isNetworkAvailable = false
                        }
                    }
                }
            }
        }
    }

    var isNetworkAvailable = true
        private set
    private var noNetworkCount = 0

    /**
     * A check made out of turn can only restore availability; a failed check here leaves the count
     * alone.
     */
    fun checkImmediately() {
        Utils.checkNetwork {
            if (it) {
                noNetworkCount = 0
                isNetworkAvailable = true
                BleApp.instance.noNetDialog?.let {
                    it.dismiss()
                }
            }
        }
    }

    fun start() {
        // The first tick runs at once and then every 10 s, so at the earliest the third failure
        // comes on the tick at 20 s.
        timer.start(0, 10 * 1000)
    }

    fun stop() {
        timer.stop()
    }
}
