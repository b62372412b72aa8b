// Stand-in for the ad SDK (org.freesdk.easyads), not served: no ad network here, no ad is ever shown; options of a reward video ad.
package org.freesdk.easyads.option

import cn.wandersnail.ad.core.ILoadingDialog
import org.freesdk.easyads.RewardAdListener

class RewardAdOption {
    /**
     * Shown while the ad loads.
     */
    var loadingMask: ILoadingDialog? = null

    /**
     * Show the ad even when the user chose not to see ads.
     */
    var forceShow = false

    /**
     * Ignore the show-frequency limits.
     */
    var ignoreLimit = false
    var listener: RewardAdListener? = null
}
