// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: the app's switches (initial data). Fields the server leaves out stay null.
package cn.wandersnail.internal.api.entity.resp;

import java.util.List;

public class AppUniversal {
    private String channel;
    private String availableAdPlatforms;
    private Boolean canShowAd;
    private Boolean canPay;
    private VersionInfo updateInfo;
    private Integer versionOnMarket;
    private Integer minVersion;
    private String agreementUrl;
    private String policyUrl;
    private String icpApp;
    private Boolean inviteCodePromotion;
    private List<RecommendApp> recommendApps;
    private List<OpenPlatformApp> openPlatformApps;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAvailableAdPlatforms() {
        return availableAdPlatforms;
    }

    public Boolean getCanShowAd() {
        return canShowAd;
    }

    /**
     * True only when the server allowed purchases.
     */
    public boolean canPay() {
        return Boolean.TRUE.equals(canPay);
    }

    public VersionInfo getUpdateInfo() {
        return updateInfo;
    }

    public Integer getVersionOnMarket() {
        return versionOnMarket;
    }

    public Integer getMinVersion() {
        return minVersion;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public String getIcpApp() {
        return icpApp;
    }

    public Boolean getInviteCodePromotion() {
        return inviteCodePromotion;
    }

    public List<RecommendApp> getRecommendApps() {
        return recommendApps;
    }

    public List<OpenPlatformApp> getOpenPlatformApps() {
        return openPlatformApps;
    }

    public static class OpenPlatformApp {
        private String platform;
        private String appKey;

        public String getPlatform() {
            return platform;
        }

        public String getAppKey() {
            return appKey;
        }
    }
}
