/*
 * Read-only record of id, express_id, phone and date, all strings, exposed through getters with no
 * setters.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

/**
 * 交给站点的快递
 */
public class Fenpei implements Serializable {
    private String id;
    private String express_id;
    private String phone;
    private String date;

    public String getId() {
        return id;
    }

    public String getExpress_id() {
        return express_id;
    }

    public String getPhone() {
        return phone;
    }

    public String getDate() {
        return date;
    }
}
