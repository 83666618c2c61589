package com.baidu.game.publish.base.operation.model;

public class Announcement {

    private int landscapeFlag;

    private String announceUrl;

    public void setOperateUrl(String operateUrl) {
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
    }
}
