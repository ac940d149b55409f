/*
 * Shows one page of a shared list of sale items in a RecyclerView: the item count and every bound
 * position are offset by pageIndex times pageSize, so the adapter covers only one slice of the
 * list. Each bind fills a SaleItemViewHolder with the title, the old and current prices, and a
 * start or end badge. The badge is chosen by comparing the item's sale times with dateString. The
 * picture is loaded with Glide, and clicks are reported with the item's index in the whole list.
 */
package com.xk.span.zutuan.module.main.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.util.DateUtil;

import java.util.List;

import model.Pid;

public class SaleItemAdapter extends RecyclerView.Adapter {

    private Context context;
    private int pageIndex;
    private int pageSize;
    private List<Pid.ItemModel> items;

    /**
     * Reference date passed to DateUtil.compareSealTime on every bind; setDateString only affects
     * rows bound after it is called.
     */
    private String dateString = "2017";

    private OnItemClickListener itemClickListener;


    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public SaleItemAdapter(List<Pid.ItemModel> items, int pageIndex, int pageSize, Context context) {
        this.items = items;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        // A full page unless the list ends inside it: with 25 items and pageSize 10, page 1 gives
        // 10 since 25 > 20, and page 2 gives 25 - 20 = 5.
        return items.size() > (pageIndex + 1) * pageSize ? pageSize : items.size() - pageIndex * pageSize;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SaleItemViewHolder) holder, position);
    }


    public SaleItemViewHolder inflateItemViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_recy_baokuan, null);
        return new SaleItemViewHolder(view);
    }

    public void bindItem(SaleItemViewHolder holder, int pos) {

        // Turns the page-relative position into a list index, e.g. position 3 on page 2 with
        // pageSize 10 reads item 23; the same index is reported to the click listener.
        final int itemIndex = pos + pageIndex * pageSize;

        final Pid.ItemModel item = items.get(itemIndex);

        holder.titleText.setText(item.getShowTitle());
        // Prices are stored in hundredths, so a show price of 1990 prints as " ¥19.9".
        holder.oldPriceText.setText(" ¥" + item.getShowPrice() / 100.0);
        // setFlags replaces the paint's flags, leaving the old price struck through and
        // antialiased.
        holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // The current price is the show price minus the coupon amount, e.g. (1990 - 500) / 100.0
        // prints "14.9".
        holder.priceText.setText("" + (item.getShowPrice() - item.getQuanAmount()) / 100.0);

        try {
            if (item.getSealStartTime() != null) {
                // A positive comparison shows the start badge and hides the end badge; otherwise
                // only the start badge is hidden.
                if (DateUtil.compareSealTime(dateString, item.getSealStartTime(), item.getSealEndTime()) > 0) {
                    holder.endBadge.setVisibility(View.GONE);
                    holder.startBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.startBadge.setVisibility(View.GONE);
                }

            }

            if (item.getSealEndTime() != null) {
                // A negative comparison shows the end badge and hides the start badge; otherwise
                // only the end badge is hidden.
                if (DateUtil.compareSealTime(dateString, item.getSealStartTime(), item.getSealEndTime()) < 0) {
                    holder.startBadge.setVisibility(View.GONE);
                    holder.endBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.endBadge.setVisibility(View.GONE);

                }
            }

        } catch (Exception e) {
        }

        String pic = item.getPic();

        Glide.with(holder.picImage.getContext())

                .load(pic)
                .placeholder(R.drawable.pic_loading)
                .into(holder.picImage);

        // The listener is read when the row is bound, so a listener set later only reaches rows
        // bound after that.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(itemIndex, item);
                }
            });
        }
    }


    public interface OnItemClickListener {
        public void onItemClick(int pos, Pid.ItemModel item);
    }

}
