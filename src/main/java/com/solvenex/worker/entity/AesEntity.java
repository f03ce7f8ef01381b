/*
 * Serializable holder for a response carrying a result code, an aes string and a message; toString
 * prints all three values.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

/**
 * 获取AES
 */
public class AesEntity implements Serializable{
    /**
     * A plain int, so it reads 0 when never set.
     */
    private int result;
    private String aes;
    private String msg;

    @Override
    public String toString() {
        return "AesEntity{" +
                "result=" + result +
                ", aes='" + aes + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }

    public String getMsg() {

        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getResult() {
        return result;
    }

    public String getAes() {
        return aes;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setAes(String aes) {
        this.aes = aes;
    }


}
