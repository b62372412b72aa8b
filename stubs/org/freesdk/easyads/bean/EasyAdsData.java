// Stand-in for the ad SDK (org.freesdk.easyads), not served: no ad network here, no ad is ever shown; the configuration the SDK is started with.
package org.freesdk.easyads.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EasyAdsData {
    private final String requestType;
    private final String groMoreAppId;
    private final boolean groMoreEnabled;
    private final List<GroMoreADN> groMoreADNs;
    private final List<GroMoreCode> groMoreCodes;
    private final List<ShowCtrl> showCtrls;
    private final List<NormalAdApp> normalAdApps;

    private EasyAdsData(Builder builder) {
        requestType = builder.requestType;
        groMoreAppId = builder.groMoreAppId;
        groMoreEnabled = builder.groMoreEnabled;
        groMoreADNs = Collections.unmodifiableList(new ArrayList<>(builder.groMoreADNs));
        groMoreCodes = Collections.unmodifiableList(new ArrayList<>(builder.groMoreCodes));
        showCtrls = Collections.unmodifiableList(new ArrayList<>(builder.showCtrls));
        normalAdApps = Collections.unmodifiableList(new ArrayList<>(builder.normalAdApps));
    }

    /**
     * How often one kind of ad may be shown: at least interval seconds apart, at most dailyMax a
     * day (-1: no limit).
     */
    public static class ShowCtrl {
        private final String type;
        private final int interval;
        private final int dailyMax;

        ShowCtrl(String type, int interval, int dailyMax) {
            this.type = type;
            this.interval = interval;
            this.dailyMax = dailyMax;
        }
    }

    public static class Builder {
        private String requestType;
        private String groMoreAppId;
        private boolean groMoreEnabled;
        private final List<GroMoreADN> groMoreADNs = new ArrayList<>();
        private final List<GroMoreCode> groMoreCodes = new ArrayList<>();
        private final List<ShowCtrl> showCtrls = new ArrayList<>();
        private final List<NormalAdApp> normalAdApps = new ArrayList<>();

        public Builder setRequestType(String requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder setGroMoreApp(String appId, boolean enabled) {
            groMoreAppId = appId;
            groMoreEnabled = enabled;
            return this;
        }

        public Builder addGroMoreADN(GroMoreADN adn) {
            groMoreADNs.add(adn);
            return this;
        }

        public Builder addGroMoreCode(GroMoreCode code) {
            groMoreCodes.add(code);
            return this;
        }

        public Builder addShowCtrl(String type, int interval, int dailyMax) {
            showCtrls.add(new ShowCtrl(type, interval, dailyMax));
            return this;
        }

        public Builder addNormalAdApp(NormalAdApp app) {
            normalAdApps.add(app);
            return this;
        }

        /**
         * Fails when no request type was set.
         */
        public EasyAdsData build() {
            if (requestType == null || requestType.isEmpty()) {
                throw new IllegalStateException("requestType is required");
            }
            return new EasyAdsData(this);
        }
    }
}
