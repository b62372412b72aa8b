// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: an app the server recommends (none here).
package cn.wandersnail.internal.api.entity.resp;

public class RecommendApp {
    private String name;
    private String pkgName;
    private String markets;
    private String detailUrl;
    private String iconUrl;
    private Boolean highlyRecommended;
    private String detail;

    public String getName() {
        return name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getMarkets() {
        return markets;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Boolean getHighlyRecommended() {
        return highlyRecommended;
    }

    public String getDetail() {
        return detail;
    }
}
