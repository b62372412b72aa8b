// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: the signed-in account as the server returns it (never produced here: no one signs in).
package cn.wandersnail.internal.api.entity.resp;

import java.util.List;

public class LoginVO {
    private UserInfo userInfo;
    private List<BoundAccount> boundAccounts;
    private String loginType;
    private Boolean isRegInvited;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public List<BoundAccount> getBoundAccounts() {
        return boundAccounts;
    }

    public String getLoginType() {
        return loginType;
    }

    public Boolean getIsRegInvited() {
        return isRegInvited;
    }

    public void setIsRegInvited(Boolean isRegInvited) {
        this.isRegInvited = isRegInvited;
    }

    public static class UserInfo {
        private String id;
        private String nickname;
        private String figureUrl;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getFigureUrl() {
            return figureUrl;
        }
    }

    public static class BoundAccount {
        private Boolean currentLogin;
        private String identityType;
        private String identifier;
        private String nickname;

        public Boolean getCurrentLogin() {
            return currentLogin;
        }

        public String getIdentityType() {
            return identityType;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
