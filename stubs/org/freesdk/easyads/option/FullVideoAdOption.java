// Stand-in for the ad SDK (org.freesdk.easyads), not served: no ad network here, no ad is ever shown; options of a full-screen video ad.
package org.freesdk.easyads.option;

import cn.wandersnail.ad.core.ILoadingDialog;

public class FullVideoAdOption extends BaseAdOption {
    private boolean vertical;
    private ILoadingDialog loadingMask;

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * Shown while the ad loads.
     */
    public ILoadingDialog getLoadingMask() {
        return loadingMask;
    }

    public void setLoadingMask(ILoadingDialog loadingMask) {
        this.loadingMask = loadingMask;
    }
}
