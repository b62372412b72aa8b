// Stand-in for the ad SDK (org.freesdk.easyads), not served: no ad network here, no ad is ever shown; one ad network of the mediation configuration.
package org.freesdk.easyads.bean;

public class GroMoreADN {
    private String id;
    private String appId;
    private String name;
    private String appKey;
    private boolean enabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
