// Stand-in for the ad SDK (org.freesdk.easyads), not served: no ad network here, no ad is ever shown; options of a feed (native) ad.
package org.freesdk.easyads.option;

public class FeedAdOption extends BaseAdOption {
    private int width;
    private long loadTimeoutMillis;

    /**
     * Width of the ad view in pixels.
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public long getLoadTimeoutMillis() {
        return loadTimeoutMillis;
    }

    public void setLoadTimeoutMillis(long loadTimeoutMillis) {
        this.loadTimeoutMillis = loadTimeoutMillis;
    }
}
