/*
 * Feeds a RecyclerView with goods rows from a list of Pid.ItemModel, then one footer row, and in
 * list type 2 a header row at the index equal to the extra list's size. The owner calls attach to
 * supply a Context, picks a layout with setListType, fills rows with addItems, and sets the footer
 * state and reference date. getItemViewType folds the list type into the view type so
 * onCreateViewHolder can inflate the grid, linear or rush-sale layout. onBindViewHolder fills each
 * goods holder with price, coupon, commission, badges and picture, and tags the row with its item
 * so onClick can pass that item to the ItemClickListener.
 */
package com.xk.span.zutuan.module.main.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.xk.span.zutuan.common.ui.viewholder.HeaderViewHolder;
import com.xk.span.zutuan.module.share.ui.activity.GoodsShareActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import model.Pid;

/**
 * 用recyclerView写的item
 */
public class ShopGoodsAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Rows are bound by position from this list; getItemCount is its size plus one for the footer,
     * or 0 when it is empty.
     */
    List<Pid.ItemModel> items = new ArrayList<Pid.ItemModel>();
    /**
     * Only the size of this list is read here: in list type 2 it sets the position of the header
     * row.
     */
    List<Pid.ItemModel> extraItems = new ArrayList<Pid.ItemModel>();
    /**
     * Set by attach and used for preferences, the editor note string and starting the share
     * screen, so attach has to run before rows are bound.
     */
    Context context;
    private String sortType = "";
    public String priceText;
    /**
     * Reference date handed to DateUtil.compareSealTime for the start and end tags; setNowDate
     * replaces this default.
     */
    private String nowDate = "2017";
    /**
     * Read during binding: 0 hides both footer and header content, 1 shows the footer, 2 shows the
     * header, and any other value leaves a recycled holder as it was.
     */
    int footerState = 0;
