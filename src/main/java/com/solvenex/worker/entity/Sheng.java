/*
 * Serializable wrapper that holds only a list of ShengItem entries, which is null until set.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;
import java.util.List;

public class Sheng implements Serializable {

    private List<ShengItem> data;


    public List<ShengItem> getData() {
        return data;
    }

    public void setData(List<ShengItem> data) {
        this.data = data;
    }
}
