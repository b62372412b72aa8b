// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: the newest published version of the app.
package cn.wandersnail.internal.api.entity.resp;

public class VersionInfo {
    private Integer versionCode;
    private String versionName;
    private Boolean force;

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public Boolean getForce() {
        return force;
    }
}
