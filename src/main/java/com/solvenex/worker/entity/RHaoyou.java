/*
 * Read-only friend request of five strings with getters only. id names the relation while
 * initiator is kept separately, and realname, subsidiary and time come with it.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

/**
 * 好友请求: id 为关系id
 */
public class RHaoyou implements Serializable {
    private String id;
    private String initiator;
    private String realname;
    private String time;
    private String subsidiary;

    public String getId() {
        return id;
    }

    public String getInitiator() {
        return initiator;
    }

    public String getRealname() {
        return realname;
    }

    public String getTime() {
        return time;
    }

    public String getSubsidiary() {
        return subsidiary;
    }
}
