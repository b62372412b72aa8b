// Stand-in for the ad SDK (org.freesdk.easyads), not served: no ad network here, no ad is ever shown; what the SDK asks the app (the app's Application implements it).
package org.freesdk.easyads;

import org.freesdk.easyads.bean.GeoInfo;

public interface EasyAdsConfig {
    boolean canInit();

    boolean canShowAd();

    String getMacAddress();

    String getGroMoreLocalConfig(String appId, String sdkVersion);

    String getImei();

    GeoInfo getLocation();

    String getOaid();

    String opensdkVer();

    boolean isLogEnabled();

    boolean isPersonalAdsEnabled();

    boolean isProgrammaticAdsEnabled();

    String channel();

    boolean canUseAndroidId();

    boolean canUseStorage();

    boolean canReadAppList();

    boolean canReadPhoneState();

    boolean isWxInstalled();

    boolean canReadLocation();

    boolean canReadMacAddress();

    boolean supportMultiProcess();

    boolean shakable();

    boolean isDebugMode();

    String getWxAppId();

    String getWxOpenId();
}
