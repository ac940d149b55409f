/*
 * Holds a decoded search answer as a list of ResultsBean rows, each one goods item with its shop,
 * coupon text, final price, commission and sales. There are only getters, so every value is
 * whatever filled the fields when the answer was read.
 */
package com.xk.span.zutuan.model;

import java.io.Serializable;
import java.util.List;

/**
 * Shop-side search answer (type 1): items with coupons, prices as decimal text in yuan.
 */
public class TbGoodsSearchData implements Serializable {
    /**
     * Has no initializer, so getResults returns null rather than an empty list when the answer
     * carried no results.
     */
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean implements Serializable {
        private long num_iid;
        private String title;
        private String pict_url;
        private String shop_title;
        private String coupon_info;
        /**
         * The price stays text, so callers must parse it before any sum or comparison;
         * commission_rate is likewise text.
         */
        private String zk_final_price;
        private String commission_rate;
        private int volume;
        private int user_type;
        private String item_description;

        public long getNum_iid() {
            return num_iid;
        }

        public String getTitle() {
            return title;
        }

        public String getPict_url() {
            return pict_url;
        }

        public String getShop_title() {
            return shop_title;
        }

        public String getCoupon_info() {
            return coupon_info;
        }

        public String getZk_final_price() {
            return zk_final_price;
        }

        public String getCommission_rate() {
            return commission_rate;
        }

        public int getVolume() {
            return volume;
        }

        public int getUser_type() {
            return user_type;
        }

        public String getItem_description() {
            return item_description;
        }
    }
}
