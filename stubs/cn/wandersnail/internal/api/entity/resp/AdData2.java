// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: the ad configuration (never produced here: there is no ad network).
package cn.wandersnail.internal.api.entity.resp;

import java.util.List;

public class AdData2 {
    private String requestType;
    private List<GroMoreApp> groMoreAppList;
    private List<GroMoreCode> groMoreCodeList;
    private List<ShowCtrl> showCtrlList;
    private List<NormalAdApp> normalAdAppList;

    public String getRequestType() {
        return requestType;
    }

    public List<GroMoreApp> getGroMoreAppList() {
        return groMoreAppList;
    }

    public List<GroMoreCode> getGroMoreCodeList() {
        return groMoreCodeList;
    }

    public List<ShowCtrl> getShowCtrlList() {
        return showCtrlList;
    }

    public List<NormalAdApp> getNormalAdAppList() {
        return normalAdAppList;
    }

    public static class GroMoreApp {
        private String adnId;
        private String adnName;
        private String adnAppId;
        private String adnAppKey;
        private Boolean enabled;

        public String getAdnId() {
            return adnId;
        }

        public String getAdnName() {
            return adnName;
        }

        public String getAdnAppId() {
            return adnAppId;
        }

        public String getAdnAppKey() {
            return adnAppKey;
        }

        public Boolean getEnabled() {
            return enabled;
        }
    }

    public static class GroMoreCode {
        private Boolean enabled;
        private String type;
        private String codeId;
        private Integer renderType;
        private String aspectRatio;
        private BottomCode bottomCode;

        public Boolean getEnabled() {
            return enabled;
        }

        public String getType() {
            return type;
        }

        public String getCodeId() {
            return codeId;
        }

        public Integer getRenderType() {
            return renderType;
        }

        public String getAspectRatio() {
            return aspectRatio;
        }

        public BottomCode getBottomCode() {
            return bottomCode;
        }
    }

    public static class BottomCode {
        private String codeId;
        private String appId;
        private String appKey;
        private String adnName;

        public String getCodeId() {
            return codeId;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getAdnName() {
            return adnName;
        }
    }

    public static class ShowCtrl {
        private String type;
        private Integer interval;
        private Integer dailyMax;

        public String getType() {
            return type;
        }

        public Integer getInterval() {
            return interval;
        }

        public Integer getDailyMax() {
            return dailyMax;
        }
    }

    public static class NormalAdApp {
        private String adnAppId;
        private String adnAppKey;

        public String getAdnAppId() {
            return adnAppId;
        }

        public String getAdnAppKey() {
            return adnAppKey;
        }
    }
}
