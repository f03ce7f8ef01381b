package com.solvenex.worker.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 快递公司
 */
public class KDEntity implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * JSON, so that a list's toString can be read back as a JSON array.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
