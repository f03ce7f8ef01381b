/*
 * Carries result and msg behind getters; the session cookie is a public field read directly.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

/**
 * 创建AES key 解密后的返回
 */
public class AesTokenEntity implements Serializable {
    private int result;
    private String msg;
    public Cookie cookie;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
