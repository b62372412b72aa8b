// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: the VIP days the user was awarded for invitations.
package cn.wandersnail.internal.api.entity.resp;

import java.util.ArrayList;
import java.util.List;

public class RegisterInviteAwardRecord {
    private List<RegisterInviteAwardRecordItem> records = new ArrayList<>();
    private Float totalDays = 0f;

    public List<RegisterInviteAwardRecordItem> getRecords() {
        return records;
    }

    public Float getTotalDays() {
        return totalDays;
    }
}
