/*
 * Read-only profile of eight strings. Even the coded flags birthdayt and sex are strings, so
 * compare them with equals against "0" or "1".
 */
package com.solvenex.worker.entity;

import java.io.Serializable;

/**
 * 个人信息
 */
public class PersonalEntity implements Serializable {
    private String realname;
    private String phone;
    private String subsidiary;
    private String idcard;
    /**
     * AgeUtils.getAgeFromBirthTime expects yyyy-MM-dd, so reformat this value before passing it
     * there.
     */
    private String birthday; //yyyyMMdd
    private String birthdayt; //0 阳历 1 阴历
    private String sex; //0 女 1 男
    private String adress;

    public String getRealname() {
        return realname;
    }

    public String getPhone() {
        return phone;
    }

    public String getSubsidiary() {
        return subsidiary;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBirthdayt() {
        return birthdayt;
    }

    public String getSex() {
        return sex;
    }

    public String getAdress() {
        return adress;
    }
}
