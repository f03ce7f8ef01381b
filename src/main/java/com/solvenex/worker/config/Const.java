/*
 * Stroke and fill colors differ only in alpha; the fill is fainter.
 */
package com.solvenex.worker.config;

/**
 * 地图上圆和多边形的颜色 (ARGB)
 */
public class Const {
    public static final int STROKE_COLOR = 0xB43F8CFF;
    public static final int FILL_COLOR = 0x1A3F8CFF;
}
