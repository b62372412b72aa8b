// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: the "rate the app for VIP days" settings.
package cn.wandersnail.internal.api.entity.resp;

import java.util.List;

public class ScoreSubmitConfig {
    private Integer awardVipDays;
    private List<ReviewRecord> reviewRecords;

    public Integer getAwardVipDays() {
        return awardVipDays;
    }

    public List<ReviewRecord> getReviewRecords() {
        return reviewRecords;
    }

    public static class ReviewRecord {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
