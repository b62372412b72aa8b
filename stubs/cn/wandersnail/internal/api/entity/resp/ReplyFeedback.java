// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: a reply to a piece of feedback (there are none here).
package cn.wandersnail.internal.api.entity.resp;

import java.util.Date;

public class ReplyFeedback {
    private String content;
    private Date createTime;

    public String getContent() {
        return content;
    }

    public Date getCreateTime() {
        return createTime;
    }
}
