/*
 * Grade reply with an int result and score, grade and rate as strings; there are no setters, so
 * values are only read.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

/**
 * 等级: 分数, 等级, 服务评价
 */
public class DengjiEntity implements Serializable {
    private int result;
    private String score;
    private String grade;
    private String rate;

    public int getResult() {
        return result;
    }

    public String getScore() {
        return score;
    }

    public String getGrade() {
        return grade;
    }

    public String getRate() {
        return rate;
    }
}
