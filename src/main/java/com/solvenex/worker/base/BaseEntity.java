package com.solvenex.worker.base;

import java.io.Serializable;

/**
 * Reply envelope {result, aes, msg}: 1 = ok with aes the encrypted inner JSON, 0 = error msg,
 * -10 = the server has no key for this session.
 */
public class BaseEntity implements Serializable {
    private int result;
    private String aes;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getAes() {
        return aes;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "BaseEntity{result=" + result + ", aes=" + aes + ", msg=" + msg + "}";
    }
}
