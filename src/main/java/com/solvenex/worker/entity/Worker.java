/*
 * Read-only staff record of id, realname, subsidiary and head_oss, all strings exposed through
 * getters with no setters.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

/**
 * 按电话查到的员工
 */
public class Worker implements Serializable {
    private String id;
    private String realname;
    private String subsidiary;
    private String head_oss;

    public String getId() {
        return id;
    }

    public String getRealname() {
        return realname;
    }

    public String getSubsidiary() {
        return subsidiary;
    }

    public String getHead_oss() {
        return head_oss;
    }
}
