/*
 * Generic list reply with code, msg and a List of T; data stays null unless the reply sets it, so
 * check it before iterating.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;
import java.util.List;

/**
 * code "0" 为成功, data 为列表
 */
public class ModelListC<T> implements Serializable {
    private String code;
    private String msg;
    private List<T> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getData() {
        return data;
    }
}
