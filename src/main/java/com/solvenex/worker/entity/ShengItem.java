/*
 * Read-only id and name pair, both strings, with getters only.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

/**
 * 地区
 */
public class ShengItem implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
