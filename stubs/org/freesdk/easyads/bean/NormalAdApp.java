// Stand-in for the ad SDK (org.freesdk.easyads), not served: no ad network here, no ad is ever shown; an ad network used without mediation.
package org.freesdk.easyads.bean;

public class NormalAdApp {
    private String appId;
    private String appKey;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
