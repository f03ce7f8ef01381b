/*
 * Generic single-object reply; T is the data type, and code is a string compared with equals.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

/**
 * code "0" 为成功, data 为单个对象
 */
public class ModelC<T> implements Serializable {
    private String code;
    private T data;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
