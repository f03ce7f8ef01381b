/*
 * Serializable response holder with a result code, verRsa, verApp and keyRsa strings, plus
 * appInfo, appUrl and msg. The first four are public fields as well as having accessors, so they
 * can be read or written either way. The four-argument constructor fills only those four, leaving
 * appUrl and msg null and appInfo empty.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

public class GetVerRsaEntity implements Serializable {
    public int result;
    public String verRsa;
    public String verApp;
    public String keyRsa;
    /**
     * Starts as an empty string, unlike the other reference fields, which start as null.
     */
    private String appInfo = "";
    private String appUrl;
    private String msg;

    public GetVerRsaEntity() {
    }

    /**
     * Stores result as given, with no check on its value.
     */
    public GetVerRsaEntity(int result, String verRsa, String verApp, String keyRsa) {
        this.result = result;
        this.verRsa = verRsa;
        this.verApp = verApp;
        this.keyRsa = keyRsa;
    }

    /**
     * Lists all seven fields, keyRsa included.
     */
    @Override
    public String toString() {
        return "GetVerRsaEntity{" +
                "result=" + result +
                ", verRsa='" + verRsa + '\'' +
                ", verApp='" + verApp + '\'' +
                ", keyRsa='" + keyRsa + '\'' +
                ", appInfo='" + appInfo + '\'' +
                ", appUrl='" + appUrl + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }

    public String getMsg() {

        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getVerRsa() {
        return verRsa;
    }

    public void setVerRsa(String verRsa) {
        this.verRsa = verRsa;
    }

    public String getVerApp() {
        return verApp;
    }

    public void setVerApp(String verApp) {
        this.verApp = verApp;
    }

    public String getKeyRsa() {
        return keyRsa;
    }

    public void setKeyRsa(String keyRsa) {
        this.keyRsa = keyRsa;
    }

}
