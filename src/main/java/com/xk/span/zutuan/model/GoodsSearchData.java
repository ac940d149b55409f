/*
 * Holds an app search answer as result, then items, then one ItemsBean per item. There are no
 * setters or constructors, so each value is the one the object was created with. ItemsBean is
 * Serializable, and ShareInfoLoader.itemIdOf takes its itemid as the item id.
 */
package com.xk.span.zutuan.model;

import java.io.Serializable;
import java.util.List;

/**
 * App search answer: the app's own items, prices in hundredths of a yuan, sale times in epoch
 * milliseconds as text ("0" for none).
 */
public class GoodsSearchData implements Serializable {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Serializable {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean implements Serializable {
            private long itemid;
            private String showtitle;
            /**
             * In hundredths of a yuan, showprice 1990 means 19.90 yuan. An int holds up to
             * 21,474,836.47 yuan in this unit.
             */
            private int showprice;
            private int quanamount;
            private int quanstartfee;
            private int ehyprice;
            private int sealcount;
            private int rate;
            private String recommend;
            /**
             * These times are epoch-millisecond text. They are not the yyyy-MM-dd HH:mm:ss form
             * that DateUtil.compareSealTime parses, and "0" is not its empty no-bound marker, so
             * they need converting before being passed there.
             */
            private String sealstarttime;
            /**
             * "0" parses to 0, the epoch itself, so test for "0" before treating the value as a
             * time.
             */
            private String sealendtime;
            private String quanstarttime;
            private String vediourl;
            private String pic;
            /**
             * ispinpai, istmall, isbaokuan, isjhs and isgyd are ints, not booleans.
             */
            private int ispinpai;
            private int istmall;
            private int isbaokuan;
            private int isjhs;
            private int isgyd;

            public long getItemid() {
                return itemid;
            }

            public String getShowtitle() {
                return showtitle;
            }

            public int getShowprice() {
                return showprice;
            }

            public int getQuanamount() {
                return quanamount;
            }

            public int getQuanstartfee() {
                return quanstartfee;
            }

            public int getEhyprice() {
                return ehyprice;
            }

            public int getSealcount() {
                return sealcount;
            }

            public int getRate() {
                return rate;
            }

            public String getRecommend() {
                return recommend;
            }

            public String getSealstarttime() {
                return sealstarttime;
            }

            public String getSealendtime() {
                return sealendtime;
            }

            public String getQuanstarttime() {
                return quanstarttime;
            }

            public String getVediourl() {
                return vediourl;
            }

            public String getPic() {
                return pic;
            }

            public int getIspinpai() {
                return ispinpai;
            }

            public int getIstmall() {
                return istmall;
            }

            public int getIsbaokuan() {
                return isbaokuan;
            }

            public int getIsjhs() {
                return isjhs;
            }

            public int getIsgyd() {
                return isgyd;
            }
        }
    }
}
