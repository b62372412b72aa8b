// Stand-in for the ad SDK (org.freesdk.easyads), not served: no ad network here, no ad is ever shown; what an ad reports. Here only onLoadFail(null) is ever called.
package org.freesdk.easyads;

import org.freesdk.easyads.base.IAd;

public abstract class SimpleAdListener {
    public void onCreate(IAd ad) {
    }

    public void onShow(IAd ad) {
    }

    public void onClose(IAd ad) {
    }

    public void onLoadFail(IAd ad) {
    }

    public void onRenderSuccess(IAd ad) {
    }

    public void onRenderFail(IAd ad) {
    }

    public void onDislike(IAd ad, String reason) {
    }
}
