/*
 * Serializable holder for a response with a result code and message, plus worker profile fields,
 * money amounts kept as strings, a Cookie, and lists of WorkOrderEntity, PersonalEntity,
 * DetailEntity and KDEntity. Every field is private with a plain getter and setter and no logic,
 * so unset lists are null rather than empty and every string stays null until it is assigned.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;
import java.util.List;

public class IsLoginedEntity implements Serializable {
    /**
     * result is an int, so it reads 0 when never set.
     */
    private int result;
    private String msg;
    /**
     * workerId and worker_id are two separate fields with separate accessors; neither setter
     * updates the other, so code must read the one that was actually filled.
     */
    private String workerId;
    /**
     * state, worker_state and disable are distinct strings, and this class enforces no link
     * between them.
     */
    private String state;
    private Cookie cookie;
    private String verify;
    /**
     * The list getters return the stored reference, so changes made to a returned list show up in
     * this object.
     */
    private List<WorkOrderEntity> list;

    /**
     * Amounts are strings, so any arithmetic needs parsing and must cope with null or malformed
     * text.
     */
    private String ser_price;//基础服务费用 金额
    private String price;
    private String price_mortgage;//押金
    private String alipay;
    private String phone;
    private String head_oss; //头像

    private String date_price;
    private String worker_state;
    private String worker_id; //员id
    private String xw;
    private String ow;
    private String type;
    /**
     * workerd holds PersonalEntity items while data holds DetailEntity items; the two lists are
     * independent.
     */
    private List<PersonalEntity> workerd;
    private List<DetailEntity> data;

    /**
     * num is stored as a string, so any numeric use needs parsing.
     */
    private String num;
    private String disable;
    private List<KDEntity> kd;


    public String getDisable() {
        return disable;
    }

    public void setDisable(String disable) {
        this.disable = disable;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<KDEntity> getKd() {
        return kd;
    }

    public void setKd(List<KDEntity> kd) {
        this.kd = kd;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public List<WorkOrderEntity> getList() {
        return list;
    }

    public void setList(List<WorkOrderEntity> list) {
        this.list = list;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice_mortgage() {
        return price_mortgage;
    }

    public void setPrice_mortgage(String price_mortgage) {
        this.price_mortgage = price_mortgage;
    }

    public String getDate_price() {
        return date_price;
    }

    public void setDate_price(String date_price) {
        this.date_price = date_price;
    }

    public String getWorker_state() {
        return worker_state;
    }

    public void setWorker_state(String worker_state) {
        this.worker_state = worker_state;
    }

    public String getWorker_id() {
        return worker_id;
    }

    public void setWorker_id(String worker_id) {
        this.worker_id = worker_id;
    }

    public String getXw() {
        return xw;
    }

    public void setXw(String xw) {
        this.xw = xw;
    }

    public String getOw() {
        return ow;
    }

    public void setOw(String ow) {
        this.ow = ow;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<PersonalEntity> getWorkerd() {
        return workerd;
    }

    public void setWorkerd(List<PersonalEntity> workerd) {
        this.workerd = workerd;
    }

    public List<DetailEntity> getData() {
        return data;
    }

    public void setData(List<DetailEntity> data) {
        this.data = data;
    }

    public String getHead_oss() {
        return head_oss;
    }

    public void setHead_oss(String head_oss) {
        this.head_oss = head_oss;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public Cookie getCookie() {
        return cookie;
    }

    public void setCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSer_price() {
        return ser_price;
    }

    public void setSer_price(String ser_price) {
        this.ser_price = ser_price;
    }
}
