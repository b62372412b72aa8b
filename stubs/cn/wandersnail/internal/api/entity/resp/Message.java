// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: a message to the user (there are none here). The app copies it into its own LocalMessage by field name.
package cn.wandersnail.internal.api.entity.resp;

import java.util.Date;

public class Message {
    private Integer id;
    private String title;
    private String content;
    private Boolean hasRead;
    private Date createTime;
    private String targetUserId;
    private Date expirationTime;
    private String detailUrl;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Boolean getHasRead() {
        return hasRead;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public Date getExpirationTime() {
        return expirationTime;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
