/*
 * Status reply; code is a string, so compare it with equals, alongside msg.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

/**
 * code "0" 为成功
 */
public class CommonC implements Serializable {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
