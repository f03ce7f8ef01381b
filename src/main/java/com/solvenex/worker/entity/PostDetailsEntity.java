/*
 * Serializable bean with six string fields for an order's id, ex_order, weight, price, image path
 * and size, each with a plain getter and setter.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

public class PostDetailsEntity implements Serializable {

    private String id;
    private String ex_order;
    private String weight;
    private String price;
    private String path_oss;
    /**
     * Declared last, so toString prints it last.
     */
    private String standard;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEx_order() {
        return ex_order;
    }

    public void setEx_order(String ex_order) {
        this.ex_order = ex_order;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getPath_oss() {
        return path_oss;
    }

    public void setPath_oss(String path_oss) {
        this.path_oss = path_oss;
    }

    /**
     * Builds a brace-wrapped list of name='value' pairs in declaration order, with each value
     * inserted as it is; a null field prints as the word null inside the quotes, for example
     * id='null'.
     */
    @Override
    public String toString() {
        return "{" +
                "id='" + id + '\'' +
                ", ex_order='" + ex_order + '\'' +
                ", weight='" + weight + '\'' +
                ", price='" + price + '\'' +
                ", path_oss='" + path_oss + '\'' +
                ", standard='" + standard + '\'' +
                '}';
    }
}
