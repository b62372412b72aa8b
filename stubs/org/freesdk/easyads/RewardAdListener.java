// Stand-in for the ad SDK (org.freesdk.easyads), not served: no ad network here, no ad is ever shown; what a reward ad reports. Here only onLoadFail(null) is ever called, so no reward arrives.
package org.freesdk.easyads;

import org.freesdk.easyads.base.IAd;

public interface RewardAdListener {
    void onCreate(IAd ad);

    void onLoadFail(IAd ad);

    void onRewardArrived(IAd ad);

    void onSkip(IAd ad);

    void onVideoError(IAd ad);
}
