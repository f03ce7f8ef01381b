/*
 * Decrypted reply with an int result, msg, the session cookie and a list of ParticularsEntity;
 * every field is private and read through a getter.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情 解密后的返回
 */
public class ParticularsTokenEntity implements Serializable {
    private int result;
    private String msg;
    private Cookie cookie;
    private List<ParticularsEntity> data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public Cookie getCookie() {
        return cookie;
    }

    public List<ParticularsEntity> getData() {
        return data;
    }
}
