/*
 * Feeds a RecyclerView with search-result goods followed by one trailing footer row. Callers
 * attach a context, add pages through addItems (which skips items whose id was already added) and
 * reset with clear. setLayoutType picks the grid or list row layout, and setCurrentTime supplies
 * the clock for the sale badges. onBindViewHolder turns each item's prices, coupon, sale window,
 * flags and picture into views, while footerState shows or hides the footer content. When the
 * RecyclerView uses a GridLayoutManager, the footer spans the whole row.
 */
package com.xk.span.zutuan.module.search.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.viewholder.FooterViewHolder;
import com.xk.span.zutuan.common.ui.viewholder.GoodsViewHolder;
import com.xk.span.zutuan.common.util.AppConfig;
import com.xk.span.zutuan.common.util.DensityUtil;
import com.xk.span.zutuan.common.util.PrefsHelper;
import com.xk.span.zutuan.model.GoodsSearchData;
import com.xk.span.zutuan.module.share.ui.activity.GoodsShareActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The adapter is the click listener of every goods row root view; onClick gets the item from the
 * tag set during binding.
 */
public class SearchResultAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private Context context;
    private Activity activity;

    public Handler handler = new Handler();

    private OnItemClickListener listener = null;

    /**
     * items and itemIds stay in step: itemIds holds the id of each entry in items, and clear
     * empties both.
     */
    private List<GoodsSearchData.ResultBean.ItemsBean> items = new ArrayList<>();
    /**
     * 0 selects the grid row layout and 30dp badges; any other value selects the list layout and
     * 25dp badges. A change only affects holders created or bound afterwards, because no notify is
     * issued here.
     */
    private int layoutType = 0;
    private HashSet<Long> itemIds = new HashSet<>();

    /**
     * Must run before any goods row is bound or shared, since context feeds PrefsHelper and
     * GoodsShareActivity.start.
     */
    public void attach(Activity activity, Context context){
        this.context = context;
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, (GoodsSearchData.ResultBean.ItemsBean) v.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, GoodsSearchData.ResultBean.ItemsBean data);
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * Keeps the first occurrence of each id, in arrival order. With stored ids {5} and incoming
     * ids [5, 7, 7], only the first 7 is appended.
     */
    public void addItems(List<GoodsSearchData.ResultBean.ItemsBean> items) {
        for (GoodsSearchData.ResultBean.ItemsBean itemsBean : items) {
            if (!itemIds.contains(itemsBean.getItemid())) {
                itemIds.add(itemsBean.getItemid());
                this.items.add(itemsBean);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Compared directly with the parsed sale start and end strings, so it must use the same unit
     * as those values; it stays 0 until set.
     */
    long currentTime;
    public void setCurrentTime(long currentTime){
        this.currentTime = currentTime;
    }

    public void clear() {
        this.items.clear();
        this.itemIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer (type 1). With 3 items the count is 4, so position
        // 3 is type 1 and positions 0 to 2 are type 0.
        return position + 1 == getItemCount() ? 1 : 0;
    }

    /**
     * 0 hides the footer content and 1 shows it; any other value leaves the recycled footer's
     * visibility unchanged.
     */
    int footerState = 0;

    public void setFooterState(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only goods rows get the click listener; the footer view has none.
        if (viewType == 0) {
            if (layoutType == 0) {
                View view = View.inflate(parent.getContext(), R.layout.item_recy_shopinfor, null);
                viewHolder = new GoodsViewHolder(view);
                view.setOnClickListener(this);
            } else {
                View view = View.inflate(parent.getContext(), R.layout.item_linear_shopingor, null);
                viewHolder = new GoodsViewHolder(view);
                view.setOnClickListener(this);
            }
        } else {
            View v = View.inflate(parent.getContext(), R.layout.footer_comm, null);
            viewHolder = new FooterViewHolder(v);
        }
        return viewHolder;
    }
    public String pictureUrl;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GoodsViewHolder) {
            // position is always below items.size() here, because the footer takes the final
            // position.
            final GoodsSearchData.ResultBean.ItemsBean item = items.get(position);
            ((GoodsViewHolder) holder).titleView.setText(item.getShowtitle());
            ((GoodsViewHolder) holder).couponAmountView.setText("\u51cf" + item.getQuanamount()/100);
            ((GoodsViewHolder) holder).salesView.setText(item.getSealcount()+"\u4eba\u5df2\u4e70");

            // Amounts are divided by 100 for display. The coupon branch runs when its threshold
            // quanstartfee is at most ehyprice; otherwise a threshold-and-amount text is shown
            // instead.
            if (item.getQuanstartfee() <= item.getEhyprice()) { // 显示优惠券
                long price = item.getShowprice() - item.getQuanamount();
                // Example: showprice 2990 and quanamount 1000 give price 1990, which is
                // non-negative, so the coupon layout is used.
                if (price >= 0) {
                    // Preferences are read again each time a goods row is bound.
                    PrefsHelper helper = new PrefsHelper(context,"proxyLogin");
                    boolean isLoginProxy = helper.getBoolean("isLoginProxy");
                    if (isLoginProxy) {
                        int proxyRate = helper.getInt("proxyRate");
                        ((GoodsViewHolder) holder).commissionLayout.setVisibility(View.VISIBLE);
                        try {
                            DecimalFormat df = new DecimalFormat("0.0");
                            // With showprice 2990, quanamount 1000, rate 2000 and proxyRate 5000:
                            // 1990/100 = 19.9, times 2000/10000 gives 3.98, times 5000/10000 gives
                            // 1.99, which formats as "2.0". Any exception hides the commission
                            // layout.
                            String proxyCommission = df.format(proxyRate * ((item.getShowprice() - item.getQuanamount()) / 100.0 * item.getRate() / 10000.0) / 10000.0);
                            ((GoodsViewHolder) holder).commissionView.setText(proxyCommission);
                        } catch (Exception e) {
                            ((GoodsViewHolder) holder).commissionLayout.setVisibility(View.GONE);
                        }
                    } else {
                        ((GoodsViewHolder) holder).commissionLayout.setVisibility(View.GONE);
                    }
                    ((GoodsViewHolder) holder).couponLayout.setVisibility(View.VISIBLE);
                    ((GoodsViewHolder) holder).fullReductionView.setVisibility(View.GONE);
                    // True only when showprice is a whole multiple of 100. For 2900, 29 equals
                    // (int) 29.9 = 29, so the net price is printed with integer division. For
                    // 2990, 29 differs from (int) 30.8 = 30, so it is printed as a double.
                    if ((item.getShowprice() / 100) == (int) (item.getShowprice() / 100.0 + 0.9)) {
                        ((GoodsViewHolder) holder).priceView.setText("" + (item.getShowprice() - item.getQuanamount()) / 100);
                    } else
                        ((GoodsViewHolder) holder).priceView.setText("" + (item.getShowprice() - item.getQuanamount()) / 100d);
                } else { // 显示折扣
                    ((GoodsViewHolder) holder).couponLayout.setVisibility(View.GONE);
                    ((GoodsViewHolder) holder).fullReductionView.setVisibility(View.VISIBLE);
                    ((GoodsViewHolder) holder).fullReductionView.setText("\u6ee1" + item.getQuanstartfee()/100 + "\u51cf" + item.getQuanamount()/100);
                }
            } else { // 显示折扣
                ((GoodsViewHolder) holder).couponLayout.setVisibility(View.GONE);
                ((GoodsViewHolder) holder).fullReductionView.setVisibility(View.VISIBLE);
                ((GoodsViewHolder) holder).fullReductionView.setText("\u6ee1" + item.getQuanstartfee()/100 + "\u51cf" + item.getQuanamount()/100);
            }

            // Both badges start hidden. Null or "0" skips a check. The end check runs after the
            // start check, so an ended sale overrides the not-started flag. A parse failure stops
            // the remaining checks silently.
            ((GoodsViewHolder) holder).notStartedView.setVisibility(View.GONE);
            ((GoodsViewHolder) holder).endedView.setVisibility(View.GONE);
            try {
                String sealstarttime = item.getSealstarttime();
                String sealendtime = item.getSealendtime();
                if (sealstarttime != null && !sealstarttime.equals("0")) {
                    // Only a start strictly after currentTime marks the sale as not started; an
                    // equal value counts as started.
                    if (Long.parseLong(sealstarttime) - currentTime  > 0) { // 未开始
                        ((GoodsViewHolder) holder).endedView.setVisibility(View.GONE);
                        ((GoodsViewHolder) holder).notStartedView.setVisibility(View.VISIBLE);
                    } else {
                        ((GoodsViewHolder) holder).notStartedView.setVisibility(View.GONE);
                        ((GoodsViewHolder) holder).endedView.setVisibility(View.GONE);
                    }
                }
                if (sealendtime != null && !sealendtime.equals("0")) {
                    // Only an end strictly before currentTime marks the sale as ended; an end
                    // equal to currentTime does not.
                    if (Long.parseLong(sealendtime) - currentTime  < 0) { // 已结束
                        ((GoodsViewHolder) holder).notStartedView.setVisibility(View.GONE);
                        ((GoodsViewHolder) holder).endedView.setVisibility(View.VISIBLE);
                    } else {
                        ((GoodsViewHolder) holder).endedView.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
            }


            // Assumes getVediourl is non-null; a null value would throw here.
            if (!item.getVediourl().isEmpty()) {
                ((GoodsViewHolder) holder).videoIcon.setVisibility(View.VISIBLE);
            } else {
                ((GoodsViewHolder) holder).videoIcon.setVisibility(View.GONE);
            }

            int ispinpai = item.getIspinpai(); //是否品牌
            int istmall = item.getIstmall();  //是否天猫
            int isbaokuan = item.getIsbaokuan(); //是否爆款
            int isjhs = item.getIsjhs(); //是否聚划算


            // istmall 1 selects one platform label, and any other value selects the other.
            if (istmall == 1) {
                ((GoodsViewHolder) holder).platformView.setText("\u5929\u732b");
            } else {
                ((GoodsViewHolder) holder).platformView.setText("\u6dd8\u5b9d");
            }

            ((GoodsViewHolder) holder).tagLayout.removeAllViews();
            // tagLayout is emptied just above because holders are recycled. Badges are then
            // appended in the order isjhs, ispinpai, isbaokuan, each only when its flag is exactly
            // 1.
            if (isjhs == 1) { // 聚划算
                ImageView image = new ImageView(((GoodsViewHolder) holder).tagLayout.getContext());
                if (layoutType == 0) {
                    int size = DensityUtil.dpToPx(image.getContext(), 30);
                    image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                } else {
                    int size = DensityUtil.dpToPx(image.getContext(), 25);
                    image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                }
                image.setImageResource(R.drawable.icon_ju);
                ((GoodsViewHolder) holder).tagLayout.addView(image);
            }
            if (ispinpai == 1) { // 品牌
                ImageView image = new ImageView(((GoodsViewHolder) holder).tagLayout.getContext());
                if (layoutType == 0) {
                    int size = DensityUtil.dpToPx(image.getContext(), 30);
                    image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                } else {
                    int size = DensityUtil.dpToPx(image.getContext(), 25);
                    image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                }
                image.setImageResource(R.drawable.pinpai);
                ((GoodsViewHolder) holder).tagLayout.addView(image);
            }
            if (isbaokuan == 1) { // 爆款
                ImageView image = new ImageView(((GoodsViewHolder) holder).tagLayout.getContext());
                if (layoutType == 0) {
                    int size = DensityUtil.dpToPx(image.getContext(), 30);
                    image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                } else {
                    int size = DensityUtil.dpToPx(image.getContext(), 25);
                    image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                }
                image.setImageResource(R.drawable.baokuan);
                ((GoodsViewHolder) holder).tagLayout.addView(image);
            }
            ((GoodsViewHolder) holder).overnightLayout.removeAllViews();
            // The overnight badge needs isgyd 1 and a non-empty quanstarttime. It is 56dp in the
            // grid layout and 40dp in the list layout, and goes into overnightLayout, which was
            // cleared first.
            if (item.getIsgyd() == 1) { // 显示隔夜单
                if (item.getQuanstarttime() != null && !item.getQuanstarttime().isEmpty()) {
                    ImageView image = new ImageView(((GoodsViewHolder) holder).tagLayout.getContext());
                    if (layoutType == 0) {
                        int size = DensityUtil.dpToPx(image.getContext(), 56);
                        image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                    } else {
                        int size = DensityUtil.dpToPx(image.getContext(), 40);
                        image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                    }
                    image.setImageResource(R.drawable.image_gyd);
                    ((GoodsViewHolder) holder).overnightLayout.addView(image);
                }
            }


            // The public field is overwritten on every bind, so afterwards it holds the URL of the
            // last row bound. The suffix depends on which host substring the URL contains.
            pictureUrl = item.getPic();
            if (pictureUrl.contains("alicdn") || pictureUrl.contains("tbcdn")) { // 淘宝的阿里云
                // For example ".../a.jpg" becomes ".../a.jpg_320x320.jpg_.webp". The webp suffix
                // is skipped only if the original URL already contained it.
                pictureUrl += "_320x320.jpg";
                if (!pictureUrl.contains("_.webp"))
                pictureUrl += "_.webp";
            } else if (pictureUrl.contains("upaiyun")) { // 圖片空間圖片
                // When the marker is already present, only the size path is appended; otherwise
                // the marker and the path are appended together.
                if (pictureUrl.contains("!qq2"))
                    pictureUrl += "/fwfh/320x320";
                else
                    pictureUrl += "!qq2/fwfh/320x320";
            } else if (pictureUrl.contains("cdn-images.example"))
                pictureUrl += "@!1.img";
            // The placeholder shows until the image loads, and centerCrop fills the square view.
            Glide.with(((GoodsViewHolder) holder).picView.getContext())
                    .load(pictureUrl).centerCrop()
                    .placeholder(R.drawable.pic_loading)
                    .into(((GoodsViewHolder) holder).picView);

            // This is the same item as the captured one; onClick reads it back from the tag.
            holder.itemView.setTag(items.get(position));

            ((GoodsViewHolder) holder).shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AppConfig(context);
                    // Uses the item captured at bind time, so the share always refers to the row
                    // this listener was created for.
                    GoodsShareActivity.start(context, item);
                }
            });

        } else {
            // Reached only for the footer row, which is always a FooterViewHolder.
            switch (footerState) {
                case 0:
                    ((FooterViewHolder) holder).footerContent.setVisibility(View.GONE);
                    break;
                case 1:
                    ((FooterViewHolder) holder).footerContent.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The list always adds one footer, so an empty list still yields 1 row, and position 0
        // then becomes the footer.
        return items == null ? 0 : items.size() + 1;
    }



    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The lookup is installed only when the adapter is attached to a grid; other layout
        // managers are left as they are.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // For example, with 2 spans and 5 items, positions 0 to 4 take 1 span each and
                    // footer position 5 takes 2.
                    return getItemViewType(position) == 1 ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }
}
