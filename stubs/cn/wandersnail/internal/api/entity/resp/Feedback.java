// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: one piece of feedback the user sent, with the replies to it.
package cn.wandersnail.internal.api.entity.resp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Feedback {
    private String content;
    private Date createTime;
    private List<ReplyFeedback> replies = new ArrayList<>();

    public Feedback() {
    }

    public Feedback(String content, Date createTime) {
        this.content = content;
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public List<ReplyFeedback> getReplies() {
        return replies;
    }
}
