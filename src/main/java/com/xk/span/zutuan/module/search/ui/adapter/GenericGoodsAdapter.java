/*
 * Binds a list of search-result beans of any class into a RecyclerView, followed by one footer row
 * that exists only while the list is not empty. Callers set the activity and context with
 * setContext before rows are bound. They fill or empty the list with addItems and clear, and
 * switch the footer with setFooterMode; each of these rebinds every row. onBindViewHolder picks
 * what to show by the item's runtime class: TbGoodsSearchData beans get coupon parsing, a computed
 * after-coupon price and an optional proxy commission, while TkSearchData beans show their
 * discount price as given. Items of any other class only receive the row click listener.
 */
package com.xk.span.zutuan.module.search.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.adapter.BaseGoodsAdapter;
import com.xk.span.zutuan.common.ui.viewholder.FooterViewHolder;
import com.xk.span.zutuan.common.ui.viewholder.GoodsViewHolder;
import com.xk.span.zutuan.common.util.AppConfig;
import com.xk.span.zutuan.common.util.PrefsHelper;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.model.TkSearchData;
import com.xk.span.zutuan.module.share.ui.activity.GoodsShareActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * T is not bounded and binding branches on instanceof, so one list may mix both bean classes.
 */
public class GenericGoodsAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private Context context;
    private List<T> items = new ArrayList<>();
    private BaseGoodsAdapter.OnItemClickListener onItemClickListener;
    /**
     * Scratch value rewritten on every bind; afterwards it holds the last bound row's sized image
     * address.
     */
    public String imageUrl;
    private int pageOffset = 0;

    public Handler handler = new Handler();

    /**
     * Both values must be set before binding: context feeds the PrefsHelper read on every goods
     * row and the share launch, and the TbGoodsSearchData share button does nothing while either
     * is null.
     */
    public void setContext(Activity activity, Context context) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Appends after the existing items, so a new page lands below earlier ones and the footer
     * stays last, since it is counted after the list.
     */
    public void addItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(BaseGoodsAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * After clearing, getItemCount is 0, so the footer row disappears as well.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int viewtype = 0;
        // The last adapter position is the footer: with 3 items the count is 4 and only position 3
        // gets type 1.
        if (position + 1 == getItemCount()) {
            viewtype = 1;
        } else {
            viewtype = 0;
        }
        return viewtype;
    }

    /**
     * 0 hides the footer content and 1 shows it; any other value leaves the footer view as it was
     * last bound.
     */
    int footerMode = 0;    // 用于上拉加载更多 状态，

    public void setFooterMode(int mode) {
        footerMode = mode;
        notifyDataSetChanged();
    }

    /**
     * 重写RecycleView.Adapter 的 onCreateViewHoler 获取ViewHoler
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 inflates a goods row; every other type inflates the footer layout.
        if (viewType == 0) {
            View view = View.inflate(parent.getContext(), R.layout.item_linear_shopingor, null);
            holder = new GoodsViewHolder(view);
        } else {
            View view = View.inflate(parent.getContext(), R.layout.footer_comm, null);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    /**
     * @param holder   刚开始创建的holder
     * @param position 当前要绑定数据的位置
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // One try covers the whole bind: an exception is logged, and the views after the failing
        // step keep whatever an earlier item left in this recycled holder.
        try {
            if (holder instanceof GoodsViewHolder) {
                GoodsViewHolder shopViewHolder = (GoodsViewHolder) holder;
                final T item = items.get(position);
                // 点击事件
                if (onItemClickListener != null) {
                    // The listener captures the position passed to this bind, not the holder's
                    // current adapter position.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onItemClickListener.onItemClick(position, item);
                        }
                    });
                }

                // 如果是淘宝的推广
                if (item instanceof TbGoodsSearchData.ResultsBean) {
                    final TbGoodsSearchData.ResultsBean bean = ((TbGoodsSearchData.ResultsBean) item);
                    // Every view's visibility is set explicitly on each bind because holders are
                    // recycled between both bean classes.
                    shopViewHolder.shareLayout.setVisibility(View.VISIBLE);
                    shopViewHolder.shareButton.setVisibility(View.VISIBLE);
                    // Without coupon text the coupon row is hidden and nothing is taken off the price.
                    shopViewHolder.couponLayout.setVisibility(TextUtils.isEmpty(bean.getCoupon_info()) ? View.GONE : View.VISIBLE);
                    shopViewHolder.priceLabel.setText("券后");

                    // 标题
                    shopViewHolder.titleText.setText(bean.getTitle());

                    // 付款人数
                    shopViewHolder.salesText.setText(bean.getVolume() + "人已买");
                    shopViewHolder.shopNameText.setVisibility(View.VISIBLE);
                    shopViewHolder.shopNameText.setText(bean.getShop_title());

                    // 优惠金额和原价
                    String price;
                    String couponInfo = bean.getCoupon_info();

                    String coupon = "0";
                    // Two passes over coupon_info, and the second overwrites the first. For
                    // "满20元减5元" the first pass yields "20" (index 1 up to the first 元) and the
                    // second yields "5" (between 减 and the last 元). With no 元 the first substring
                    // throws and the outer catch ends the bind; with no 减 the second pass starts
                    // at index 0.
                    if (couponInfo != null && !couponInfo.equals("")) {
                        coupon = couponInfo.substring(1, couponInfo.indexOf("元"));
                    }
                    if (couponInfo != null && !couponInfo.equals("")) {
                        coupon = couponInfo.substring(couponInfo.indexOf("减") + 1, couponInfo.lastIndexOf("元"));
                    }
                    // A null or empty coupon_info leaves coupon as "0".
                    final double coupons = Double.parseDouble(coupon);

                    price = bean.getZk_final_price();
                    final double prices = Double.parseDouble(price);

                    // Stored in the shared price field and shown with two decimals: zk_final_price
                    // "39.9" with coupon "5" gives "34.90". A non-numeric zk_final_price throws
                    // above and ends the bind.
                    this.price = String.format("%.2f", prices - coupons);
                    // 销售价：现价
                    shopViewHolder.priceText.setText(this.price);
                    shopViewHolder.couponText.setText("减" + coupon);

                    // 代理预估收益
                    // 如果是代理才能显示代理预估收益，否则不显示代理收益
                    // 预估代理收益 = 佣金 * 代理返现比例

                    PrefsHelper prefs = new PrefsHelper(context, "proxyLogin");
                    // The proxy flag and rate are read from preferences on every bind, so a change
                    // shows on the next rebind without recreating the adapter.
                    boolean isProxy = prefs.getBoolean("isLoginProxy");

                    if (isProxy) {
                        int proxyRate = prefs.getInt("proxyRate");
                        shopViewHolder.commissionLayout.setVisibility(View.VISIBLE);
                        try {
                            // commission_rate is divided by 100, then the price after coupon is
                            // scaled by it and by proxyRate/10000. With commission_rate "2000",
                            // proxyRate 50 and 34.9 after coupon: 50 × (34.9 × 20) / 10000 = 3.49,
                            // printed "3.5". A parse failure hides only the commission row.
                            double comm = Double.parseDouble(bean.getCommission_rate()) / 100.0;
                            DecimalFormat dfs = new DecimalFormat("0.0");
                            String proxyCommission = dfs.format(proxyRate * (((prices + 0.0) - coupons) * comm) / (100.0 * 100.0));
                            shopViewHolder.commissionText.setText(proxyCommission);
                        } catch (Exception e) {
                            shopViewHolder.commissionLayout.setVisibility(View.GONE);
                        }
                    } else {
                        shopViewHolder.commissionLayout.setVisibility(View.GONE);
                    }

                    // 天猫和淘宝显示用户类型
                    if (bean.getUser_type() == 1) {
                        shopViewHolder.platformText.setText("天猫");
                    } else {
                        shopViewHolder.platformText.setText("淘宝");
                    }

                    // GLide展示，没有图片地址时显示占位图
                    imageUrl = bean.getPict_url() == null ? "" : bean.getPict_url();

                    // 优化显示图片
                    if (imageUrl.contains("alicdn") || imageUrl.contains("tbcdn")) {
                        imageUrl += "_320x320.jpg";
                        if (!imageUrl.contains("_.webp")) {
                            imageUrl += "_.webp";
                        }
                    } else if (imageUrl.contains("upaiyun")) {
                        // An upaiyun address already carrying !qq2 only gets the size path
                        // appended.
                        if (imageUrl.contains("!qq2")) {
                            imageUrl += "/fwfh/320x320";
                        } else {
                            imageUrl += "!qq2/fwfh/320x320";
                        }
                    } else if (imageUrl.contains("ztsite.cn")) {
                        imageUrl += "@!1.img";
                    }
                    Glide.with(shopViewHolder.goodsImage.getContext()).load(imageUrl).centerCrop().placeholder(R.drawable.pic_loading).into(shopViewHolder.goodsImage);

                    // 转发
                    shopViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Until setContext has supplied both values, a tap on share does
                            // nothing.
                            if (activity != null && context != null) {
                                GoodsShareActivity.start(context, bean);
                            }
                        }
                    });
                } else if (item instanceof TkSearchData.ResultsBean) {

                    // No coupon or commission is derived for this bean, so both rows are hidden
                    // and the price is the raw zk_final_price string.
                    final TkSearchData.ResultsBean bean = ((TkSearchData.ResultsBean) item);
                    shopViewHolder.shareLayout.setVisibility(View.VISIBLE);
                    shopViewHolder.shareButton.setVisibility(View.VISIBLE);
                    shopViewHolder.couponLayout.setVisibility(View.GONE);
                    shopViewHolder.priceLabel.setText("折扣价");

                    // 标题
                    shopViewHolder.titleText.setText(bean.getTitle());

                    // 付款人数
                    shopViewHolder.salesText.setText(bean.getVolume() + "人已买");
                    shopViewHolder.shopNameText.setVisibility(View.VISIBLE);
                    shopViewHolder.shopNameText.setText(bean.getNick());

                    shopViewHolder.commissionLayout.setVisibility(View.GONE);

                    // 销售价：现价
                    shopViewHolder.priceText.setText(bean.getZk_final_price());

                    // 天猫和淘宝显示用户类型
                    if (bean.getUser_type() == 1) {
                        shopViewHolder.platformText.setText("天猫");
                    } else {
                        shopViewHolder.platformText.setText("淘宝");
                    }

                    // GLide展示，没有图片地址时显示占位图
                    imageUrl = bean.getPict_url() == null ? "" : bean.getPict_url();

                    // 优化显示图片
                    if (imageUrl.contains("alicdn") || imageUrl.contains("tbcdn")) {
                        imageUrl += "_320x320.jpg";
                        if (!imageUrl.contains("_.webp")) {
                            imageUrl += "_.webp";
                        }
                    } else if (imageUrl.contains("upaiyun")) {
                        if (imageUrl.contains("!qq2")) {
                            imageUrl += "/fwfh/320x320";
                        } else {
                            imageUrl += "!qq2/fwfh/320x320";
                        }
                    } else if (imageUrl.contains("ztsite.cn")) {
                        imageUrl += "@!1.img";
                    }
                    Glide.with(shopViewHolder.goodsImage.getContext()).load(imageUrl).centerCrop().placeholder(R.drawable.pic_loading).into(shopViewHolder.goodsImage);

                    // 转发
                    shopViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // There is no null check here; the share starts with whatever context
                            // setContext stored.
                            new AppConfig(context);
                            GoodsShareActivity.start(context, bean);
                        }
                    });
                }
            } else {
                switch (footerMode) {
                    case 0:
                        ((FooterViewHolder) holder).footerContent.setVisibility(View.GONE);
                        break;
                    case 1:
                        ((FooterViewHolder) holder).footerContent.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } catch (
                Exception e
                )

        {
            Log.d("tag-----error", "" + e.toString());
        }

    }

    /**
     * Holds the after-coupon price of the last TbGoodsSearchData row bound; TkSearchData rows
     * never update it.
     */
    String price;

    @Override
    public int getItemCount() {
        // An empty list gives 0 so no lone footer shows; otherwise one extra position holds the
        // footer, e.g. 10 items give 11.
        return items == null || items.size() == 0 ? 0 : items.size() + 1;// 添加item加1用于表示上拉或者加载是否完成的提示
    }
}
