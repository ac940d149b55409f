/*
 * Holds the same row shape as TbGoodsSearchData without the coupon, commission and description
 * fields, and names the seller by nick instead of shop_title. It is read-only and filled when the
 * answer is decoded.
 */
package com.xk.span.zutuan.model;

import java.io.Serializable;
import java.util.List;

/**
 * Shop-side search answer (type 2): items without coupons, prices as decimal text in yuan.
 */
public class TkSearchData implements Serializable {
    /**
     * Is null rather than empty when nothing set it, so callers must check it before iterating.
     */
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean implements Serializable {
        private long num_iid;
        private String title;
        private String pict_url;
        private String nick;
        /**
         * This is text, not a number, so parse it before any arithmetic.
         */
        private String zk_final_price;
        private int volume;
        private int user_type;

        public long getNum_iid() {
            return num_iid;
        }

        public String getTitle() {
            return title;
        }

        public String getPict_url() {
            return pict_url;
        }

        public String getNick() {
            return nick;
        }

        public String getZk_final_price() {
            return zk_final_price;
        }

        public int getVolume() {
            return volume;
        }

        public int getUser_type() {
            return user_type;
        }
    }
}
