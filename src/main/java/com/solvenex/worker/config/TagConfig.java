package com.solvenex.worker.config;

/**
 * Title:设置为 key 的 标签
 */
public class TagConfig {

    /**
     * Fixed value, so every caller reads and writes the same tag key.
     */
    public static final int TAG_MY_KEY = 16657;
}
