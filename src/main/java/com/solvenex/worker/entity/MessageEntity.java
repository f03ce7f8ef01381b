/*
 * Read-only record of nid, title, content and time as strings; StatisTokenEntity returns a list of
 * these in its list field.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

/**
 * 消息
 */
public class MessageEntity implements Serializable {
    private String nid;
    private String title;
    private String content;
    private String time;

    public String getNid() {
        return nid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
