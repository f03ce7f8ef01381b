package com.solvenex.worker.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters in the order they were added. A null or empty name is left out.
 */
public class TCParameters {
    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public void add(String name, String value) {
        if (name == null || name.length() == 0) {
            return;
        }
        names.add(name);
        values.add(value == null ? "" : value);
    }

    public int size() {
        return names.size();
    }

    public String getName(int index) {
        return names.get(index);
    }

    public String getValue(int index) {
        return values.get(index);
    }
}
