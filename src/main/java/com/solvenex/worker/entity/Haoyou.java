/*
 * Read-only friend record of six strings with getters only; count is a string too, so parse it
 * before using it as a number.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

/**
 * 好友: id 为关系id, uid 为好友的员工id
 */
public class Haoyou implements Serializable {
    private String id;
    private String uid;
    private String realname;
    private String subsidiary;
    private String phone;
    private String count; //待通知件数

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getRealname() {
        return realname;
    }

    public String getSubsidiary() {
        return subsidiary;
    }

    public String getPhone() {
        return phone;
    }

    public String getCount() {
        return count;
    }
}
