/*
 * Both fields are public yet also have getters, so either access path works.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

/**
 * 会话cookie: name 是参数名, token 是参数值
 */
public class Cookie implements Serializable {
    public String name;
    public String token;

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }
}