public Handler handler=new Handler();


    public void setNowDate(String date) {
        nowDate=date;
    }

    private Activity activity;

    /**
     * Both references are kept as given; the activity is stored, but binding reads only context.
     */
    public void attach(Activity activity,Context context) {
        this.context=context;
        this.activity=activity;
    }

    private ItemClickListener itemClickListener = null;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Each goods row view has this adapter as its click listener, and its tag is the item set at
     * bind time, so the listener receives the item last bound to the tapped row.
     */
    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (Pid.ItemModel) v.getTag());
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, Pid.ItemModel itemModel);
    }


    /**
     * Values 0, 1 and 2 choose the grid, linear or rush-sale layout, and they also change badge
     * sizes and which share button gets a listener.
     */
    private int listType = 0;

    public void setListType(int listType) {
        this.listType = listType;
        // A full refresh makes getItemViewType return the new list type's view types, so every row
        // is inflated again with the new layout.
        notifyDataSetChanged();
    }

    /**
     * Appends to the rows already held, which is what lets a list grow page by page.
     */
    public void addItems(List<Pid.ItemModel> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setExtraItems(List<Pid.ItemModel> list) {
        // Stores the given list itself, with no refresh; a new size moves the header only after
        // the next notify.
        extraItems = list;
    }

    public void clearItems() {
        // No notify is sent here, so the display catches up only at the next addItems or other
        // refresh.
        items.clear();
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_HEADER = 2;

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, which is why getItemCount adds one.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else if (listType == 2 && position == extraItems.size()) {//如果是限时抢购，加一个头部
            return TYPE_HEADER;
        } else {
            // Each list type has its own item view type, so holders inflated for another layout
            // are not reused.
            return TYPE_ITEM + 3 * listType;
        }
    }

    /**
     * Neither setter sends a notify; the new state shows when the footer or header is next bound.
     */
    public void setFooterState(int state) {
        footerState = state;
    }
    public void resetFooterState(int state)
    {

        footerState=state;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Goods view types are 0, 3 and 6, each a multiple of 3, while footer is 1 and header 2,
        // so none collide. The layout is then picked from the current listType field, not from
        // viewType.
        if (viewType % 3 == TYPE_ITEM) {
            if (listType == 0) {
                View view = View.inflate(parent.getContext(), R.layout.item_recy_shopinfor, null);
                viewHolder = new GoodsViewHolder(view);
                view.setOnClickListener(this);
            }
            else if (listType == 1) {
                View view = View.inflate(parent.getContext(), R.layout.item_linear_shopingor, null);
                viewHolder = new GoodsViewHolder(view);
                view.setOnClickListener(this);
            } else {
                View view = View.inflate(parent.getContext(), R.layout.item_recy_xsqg, null);
                viewHolder = new GoodsViewHolder(view);
                view.setOnClickListener(this);
            }
        } else if (viewType == TYPE_FOOTER) {
            View footView = View.inflate(parent.getContext(), R.layout.footer_comm, null);
            viewHolder = new FooterViewHolder(footView);
        } else {
            View headerView = View.inflate(parent.getContext(), R.layout.xsqg_header_top, null);//限时抢购头部，在以上布局基础上加头部
            viewHolder = new HeaderViewHolder(headerView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // An exception at any step ends binding quietly, leaving the holder with whatever had been
        // set up to that point.
        try {
            if (holder instanceof GoodsViewHolder) {
                // The adapter position indexes items directly, including in list type 2.
                final Pid.ItemModel item = items.get(position);
                ((GoodsViewHolder) holder).titleView.setText(item.getShowTitle());
                // Whole amounts keep an integer form and others a decimal one: 2000 gives "20",
                // and 2050 gives "20.5" because 20 differs from (int)(20.5 + 0.9) = 21.
                if (item.getShowPrice() / 100 == (int) ((item.getShowPrice() / 100d) + 0.9)) {
                    priceText =  item.getShowPrice() / 100 + "";
                } else {
                    priceText =  item.getShowPrice() / 100d + "";
                }
                ((GoodsViewHolder) holder).couponView.setText("减" + item.getQuanAmount() / 100);
                ((GoodsViewHolder) holder).salesView.setText(item.getSealCount() + "人已买");
                // The coupon price is shown only when the coupon's threshold fits within
                // getEHYPrice and the coupon does not exceed the price; otherwise the row shows a
                // threshold-and-discount text instead.
                if (item.getQuanStarFee() <= item.getEHYPrice() && item.getShowPrice() - item.getQuanAmount() >= 0) {
                    // The proxy flag and rate are read again for every row bound.
                    PrefsHelper prefs = new PrefsHelper(context, "proxyLogin");
                    if (prefs.getBoolean("isLoginProxy")) {

                        int proxyRate = prefs.getInt("proxyRate");
                        //设置能赚
                        ((GoodsViewHolder) holder).earnLayout.setVisibility(View.VISIBLE);
                        try {
                            // Commission is price after coupon in yuan, times rate/10000, times
                            // proxyRate/10000. For example, 2000 minus 500 gives 15.0, rate 2000
                            // gives 3.0, and proxyRate 5000 gives "1.5". A failure here hides only
                            // the earn layout.
                            String commission = new DecimalFormat("0.0").format(proxyRate * ((item.getShowPrice() - item.getQuanAmount()) / 100d * item.getRate() / 10000d) / 10000d);
                            ((GoodsViewHolder) holder).earnView.setText(commission);
                        } catch (Exception e) {
                            ((GoodsViewHolder) holder).earnLayout.setVisibility(View.GONE);


                        }

                    } else {
                        ((GoodsViewHolder) holder).earnLayout.setVisibility(View.GONE);
                    }

                    ((GoodsViewHolder) holder).couponPriceLayout.setVisibility(View.VISIBLE);
                    ((GoodsViewHolder) holder).fullReductionView.setVisibility(View.GONE);
                    // Whole yuan after the coupon show as an integer, else as a decimal. For example,
                    // 2000 minus 500 shows "15", and 2000 minus 550 shows "14.5".
                    if ((item.getShowPrice() - item.getQuanAmount()) % 100 == 0) {
                        ((GoodsViewHolder) holder).finalPriceView.setText("" + ((item.getShowPrice() - item.getQuanAmount()) / 100));
                    } else {
                        ((GoodsViewHolder) holder).finalPriceView.setText("" + ((item.getShowPrice() - item.getQuanAmount()) / 100d));
                    }
                } else {
                    ((GoodsViewHolder) holder).couponPriceLayout.setVisibility(View.GONE);
                    ((GoodsViewHolder) holder).earnLayout.setVisibility(View.GONE);
                    ((GoodsViewHolder) holder).fullReductionView.setVisibility(View.VISIBLE);
                    ((GoodsViewHolder) holder).fullReductionView.setText("满" + item.getQuanStarFee() / 100 + "减" + item.getQuanAmount() / 100);

                }
                if (listType == 1) {
                    if (sortType.equals("qianggou")) {
                        ((GoodsViewHolder) holder).recommendView.setVisibility(View.VISIBLE);
                        ((GoodsViewHolder) holder).recommendView.setText(Html.fromHtml("小编推荐: " + String.format(context.getString(R.string.editor_note), new String(item.getRecommend().getBytes())) ));

                    }else{
                        ((GoodsViewHolder) holder).recommendView.setVisibility(View.GONE);}
                }
                // The rush-sale layout shows the recommendation as plain text, without the prefix
                // or HTML used in the linear layout.
                if (listType == 2) {
                    ((GoodsViewHolder) holder).recommendView.setText(item.getRecommend());
                }
                // Errors in the time tags are caught here, so the badges, picture and share button
                // below still get bound.
                try{
                    if (null != item.getSealStartTime()) {
                        // A positive comparison result shows the start tag; with a null start time
                        // this block is skipped and the tags keep their earlier state.
                        if (0 < DateUtil.compareSealTime(nowDate, item.getSealStartTime(),item.getSealEndTime())) {

                            ((GoodsViewHolder) holder).endTimeTag.setVisibility(View.GONE);
                            ((GoodsViewHolder) holder).startTimeTag.setVisibility(View.VISIBLE);
                        } else {
                            ((GoodsViewHolder) holder).startTimeTag.setVisibility(View.GONE);
                        }
                    }
                    // Runs after the start block and can hide the start tag again: a negative
                    // result shows only the end tag, and any other result hides the end tag.
                    if(null!=item.getSealEndTime()) {
                        if (0 >  DateUtil.compareSealTime(nowDate, item.getSealStartTime(),item.getSealEndTime())
                        ) {
                            ((GoodsViewHolder) holder).startTimeTag.setVisibility(View.GONE);

                            ((GoodsViewHolder) holder).endTimeTag.setVisibility(View.VISIBLE);
                        }   else {
                            ((GoodsViewHolder) holder).endTimeTag.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception e){

                }

                final int isPinPai = item.getIsPinPai();
                int isTmall = item.getIsTmall();
                int isBaoKuan = item.getIsBaoKuan();
                final int isJHS = item.getIsJHS();
                // The video icon is shown only when the video URL has text.
                if(!item.getVedioUrl().isEmpty()){
                    ((GoodsViewHolder) holder).videoIcon .setVisibility(View.VISIBLE);
                    }else{((GoodsViewHolder) holder).videoIcon.setVisibility(View.GONE);}

                // A flag of 1 labels the item Tmall; any other value labels it Taobao.
                if (isTmall == 1) {
                    ((GoodsViewHolder) holder).platformView.setText("天猫");
                } else {
                    ((GoodsViewHolder) holder).platformView.setText("淘宝");
                }
                ((GoodsViewHolder) holder).tagLayout.removeAllViews();
                // tagLayout is emptied just above because holders are recycled; up to three badges
                // are then added, in the order JHS, brand, hot item.
                if (isJHS == 1) {
                    ImageView imageView = new ImageView(((GoodsViewHolder) holder).tagLayout.getContext());
                    if (listType == 0 || listType == 2) {

                        // Grid and rush-sale layouts use 30dp square badges, and the linear layout
                        // uses 25dp.
                        int imagewidth = DensityUtil.dpToPx(imageView.getContext(), 30);
                        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(imagewidth, imagewidth);
                        imageView.setLayoutParams(para);
                    } else {
                        int imagewidth = DensityUtil.dpToPx(imageView.getContext(), 25);
                        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(imagewidth, imagewidth);
                        imageView.setLayoutParams(para);
                    }
                    imageView.setImageResource(R.drawable.icon_ju);


                    ((GoodsViewHolder) holder).tagLayout.addView(imageView);
                }

                if (isPinPai == 1) {

                    ImageView imageView = new ImageView(((GoodsViewHolder) holder).tagLayout.getContext());
                    if (listType == 0 || listType == 2) {

                        int imagewidth = DensityUtil.dpToPx(imageView.getContext(), 30);
                        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(imagewidth, imagewidth);
                        imageView.setLayoutParams(para);
                    } else {
                        int imagewidth = DensityUtil.dpToPx(imageView.getContext(), 25);
                        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(imagewidth, imagewidth);
                        imageView.setLayoutParams(para);
                    }
                    imageView.setImageResource(R.drawable.pinpai);

                    ((GoodsViewHolder) holder).tagLayout.addView(imageView);
                }

                if (isBaoKuan == 1) {
                    ImageView imageView = new ImageView(((GoodsViewHolder) holder).tagLayout.getContext());
                    if (listType == 0 || listType == 2) {

                        int imagewidth = DensityUtil.dpToPx(imageView.getContext(), 30);
                        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(imagewidth, imagewidth);
                        imageView.setLayoutParams(para);
                    } else {
                        int imagewidth = DensityUtil.dpToPx(imageView.getContext(), 25);
                        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(imagewidth, imagewidth);
                        imageView.setLayoutParams(para);
                    }
                    imageView.setImageResource(R.drawable.baokuan);
                    ((GoodsViewHolder) holder).tagLayout.addView(imageView);
                }

                ((GoodsViewHolder) holder).gydLayout.removeAllViews();
                // The GYD badge needs the flag set to 1 and a non-empty coupon start time; it is
                // 56dp in grid and rush-sale layouts and 40dp in the linear layout.
                if (item.getIsGYD() == 1&&!(item.getQuanStartTime()==null||item.getQuanStartTime().isEmpty())) {
                    ((GoodsViewHolder) holder).gydLayout.removeAllViews();
                    ImageView imageView = new ImageView(((GoodsViewHolder) holder).tagLayout.getContext());
                    if (listType == 0 || listType == 2) {
                        int imagewidth = DensityUtil.dpToPx(imageView.getContext(), 56);
                        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(imagewidth, imagewidth);
                        imageView.setLayoutParams(para);
                    } else {
                        int imagewidth = DensityUtil.dpToPx(imageView.getContext(), 40);
                        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(imagewidth, imagewidth);
                        imageView.setLayoutParams(para);
                    }
                    imageView.setImageResource(R.drawable.image_gyd);
                    ((GoodsViewHolder) holder).gydLayout.addView(imageView);
                }
                String url = item.getPic();
                // centerCrop fills the image view, and pic_loading shows until the picture loads.
                Glide.with(((GoodsViewHolder) holder).picView.getContext()).load(url).centerCrop().placeholder(R.drawable.pic_loading).into(((GoodsViewHolder) holder).picView);
                // The tag is what onClick reads to find which item was tapped.
                holder.itemView.setTag(item);
//分享的东西
                if (listType == 0 || listType == 1) {
                    ((GoodsViewHolder) holder).shareView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new listener is set on each bind so it captures this row's item
                            // and not the one a recycled holder showed before.
                            GoodsShareActivity.start(context, item);
                        }
                    });
                } else {
                    ((GoodsViewHolder) holder).rushShareView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GoodsShareActivity.start(context, item);
                        }
                    });

                }


            } else if (holder instanceof FooterViewHolder)

            {
                // Only states 0 and 1 change the footer; state 2 leaves it as it was.
                switch (footerState) {
                    case 0:
                        ((FooterViewHolder) holder).footerContent.setVisibility(View.GONE);
                        break;
                    case 1:
                        ((FooterViewHolder) holder).footerContent.setVisibility(View.VISIBLE);
                        break;
                }
            }else{
                // Any holder that is neither goods nor footer is the header; only states 0 and 2
                // change it.
                switch (footerState) {
                    case 0:
                        ((HeaderViewHolder) holder).contentView.setVisibility(View.GONE);
                        break;
                    case 2:
                        ((HeaderViewHolder) holder).contentView.setVisibility(View.VISIBLE);
                        break;
                }
            }


        } catch (Exception e) {
        }
    }
    @Override
    public int getItemCount() {
        // Both branches give the same count: with five items there are six rows, the last being
        // the footer.
        if(listType==2){    return (items == null || items.size() == 0) ? 0 : items.size() + 1;}
        else {
        return (items == null || items.size() == 0) ? 0 : items.size() + 1;
    }
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {

            final GridLayoutManager gridManager = ((GridLayoutManager) manager);

            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // In a grid, the footer spans every column so it sits alone on the last line,
                    // while other rows take one column each.
                    return (getItemViewType(position) == TYPE_FOOTER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    } }
