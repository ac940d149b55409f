/*
 * Holds a search answer as data, then pageList, then one PageListBean per result. Every class is
 * Serializable, so a PageListBean can travel as a Serializable item; ShareInfoLoader.itemIdOf
 * takes auctionId as its item id.
 */
package com.xk.span.zutuan.model;

import java.io.Serializable;
import java.util.List;

/**
 * Shop-side search answer (type 0): prices in yuan, coupon in whole yuan.
 */
public class AlisearchData implements Serializable {
    /**
     * No class here has a constructor, and only title and pictUrl have setters. Every other field
     * keeps the value it was created with, which is null or 0 for a plain new object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<PageListBean> pageList;

        public List<PageListBean> getPageList() {
            return pageList;
        }

        public static class PageListBean implements Serializable {
            /**
             * A long, returned unchanged as the item id for share requests.
             */
            private long auctionId;
            private String title;
            private String pictUrl;
            private String shopTitle;
            private double zkPrice;
            /**
             * An int of whole yuan, unlike zkPrice and tkRate, which are doubles.
             */
            private int couponAmount;
            private double tkRate;
            private int biz30day;
            private int userType;

            public long getAuctionId() {
                return auctionId;
            }

            public String getTitle() {
                return title;
            }

            /**
             * This setter and setPictUrl let callers replace these two fields after the answer is
             * built.
             */
            public void setTitle(String title) {
                this.title = title;
            }

            public String getPictUrl() {
                return pictUrl;
            }

            public void setPictUrl(String pictUrl) {
                this.pictUrl = pictUrl;
            }

            public String getShopTitle() {
                return shopTitle;
            }

            public double getZkPrice() {
                return zkPrice;
            }

            public int getCouponAmount() {
                return couponAmount;
            }

            public double getTkRate() {
                return tkRate;
            }

            public int getBiz30day() {
                return biz30day;
            }

            public int getUserType() {
                return userType;
            }
        }
    }
}
