/*
 * Serializable bean for one order record, with string fields for ids, sender and recipient
 * contacts, price, weight, size, coordinates, timestamps, payment and express details, and state.
 * IsLoginedEntity keeps a list of these. Each field has a plain getter and setter with no logic,
 * so anything unset stays null. Numbers and times are all text, so any arithmetic or ordering
 * needs parsing first.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

public class WorkOrderEntity implements Serializable {
    /**
     * The field and accessor names keep the double underscore as written, for example get__primary
     * and set__table.
     */
    private String __primary;
    private String __table;
    /**
     * id, order_pid and order_id are stored independently; nothing here links or checks them.
     */
    private String id;
    private String order_pid;
    private String order_id;
    private String address_sender;
    private String phone_sender;
    private String name_sender;
    private String address_recipient;
    private String phone_recipient;
    private String name_recipient;
    /**
     * time_add, time_update and time are separate strings, and no format is checked here;
     * comparing them as text gives the right order only if the source uses one fixed-width format.
     */
    private String time_add;
    /**
     * Price is text, so sums or comparisons need parsing and a fallback for null or malformed
     * values.
     */
    private String price;
    private String user_id;
    /**
     * IsLoginedEntity has a field with the same name, but nothing here ties the two together.
     */
    private String worker_id;
    /**
     * type, w_type, pay_type and express_type are independent strings, and none is checked against
     * a fixed set here.
     */
    private String type;
    /**
     * state has no fixed set of values here; compare it as a string with equals, not ==.
     */
    private String state;
    private String time_update;
    private String weight;
    /**
     * ParticularsEntity documents its field of the same name as length*width*height in one string.
     */
    private String standard;
    /**
     * Coordinates are stored as strings; parse them and handle null before any numeric use.
     */
    private String lat;
    private String lng;
    private String remark;
    private String express_name;
    /**
     * ParticularsEntity, PostDetailsEntity and DetailEntity have fields with the same name.
     */
    private String ex_order;
    /**
     * Image path kept as given; loading it is left to the caller.
     */
    private String path_oss;

    /**
     * These five fields are declared apart from the rest but behave the same way, as plain
     * nullable strings.
     */
    private String goods_type;
    private String pay_type;
    private String time;
    private String w_type;
    private String express_type;

    public String getExpress_type() {
        return express_type;
    }

    public void setExpress_type(String express_type) {
        this.express_type = express_type;
    }

    public String getW_type() {
        return w_type;
    }

    public void setW_type(String w_type) {
        this.w_type = w_type;
    }

    public String get__primary() {
        return __primary;
    }

    public void set__primary(String __primary) {
        this.__primary = __primary;
    }

    public String get__table() {
        return __table;
    }

    public void set__table(String __table) {
        this.__table = __table;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_pid() {
        return order_pid;
    }

    public void setOrder_pid(String order_pid) {
        this.order_pid = order_pid;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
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

    public String getAddress_recipient() {
        return address_recipient;
    }

    public void setAddress_recipient(String address_recipient) {
        this.address_recipient = address_recipient;
    }

    public String getPhone_recipient() {
        return phone_recipient;
    }

    public void setPhone_recipient(String phone_recipient) {
        this.phone_recipient = phone_recipient;
    }

    public String getName_recipient() {
        return name_recipient;
    }

    public void setName_recipient(String name_recipient) {
        this.name_recipient = name_recipient;
    }

    public String getTime_add() {
        return time_add;
    }

    public void setTime_add(String time_add) {
        this.time_add = time_add;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getWorker_id() {
        return worker_id;
    }

    public void setWorker_id(String worker_id) {
        this.worker_id = worker_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTime_update() {
        return time_update;
    }

    public void setTime_update(String time_update) {
        this.time_update = time_update;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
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

    public String getExpress_name() {
        return express_name;
    }

    public void setExpress_name(String express_name) {
        this.express_name = express_name;
    }

    public String getEx_order() {
        return ex_order;
    }

    public void setEx_order(String ex_order) {
        this.ex_order = ex_order;
    }

    public String getPath_oss() {
        return path_oss;
    }

    public void setPath_oss(String path_oss) {
        this.path_oss = path_oss;
    }

    public String getGoods_type() {
        return goods_type;
    }

    public void setGoods_type(String goods_type) {
        this.goods_type = goods_type;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
