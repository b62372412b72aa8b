// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: one invitation award: when, why (1 sign-up, 2 sign-in, 3 payment) and how many VIP days.
package cn.wandersnail.internal.api.entity.resp;

import java.util.Date;

public class RegisterInviteAwardRecordItem {
    private Date time;
    private Integer reason;
    private Integer days;

    public Date getTime() {
        return time;
    }

    public Integer getReason() {
        return reason;
    }

    public Integer getDays() {
        return days;
    }
}
