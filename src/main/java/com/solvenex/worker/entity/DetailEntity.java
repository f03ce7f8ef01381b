/*
 * Serializable bean whose fields are all strings with plain getters and setters; IsLoginedEntity
 * holds a list of these in its data field. It has no constructor beyond the default, no validation
 * and no toString, so every field stays null until it is set.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

public class DetailEntity implements Serializable {
    /**
     * Coordinates are kept as strings, so callers must parse them and handle null or non-numeric
     * values before any numeric use.
     */
    private String lat;
    private String lng;
    private String identity;
    /**
     * Kept as an unparsed string; any date handling is left to the caller.
     */
    private String time_add;
    private String head_oss;
    private String id;
    private String address_sender;
    private String remark;
    /**
     * The same field name appears in ParticularsEntity, PostDetailsEntity and WorkOrderEntity.
     */
    private String ex_order;
    private String phone_sender;
    private String name_sender;
    /**
     * state and states are separate fields with separate accessors; setting one does not change
     * the other.
     */
    private String state;
    private String states;
    private String express_type;

    public String getExpress_type() {
        return express_type;
    }

    public void setExpress_type(String express_type) {
        this.express_type = express_type;
    }

    public String getStates() {
        return states;
    }

    public void setStates(String states) {
        this.states = states;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEx_order() {
        return ex_order;
    }

    public void setEx_order(String ex_order) {
        this.ex_order = ex_order;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getTime_add() {
        return time_add;
    }

    public void setTime_add(String time_add) {
        this.time_add = time_add;
    }

    public String getHead_oss() {
        return head_oss;
    }

    public void setHead_oss(String head_oss) {
        this.head_oss = head_oss;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress_sender() {
        return address_sender;
    }

    public void setAddress_sender(String address_sender) {
        this.address_sender = address_sender;
    }

    public String getPhone_sender() {
        return phone_sender;
    }

    public void setPhone_sender(String phone_sender) {
        this.phone_sender = phone_sender;
    }

    public String getName_sender() {
        return name_sender;
    }

    public void setName_sender(String name_sender) {
        this.name_sender = name_sender;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
