// Stand-in for the ad SDK (org.freesdk.easyads), not served: no ad network here, no ad is ever shown; an ad object (never created here).
package org.freesdk.easyads.base;

public interface IAd {
    void show();

    void destroy();

    boolean isReady();
}
