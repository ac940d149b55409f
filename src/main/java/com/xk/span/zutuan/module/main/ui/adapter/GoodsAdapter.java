/*
 * Shows ItemModel goods in a RecyclerView as grid, list or a third row style, followed by one
 * footer row. Appended batches accumulate in items, while shownItems keeps each item once in
 * first-seen order and is what the count, view types and binding use. The last position is always
 * the footer: getItemViewType marks it as 1, onCreateViewHolder inflates it separately,
 * footerState shows or hides its content, and a GridLayoutManager lookup stretches it across every
 * column. Item clicks reach this adapter through the row root's listener, and onClick passes the
 * ItemModel tagged on that view during binding to the registered OnItemClickListener.
 */
package com.xk.span.zutuan.module.main.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.util.DateUtil;
import com.xk.span.zutuan.common.util.DensityUtil;
import com.xk.span.zutuan.common.util.PrefsHelper;
import com.xk.span.zutuan.common.ui.viewholder.FooterViewHolder;
import com.xk.span.zutuan.common.ui.viewholder.GoodsViewHolder;
import com.xk.span.zutuan.module.share.ui.activity.GoodsShareActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import model.Pid.ItemModel;

/**
 * 商品列表适配器，列表末尾附带一个底部视图。
 */
public class GoodsAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Set by setHostContext. It is read for the proxy preferences and for the share screen.
     */
    Context context;
    /**
     * Holds the formatted show price of the most recently bound item. It is used here only for the
     * layout-3 original price.
     */
    public String priceText ;
    private Activity activity;
    public Handler handler=new Handler();
    //点击监听器
    private OnItemClickListener listener = null;
    //基本列表数据集，用于记录服务器端数据
    private List<ItemModel> items = new ArrayList<ItemModel>();
    //已展示的列表数据集，实际适配器展示列表数据
    private List<ItemModel> shownItems = new ArrayList<ItemModel>();

    private List<Long> idList = new ArrayList<>();
    //定义几种不同的布局
    private int layoutType = 0;
    //当前时间。
    private String currentTime;

    /**
     *设置宿主 Activity 和上下文
     **/
    public void setHostContext(Activity activity,Context context){
        this.context=context;
        this.activity=activity;
    }
    /**
     *列表项点击回调;
     **/
    public interface OnItemClickListener {
        void onItemClick(View itemView, ItemModel item);
    }
    /**
     * 设置item的点击事件。
     * onClick分发点击监听。
     **/
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The value is compared with each item's seal times by DateUtil.compareSealTime when layouts 0
     * and 1 bind. It changes only through this setter and takes effect at the next bind.
     */
    public void setCurrentTime(String time) {
        this.currentTime = time;
    }


    @Override
    public void onClick(View view) {
        // With no listener, clicks are ignored. The cast relies on the tag set in
        // onBindViewHolder, and only item rows get both the tag and this listener.
        if (listener != null) {
            listener.onItemClick(view, (ItemModel)view.getTag());
        }
    }

    /**
     *
     * @param layoutType 列表布局类型：0 网格，1 列表，其他为另一种样式，3 时显示原价。
     *
     */
    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * 功能描述：外部方法，
     * 负责添加拼接列表数据集。
     */
    public void appendItems(List<ItemModel> items) {
        // Example: items [A, B] plus a batch [B, C] make items [A, B, B, C] and shownItems [A, B,
        // C]. The loop walks the whole accumulated list, and contains uses ItemModel equality, so
        // an item already shown is skipped.
        this.items.addAll(items);
        for(ItemModel item:this.items)
            if(!shownItems.contains(item))
                this.shownItems.add(item);
        // Triggers a full refresh rather than a range insert, so every visible row is rebound.
        notifyDataSetChanged();
    }
    /**
     * 功能描述：外部方法，
     * 负责清空列表数据集。
     */
    public void clearItems() {
        // Both lists are emptied, so a later append does not compare against old items. The footer
        // remains as the only row.
        this.items.clear();
        this.shownItems.clear();
        notifyDataSetChanged();
    }

    /**
     * 最后一项为底部视图，返回 1，其余返回 0。
     **/
    @Override
    public int getItemViewType(int position) {
        // Example: with 3 shown items the count is 4, so position 3 is the footer. With no items,
        // position 0 is the footer.
        return position + 1 == getItemCount() ? 1 : 0;
    }

    /*
     * 底部视图状态：0 隐藏，1 显示。
     * */
    int footerState = 0;
    /**
     * Only 0 and 1 are handled when binding. Any other value leaves the footer content's
     * visibility as the holder last had it. A full refresh follows so that the footer is rebound.
     */
    public void setFooterState(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    /**
     * 根据视图类型创建商品项或底部视图的 holder。
     **/
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // View type 0 chooses by layoutType: 0 is the grid layout, 1 is the list layout, and any
        // other value gets the third layout. All three item roots send clicks to onClick, while
        // the footer gets no click listener.
        if (viewType == 0) {
            if (layoutType == 0) {
                View v = View.inflate(parent.getContext(), R.layout.item_recy_shopinfor, null);
                holder = new GoodsViewHolder(v);
                v.setOnClickListener(this);

            }else if (layoutType == 1) {
                View v = View.inflate(parent.getContext(), R.layout.item_linear_shopingor, null);
                holder = new GoodsViewHolder(v);
                v.setOnClickListener(this);

            }else {
                View v = View.inflate(parent.getContext(), R.layout.item_recy_star, null);
                holder = new GoodsViewHolder(v);
                v.setOnClickListener(this);

            }
        } else {
            View footerView = View.inflate(parent.getContext(), R.layout.footer_comm, null);
            holder = new FooterViewHolder(footerView);
        }
        return holder;
    }
    /**
     * 填充商品项或底部视图。
     * */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GoodsViewHolder) {
            // position indexes shownItems directly. The footer position never gets here, because
            // it always has a FooterViewHolder.
            final ItemModel item=shownItems.get(position);
            ((GoodsViewHolder)holder).titleText.setText(item.getShowTitle());
            // 小数部分不足 0.1 时按整数显示价格
            if ((item.getShowPrice()/100) == (int)(item.getShowPrice()/100.0 + 0.9)) {
                // Example: a price of 1905 gives "19", because (int)(19.05 + 0.9) is 19, while
                // 1950 gives "19.5".
                priceText = item.getShowPrice()/100 + "";
            } else {
                priceText = item.getShowPrice()/100.0 + "";
            }

            ((GoodsViewHolder)holder).couponText.setText("减" + item.getQuanAmount()/100);

            ((GoodsViewHolder)holder).salesText.setText(item.getSealCount()+"人已买");



            // Whole yuan after the coupon print as an integer. Example: price 1905 with coupon
            // 500 prints "14.05", and 2000 with coupon 500 prints "15".
            if ((item.getShowPrice() - item.getQuanAmount()) % 100 == 0) {
                 ((GoodsViewHolder)holder).finalPriceText.setText(""+(item.getShowPrice() - item.getQuanAmount()) / 100);
            } else {
                 ((GoodsViewHolder)holder).finalPriceText.setText((item.getShowPrice() - item.getQuanAmount()) / 100.0 + "");
            }


            // Only layout 3 shows the struck-through original price. setFlags replaces the paint's
            // flags with strike-through plus anti-aliasing.
            if (layoutType == 3) {


                ((GoodsViewHolder)holder).originalPriceText.setText("¥ " + priceText);
                ((GoodsViewHolder)holder).originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
            int isTmall = item.getIsTmall();
            int isBaoKuan = item.getIsBaoKuan();
            int isPinPai = item.getIsPinPai();
            // Commission, seal tags, platform label, badge icons and the gyd icon are set only for
            // layouts 0 and 1. Other layouts leave those views untouched.
            if (layoutType == 0 || layoutType == 1) {
                PrefsHelper preferences = new PrefsHelper(context, "proxyLogin");
                boolean proxyFlag = preferences.getBoolean("isLoginProxy");
                if (proxyFlag) {
                    int proxyRate  = preferences.getInt("proxyRate");
                    ((GoodsViewHolder)holder).commissionLayout.setVisibility(View.VISIBLE );
                    // Example: an after-coupon price of 1500 with rate 2000 and proxyRate 5000
                    // gives 15.0 × 0.2 × 0.5, shown as "1.5". Any exception hides the commission
                    // layout that was made visible above.
                    try {
                        DecimalFormat df = new DecimalFormat("0.0");
                        String counts = df.format( ( (item.getShowPrice() - item.getQuanAmount()) / 100.0 ) *item.getRate()/ 10000.0 *proxyRate/ 10000.0);
                        ((GoodsViewHolder)holder).commissionText.setText(counts);

                    } catch (Exception e) {
                        ((GoodsViewHolder)holder).commissionLayout.setVisibility(View.GONE);
                    }
                } else {
                    ((GoodsViewHolder)holder).commissionLayout.setVisibility(View.GONE);
                }

                //------------------------------------------------------根据销售起止时间切换标签显示------------------------------------------
                try {

                    // A positive comparison shows the start tag, a negative one shows the end tag,
                    // and zero hides both when both times are non-null. Exceptions are swallowed,
                    // leaving the tags as the holder last had them.
                    if (item.getSealStartTime() != null){

                        if (DateUtil.compareSealTime(currentTime,item.getSealStartTime(),item.getSealEndTime()) > 0 ){
                            ((GoodsViewHolder)holder).sealEndTag.setVisibility(View.GONE);
                            ((GoodsViewHolder)holder).sealStartTag.setVisibility(View.VISIBLE);
                        }else {
                            ((GoodsViewHolder)holder).sealStartTag.setVisibility(View.GONE);
                        }
                    }
                    if (item.getSealEndTime() != null){

                        if (DateUtil.compareSealTime(currentTime,item.getSealStartTime(),item.getSealEndTime()) < 0 ){
                            ((GoodsViewHolder)holder).sealStartTag.setVisibility(View.GONE);
                            ((GoodsViewHolder)holder).sealEndTag.setVisibility(View.VISIBLE);
                        }else {
                            ((GoodsViewHolder)holder).sealEndTag.setVisibility(View.GONE);
                        }
                    }

                }catch (Exception e){

                }

                if (isTmall == 1) {//天猫
                    ((GoodsViewHolder)holder).platformText.setText("天猫");
                } else {
                    ((GoodsViewHolder)holder).platformText.setText("淘宝");
                }
                ((GoodsViewHolder)holder).tagContainer.removeAllViews();
                // tagContainer was cleared just above, so recycled rows drop old icons. The
                // isPinPai icon comes before the isBaoKuan icon, each 30 dp square in grid layout
                // and 25 dp in list layout.
                if (isPinPai == 1) {
                    ImageView imageView = new ImageView(((GoodsViewHolder)holder).tagContainer.getContext());
                    if (layoutType == 0) {
                        int width = DensityUtil.dpToPx(imageView.getContext(),30f);
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
                        imageView.setLayoutParams(lp);
                    }else {
                        int width = DensityUtil.dpToPx(imageView.getContext(),25f);
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
                        imageView.setLayoutParams(lp);
                    }
                    imageView.setImageResource(R.drawable.pinpai);
                    ((GoodsViewHolder)holder).tagContainer.addView(imageView);
                }
                if (isBaoKuan == 1) {
                    ImageView imageView = new ImageView(((GoodsViewHolder)holder).tagContainer.getContext());
                    if (layoutType == 0) {
                        int width = DensityUtil.dpToPx(imageView.getContext(),30f);
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
                        imageView.setLayoutParams(lp);
                    }else {
                        int width = DensityUtil.dpToPx(imageView.getContext(),25f);
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
                        imageView.setLayoutParams(lp);
                    }

                    imageView.setImageResource(R.drawable.baokuan);
                    ((GoodsViewHolder)holder).tagContainer.addView(imageView);
                }

                ((GoodsViewHolder)holder).gydLayout.removeAllViews();
                //isGYD 为 1 且有优惠券开始时间时显示加速图标
                if (item.getIsGYD()== 1 && item.getQuanStartTime() != null && !item.getQuanStartTime().isEmpty()){
                    // This view is built with the tag container's context but added to
                    // gydLayout, which was cleared above. It is 56 dp square in the grid and
                    // 40 dp otherwise.
                    ImageView imageView = new ImageView(((GoodsViewHolder)holder).tagContainer.getContext());
                    if (layoutType == 0) {
                        int width = DensityUtil.dpToPx(imageView.getContext(),56f);
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
                        imageView.setLayoutParams(lp);
                    }else {
                        int width = DensityUtil.dpToPx(imageView.getContext(),40f);
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
                        imageView.setLayoutParams(lp);
                    }
                    imageView.setImageResource(R.drawable.image_gyd);
                    ((GoodsViewHolder)holder).gydLayout.addView(imageView);
                }
            }

            String pic = item.getPic();
            Glide.with(((GoodsViewHolder)holder).picImage.getContext()).load(pic).placeholder(R.drawable.pic_loading).into(((GoodsViewHolder)holder).picImage);
            ((GoodsViewHolder)holder).itemView.setTag(item);
            // The share button is wired only for layouts 0 and 1. Its listener captures this
            // bind's item, so a recycled row shares what it now shows.
            if (layoutType == 0 || layoutType == 1) {
                ((GoodsViewHolder)holder).shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            GoodsShareActivity.start(GoodsAdapter.this.context, item);
                    }
                });
            }

        } else {
            //底部视图
            switch (footerState) {
                // Any footerState other than 0 or 1 matches neither case and changes nothing.
                case 0:
                    ((FooterViewHolder)holder).footerContent.setVisibility(View.GONE);
                    break;
                case 1:
                    ((FooterViewHolder)holder).footerContent.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * 数据数量加一个底部视图。
     **/
    @Override
    public int getItemCount() {
        // The extra 1 is the footer, so an empty list still has one row.
        return shownItems == null ? 0 : shownItems.size() + 1;
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a GridLayoutManager present at attach time gets the lookup. With a span count of 2,
        // each goods row takes one column and the footer takes both.
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gm = (GridLayoutManager) lm;
            gm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    //在Grid布局中，设置footer占满
                    return getItemViewType(position) == 1 ? gm.getSpanCount() : 1;
                }
            });

        }
    }
}
