// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: an offline-use licence (never produced here: the licence server refuses).
package cn.wandersnail.internal.api.entity.resp;

public class OfflineUseLicense {
    private Long expireTime;

    public Long getExpireTime() {
        return expireTime;
    }
}
