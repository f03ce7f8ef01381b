/*
 * Serializable bean for an item sent from a sender to a recipient: names, phones and addresses for
 * both, plus goods type, weight, size, price, an order number and an image path. All fields are
 * strings with plain getters and setters and no constructor logic, so each stays null until it is
 * set.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

public class ParticularsEntity implements Serializable {
    private String address_recipient;
    private String address_sender;
    /**
     * ex_order is also the field name that PostDetailsEntity, DetailEntity and WorkOrderEntity
     * use.
     */
    private String ex_order;
    private String goods_type; //物品种类
    private String name_recipient;
    private String name_sender;
    /**
     * Holds the image reference as given; loading it is left to the caller.
     */
    private String path_oss; // 物品服务图片
    private String phone_recipient;
    private String phone_sender;
    /**
     * price, weight and standard are text, so numeric use needs parsing and must cope with null or
     * non-numeric values.
     */
    private String price; //价格
    /**
     * A single string holds all three dimensions; splitting it into length, width and height is
     * left to the caller.
     */
    private String standard; //尺寸  长*宽*高
    private String weight; //物品重量

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getEx_order() {
        return ex_order;
    }

    public void setEx_order(String ex_order) {
        this.ex_order = ex_order;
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

    public String getGoods_type() {
        return goods_type;
    }

    public void setGoods_type(String goods_type) {
        this.goods_type = goods_type;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPath_oss() {
        return path_oss;
    }

    public void setPath_oss(String path_oss) {
        this.path_oss = path_oss;
    }
}
