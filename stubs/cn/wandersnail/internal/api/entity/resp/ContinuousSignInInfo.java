// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: the daily sign-in settings and the user's record (never produced here: no one signs in).
package cn.wandersnail.internal.api.entity.resp;

public class ContinuousSignInInfo {
    private Config config;
    private Record record;

    public Config getConfig() {
        return config;
    }

    public Record getRecord() {
        return record;
    }

    public static class Config {
        private Boolean enabled;
        private Integer signInDays;
        private Float awardVipDays;

        public Boolean getEnabled() {
            return enabled;
        }

        public Integer getSignInDays() {
            return signInDays;
        }

        public Float getAwardVipDays() {
            return awardVipDays;
        }
    }

    public static class Record {
        private Integer count;
        private Long lastSignInTime;

        public Integer getCount() {
            return count;
        }

        public Long getLastSignInTime() {
            return lastSignInTime;
        }
    }
}
