/*
 * Supplies the numbers of an inclusive range to a WheelView on demand, computing each label rather
 * than storing a list.
 */
package com.solvenex.worker.adapter;

import com.solvenex.worker.view.WheelView;

/**
 * 滚轮的数字数据：从 min 到 max，可按 format（如 "%02d"）显示。
 */
public class NumericWheelAdapter implements WheelView.WheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Both ends count: min 1 and max 12 give 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        // Example: min 0, format "%02d" and index 5 give value 5 and label 05.
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
