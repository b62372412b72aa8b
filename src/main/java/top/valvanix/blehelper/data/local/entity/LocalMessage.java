/*
 * Models one stored message for Room's LocalMessage table: an id, title, content, read flag,
 * creation and expiration dates, a target user id and a detail URL. Each field has a plain getter
 * and setter that stores or returns the value as given, with no checks. Room cannot store Date
 * columns by itself, so reading and writing the two Date fields depends on a type converter
 * registered with the database.
 */
package top.valvanix.blehelper.data.local.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import annotations.Keep;

import java.util.Date;

@Entity(tableName = "LocalMessage")
public final class LocalMessage {
    @PrimaryKey
    @Keep()
    private Integer id;
    @Keep()
    private String title;
    @Keep()
    private String content;
    @Keep()
    private Boolean hasRead;
    @Keep()
    private Date createTime;
    @Keep()
    private String targetUserId;
    @Keep()
    private Date expirationTime;
    @Keep()
    private String detailUrl;

    @Keep()
    public final Integer getId() {
        return this.id;
    }

    public final void setId(@Keep Integer id) {
        this.id = id;
    }

    @Keep()
    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(@Keep String title) {
        this.title = title;
    }

    @Keep()
    public final String getContent() {
        return this.content;
    }

    public final void setContent(@Keep String content) {
        this.content = content;
    }

    @Keep()
    public final Boolean getHasRead() {
        return this.hasRead;
    }

    public final void setHasRead(@Keep Boolean hasRead) {
        this.hasRead = hasRead;
    }

    @Keep()
    public final Date getCreateTime() {
        return this.createTime;
    }

    public final void setCreateTime(@Keep Date createTime) {
        this.createTime = createTime;
    }

    @Keep()
    public final String getTargetUserId() {
        return this.targetUserId;
    }

    public final void setTargetUserId(@Keep String targetUserId) {
        this.targetUserId = targetUserId;
    }

    @Keep()
    public final Date getExpirationTime() {
        return this.expirationTime;
    }

    public final void setExpirationTime(@Keep Date expirationTime) {
        this.expirationTime = expirationTime;
    }

    @Keep()
    public final String getDetailUrl() {
        return this.detailUrl;
    }

    public final void setDetailUrl(@Keep String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
