// Stand-in for the ad SDK (org.freesdk.easyads), not served: no ad network here, no ad is ever shown; one ad slot of the mediation configuration.
package org.freesdk.easyads.bean;

public class GroMoreCode {
    private boolean enabled;
    private String type;
    private String codeId;
    private int renderType;
    private String aspectRatio;
    private BottomCode bottomCode;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public int getRenderType() {
        return renderType;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public BottomCode getBottomCode() {
        return bottomCode;
    }

    public void setBottomCode(BottomCode bottomCode) {
        this.bottomCode = bottomCode;
    }

    /**
     * The fallback slot used when the mediation fails.
     */
    public static class BottomCode {
        private String codeId;
        private String appId;
        private String appKey;
        private String adnName;

        public String getCodeId() {
            return codeId;
        }

        public void setCodeId(String codeId) {
            this.codeId = codeId;
        }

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

        public String getAdnName() {
            return adnName;
        }

        public void setAdnName(String adnName) {
            this.adnName = adnName;
        }
    }
}
