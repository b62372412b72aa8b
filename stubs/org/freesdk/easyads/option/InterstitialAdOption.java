// Stand-in for the ad SDK (org.freesdk.easyads), not served: no ad network here, no ad is ever shown; options of an interstitial ad.
package org.freesdk.easyads.option;

public class InterstitialAdOption extends BaseAdOption {
    private boolean vertical;

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }
}
