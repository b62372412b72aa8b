// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: details of the signed-in user (never produced here: no one signs in).
package cn.wandersnail.internal.api.entity.resp;

import java.util.Date;

public class UserDetailInfo {
    private VipInfo vipInfo;

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public static class VipInfo {
        private Date expirationTime;

        public Date getExpirationTime() {
            return expirationTime;
        }
    }
}
