/*
 * Read-only parcel record. KuaiDiTzAdapter shows express_id, phone and date in each row and puts
 * id in tv_id, but does not show code.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

/**
 * 站点通知的快递, code 为取件码
 */
public class KuaiDiTZ implements Serializable {
    private String id;
    private String express_id;
    private String code;
    private String phone;
    private String date;

    public String getId() {
        return id;
    }

    public String getExpress_id() {
        return express_id;
    }

    public String getCode() {
        return code;
    }

    public String getPhone() {
        return phone;
    }

    public String getDate() {
        return date;
    }
}
