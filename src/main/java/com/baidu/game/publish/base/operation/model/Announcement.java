/*
 * Holds the announcement data parsed from the server reply: landscape flag, announcement page URL,
 * operation URL and unread count, exposed through plain getters and setters.
 */
package com.baidu.game.publish.base.operation.model;

public class Announcement {

    private int landscapeFlag;

    private String announceUrl;

    private String operateUrl;

    /**
     * The parser stores 0 here when the server omits the UnRead field.
     */
    private int unread;

    public void setOperateUrl(String operateUrl) {
        this.operateUrl = operateUrl;
    }

    public String getOperateUrl() {
        return operateUrl;
    }

    public int getLandscapeFlag() {
        return landscapeFlag;
    }

    public void setLandscapeFlag(int landscapeFlag) {
        this.landscapeFlag = landscapeFlag;
    }

    public String getAnnounceUrl() {
        return announceUrl;
    }

    public void setAnnounceUrl(String announceUrl) {
        this.announceUrl = announceUrl;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getUnread() {
        return unread;
    }
}
