/*
 * One decrypted reply type shared by several replies. result, msg and cookie are common, while
 * data, list and orderstring each serve one kind of reply. Fields a reply does not set stay null,
 * so read only the one matching the request.
 */
package com.solvenex.worker.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 解密后的返回: 统计 data, 消息 list, 支付 orderstring
 */
public class StatisTokenEntity implements Serializable {
    private int result;
    private String msg;
    private Cookie cookie;
    private Statis data;
    private List<MessageEntity> list;
    private String orderstring;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public Cookie getCookie() {
        return cookie;
    }

    public Statis getData() {
        return data;
    }

    public List<MessageEntity> getList() {
        return list;
    }

    public String getOrderstring() {
        return orderstring;
    }

    /**
     * 统计: 件数, 奖励, 扣款, 收入
     */
    public static class Statis implements Serializable {
        /**
         * All four values are strings, amounts included, so parse them before doing arithmetic.
         */
        private String num;
        private String award;
        private String fine;
        private String price;

        public String getNum() {
            return num;
        }

        public String getAward() {
            return award;
        }

        public String getFine() {
            return fine;
        }

        public String getPrice() {
            return price;
        }
    }
}
